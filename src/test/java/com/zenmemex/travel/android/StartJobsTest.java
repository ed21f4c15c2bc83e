/*
 * Runs the app's start-up on SDK 35 against the shared server: a launcher start that syncs and
 * opens the intro or home screen, a start whose sign-in address points at a closed port, and moves
 * between the tab screens. start and firstStartToHome are the steps the tests chain together. Each
 * step waits through ScreenTestBase.waitFor until the screen shows what the server returned, and
 * reflection reads the bottom bar's dot flags.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmemex.travel.android.activity.IntrosActivity;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;
import com.zenmemex.travel.android.activity.YzlVipActivity;
import com.zenmemex.travel.android.activity.discover.DiscoverActivity;
import com.zenmemex.travel.android.common.BaseBottomView;
import com.zenmemex.travel.android.common.ImageIndicatorView;
import com.zenmemex.travel.android.common.VerticalTextview;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;

/** Start-up jobs: first start, later start, start without the server, tab switching. */
@Config(sdk = 35)
public class StartJobsTest extends ScreenTestBase {

    /**
     * Grants storage and location before each test, so the app's permission checks succeed with no
     * dialog.
     */
    @Before
    public void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the app from the launcher screen and waits until it has synced and moved on. */
    static WelcomeActivity start() {
        return start(new Intent());
    }

    /**
     * Returns once the welcome screen has started another screen; peek leaves that intent in place
     * for next to take.
     */
    static WelcomeActivity start(Intent intent) {
        WelcomeActivity welcome = launch(WelcomeActivity.class, intent);
        waitFor("session sync", () -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
        return welcome;
    }

    /** The first start from the launcher to the filled home screen, as a user goes through it. */
    static MainV6Activity firstStartToHome() {
        IntrosActivity intro = next(start(), IntrosActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // Jumps to the last page, then waits until the pager holds a view for every page, so its
        // last child belongs to the last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor("last intro page", () -> pager.getChildCount() == pager.getAdapter().getCount());
        ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.btn_enter).performClick();
        MainV6Activity main = next(intro, MainV6Activity.class);
        MPullToRefreshListView products = main.findViewById(R.id.prl_product);
        // The list's adapter is a HeaderViewListAdapter whose count includes header rows, so the
        // wait asks for more than one.
        waitFor("home data", () -> products.getRefreshableView().getAdapter().getCount() > 1
                && ((ViewPager) main.findViewById(R.id.vp_destination)).getAdapter() != null
                && ((ViewGroup) main.findViewById(R.id.ll_destination_city)).getChildCount() > 0);
        return main;
    }

    @Test
    public void firstStartSyncsSessionShowsIntroThenFilledHome() {
        MainV6Activity main = firstStartToHome();
        // Checks that the sync stored three URL mappings in the app's database.
        assertEquals(3, new UrlMappingDao(main).findAll().size());
        // adverts: the Guangzhou carousel (2 of 3) and the first 5 of the 6 entry buttons
        ImageIndicatorView carousel = (ImageIndicatorView) ((ViewGroup) main.findViewById(R.id.ll_carousel)).getChildAt(0);
        assertEquals(2, carousel.getTotalCount());
        assertEquals(5, ((GridView) main.findViewById(R.id.gv_main_advert4)).getAdapter().getCount());
        // headlines scroll in after their still time
        VerticalTextview scroller = main.findViewById(R.id.tv_scroll);
        waitFor("headline", () -> {
            // Each check advances the looper clock by a second so the scroller's timed switch
            // comes due; the real-time sleeps in waitFor don't move Robolectric's paused clock.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ((TextView) scroller.getCurrentView().findViewById(R.id.tv_title)).getText().length() > 0;
        });
        // Which headline is showing depends on how far the clock moved, so any of the four is
        // accepted.
        assertTrue(Arrays.asList("暑期亲子游指南出炉", "丹霞山新开放观景台", "台风季出行提示", "周末酒店立减50元")
                .contains(((TextView) scroller.getCurrentView().findViewById(R.id.tv_title)).getText().toString()));
        // destinations: one page of 3, and 3 cities plus "更多"
        ViewPager destinations = main.findViewById(R.id.vp_destination);
        assertEquals(1, destinations.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.ll_destination_city)).getChildCount());
        // itinerary products tagged 优选行程
        ListAdapter list = ((MPullToRefreshListView) main.findViewById(R.id.prl_product)).getRefreshableView().getAdapter();
        // Unwrapping leaves out the header rows, counting only the products.
        assertEquals(2, ((HeaderViewListAdapter) list).getWrappedAdapter().getCount());
    }

    @Test
    public void laterStartGoesStraightToHome() {
        // The first start goes through the intro; a second start in the same test goes straight to
        // the home screen.
        next(start(), IntrosActivity.class);
        next(start(), MainV6Activity.class);
    }

    @Test
    public void serverDownWithoutRulesShowsRetryThatGoesOnOnceServerAnswers() throws Exception {
        String signin = AppConfig.appSigninUrl;
        int closedPort;
        // Binds port 0 to learn a free port, then closes the socket, so that port has no listener
        // when the app connects.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Swaps only the first :digits/ in the URL, the port. Example: host:8123/ with closedPort
        // 51234 becomes host:51234/.
        AppConfig.appSigninUrl = signin.replaceFirst(":\\d+/", ":" + closedPort + "/");
        WelcomeActivity welcome;
        try {
            welcome = launch(WelcomeActivity.class, new Intent());
            waitFor("retry layout", () -> welcome.findViewById(R.id.rl_wss).getVisibility() == View.VISIBLE);
            assertNull(Shadows.shadowOf(welcome).peekNextStartedActivity());
        } finally {
            // Restored in finally so a failure can't leave later tests pointed at the closed port;
            // the retry below then reaches the server.
            AppConfig.appSigninUrl = signin;
        }
        welcome.findViewById(R.id.btn_sx).performClick();
        waitFor("session sync", () -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
        next(welcome, IntrosActivity.class);
    }

    @Test
    public void tabsOpenTheirScreensAndRedDotsFollowDataVersions() throws Exception {
        MainV6Activity main = firstStartToHome();
        BaseBottomView bar = main.findViewById(R.id.view_bottom);
        DataVersionDao versions = new DataVersionDao(main);
        // Fresh data reports a new version for the discover list, so tabs 1 and 2 start with dots.
        assertTrue(versions.hasNewVersion("discover_activit_list"));
        assertTrue(dot(bar, 1) && dot(bar, 2));

        tap(bar, 1);
        DiscoverActivity discover = next(main, DiscoverActivity.class);
        // Opening discover marks its data version as seen, which clears tab 1's dot on the next
        // screen's bar.
        assertFalse(versions.hasNewVersion("discover_activit_list"));
        BaseBottomView discoverBar = discover.findViewById(R.id.view_bottom);
        assertFalse(dot(discoverBar, 1));
        assertTrue(dot(discoverBar, 2));

        tap(discoverBar, 2);
        YzlVipActivity vip = next(discover, YzlVipActivity.class);
        assertFalse(dot((BaseBottomView) vip.findViewById(R.id.view_bottom), 2));

        tap((BaseBottomView) vip.findViewById(R.id.view_bottom), 3);
        MemberCenterActivity me = next(vip, MemberCenterActivity.class);
        // one back press on a tab screen only warns; a second within 2 s would end the process
        me.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(me.getString(R.string.exit_message), CrossCuttingJobsTest.toast());
        assertFalse(me.isFinishing());
    }

    private static void tap(BaseBottomView bar, int position) {
        // The bar is split into four equal tabs, and x lands 5 px inside the tab's left edge.
        // Example: width 400 and position 2 give x 205.
        float x = bar.getWidth() / 4f * position + 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Whether the tab shows its red dot (the bar draws it from this flag). */
    private static boolean dot(BaseBottomView bar, int position) throws Exception {
        // Reads the private flag array directly; position indexes it the same way tap indexes
        // tabs.
        Field f = BaseBottomView.class.getDeclaredField("dotVisible");
        f.setAccessible(true);
        return ((boolean[]) f.get(bar))[position];
    }
}
