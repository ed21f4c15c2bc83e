/*
 * Checks app-wide behaviour under Robolectric: push launches, the crash screen, the update check,
 * web-page link rules, the About pages, the agreement screen and the no-network screen. Several
 * tests begin through StartJobsTest.start or firstStartToHome. The started helper takes the next
 * started intent and checks its target class, so each call uses up one intent in order. apiData
 * fails the test on any non-zero ret_code. loginAndBook logs in and books an order, whose state
 * orderState reads back with the session the app stored.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.AboutZenmemexActivity;
import com.zenmemex.travel.android.activity.CommonQuestionActivity;
import com.zenmemex.travel.android.activity.ErrorActivity;
import com.zenmemex.travel.android.activity.IntroductionActivity;
import com.zenmemex.travel.android.activity.IntrosActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTourDetailV6Activity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;
import com.zenmemex.travel.android.activity.XieyiInfoActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.UpdateUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.web.WebViewMy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.junit.Assert.*;

/** Cross-cutting jobs: push launch, crash screen, update check, web pages, about and agreements. */
@Config(sdk = 35)
public class CrossCuttingJobsTest extends ScreenTestBase {

    /**
     * Storage and location permissions are granted before every test, ahead of any screen being
     * started.
     */
    @Before
    public void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so repeated calls see successive
        // starts.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The null check comes first so a missing start fails with the expected class name rather
        // than a NullPointerException.
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of the app's last toast (ToastUtils shows it in its own view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet, so it can be polled inside a waitFor
        // condition before any toast exists.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    /** One call of the server's API that must succeed: its data. */
    private static JsonObject apiData(String method, String form) {
        JsonObject r = api(method, form);
        // The whole response is the assertion message, so a failed call shows the server's error.
        assertEquals(r.toString(), 0, r.get("ret_code").getAsInt());
        return r.getAsJsonObject("data");
    }

    /** Logs the plain member in through the server's API, stores it as the app's login does, and books a ticket: the order id. */
    private static long loginAndBook() throws Exception {
        // Same captcha-then-login sequence as ContentJobsTest.login, but every call is checked
        // through apiData.
        String sign = apiData("emall.captcha.image", "").get("sign_value").getAsString();
        JsonObject login = apiData("emall.member.login", "mobile=13800000000&password=123456&partner_id=100&captcha_sign=" + sign
                + "&captcha_value=" + server.captchaText(sign));
        String sessid = login.get("zenmemex_sessid").getAsString();
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid, JsonHelper.fromJson(login.get("member").toString(), MemberInfoMode.class));
        // Books one unit of sku 2004 with a tour date five days from today, so the date always
        // lies in the future.
        return apiData("emall.order.add", "zenmemex_sessid=" + sessid + "&sku_id=2004&order_count=1&tour_date=" + LocalDate.now().plusDays(5)).get("id").getAsLong();
    }

    private static int orderState(long order) throws Exception {
        // The session is read back through ApplicationWeekend, the same store the app uses, rather
        // than kept in a field.
        String sessid = ApplicationWeekend.getSessionId(RuntimeEnvironment.getApplication());
        return apiData("emall.order.get", "zenmemex_sessid=" + sessid + "&id=" + order).get("state").getAsInt();
    }

    @Test
    public void notificationLaunchBundleOpensProductMappedActionOrPage() {
        // The first start goes to the intros; the start with a launch bundle below is then not a
        // first start.
        started(StartJobsTest.start(), IntrosActivity.class); // the first start; the notification comes later
        Bundle push = new Bundle();
        push.putString("base_type", "route");
        push.putInt("product_id", 1005);
        // A route push with product_id 1005 leads Welcome to MainV6Activity, which opens the tour
        // detail of that product.
        WelcomeActivity welcome = StartJobsTest.start(new Intent().putExtra("launchBundle", push));
        ActivityController<MainV6Activity> home = Robolectric.buildActivity(MainV6Activity.class, started(welcome, MainV6Activity.class)).setup();
        assertEquals(1005L, started(home.get(), ProductTourDetailV6Activity.class).getLongExtra("productId", 0));

        Bundle mapped = new Bundle();
        mapped.putString("target_url", server.baseUrl() + "/wap/product/1001");
        // newIntent delivers the next bundles to the running home screen; a /wap/product/1001
        // target matches a mapping rule and opens the ticket detail.
        home.newIntent(new Intent().putExtra("launchBundle", mapped));
        assertEquals(1001L, started(home.get(), ProductTicketDetailV6Activity.class).getLongExtra("productId", 0));

        Bundle page = new Bundle();
        page.putString("target_url", server.baseUrl() + "/wap/club");
        // A target with no mapping rule opens WebViewActivity with the URL unchanged.
        home.newIntent(new Intent().putExtra("launchBundle", page));
        assertEquals(server.baseUrl() + "/wap/club", started(home.get(), WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void crashOnMainThreadOpensErrorScreenWhoseButtonsRestartOrClose() {
        // Cleared so that the handler found afterwards is the one installed during this start.
        Thread.setDefaultUncaughtExceptionHandler(null); // ApplicationWeekend.initServices installs the app's own
        started(StartJobsTest.start(), IntrosActivity.class);
        // Calling the handler with the main thread simulates a crash there; it must start
        // ErrorActivity from the application and kill the process.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));
        Intent crash = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ErrorActivity error = launch(ErrorActivity.class, crash);
        // With the restart class extra present, the button starts WelcomeActivity and finishes the
        // crash screen.
        error.findViewById(R.id.bt_error_activity_restart_button).performClick();
        started(error, WelcomeActivity.class);
        assertTrue(error.isFinishing());

        // Without that extra the same button only closes the screen and starts nothing.
        crash.removeExtra("activity_on_crash.restart_class"); // a crash screen with no screen to restart
        ErrorActivity closing = launch(ErrorActivity.class, crash);
        closing.findViewById(R.id.bt_error_activity_restart_button).performClick();
        assertTrue(closing.isFinishing());
        assertNull(Shadows.shadowOf(closing).getNextStartedActivity());
    }

    @Test
    public void updateCheckOffersANewerVersionSilentlyAndSaysCurrentOnManualCheck() throws Exception {
        byte[] apk = "release 2".getBytes("UTF-8");
        // Version 2 is published only for this start; the finally block puts version 1 back so
        // later tests see no newer version.
        server.publishVersion(2, apk);
        MainV6Activity home;
        try {
            home = StartJobsTest.firstStartToHome();
            waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            server.publishVersion(1, new byte[0]);
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", Shadows.shadowOf(offer).getTitle().toString());
        // Accepting the offer starts an activity whose data string is the download URL; its bytes
        // must equal the published payload.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        String download = Shadows.shadowOf(home).getNextStartedActivity().getDataString();
        try (InputStream in = new URL(download).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        // Reset so the final null check sees only dialogs shown after this point.
        ShadowAlertDialog.reset();
        UpdateUtils.checkUpdate(home, false); // the same version now: the silent check shows nothing
        AboutZenmemexActivity about = launch(AboutZenmemexActivity.class, new Intent());
        about.findViewById(R.id.ll_update).performClick();
        // A manual check from About answers with a toast instead of a dialog when the version is
        // current.
        waitFor("manual check", () -> "当前已是最新版本".equals(toast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webPageRunsMappedActionsAndOpensOtherLinksInPlace() throws Exception {
        MainV6Activity home = StartJobsTest.firstStartToHome();
        ViewGroup cities = home.findViewById(R.id.ll_destination_city);
        // The first destination city opens a web page whose URL carries partner_id=100.
        cities.getChildAt(0).performClick(); // a destination page, no mapping rule
        WebViewActivity web = next(home, WebViewActivity.class);
        WebViewMy view = web.findViewById(R.id.webViewMy);
        assertTrue(Shadows.shadowOf(view).getLastLoadedUrl().matches(server.baseUrl() + "/wap/dest/\\d+\\?partner_id=100"));
        // Calling shouldOverrideUrlLoading on the client stands in for the page following a link.
        android.webkit.WebViewClient client = Shadows.shadowOf(view).getWebViewClient();

        client.shouldOverrideUrlLoading(view, server.baseUrl() + "/wap/product/1001"); // rule "product" (regx)
        assertEquals(1001L, started(web, ProductTicketDetailV6Activity.class).getLongExtra("productId", 0));

        client.shouldOverrideUrlLoading(view, "zenmemex://js.api/login"); // rule "login" (equals)
        Intent login = started(web, LoginActivity.class);
        Shadows.shadowOf(web).receiveResult(login, Activity.RESULT_OK, new Intent());
        // A successful login result reloads the page exactly once.
        assertEquals(1, Shadows.shadowOf(view).getReloadInvocations());

        // The pay rule needs a real order, so the member logs in and books one first.
        long order = loginAndBook();
        client.shouldOverrideUrlLoading(view, "zenmemex://js.api/pay?trade_id=" + order + "&channel=alipay&callback=onPaid"); // rule "pay" (startWith)
        PaySuccessActivity pay = next(web, PaySuccessActivity.class);
        // The screen reports the result by loading a javascript: URL that calls the callback named
        // in the link with the order id and a status.
        waitFor("pay result", () -> Shadows.shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:onPaid(" + order + ",0)", Shadows.shadowOf(view).getLastLoadedUrl()); // the user left the cashier unpaid
        assertTrue(pay.isFinishing());
        // The order is read back and must be in state 2.
        assertEquals(2, orderState(order));

        client.shouldOverrideUrlLoading(view, server.baseUrl() + "/wap/activity/601"); // no rule: loads in place
        assertEquals(server.baseUrl() + "/wap/activity/601", Shadows.shadowOf(view).getLastLoadedUrl());
        Shadows.shadowOf(view).getWebChromeClient().onReceivedTitle(view, "404 Not Found"); // a missing page
        // A page title of 404 Not Found swaps the page for the bundled error page.
        assertEquals("file:///android_asset/neterror/error.html", Shadows.shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersionContactFaqIntroAndCompanyText() {
        started(StartJobsTest.start(), IntrosActivity.class);
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        me.findViewById(R.id.ll_about_zenmemex).performClick();
        AboutZenmemexActivity about = next(me, AboutZenmemexActivity.class);
        assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());

        about.findViewById(R.id.ll_relation).performClick();
        Intent dial = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        about.findViewById(R.id.ll_help).performClick();
        CommonQuestionActivity faq = next(about, CommonQuestionActivity.class);
        ViewGroup questions = faq.findViewById(R.id.ll_content);
        // The seeded FAQ has 11 questions; each answer stays hidden until its column is tapped.
        assertEquals(11, questions.getChildCount());
        View answer = questions.getChildAt(0).findViewById(R.id.tv_content);
        assertEquals(View.GONE, answer.getVisibility());
        questions.getChildAt(0).findViewById(R.id.ll_column).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());

        about.findViewById(R.id.ll_function_introduce).performClick();
        IntrosActivity intro = next(about, IntrosActivity.class);
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // After jumping to the last page, the wait lasts until the pager has built a child for
        // every page, so the last child is the last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor("last intro page", () -> pager.getChildCount() == pager.getAdapter().getCount());
        ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.btn_enter).performClick();
        assertTrue(intro.isFinishing());
        // Opened from About, the enter button finishes the intros without starting the home
        // screen.
        assertNull(Shadows.shadowOf(intro).getNextStartedActivity()); // back to About, not home

        about.findViewById(R.id.ll_introduction).performClick();
        IntroductionActivity company = next(about, IntroductionActivity.class);
        assertTrue(((TextView) company.findViewById(R.id.tv_introuduction)).getText().toString().contains("悠程旅游"));
    }

    @Test
    public void agreementReturnsSureOnceChecked() {
        Intent intent = new Intent().putExtra("content", "<p style=\"background:white\">条款</p>").putExtra("title", "服务条款")
                .putExtra("check_state", false);
        XieyiInfoActivity agreement = launch(XieyiInfoActivity.class, intent);
        ((MyCheckBox) agreement.findViewById(R.id.cb_xieyi)).performClick();
        assertTrue(agreement.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(agreement).getResultCode());
        assertTrue(Shadows.shadowOf(agreement).getResultIntent().getBooleanExtra("sure", false));
    }

    @Test
    public void noNetworkScreenRetriesTheWrappedScreenOnlyWhenConnected() {
        Intent wrapped = new Intent(RuntimeEnvironment.getApplication(), ProductTicketDetailV6Activity.class).putExtra("productId", 1001L);
        NoNetActivity noNet = launch(NoNetActivity.class, new Intent().putExtra("intent", wrapped));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) noNet.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept before clearing it so it can be restored later in the
        // test.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the retry button neither starts anything nor finishes the screen.
        noNet.findViewById(R.id.btn_sx).performClick();
        assertNull(Shadows.shadowOf(noNet).getNextStartedActivity());
        assertFalse(noNet.isFinishing());

        Shadows.shadowOf(cm).setActiveNetworkInfo(connected);
        noNet.findViewById(R.id.btn_sx).performClick();
        // Once connected, retry starts the wrapped intent with its extras and finishes the
        // no-network screen.
        assertEquals(1001L, started(noNet, ProductTicketDetailV6Activity.class).getLongExtra("productId", 0));
        assertTrue(noNet.isFinishing());
    }
}
