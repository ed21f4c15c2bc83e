/*
 * Drives the order forms, the date, meeting-point, traveller and coupon pickers, and the cashier
 * and pay result screens under Robolectric. Each booking is checked on screen and in the order the
 * test server stores. Setup goes straight through the server's HTTP API: call parses a reply,
 * login stores a session as the app does, and order reads an order back with that session, so
 * login comes before any order lookup. Picker results are replayed by returnTo. Small walkers find
 * salable calendar days, popup windows and text in view trees, and payment screens are answered so
 * that paid and unpaid outcomes can be checked.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unionpay.uppay.PayActivity;
import com.zenmemex.travel.android.activity.GetOnActivity;
import com.zenmemex.travel.android.activity.InsuranceDetailActivity;
import com.zenmemex.travel.android.activity.OrderConfirmActivity;
import com.zenmemex.travel.android.activity.OrderDetailsNewActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.ProductBookingOrderActivity;
import com.zenmemex.travel.android.activity.ProductCardOrderActivity;
import com.zenmemex.travel.android.activity.ProductHotelDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.SelectCommonInfoActivity;
import com.zenmemex.travel.android.activity.SelectCouponActivity;
import com.zenmemex.travel.android.activity.SelectDateActivity;
import com.zenmemex.travel.android.common.date.TextViewWithCircularIndicator;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

import org.junit.Before;
import com.zenmemex.travel.android.common.CheckCodeView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Booking and payment: order forms, reservation, payment (jobs J24-J27, J29). */
@Config(sdk = 35)
public class BookingJobsTest extends ScreenTestBase {

    /**
     * The two test members, both logged in with password 123456. VIP is the one logged in with
     * partner 10 in the free VIP ticket test.
     */
    private static final String MEMBER = "13800000000", VIP = "13900000000";


    /**
     * Appends the method and its parameters, written as method&key=value, to the API base URL.
     * Because of the \A delimiter, Scanner returns the whole body as one token. The body must be a
     * JSON object, and an empty body makes next throw.
     */
    private static JsonObject call(String methodAndParams) throws Exception {
        try (InputStream in = new URL(server.apiBaseUrl() + methodAndParams).openStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Logs the member in through the server API and stores the login as the app does. */
    private static void login(String mobile) throws Exception {
        // A partner id of 0 sends no partner_id parameter.
        login(mobile, 0);
    }

    private static void login(String mobile, long partnerId) throws Exception {
        // Each login takes a fresh captcha and answers it with the server's text for its sign.
        String sign = call("emall.captcha.image").getAsJsonObject("data").get("sign_value").getAsString();
        JsonObject data = call("emall.member.login&mobile=" + mobile + "&password=123456&captcha_sign=" + sign
                + "&captcha_value=" + server.captchaText(sign) + (partnerId > 0 ? "&partner_id=" + partnerId : "")).getAsJsonObject("data");
        // The member object is parsed into MemberInfoMode and saved with the session id through
        // AccountUtils. Screens, session() and order() then act as this member.
        MemberInfoMode member = JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class);
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), data.get("zenmemex_sessid").getAsString(), member);
    }

    /** The order as the server holds it, read with the logged-in member's session. */
    private static JsonObject order(long id) throws Exception {
        // Uses session(), so it works only after login, and reads orders as the member who placed
        // them.
        return call("emall.order.get&id=" + id + "&zenmemex_sessid=" + session()).getAsJsonObject("data");
    }

    /** The text of the app's last toast (ToastUtils shows it in its own view). */
    private static String toastText() {
        // Returns null when no toast has been shown. Otherwise it reads the tvTextToast view
        // inside the toast's custom view.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        // Checks rather than waits: the picker must already be finishing when this is called.
        assertTrue(finished.isFinishing());
        ShadowActivity s = Shadows.shadowOf(finished);
        // Replays the finished screen's result code and data into the caller. A caller launched by
        // the test gets no result otherwise.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
        waitForReplies(); // what the result reloads (a new day's quote): arriving after a later tap's, it would replace it
    }

    /** The salable days the calendar shows (in red). */
    private static List<View> salableDays(View root) {
        // Walks the whole view tree depth first and keeps each day cell whose text colour is
        // exactly Color.RED. The list is therefore in layout order, and index 0 is the first
        // salable day shown.
        List<View> out = new ArrayList<>();
        if (root instanceof TextViewWithCircularIndicator && ((TextView) root).getCurrentTextColor() == Color.RED) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(salableDays(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    private static void pickDay(SelectDateActivity dates, int index) {
        View root = dates.findViewById(R.id.select_date);
        // Waits until more than index salable days exist, then collects them again for the click.
        // With an index of 1, at least two red days must exist, and the second is tapped.
        waitFor("price calendar", () -> salableDays(root).size() > index);
        salableDays(root).get(index).performClick();
    }

    /** The view with this id in the most recent window shown (popups included). */
    private static View shownWindow(int id) {
        // Searches the window views from the newest back, so a popup shown over the screen is
        // searched before the screen itself. Returns null when no window has the id.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Takes keys and values in pairs. The boxed type of each value picks the putExtra overload, so
     * 2001L is stored as a long, 0 as an int and false as a boolean. Any other value is cast to
     * String, and an odd number of arguments runs past the end of the array.
     */
    private static Intent extras(Object... kv) {
        Intent intent = new Intent();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Long) intent.putExtra((String) kv[i], (Long) v);
            else if (v instanceof Integer) intent.putExtra((String) kv[i], (Integer) v);
            else if (v instanceof Boolean) intent.putExtra((String) kv[i], (Boolean) v);
            else intent.putExtra((String) kv[i], (String) v);
        }
        return intent;
    }

    @Test
    public void bookTicketOnChosenDay() throws Exception {
        login(MEMBER);
        // As the ticket detail screen opens the form
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2001L, "is_hotel", false, "occasion_id", 0));
        // The total button fills in once the price quote arrives.
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        form.findViewById(R.id.btn_sell_date).performClick();
        SelectDateActivity dates = next(form, SelectDateActivity.class);
        // Picks the second salable day in the calendar.
        pickDay(dates, 1);
        returnTo(form, dates);
        // The chosen day as the form shows it, compared later with the stored tour date.
        String day = text(form, R.id.btn_sell_date);
        // The + button inside the count box is found by its tag.
        form.findViewById(R.id.aas_num).findViewWithTag("+").performClick();
        // Waits until the total equals the sale price times two, compared as BigDecimal text. A
        // sale price of 99.5 gives 199.0, so the total must be shown with the same scale.
        waitFor("quote for 2", () -> !text(form, R.id.tv_sale_price).isEmpty() && text(form, R.id.tv_price_total)
                .equals(new BigDecimal(text(form, R.id.tv_sale_price)).multiply(new BigDecimal(2)).toString()));
        String pay = text(form, R.id.btn_price_total);
        form.findViewById(R.id.tv_price_detail).performClick();
        // The price breakdown opens in a popup, so it is found in the newest window. populateItems
        // makes the ListView build its rows so the first one can be read.
        ListView costs = (ListView) shownWindow(R.id.lv_price_detail);
        Shadows.shadowOf(costs).populateItems();
        assertEquals(" x 2份", text(costs.getChildAt(0), R.id.tv_count));
        form.findViewById(R.id.btn_submit).performClick();
        // The order request returns asynchronously, and the cashier opens only once it has.
        waitFor("order", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        PayForActivity cashier = next(form, PayForActivity.class);
        // The cashier shows the amount as a double. A pay text of 200 must appear as 200.0
        // followed by the currency unit.
        assertEquals(new BigDecimal(pay).doubleValue() + " 元", text(cashier, R.id.tv_total_price));
        assertEquals("2", text(cashier, R.id.tv_num));
        // The cashier receives the new order's id as trade_id. The stored order must have a count
        // of 2, state 2, the same pay price and the chosen day.
        JsonObject stored = order(cashier.getIntent().getLongExtra("trade_id", 0));
        assertEquals(2, stored.get("order_count").getAsInt());
        assertEquals(2, stored.get("state").getAsInt());
        // compareTo ignores scale, so 200 and 200.00 count as equal.
        assertEquals(0, new BigDecimal(pay).compareTo(stored.get("pay_price").getAsBigDecimal()));
        long tourDate = stored.getAsJsonArray("details").get(0).getAsJsonObject().get("tour_date").getAsLong();
        // tour_date is in epoch milliseconds. It is formatted in the default time zone to match
        // the form's date text.
        assertEquals(day, new SimpleDateFormat("yyyy-MM-dd").format(new Date(tourDate)));
    }

    /** Submits the form and answers the cashier screen that opens. */
    private static PayForActivity submitToCashier(Activity form) {
        // Waits for the quote and an enabled submit button. ShadowToast.reset then drops toasts
        // from earlier steps, so only a toast caused by this tap can be seen.
        waitFor("quote", () -> form.findViewById(R.id.btn_submit).isEnabled() && text(form, R.id.btn_price_total).length() > 0);
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        // Either outcome ends the wait: a started screen means the order went through, and a toast
        // means it was refused. A refusal then fails on the next assertion instead of running out
        // the wait.
        waitFor("order", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null || toastText() != null);
        assertNull(toastText());
        return next(form, PayForActivity.class);
    }

    @Test
    public void bookPackage() throws Exception {
        login(MEMBER);
        Activity form = launch(ProductPackageOrderActivity.class, extras("sku_id", 2008L));
        PayForActivity cashier = submitToCashier(form);
        JsonObject stored = order(cashier.getIntent().getLongExtra("trade_id", 0));
        // The cashier shows the package's product name.
        assertEquals("套餐A", text(cashier, R.id.tv_product_name));
        // The package's hotel night and its tickets are both booked
        assertEquals(2, stored.getAsJsonArray("details").size());
        // The stored pay price must equal the form's total, compared by value.
        assertEquals(0, new BigDecimal(text(form, R.id.btn_price_total)).compareTo(stored.get("pay_price").getAsBigDecimal()));
    }

    @Test
    public void bookTourWithMeetingPoint() throws Exception {
        login(MEMBER);
        Activity form = launch(ProductPTourOrderActivity.class, extras("sku_id", 2007L));
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        form.findViewById(R.id.ll_get_on).performClick();
        GetOnActivity points = next(form, GetOnActivity.class);
        ListView list = points.findViewById(R.id.lv_get_on);
        Shadows.shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // Only an ACTION_DOWN is sent to the first row. The meeting-point text checked after
        // returnTo shows that the row takes it as the choice.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The right-hand title button confirms the choice and finishes the picker.
        points.findViewById(R.id.btn_right1).performClick();
        returnTo(form, points);
        assertEquals("越秀公园正门", text(form, R.id.tv_get_on));
        ViewGroup tourists = form.findViewById(R.id.ll_contacts);
        ((TextView) tourists.getChildAt(0).findViewById(R.id.lvke_name)).setText("张小游");
        ((TextView) tourists.getChildAt(0).findViewById(R.id.lvke_card_no)).setText("11010519491231002X");
        // Tapping the first insurance row opens its detail screen. Its check box is a separate
        // control, ticked after the detail has opened.
        View insurance = ((ViewGroup) form.findViewById(R.id.ll_insurances)).getChildAt(0);
        insurance.performClick();
        InsuranceDetailActivity about = next(form, InsuranceDetailActivity.class);
        assertEquals("旅游意外险", text(about, R.id.tv_name));
        ((CheckBox) insurance.findViewById(R.id.rb_check)).setChecked(true);
        // With the insurance ticked, the total must become 919.
        waitFor("quote with insurance", () -> text(form, R.id.tv_price_total).equals("919"));
        PayForActivity cashier = submitToCashier(form);
        JsonObject stored = order(cashier.getIntent().getLongExtra("trade_id", 0));
        assertEquals("11010519491231002X", stored.getAsJsonArray("tourists").get(0).getAsJsonObject().get("id_card_number").getAsString());
        // The id-card number reaches the stored order's tourist, yet the order request's recorded
        // URL must not carry it as a plain id_card_number= parameter.
        assertFalse(lastRequestUrl("emall.order.add").contains("id_card_number="));
        assertEquals(1, stored.get("depart_id").getAsInt());
        assertEquals("旅游意外险", stored.getAsJsonArray("insurances").get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * The count box is 80 dp wide (160 px at xhdpi), and the thread that tells a burst of +/- taps from a single one
     * ends when the user leaves the order form.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void theOrderFormsCountBoxIsEightyDpWideAndEndsItsThreadOnLeaving() throws Exception {
        login(MEMBER);
        // Built through an ActivityController instead of launch, so the test keeps the controller
        // that endsWith is handed. The xhdpi qualifier makes 80 dp equal 160 px.
        ActivityController<ProductSingleOrderActivty> form = Robolectric.buildActivity(ProductSingleOrderActivty.class,
                extras("sku_id", 2001L, "is_hotel", false, "occasion_id", 0)).setup();
        waitFor("quote", () -> text(form.get(), R.id.btn_price_total).length() > 0);
        View count = form.get().findViewById(R.id.aas_num);
        // The child at index 2 of the group holding the + button must have a minimum width of 160
        // px.
        assertEquals(160, ((ViewGroup) count.findViewWithTag("+").getParent()).getChildAt(2).getMinimumWidth());
        // Taps first, so that the clickThread field heldThread reads from the count view holds a
        // thread.
        count.findViewWithTag("+").performClick();
        assertTrue(endsWith(form, heldThread(count, "clickThread")));
    }

    @Test
    public void lastInsuranceOpensItsDetail() throws Exception {
        login(MEMBER);
        Activity form = launch(ProductPTourOrderActivity.class, extras("sku_id", 2007L));
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        ViewGroup rows = form.findViewById(R.id.ll_insurances);
        // The last row, not the first, must open its own detail.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        InsuranceDetailActivity about = next(form, InsuranceDetailActivity.class);
        assertEquals("行程取消险", text(about, R.id.tv_name));
    }

    @Test
    public void buyCard() throws Exception {
        login(MEMBER);
        // The card form is opened with order_count as an int of 1.
        Activity form = launch(ProductCardOrderActivity.class, extras("sku_id", 2009L, "order_count", 1));
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        ViewGroup messages = form.findViewById(R.id.ll_messages);
        ((TextView) messages.getChildAt(0).findViewById(R.id.content)).setText("张小游");
        PayForActivity cashier = submitToCashier(form);
        // The stored remark joins the message's title and the typed content, ending with a
        // full-width semicolon.
        assertEquals("持卡人姓名：张小游；", order(cashier.getIntent().getLongExtra("trade_id", 0)).get("order_remark").getAsString());
    }

    private static String session() {
        // Reads the session stored by login through ApplicationWeekend, so API calls act as the
        // logged-in member.
        return ApplicationWeekend.getSessionId(RuntimeEnvironment.getApplication());
    }

    /** A card order placed and paid outside the app (as on another device). */
    private static JsonObject paidCard() throws Exception {
        // Adds a card order through the API. %5B and %5D encode the brackets of messages[0], and
        // the title value is percent-encoded. payNotice then marks the order paid and must report
        // success before the order is read back.
        long id = call("emall.order.add&zenmemex_sessid=" + session() + "&sku_id=2009&order_count=1&total_price=399&pay_price=399"
                + "&messages%5B0%5D.title=%E6%8C%81%E5%8D%A1%E4%BA%BA%E5%A7%93%E5%90%8D&messages%5B0%5D.content=Z")
                .getAsJsonObject("data").get("id").getAsLong();
        assertTrue(server.payNotice(id, false));
        return order(id);
    }

    @Test
    public void reserveWithCardVoucher() throws Exception {
        login(MEMBER);
        JsonObject card = paidCard();
        // The card's voucher is the bill number of its first detail row.
        String voucher = card.getAsJsonArray("details").get(0).getAsJsonObject().get("bill_no").getAsString();
        // Adds a traveller contact with the session, so the traveller picker has an entry to tick.
        call("emall.contacts.add&zenmemex_sessid=" + session() + "&name=%E7%8E%8B%E5%87%BA%E8%A1%8C&mobile=13600000002"
                + "&id_card_no=11010519491231002X&id_card_type=1");
        // As the order list opens it for a bought card
        ProductBookingOrderActivity form = launch(ProductBookingOrderActivity.class, extras("sku_id", 2009L));
        ListView targets = form.findViewById(R.id.lv_product);
        // The card's target products load asynchronously, and two rows are expected.
        waitFor("target products", () -> targets.getAdapter().getCount() == 2);
        Shadows.shadowOf(targets).populateItems();
        targets.getChildAt(0).findViewById(R.id.checkbox).performClick();
        form.findViewById(R.id.btn_sell_date).performClick();
        SelectDateActivity dates = next(form, SelectDateActivity.class);
        // Picks the third salable day.
        pickDay(dates, 2);
        returnTo(form, dates);
        ((TextView) form.findViewById(R.id.et_proof_no)).setText(voucher);
        // The voucher is typed and confirmed on the form before travellers are chosen.
        form.findViewById(R.id.btn_confirm).performClick();
        form.findViewById(R.id.btn_passenger).performClick();
        SelectCommonInfoActivity travellers = next(form, SelectCommonInfoActivity.class);
        ListView people = travellers.findViewById(R.id.lv_passenger);
        waitFor("travellers", () -> people.getAdapter().getCount() > 0);
        Shadows.shadowOf(people).populateItems();
        // Ticks the first traveller and confirms with the title button. The form's first contact
        // row must then hold that contact's name.
        people.getChildAt(0).findViewById(R.id.cb_confirm).performClick();
        travellers.findViewById(R.id.btn_right1).performClick();
        returnTo(form, travellers);
        assertEquals("王出行", text(((ViewGroup) form.findViewById(R.id.ll_contacts)).getChildAt(0), R.id.et_name));
        form.findViewById(R.id.btn_submit).performClick();
        // Submitting brings up a confirmation dialog. Its left button goes ahead with the
        // reservation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_left).performClick();
        waitFor("reserved", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null || toastText() != null);
        assertNull(toastText());
        OrderConfirmActivity done = next(form, OrderConfirmActivity.class);
        assertEquals("预约处理中", text(done, R.id.tv_pay_text));
        // Once reserved, the card order itself moves to state 4.
        assertEquals(4, order(card.get("id").getAsLong()).get("state").getAsInt());
    }

    @Test
    public void payOrderWithAlipay() throws Exception {
        login(MEMBER);
        // Adds an unpaid order through the API, so the test starts at the cashier as the order
        // list would open it.
        long id = call("emall.order.add&zenmemex_sessid=" + session() + "&sku_id=2015&order_count=1&total_price=68&pay_price=68&receiver_address=X")
                .getAsJsonObject("data").get("id").getAsLong();
        // As the order list opens the cashier for an unpaid order
        PayForActivity cashier = launch(PayForActivity.class, extras("trade_id", id));
        waitFor("order", () -> text(cashier, R.id.tv_total_price).length() > 0);
        assertEquals("68 元", text(cashier, R.id.tv_total_price));
        cashier.findViewById(R.id.rl_alipay).performClick();
        // Set just before the confirm tap, which is what starts the payment.
        PayTask.setNextPaid();
        cashier.findViewById(R.id.btn_confirm).performClick();
        PaySuccessActivity result = next(cashier, PaySuccessActivity.class);
        // Waits until the result screen leaves its pending text.
        waitFor("pay result", () -> !text(result, R.id.tv_pay_text).equals("支付结果确认中"));
        // The server is then told the order was paid, and the screen must show success.
        assertTrue(server.payNotice(id, false));
        assertEquals("购买成功", text(result, R.id.tv_pay_text));
        result.findViewById(R.id.btn_look).performClick();
        OrderDetailsNewActivity detail = next(result, OrderDetailsNewActivity.class);
        // The order detail screen is searched for the paid status text anywhere in its view tree.
        waitFor("order shown paid", () -> findText(detail.getWindow().getDecorView(), "订单已付款，待使用"));
    }

    @Test
    public void wechatWithoutAppLeavesOrderUnpaid() throws Exception {
        login(MEMBER);
        long id = call("emall.order.add&zenmemex_sessid=" + session() + "&sku_id=2015&order_count=1&total_price=68&pay_price=68&receiver_address=X")
                .getAsJsonObject("data").get("id").getAsLong();
        PayForActivity cashier = launch(PayForActivity.class, extras("trade_id", id));
        waitFor("order", () -> text(cashier, R.id.tv_total_price).length() > 0);
        // WeChat is listed first and so preselected
        cashier.findViewById(R.id.btn_confirm).performClick();
        WXPayEntryActivity result = next(cashier, WXPayEntryActivity.class);
        // The pay data request runs on its own thread; its reply goes to WeChat's SDK, which finds no app
        Thread.sleep(500);
        // The condition is always true, so waitFor returns at its first check, after the sleep.
        waitFor("pay data handed on", () -> true);
        assertEquals("支付结果确认中", text(result, R.id.tv_pay_text));
        // The order stays in state 2, the state a new order has in bookTicketOnChosenDay.
        assertEquals(2, order(id).get("state").getAsInt());
    }

    @Test
    public void freeVipTicketIsConfirmedWithoutPayment() throws Exception {
        // Logs in as the VIP member under partner 10.
        login(VIP, 10);
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2003L, "is_hotel", false, "occasion_id", 1));
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        assertEquals("0", text(form, R.id.btn_price_total));
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("order", () -> Shadows.shadowOf(form).peekNextStartedActivity() != null || toastText() != null);
        // A total of 0 skips the cashier: the form goes straight to the order confirmation screen,
        // and the stored pay_state must be 2.
        OrderConfirmActivity done = next(form, OrderConfirmActivity.class);
        assertEquals("订单提交成功", text(done, R.id.tv_pay_text));
        JsonObject stored = order(done.getIntent().getLongExtra("trade_id", 0));
        assertEquals(2, stored.get("pay_state").getAsInt());
    }

    @Test
    public void showTimeMustBeChosen() throws Exception {
        login(MEMBER);
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2004L, "is_hotel", false, "occasion_id", 0));
        // Waits only for the submit button; the total text is not needed here.
        waitFor("quote", () -> form.findViewById(R.id.btn_submit).isEnabled());
        form.findViewById(R.id.btn_submit).performClick();
        // Read at once, with no wait: submitting without a show time must be refused with a toast
        // before any request.
        assertEquals("请选择大马戏场次", toastText());
        // Tonight's shows may be over: take tomorrow
        form.findViewById(R.id.btn_sell_date).performClick();
        SelectDateActivity dates = next(form, SelectDateActivity.class);
        pickDay(dates, 1);
        returnTo(form, dates);
        form.findViewById(R.id.btn_show_time).performClick();
        // The show times open in a popup, which is found by the id of its radio group.
        waitFor("show times", () -> shownWindow(R.id.rg_show) != null);
        View shows = shownWindow(R.id.rg_show);
        ((ViewGroup) shows.findViewById(R.id.rg_show)).getChildAt(1).findViewById(R.id.rb_time).performClick();
        // The time of the second row must be the one shown on the button.
        assertTrue(text(form, R.id.btn_show_time).startsWith("21:10"));
        submitToCashier(form);
    }

    @Test
    public void couponAndCoinsAreTakenByTheOrder() throws Exception {
        login(MEMBER);
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2001L, "is_hotel", false, "occasion_id", 0));
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        form.findViewById(R.id.ll_coupons).performClick();
        SelectCouponActivity coupons = next(form, SelectCouponActivity.class);
        ListView list = coupons.findViewById(R.id.lv_coupon);
        Shadows.shadowOf(list).populateItems();
        // Uses the first coupon; the title button then returns the choice to the form.
        list.getChildAt(0).findViewById(R.id.btn_use).performClick();
        coupons.findViewById(R.id.btn_right1).performClick();
        returnTo(form, coupons);
        // With the coupon, the total must become 200.
        waitFor("quote with coupon", () -> text(form, R.id.btn_price_total).equals("200"));
        ((CheckBox) form.findViewById(R.id.cb_di)).setChecked(true);
        // Ticking the coin box takes off 20 more, from 200 down to 180.
        waitFor("quote with coins", () -> text(form, R.id.btn_price_total).equals("180"));
        // The coin balance is read before submitting, so the amount spent can be checked.
        int coins = call("emall.coin.info&zenmemex_sessid=" + session()).getAsJsonObject("data").get("total_coin").getAsInt();
        submitToCashier(form);
        JsonObject used = call("emall.coupon.list&page_no=1&zenmemex_sessid=" + session()).getAsJsonObject("data")
                .getAsJsonArray("used_list").get(0).getAsJsonObject();
        assertEquals("WELCOME50", used.get("item_no").getAsString());
        // The balance must fall by 20, the difference between 200 and 180.
        assertEquals(coins - 20, call("emall.coin.info&zenmemex_sessid=" + session()).getAsJsonObject("data").get("total_coin").getAsInt());
    }

    @Test
    public void contactNameIsRequired() throws Exception {
        login(MEMBER);
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2001L, "is_hotel", false, "occasion_id", 0));
        waitFor("quote", () -> form.findViewById(R.id.btn_submit).isEnabled());
        ((TextView) form.findViewById(R.id.lxr_name)).setText("");
        // The name was emptied just before this tap, so the toast is expected at once, with no
        // wait.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入联系人姓名", toastText());
    }

    @Test
    public void guestLogsInWithSmsCodeWhileOrdering() throws Exception {
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2010L, "is_hotel", false, "occasion_id", 0));
        // There is no login first, so the form shows a captcha and an SMS code field for the
        // guest.
        CheckCodeView captcha = form.findViewById(R.id.checkCodeView);
        // Waits for both the quote and the form's first captcha sign.
        waitFor("quote and captcha", () -> text(form, R.id.btn_price_total).length() > 0 && captcha.getSign_value() != null);
        ((TextView) form.findViewById(R.id.lxr_name)).setText("新客");
        ((TextView) form.findViewById(R.id.lxr_mobile)).setText("13700000001");
        ((TextView) form.findViewById(R.id.et_check_code)).setText(server.captchaText(captcha.getSign_value()));
        // The code is typed only after the form reports it sent, so the server has recorded it by
        // then.
        form.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor("code sent", () -> ((TextView) form.findViewById(R.id.view_msg).findViewById(R.id.tv_msg)).getText().toString().startsWith("验证码已发送"));
        ((TextView) form.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode("13700000001"));
        PayForActivity cashier = submitToCashier(form);
        // After ordering, the app holds a login, and the stored order carries the guest's mobile.
        assertTrue(ApplicationWeekend.isLoggedIn(form));
        assertEquals("13700000001", order(cashier.getIntent().getLongExtra("trade_id", 0)).get("member_mobile").getAsString());
    }

    /** Opens the hotel's detail screen and taps the first room's book button. */
    private static Activity bookFirstRoom(long productId) {
        ProductHotelDetailV6Activity detail = launch(ProductHotelDetailV6Activity.class, extras("productId", productId));
        // The buy button exists only once the rooms are shown, so its presence marks the load.
        waitFor("rooms", () -> detail.findViewById(R.id.btn_buy) != null);
        detail.findViewById(R.id.btn_buy).performClick();
        // Returns the detail screen, from which the caller takes the screen the tap started.
        return detail;
    }

    @Test
    public void bookHotelRoomForTwoNights() throws Exception {
        login(MEMBER);
        ProductSingleOrderActivty form = next(bookFirstRoom(1004), ProductSingleOrderActivty.class);
        waitFor("quote", () -> text(form, R.id.btn_price_total).length() > 0);
        // Moving the end date to the second salable day makes the stay two nights, as checkin_days
        // must show.
        form.findViewById(R.id.btn_end_date).performClick();
        SelectDateActivity dates = next(form, SelectDateActivity.class);
        pickDay(dates, 1);
        returnTo(form, dates);
        PayForActivity cashier = submitToCashier(form);
        JsonObject stored = order(cashier.getIntent().getLongExtra("trade_id", 0));
        assertEquals(2, stored.getAsJsonArray("details").get(0).getAsJsonObject().get("checkin_days").getAsInt());
    }

    @Test
    public void vipRoomAsksPlainMemberToJoinVip() throws Exception {
        login(MEMBER);
        Activity detail = bookFirstRoom(1014);
        // A plain member who taps a VIP room gets the join-VIP dialog and no order form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该产品须是VIP会员方可预定\n立即加入VIP?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertNull(Shadows.shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void unionPayWithoutPaymentLeavesOrderUnpaid() throws Exception {
        login(MEMBER);
        long id = call("emall.order.add&zenmemex_sessid=" + session() + "&sku_id=2015&order_count=1&total_price=68&pay_price=68&receiver_address=X")
                .getAsJsonObject("data").get("id").getAsLong();
        PayForActivity cashier = launch(PayForActivity.class, extras("trade_id", id));
        waitFor("order", () -> text(cashier, R.id.tv_total_price).length() > 0);
        // Chooses the UnionPay row before confirming.
        cashier.findViewById(R.id.rl_unionpay).performClick();
        cashier.findViewById(R.id.btn_confirm).performClick();
        PaySuccessActivity result = next(cashier, PaySuccessActivity.class);
        // The result screen starts the UnionPay screen itself, and the wait ends once that screen
        // is started.
        waitFor("UnionPay screen", () -> Shadows.shadowOf(result).peekNextStartedActivity() != null);
        PayActivity unionPay = next(result, PayActivity.class);
        // The UnionPay screen is handed back without any result data from the test. The result
        // screen must show the cancel text, and the order must stay in state 2.
        returnTo(result, unionPay);
        assertEquals("支付失败（用户取消）", text(result, R.id.tv_pay_text));
        assertEquals(2, order(id).get("state").getAsInt());
    }

    @Test
    public void roomsTakenMeanwhileAreRefused() throws Exception {
        login(MEMBER);
        ProductSingleOrderActivty form = launch(ProductSingleOrderActivty.class, extras("sku_id", 2006L, "is_hotel", true, "occasion_id", 0));
        waitFor("quote", () -> form.findViewById(R.id.btn_submit).isEnabled());
        // The check-in and check-out days the form chose by itself.
        String in = text(form, R.id.btn_start_date), out = text(form, R.id.btn_end_date);
        // Another buyer takes the last rooms of that night first
        int left = call("emall.order.price.list&sku_id=2006&day_limit=1&tour_date=" + in).getAsJsonArray("data").get(0).getAsJsonObject().get("count").getAsInt();
        // Orders all of those rooms with the same session, leaving none, and the order must
        // succeed.
        JsonObject other = call("emall.order.add&zenmemex_sessid=" + session() + "&sku_id=2006&order_count=" + left + "&checkin_time=" + in + "&checkout_time=" + out);
        assertEquals(0, other.get("ret_code").getAsInt());
        // Toasts are reset, so only the refusal from this tap counts.
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("refusal", () -> toastText() != null);
        // The refusal names the check-in day, and no screen may be started.
        assertEquals(in + " 已满房", toastText());
        assertNull(Shadows.shadowOf(form).peekNextStartedActivity());
    }

    private static boolean findText(View v, String text) {
        // Exact match on the text of any TextView, searched depth first. Returns true at the first
        // match and false after the whole tree has been searched.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (findText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
