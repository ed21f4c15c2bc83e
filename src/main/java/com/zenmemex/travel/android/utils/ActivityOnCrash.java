/*
 * install replaces the default uncaught-exception handler and keeps the one it replaced.
 * Main-thread crashes are turned into an intent for ErrorActivity carrying the stack trace, the
 * restart class, a details flag and an image id. ErrorActivity reads those back through the
 * getters, whose defaults cover missing extras. It then calls restartApplication or
 * closeApplication, and both kill the process last.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ErrorActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash screen: an uncaught exception on the main thread ends the process and opens ErrorActivity
 * in a new one, from where the user restarts (WelcomeActivity) or closes the app. Exceptions of
 * other threads, and of ErrorActivity itself, go to the handler that was there before.
 */
public final class ActivityOnCrash {
    /**
     * Keys shared by install, which writes the extras, and the getters, which read them. A key
     * changed in one place must change in both.
     */
    private static final String EXTRA_STACK_TRACE = "activity_on_crash.stack_trace";
    private static final String EXTRA_RESTART_CLASS = "activity_on_crash.restart_class";
    private static final String EXTRA_SHOW_DETAILS = "activity_on_crash.show_details";
    private static final String EXTRA_IMAGE_ID = "activity_on_crash.image_id";
    /**
     * Only read, through getEventListener. install never puts it, so the result is null unless
     * some other code adds it.
     */
    private static final String EXTRA_EVENT_LISTENER = "activity_on_crash.event_listener";

    /**
     * Told when the user leaves the error screen. It travels in the intent, so it is Serializable.
     */
    public interface EventListener extends Serializable {
        void onRestartAppFromErrorActivity();

        void onCloseAppFromErrorActivity();
    }

    public static void install(Context context) {
        // Prefers the application context, so the handler holds no activity and can start an
        // activity with NEW_TASK.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The installed handler is an anonymous class, so its name starts with this class's name.
        // A second install therefore returns here instead of wrapping itself.
        if (previous != null && previous.getClass().getName().startsWith(ActivityOnCrash.class.getName())) {
            return; // already installed
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Only main-thread crashes reach the error screen. A crash whose trace passes
                // through ErrorActivity goes to the previous handler, so the error screen does not
                // reopen itself.
                if (thread != Looper.getMainLooper().getThread() || thrownInErrorActivity(throwable)) {
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                    return;
                }
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                Intent intent = new Intent(appContext, ErrorActivity.class);
                intent.putExtra(EXTRA_STACK_TRACE, trace.toString());
                intent.putExtra(EXTRA_RESTART_CLASS, WelcomeActivity.class);
                intent.putExtra(EXTRA_SHOW_DETAILS, true);
                intent.putExtra(EXTRA_IMAGE_ID, R.mipmap.icon);
                // NEW_TASK is needed to start from the application context. CLEAR_TASK removes the
                // crashed task's activities.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(intent);
                // Killed only after the start request is handed to the system, so ErrorActivity
                // comes up in a new process.
                killCurrentProcess();
            }
        });
    }

    private static boolean thrownInErrorActivity(Throwable throwable) {
        // Walks the whole cause chain, so a wrapped exception that came from ErrorActivity is
        // caught too.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (ErrorActivity.class.getName().equals(element.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClass(Intent intent) {
        return (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_RESTART_CLASS);
    }

    public static EventListener getEventListener(Intent intent) {
        return (EventListener) intent.getSerializableExtra(EXTRA_EVENT_LISTENER);
    }

    public static boolean isShowErrorDetails(Intent intent) {
        // Missing extras fall back to showing details and to the app icon, matching what install
        // puts.
        return intent.getBooleanExtra(EXTRA_SHOW_DETAILS, true);
    }

    public static int getErrorDrawableId(Intent intent) {
        return intent.getIntExtra(EXTRA_IMAGE_ID, R.mipmap.icon);
    }

    /**
     * App version, device, time of the report and the stack trace, as text to show or copy.
     */
    public static String getErrorDetails(Activity activity, Intent intent) {
        return "版本: " + DeviceInfo.getVersionCode(activity) + "\n"
                + "设备: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")\n"
                + "时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "\n\n"
                + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    public static void restartApplication(Activity activity, Intent intent, EventListener eventListener) {
        // The caller's intent should name the restart activity. The flags make it the root of a
        // fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (eventListener != null) {
            // The listener runs before the activity finishes and the process is killed.
            eventListener.onRestartAppFromErrorActivity();
        }
        activity.finish();
        activity.startActivity(intent);
        killCurrentProcess();
    }

    public static void closeApplication(Activity activity, EventListener eventListener) {
        if (eventListener != null) {
            eventListener.onCloseAppFromErrorActivity();
        }
        activity.finish();
        killCurrentProcess();
    }

    /**
     * Both exit paths end here, so nothing after it runs.
     */
    private static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }
}
