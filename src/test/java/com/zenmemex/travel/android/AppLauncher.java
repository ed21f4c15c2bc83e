/*
 * Drives the app's first start under Robolectric from end to end. It grants the runtime
 * permissions, launches the welcome screen and waits for it to start the intro. It then jumps to
 * the last intro page, taps its enter button and waits for the home list to fill. Every screen
 * reached passes through reached, which prints its class name, while launch, next and waitFor from
 * the base class move control from one activity to the one it started. After the main looper has
 * been idled for the images, the home window is drawn into a bitmap and written as a PNG.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zenmemex.travel.android.activity.IntrosActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app under Robolectric against the stand-in server (started by ScreenTestBase): the first
 * start from WelcomeActivity through the intro to the home screen, printing each screen reached, and
 * saves a screenshot of the home screen to target/home.png. Not a test: its name keeps it out of the
 * default test run. Start it with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends ScreenTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("[app] stand-in server at " + server.apiBaseUrl());
        // the user allows storage and location when asked
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The permissions are granted before the launch, so whatever the welcome screen checks at
        // start already finds them held.
        WelcomeActivity welcome = reached(launch(WelcomeActivity.class, new Intent()));
        // peekNextStartedActivity turns non-null only once the welcome screen has started its
        // successor, which next then takes over.
        waitFor("session sync", () -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
        IntrosActivity intro = reached(next(welcome, IntrosActivity.class));
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // Jumps straight to the last page: with 4 pages the index is 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The pager attaches page views as needed. Once its child count equals the adapter count,
        // every page is attached, so getChildAt(count - 1) below is the last page.
        waitFor("last intro page", () -> pager.getChildCount() == pager.getAdapter().getCount());
        ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.btn_enter).performClick();
        MainV6Activity main = reached(next(intro, MainV6Activity.class));
        MPullToRefreshListView products = main.findViewById(R.id.prl_product);
        // More than one row in the home list's adapter is taken as the sign that the home data has
        // arrived.
        waitFor("home data", () -> products.getRefreshableView().getAdapter().getCount() > 1);
        // images arrive from the server on the image loader's threads
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms real sleep plus 100 ms of looper time give the loader threads
            // about a second of wall time, and let the results they post run on the main thread.
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size: a full-screen window at
        // w360dp-h640dp-xhdpi (density 2) gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // mkdirs creates target when it is missing; its false result when the directory already
        // exists is ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] home screen saved to " + png.getAbsolutePath());
    }

    /**
     * Returns its argument unchanged, so a launch can be wrapped inline while the screen's name is
     * printed.
     */
    private static <T extends Activity> T reached(T screen) {
        System.out.println("[app] screen: " + screen.getClass().getSimpleName());
        return screen;
    }
}
