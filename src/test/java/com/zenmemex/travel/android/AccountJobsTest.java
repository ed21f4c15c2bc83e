/*
 * Drives the app's account screens from end to end under Robolectric, against the test server
 * reached through the inherited server and api helpers: log in by password or SMS, register, reset
 * or change a password, edit the profile, verify a real name, switch partner and log out. Helpers
 * near the top fill forms, answer captchas, read the message line and toasts, and replay a
 * finished screen's result into its caller. Other helpers create and log in members through the
 * server API, so registered must run before loggedIn, and loggedIn before a screen is launched.
 * Tests then check both the screen and what the server stored.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.ForgetPwdActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.LoginByMember;
import com.zenmemex.travel.android.activity.LoginByQuick;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.MemberDetailUpdateActivity;
import com.zenmemex.travel.android.activity.MemberDetailsActivity;
import com.zenmemex.travel.android.activity.MemberFavoriteActivity;
import com.zenmemex.travel.android.activity.MemberRealnameVerifyActivity;
import com.zenmemex.travel.android.activity.RegisterActivity;
import com.zenmemex.travel.android.activity.UpdateCityActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;
import com.zenmemex.travel.android.common.BaseBottomView;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.Scroller;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Account jobs: log in (J30, J31), register (J32), reset the password (J33), profile (J34), real name (J35), member centre (J36). */
@Config(sdk = 35)
public class AccountJobsTest extends ScreenTestBase {

    /** The text of a fresh captcha of the form's captcha view, as the user reads it off the image. */
    static String freshCaptcha(View form) {
        // Waits for the screen's first captcha and records its sign. It then taps the image for a
        // new captcha and waits until the sign differs from the recorded one. The text is looked
        // up only after that, through server.captchaText, so the answer returned belongs to the
        // captcha now showing.
        CheckCodeView ccv = (CheckCodeView) form.findViewById(R.id.checkCodeView);
        // the screen's own first captcha comes first, so no older answer can replace the one asked for here
        waitFor("first captcha", () -> ccv.getSign_value() != null);
        String old = ccv.getSign_value();
        ccv.findViewById(R.id.iv_code).performClick();
        waitFor("captcha", () -> ccv.getSign_value() != null && !ccv.getSign_value().equals(old));
        return server.captchaText(ccv.getSign_value());
    }

    /** The login form of the given kind among the pager's pages. */
    static View page(LoginActivity login, Class<?> kind) {
        // Scans every page of the pager, not only the visible one, and returns the first child of
        // the wanted class. If none matches, the AssertionError names the class and fails the
        // test.
        ViewGroup pager = (ViewGroup) login.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (kind.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /**
     * Sets the text directly, with no key events. The id must name an EditText inside the given
     * form, or the cast fails.
     */
    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The login pages and the register and reset screens all put server and validation messages in
     * this tv_msg line. Tests poll it to learn how a request ended.
     */
    private static String message(View form) {
        return ((TextView) form.findViewById(R.id.view_msg).findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void passwordLoginFromMemberCentre() {
        // Starts from the member centre, so the login screen is started from it and the centre's
        // phone line can be checked once the result comes back.
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        me.findViewById(R.id.btn_login).performClick();
        LoginActivity login = next(me, LoginActivity.class);
        // The second tab switches the pager to the password page. The page helper finds that form
        // among the pager's children whichever page is showing.
        login.findViewById(R.id.rl_tab2).performClick();
        View form = page(login, LoginByMember.class);
        type(form, R.id.et_phone, "13800000000");
        type(form, R.id.et_check_code, freshCaptcha(form));
        type(form, R.id.et_pwd, "123456");
        form.findViewById(R.id.btn_login).performClick();
        // The login screen finishes with a result. Handing that result to the member centre is
        // what makes the centre show the logged-in member before the phone text is read.
        returnResult(login, me);
        assertTrue(ApplicationWeekend.isLoggedIn(login));
        assertEquals("13800000000", ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
        // The login succeeded, yet the URL recorded for the login request must not carry the
        // password as a plain password= parameter.
        assertFalse(lastRequestUrl("emall.member.login").contains("password="));
    }

    /** A mobile number no test has used yet. */
    private static String newMobile() {
        // Takes microseconds from nanoTime, keeps the last eight digits and zero-pads them behind
        // 137, giving 11 digits. For example, a nanoTime of 123456789012345 gives 123456789012
        // microseconds, then 56789012 after the modulo, then 13756789012.
        return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    @Test
    public void smsLogin() {
        String mobile = newMobile();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        View form = page(login, LoginByQuick.class);
        type(form, R.id.et_phone, mobile);
        type(form, R.id.et_check_code, freshCaptcha(form));
        form.findViewById(R.id.btn_get_verify_code).performClick();
        // Waits on both sides: the server must have recorded a code for this mobile, and the form
        // must show the sent notice. Reading the code any earlier could return null.
        waitFor("code sent", () -> server.lastSmsCode(mobile) != null && message(form).contains("验证码已发送"));
        // The send button becomes a countdown. Only digits followed by the fixed suffix are
        // required, so any remaining second count matches.
        waitFor("countdown", () -> ((TextView) form.findViewById(R.id.btn_get_verify_code)).getText().toString().matches("\\d+秒后重新获取"));
        type(form, R.id.et_verify_code, server.lastSmsCode(mobile));
        form.findViewById(R.id.btn_login).performClick();
        // The login screen was launched directly and not started for a result here, so the test
        // waits for it to finish and then takes the member centre it started.
        waitFor("login", login::isFinishing);
        MemberCenterActivity me = next(login, MemberCenterActivity.class);
        assertEquals(mobile, ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerError() {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("trunFlag", 108));
        View form = page(login, LoginByMember.class);
        type(form, R.id.et_phone, "13800000000");
        type(form, R.id.et_check_code, freshCaptcha(form));
        type(form, R.id.et_pwd, "654321");
        form.findViewById(R.id.btn_login).performClick();
        // A wrong password with a correct captcha reaches the server. The server's error text must
        // appear in the message line, and no login may be stored.
        waitFor("error", () -> message(form).equals("账号或密码错误"));
        assertFalse(ApplicationWeekend.isLoggedIn(login));
    }

    @Test
    public void wrongSmsCodeShowsServerError() {
        String mobile = newMobile();
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("trunFlag", 108));
        View form = page(login, LoginByQuick.class);
        type(form, R.id.et_phone, mobile);
        type(form, R.id.et_check_code, freshCaptcha(form));
        form.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor("code sent", () -> server.lastSmsCode(mobile) != null && message(form).contains("验证码已发送"));
        // Picks a code that cannot match: 1111 if the real code is 0000, otherwise 0000.
        type(form, R.id.et_verify_code, server.lastSmsCode(mobile).equals("0000") ? "1111" : "0000");
        form.findViewById(R.id.btn_login).performClick();
        waitFor("error", () -> message(form).equals("短信验证码错误或已过期"));
        assertFalse(ApplicationWeekend.isLoggedIn(login));
    }

    @Test
    public void emptyMobileIsRefusedBeforeSending() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        View form = page(login, LoginByQuick.class);
        // Taps send with the phone field still empty. The message is asserted at once, with no
        // waitFor, so the check has to run on the tap itself, before any request.
        form.findViewById(R.id.btn_get_verify_code).performClick();
        assertEquals(login.getString(R.string.please_input_member_phone), message(form));
    }

    /** Whether the server lets the member log in with that password. */
    private static boolean canLogIn(String mobile, String password) {
        // Logs in through the API with a fresh captcha from captchaForm. A ret_code of 0 counts as
        // success and any other code as a refusal. Nothing is stored in the app.
        return api("emall.member.login", "mobile=" + mobile + "&password=" + password + captchaForm()).get("ret_code").getAsInt() == 0;
    }

    @Test
    public void registerFromMemberCentre() {
        String mobile = newMobile();
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        me.findViewById(R.id.btn_regist).performClick();
        RegisterActivity reg = next(me, RegisterActivity.class);
        // The register screen has no single form view, so its content root serves as the form for
        // the type and message helpers.
        View form = reg.findViewById(android.R.id.content);
        type(form, R.id.et_phone, mobile);
        type(form, R.id.et_check_code, freshCaptcha(form));
        form.findViewById(R.id.btn_get_verify_code).performClick();
        // The register screen words its sent notice differently from the login and reset screens,
        // hence a different text to wait for.
        waitFor("code sent", () -> message(form).contains("验证码已发到"));
        type(form, R.id.et_verify_code, server.lastSmsCode(mobile));
        type(form, R.id.et_pwd, "abc123");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("registered", () -> message(form).equals("会员已注册成功！"));
        // Success is proven on the server: the new mobile must log in through the API with the
        // password typed into the form.
        assertTrue(canLogIn(mobile, "abc123"));
    }

    @Test
    public void resetForgottenPassword() {
        // Uses a member freshly registered with abc123, so the test can check afterwards that the
        // old password is refused.
        String mobile = registered();
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("trunFlag", 108));
        // The forgot-password link sits on the password login page.
        page(login, LoginByMember.class).findViewById(R.id.btn_forgot_pwd).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        View form = forget.findViewById(android.R.id.content);
        type(form, R.id.et_phone, mobile);
        type(form, R.id.et_check_code, freshCaptcha(form));
        form.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor("code sent", () -> message(form).contains("验证码已发送"));
        type(form, R.id.et_verify_code, server.lastSmsCode(mobile));
        type(form, R.id.et_new_password, "xyz789");
        type(form, R.id.et_new_password_confirm, "xyz789");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("reset", () -> message(form).equals("修改密码成功"));
        // As with login, the recorded URL of the reset request must not carry the new password as
        // a plain passwd= parameter.
        assertFalse(lastRequestUrl("emall.member.mdpwd").contains("passwd="));
        assertTrue(canLogIn(mobile, "xyz789"));
        // After the reset, the password set at registration must no longer work.
        assertFalse(canLogIn(mobile, "abc123"));
    }

    @Test
    public void differentNewPasswordsAreRefused() {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, new Intent());
        View form = forget.findViewById(android.R.id.content);
        type(form, R.id.et_phone, "13800000000");
        type(form, R.id.et_check_code, freshCaptcha(form));
        // Any code will do here, because the mismatch is expected to be caught before anything is
        // sent.
        type(form, R.id.et_verify_code, "1234");
        type(form, R.id.et_new_password, "xyz789");
        type(form, R.id.et_new_password_confirm, "xyz788");
        form.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor("code sent", () -> message(form).contains("验证码已发送"));
        form.findViewById(R.id.btn_submit).performClick();
        // Asserted right after the tap, with no wait. The differing passwords must be refused on
        // the spot, and the refusal replaces the earlier sent notice in the message line.
        assertEquals("两次密码输入不一致", message(form));
    }

    private static String captchaForm() {
        // Fetches a new captcha from the server and answers it with the server's text for that
        // sign. The result begins with & so it can be appended to other parameters. Each call uses
        // up one new captcha.
        String sign = api("emall.captcha.image", "").getAsJsonObject("data").get("sign_value").getAsString();
        return "&captcha_sign=" + sign + "&captcha_value=" + server.captchaText(sign);
    }

    /** Registers a new member with password abc123 through the server's API; its mobile. */
    static String registered() {
        // Registration takes two signin calls that share one captcha pair. The first, with only
        // the mobile, returns a session id, after which server.lastSmsCode has a code for that
        // mobile. The second call sends the password abc123, that session id and the code.
        String mobile = newMobile();
        String captcha = captchaForm();
        String sid = api("emall.member.signin", "mobile=" + mobile + captcha).getAsJsonObject("data").get("zenmemex_sessid").getAsString();
        // The reply to this call is not checked. Callers find out whether registration worked
        // through canLogIn or loggedIn.
        api("emall.member.signin", "mobile=" + mobile + "&password=abc123&zenmemex_sessid=" + sid + "&sms_code=" + server.lastSmsCode(mobile) + captcha);
        return mobile;
    }

    /** Logs the member in through the server's API and stores the login as the app does; the session id. */
    static String loggedIn(String mobile, String password) {
        // Makes the same login call as canLogIn, but stores the session id and the parsed member
        // through AccountUtils.saveLoginMember. Screens launched afterwards therefore start logged
        // in as this member.
        JsonObject data = api("emall.member.login", "mobile=" + mobile + "&password=" + password + captchaForm()).getAsJsonObject("data");
        String sessid = data.get("zenmemex_sessid").getAsString();
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid, JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class));
        return sessid;
    }

    /** The member as the server stores it. */
    private static JsonObject member(String sessid) {
        // Reads the member as stored on the server, using the session id. Profile tests compare
        // its fields with what the screens show.
        return api("emall.member.get", "zenmemex_sessid=" + sessid).getAsJsonObject("data");
    }

    /** Finishes a screen started for a result and hands its result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Waits until the screen is finishing, then replays its result code and data into the
        // caller through the Robolectric shadow. A caller launched by the test gets no result
        // otherwise and would never refresh.
        waitFor("finish", from::isFinishing);
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    /** The text of the app's last toast (a custom view). */
    static String toast() {
        // Returns null when no toast has been shown. Otherwise it reads the tvTextToast view
        // inside the toast's custom view.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    @Test
    public void editProfileName() {
        // The member is registered and its login stored before the member centre opens, so the
        // centre starts logged in.
        String sessid = loggedIn(registered(), "abc123");
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        me.findViewById(R.id.ll_member_details).performClick();
        MemberDetailsActivity details = next(me, MemberDetailsActivity.class);
        details.findViewById(R.id.ll_name).performClick();
        MemberDetailUpdateActivity update = next(details, MemberDetailUpdateActivity.class);
        ((EditText) update.findViewById(R.id.et_update_name)).setText("张三");
        update.findViewById(R.id.btn_submit).performClick();
        // The update screen returns its result to the details screen, which must then show the new
        // name. The server check proves the name was saved and not just displayed.
        returnResult(update, details);
        assertEquals("张三", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("张三", member(sessid).get("name").getAsString());
    }

    @Test
    public void chooseCity() {
        String sessid = loggedIn(registered(), "abc123");
        MemberDetailsActivity details = launch(MemberDetailsActivity.class, new Intent());
        details.findViewById(R.id.ll_city).performClick();
        UpdateCityActivity city = next(details, UpdateCityActivity.class);
        ((EditText) city.findViewById(R.id.input_search_query)).setText("hangzhou");
        // The search runs on the typed text, and the list fills in after it, hence the wait on the
        // adapter count.
        ListView list = (ListView) city.findViewById(R.id.listview);
        // Pinyin matches anywhere in the name: 常州, 杭州, 漳州.
        waitFor("search", () -> list.getAdapter().getCount() == 3);
        // Finds the position of the wanted city among the matches rather than assuming an order.
        // If the city is missing, getItem runs past the end and throws, failing the test.
        int hz = 0;
        while (!((Scroller.ListItem) list.getAdapter().getItem(hz)).getDisplayInfo().equals("杭州市")) {
            hz++;
        }
        // Clicks with a row view built by the adapter itself, and passes the found index as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(hz, null, list), hz, hz);
        returnResult(city, details);
        assertEquals("杭州市", ((TextView) details.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("杭州市", member(sessid).get("city").getAsString());
    }

    @Test
    public void wrongCarPlateIsRefused() {
        loggedIn(registered(), "abc123");
        // Opens the update screen directly with an update_category byte in its extras, bypassing
        // the details screen.
        Bundle b = new Bundle();
        b.putByte("update_category", (byte) 6);
        MemberDetailUpdateActivity update = launch(MemberDetailUpdateActivity.class, new Intent().putExtras(b));
        ((TextView) update.findViewById(R.id.et_update_car_plate)).setText("ABC");
        update.findViewById(R.id.btn_submit).performClick();
        // Read right after the tap, so the bad plate must be refused on the device with a toast,
        // with no request to wait for.
        assertEquals("车牌号格式错误", toast());
    }

    @Test
    public void changePassword() {
        // The mobile is kept in a variable because canLogIn needs it again at the end.
        String mobile = registered();
        loggedIn(mobile, "abc123");
        Bundle b = new Bundle();
        b.putByte("update_category", (byte) 4);
        MemberDetailUpdateActivity update = launch(MemberDetailUpdateActivity.class, new Intent().putExtras(b));
        ((EditText) update.findViewById(R.id.et_old_password)).setText("abc123");
        ((EditText) update.findViewById(R.id.et_new_password)).setText("def456");
        ((EditText) update.findViewById(R.id.et_new_password_confirm)).setText("def456");
        update.findViewById(R.id.btn_submit).performClick();
        // The screen finishes once the change is accepted. The recorded URL must carry no plain
        // passwd= parameter, and the new password must then log in.
        waitFor("changed", update::isFinishing);
        assertFalse(lastRequestUrl("emall.member.mdpwd").contains("passwd="));
        assertTrue(canLogIn(mobile, "def456"));
    }

    /** A small PNG picture in the app's files; its file uri. */
    private static Uri picture(String name) throws Exception {
        // Writes a blank 40 by 30 ARGB bitmap as a PNG into the app's files directory; reusing a
        // name overwrites the earlier file. The file uri returned is what a picker would hand
        // back.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Answers the screen's last request for a result (a picker, the crop screen) as the system app would. */
    private static void answer(Activity screen, Intent data) {
        // Takes a started-for-result request from the shadow and replies to it with RESULT_OK and
        // the given data. If no request is pending, the shadow returns null and the field access
        // fails the test.
        Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void uploadAvatar() throws Exception {
        // Grants the camera permission before the screen starts, so a permission prompt cannot
        // come between the tap and the picture flow.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String sessid = loggedIn(registered(), "abc123");
        Bundle b = new Bundle();
        b.putByte("update_category", (byte) 5);
        MemberDetailUpdateActivity update = launch(MemberDetailUpdateActivity.class, new Intent().putExtras(b));
        update.findViewById(R.id.iv_upload_head).performClick();
        // Tapping the head image opens a popup window. Its select-picture entry starts the picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_picture).performClick();
        // First reply: the picker returns the uri of a freshly written PNG.
        answer(update, new Intent().setData(picture("pick.png")));
        // Second reply: the next request receives a 20 by 20 bitmap in its data extra.
        answer(update, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        update.findViewById(R.id.btn_submit).performClick();
        // The screen finishes once the avatar is saved.
        waitFor("saved", update::isFinishing);
        String url = member(sessid).get("avatar_rsurl").getAsString();
        // The server stores an /upload/ path, and the app's current member must hold the same
        // path. Served under /img, that path must come back as a decodable PNG.
        assertTrue(url.startsWith("/upload/"));
        assertEquals(url, ApplicationWeekend.getCurrentMember().getAvatar_rsurl());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/img" + url).openConnection();
        assertEquals("image/png", c.getContentType());
        assertNotNull(BitmapFactory.decodeStream(c.getInputStream()));
    }

    @Test
    public void realNameVerification() throws Exception {
        String mobile = registered();
        loggedIn(mobile, "abc123");
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        me.findViewById(R.id.ll_certification).performClick();
        MemberRealnameVerifyActivity verify = next(me, MemberRealnameVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.et_name)).setText("王五");
        ((EditText) verify.findViewById(R.id.et_idCardNo)).setText("11010519491231002X");
        // The two id-card pictures go through the same popup and picker. Each reply is given
        // before the next card is tapped, so every reply meets the request that card made.
        int[] cards = {R.id.authentication_ll_card_1, R.id.authentication_ll_card_2};
        for (int card : cards) {
            verify.findViewById(card).performClick();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_picture).performClick();
            answer(verify, new Intent().setData(picture("card" + card + ".png")));
        }
        // Waits until both card image views are keys in ImageUploadView's shared view map, and
        // only then taps verify.
        waitFor("uploads", () -> ImageUploadView.getViewMap().containsKey(verify.findViewById(R.id.authentication_iv_card_1))
                && ImageUploadView.getViewMap().containsKey(verify.findViewById(R.id.authentication_iv_card_2)));
        verify.findViewById(R.id.btn_verify).performClick();
        waitFor("sent", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The recorded verify request must not carry the id-card number as a plain id_card_no=
        // parameter.
        assertFalse(lastRequestUrl("emall.member.realname.verify").contains("id_card_no="));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
        returnResult(verify, me);
        assertEquals("认证审核中", ((TextView) me.findViewById(R.id.tv_certification)).getText().toString());
        long id = ApplicationWeekend.getCurrentMember().getId();
        // Approves the request on the server for this member's id; the call must report success.
        assertTrue(server.review("realname", id, true));
        // Launches a fresh member centre instead of reusing the first one. It must move to the
        // verified state by itself, and its verify row must then show the name that was submitted.
        MemberCenterActivity later = launch(MemberCenterActivity.class, new Intent());
        TextView state = (TextView) later.findViewById(R.id.tv_certification);
        waitFor("refreshed", () -> state.getText().toString().equals("已认证"));
        later.findViewById(R.id.ll_certification).performClick();
        assertEquals("王五", ((TextView) next(later, MemberRealnameVerifyActivity.class).findViewById(R.id.tv_username)).getText().toString());
    }

    /** Starts the app as a returning user and taps the Me tab of the home screen. */
    private static MemberCenterActivity startAppToMe() {
        // Grants storage and location permissions and sets isFirst to false in the isLogin
        // preferences before the welcome screen starts. The test then waits until the welcome
        // screen starts its next screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0).edit().putBoolean("isFirst", false).commit();
        WelcomeActivity w = launch(WelcomeActivity.class, new Intent());
        waitFor("home", () -> Shadows.shadowOf(w).peekNextStartedActivity() != null);
        MainV6Activity main = next(w, MainV6Activity.class);
        BaseBottomView bar = main.findViewById(R.id.view_bottom);
        // Aims just past the start of the bar's last quarter. For a bar 1080 px wide, that is 1080
        // / 4 * 3 + 5 = 815, at a height of 5.
        float x = bar.getWidth() / 4f * 3 + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap that the bar handles from its
        // touch events. A plain performClick would not say where the bar was hit.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        return next(main, MemberCenterActivity.class);
    }

    @Test
    public void laterStartShowsMemberCentreWithRedDot() {
        // Opening the favourites once on the first start sets the baseline. The red dot checked
        // after the next start can then only follow from the favourite added in between.
        String mobile = registered();
        String sessid = loggedIn(mobile, "abc123");
        MemberCenterActivity me = startAppToMe();
        assertEquals(mobile, ((TextView) me.findViewById(R.id.tv_phone)).getText().toString());
        me.findViewById(R.id.ll_my_favorite).performClick();
        next(me, MemberFavoriteActivity.class);

        // Adds a favourite through the API with the stored session, outside the app.
        api("emall.favorites.add", "entity_id=1002&entity_type_id=1&zenmemex_sessid=" + sessid);
        MemberCenterActivity later = startAppToMe();
        MyTextView favorites = (MyTextView) later.findViewById(R.id.tv_my_favorite);
        assertTrue(favorites.hasRedPoint());
        later.findViewById(R.id.ll_my_favorite).performClick();
        // Tapping the row clears the dot at once. The stored data version for my_favorites_list
        // must then report nothing new.
        assertFalse(favorites.hasRedPoint());
        next(later, MemberFavoriteActivity.class);
        assertFalse(new DataVersionDao(later).hasNewVersion("my_favorites_list"));
    }

    @Test
    public void switchPartner() {
        // Logs in the two-partner member with partner_id 10 and stores the login itself, as
        // loggedIn does, but with the partner parameter added.
        JsonObject data = api("emall.member.login", "mobile=13900000000&password=123456&partner_id=10" + captchaForm()).getAsJsonObject("data");
        String sessid = data.get("zenmemex_sessid").getAsString();
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid, JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class));
        try {
            MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
            TextView partner = (TextView) me.findViewById(R.id.tv_partner);
            assertEquals("电信翼之旅", partner.getText().toString());
            me.findViewById(R.id.ll_partner).performClick();
            waitFor("partners", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_partner);
            // Takes whichever of the first two rows carries partner id 100: row 0 if it does,
            // otherwise row 1.
            int other = ((LoginResult.PartnerType) list.getAdapter().getItem(0)).getPartner_id() == 100 ? 0 : 1;
            list.performItemClick(null, other, other);
            waitFor("switched", () -> partner.getText().toString().equals("优游"));
            assertEquals(100, member(sessid).get("partner_id").getAsInt());
        } finally {
            // Puts the member's default partner back to 10 even when an assertion fails, because
            // other tests log in as the same member and expect partner 10.
            api("emall.member.update", "default_partner_id=10&zenmemex_sessid=" + sessid);
        }
    }

    @Test
    public void logOut() {
        String sessid = loggedIn(registered(), "abc123");
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        me.findViewById(R.id.btn_logout).performClick();
        // Logging out finishes the member centre and starts the home screen.
        waitFor("logged out", me::isFinishing);
        next(me, MainV6Activity.class);
        assertFalse(ApplicationWeekend.isLoggedIn(me));
        // The server must refuse the old session id afterwards, which shows the logout reached the
        // server and not only the app.
        assertEquals("请先登录", api("emall.member.get", "zenmemex_sessid=" + sessid).get("ret_msg").getAsString());
        MemberCenterActivity again = launch(MemberCenterActivity.class, new Intent());
        // A member centre launched after the logout shows its logged-out panel.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_no_login).getVisibility());
    }

    @Test
    public void memberOfTwoPartnersChoosesOne() {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("trunFlag", 108));
        View form = page(login, LoginByMember.class);
        type(form, R.id.et_phone, "13900000000");
        type(form, R.id.et_check_code, freshCaptcha(form));
        type(form, R.id.et_pwd, "123456");
        form.findViewById(R.id.btn_login).performClick();
        // The member belongs to two partners, so the first login tap only brings up the choice.
        waitFor("choice", () -> message(form).equals("请选择会员类型"));
        // The radio buttons sit in a RadioGroup that is the first child of the partner row.
        RadioGroup partners = (RadioGroup) ((ViewGroup) form.findViewById(R.id.ll_partner)).getChildAt(0);
        // Clicks every RadioButton whose text matches and skips the group's other children.
        for (int i = 0; i < partners.getChildCount(); i++) {
            if (partners.getChildAt(i) instanceof RadioButton && ((RadioButton) partners.getChildAt(i)).getText().toString().equals("电信翼之旅")) {
                partners.getChildAt(i).performClick();
            }
        }
        // The second tap logs in with the chosen partner.
        form.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        // The stored member must carry partner 10 and count as a VIP member.
        assertEquals(10L, ApplicationWeekend.getCurrentMember().getPartner_id().longValue());
        assertTrue(ApplicationWeekend.isVipMember());
    }
}
