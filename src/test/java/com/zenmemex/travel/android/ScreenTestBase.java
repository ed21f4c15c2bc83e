package com.zenmemex.travel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.background.VerifyCodeHandler;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Base of the screen tests: the app runs under Robolectric against the stand-in server, started once in-process on
 * a free loopback port and set as the app's API base before AppConfig is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected static final StandInServer server = startServer();

    private static StandInServer startServer() {
        try {
            StandInServer s = StandInServer.start(0);
            System.setProperty("zenmemex.apiBaseUrl", s.apiBaseUrl());
            System.setProperty("zenmemex.geocoderUrl", s.baseUrl() + "/geocoder/v2/?");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each test class starts from the server's data file, whatever the classes before it stored. */
    @BeforeClass
    public static void freshServerData() {
        server.reset();
    }

    /** The app's HTTP requests sent, and those done (their replies posted to the main looper); see waitForReplies. */
    private static final AtomicInteger sent = new AtomicInteger(), done = new AtomicInteger();
    private static final ExecutorService counted = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
        @Override
        public void execute(Runnable request) {
            sent.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable t) {
            done.incrementAndGet();
        }
    };

    /**
     * What WelcomeActivity sets going first on every start (image loader, location), for screens opened directly; and
     * the app's info log, where its HTTP client notes each request (see lastRequestUrl).
     */
    @Before
    public void startAppServices() {
        ((ApplicationWeekend) RuntimeEnvironment.getApplication()).initServices();
        HttpHelper.client.setThreadPool(counted);
        Logger.infoEnabled = true;
    }

    /** The URL of the app's last request of the given API method, as its HTTP client logged it (a POST's form is not in it). */
    protected static String lastRequestUrl(String apiMethod) {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("网络请求url=") && item.msg.contains("method=" + apiMethod)) {
                url = item.msg.substring("网络请求url=".length(), item.msg.indexOf("||"));
            }
        }
        return url;
    }

    /**
     * Handles in this test all that the app's own threads would still post to the main looper, so none of it comes
     * while Robolectric sets up the next test: SMS-code countdowns are ended (their last message makes the button
     * tappable again), the loading bar's timer fires and is cancelled, and the package and +/- pollers report what
     * they hold; then every request that sets off is answered and handled.
     */
    @After
    public void settleAppThreads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(VerifyCodeHandler.class.getName() + "$"))) {
                t.interrupt();
                t.join();
            }
        }
        do {
            waitFor("the app's threads", () -> Thread.getAllStackTraces().keySet().stream().allMatch(ScreenTestBase::settled));
        } while (!Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Whether an app thread will post nothing more by itself. */
    private static boolean settled(Thread t) {
        String type = t.getClass().getName();
        if (type.equals("java.util.TimerThread")) {
            return t.isDaemon(); // HttpHelper.dismissLoading's new Timer() ends once the tick it posts is handled
        } else if (type.endsWith("$SkuSwitchThread")) {
            return isEmpty(t, "skuQueue"); // emptied when the last chosen package is applied
        } else if (type.endsWith("$ClickRepeatThread")) {
            return isEmpty(t, "clickTimes") && t.getState() == Thread.State.TIMED_WAITING; // emptied, then the burst's end sent
        }
        return true;
    }

    private static boolean isEmpty(Thread poller, String queue) {
        return ((List<?>) field(poller, queue)).isEmpty();
    }

    /** The value of the named field the given object declares, private or not. */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The thread the given screen or view keeps in the named field, or null. */
    protected static Thread heldThread(Object owner, String field) {
        return (Thread) field(owner, field);
    }

    /** Destroys the screen as the system does when the user leaves it; true once the thread it kept has ended (2 s at most). */
    protected static boolean endsWith(ActivityController<?> screen, Thread kept) throws InterruptedException {
        screen.pause().stop().destroy();
        kept.join(2000);
        return !kept.isAlive();
    }

    /** Runs the main looper until every request the app sent is answered and its reply handled, with none sent since. */
    protected static void waitForReplies() {
        waitFor("replies", () -> true);
    }

    /** One call of the server's API (form post); its reply. */
    protected static JsonObject api(String method, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.apiBaseUrl() + method).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, where the app's HTTP replies arrive, until the condition holds with every request the app
     * sent answered and its reply handled (30 s at most): a reply still in flight can't change the screen after the wait.
     * While the test holds the server, which then answers nothing, only the condition is waited for.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        boolean held = Thread.holdsLock(server);
        while (true) {
            int n = sent.get();
            boolean answered = done.get() == n;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if ((held || answered && sent.get() == n) && condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes a screen as the system would for the given intent; returns once its first replies are handled. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        T started = controller.setup().get();
        waitForReplies();
        return started;
    }

    /** The next screen the given one started, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        if (started == null || !expected.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + started);
        }
        return launch(expected, started);
    }

    /** A finger drawn slowly from the middle of the view by dy (up if negative), then lifted, so the view comes to rest. */
    protected static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
