/*
 * Runs the order screens end to end against the test server and checks what they show against the
 * order state the server reports. Each test logs a member in through the API, books orders,
 * launches the screens under Robolectric, and then taps rows and buttons. login sets the static
 * sessid, and book, order and orderState read it, so login must run first in every test. The
 * helpers find a pager's page by its left offset, find list rows by the text of a name view, and
 * read the text of the app's own toast view.
 */
package com.zenmemex.travel.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.CostDetailsActivity;
import com.zenmemex.travel.android.activity.MemberOrderNewActivity;
import com.zenmemex.travel.android.activity.OrderDetailsNewActivity;
import com.zenmemex.travel.android.activity.PackageTourActivity;
import com.zenmemex.travel.android.activity.PackageTourDetailActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.old_order.MemberOrderOldActivity;
import com.zenmemex.travel.android.old_order.OrderDetailsActivity;
import com.zenmemex.travel.android.old_order.PayForOldActivity;
import com.zenmemex.travel.android.old_order.PaySuccessOldActivity;
import com.zenmemex.travel.android.old_order.PlaceTradeResult;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

import static org.junit.Assert.*;

@Config(sdk = 35)
public class OrderJobsTest extends ScreenTestBase {

    /**
     * Session id from the latest login, shared by every API helper below; each login overwrites
     * it.
     */
    static String sessid;

    /** Logs the member in through the server's API and stores the member as the app's login does. */
    static void login(String mobile, long partnerId) {
        // The captcha sign is fetched first so that server.captchaText can supply the matching
        // answer for the login call.
        String sign = api("emall.captcha.image", "").getAsJsonObject("data").get("sign_value").getAsString();
        JsonObject data = api("emall.member.login", "mobile=" + mobile + "&password=123456&partner_id=" + partnerId
                + "&captcha_sign=" + sign + "&captcha_value=" + server.captchaText(sign)).getAsJsonObject("data");
        sessid = data.get("zenmemex_sessid").getAsString();
        MemberInfoMode m = JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class);
        // Saving the member here lets the screens see a logged-in member, as they would after the
        // app's own login.
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid, m);
    }

    static long book(long skuId) {
        // The tour date is five days ahead and the count is one; the assertion message carries the
        // whole reply, so a failure shows the server's answer, and ret_code must be 0.
        JsonObject r = api("emall.order.add", "zenmemex_sessid=" + sessid + "&sku_id=" + skuId + "&order_count=1&tour_date=" + LocalDate.now().plusDays(5));
        assertEquals(r.toString(), 0, r.get("ret_code").getAsInt());
        return r.getAsJsonObject("data").get("id").getAsLong();
    }

    /**
     * Returns the "data" object of the order as the server now holds it; orderState reads its
     * "state" field.
     */
    static JsonObject order(long id) {
        return api("emall.order.get", "zenmemex_sessid=" + sessid + "&id=" + id).getAsJsonObject("data");
    }

    static int orderState(long id) {
        return order(id).get("state").getAsInt();
    }

    /** The page the pager shows at the given position. */
    static View page(ViewPager pager, int position) {
        // A one-element array lets the lambda store the view it finds, because a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        waitFor("page " + position, () -> {
            for (int k = 0; k < pager.getChildCount(); k++) {
                // The pager lays its pages side by side, so the page at position p starts at p
                // times the pager width; with a width of 1080, position 2 is the child whose left
                // is 2160. Child index need not match position, so the offset is compared instead.
                if (pager.getChildAt(k).getLeft() == position * pager.getWidth()) found[0] = pager.getChildAt(k);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static ListView list(View page) {
        // getRefreshableView returns the inner ListView whose adapter holds the rows.
        return ((PullToRefreshListView) page.findViewById(R.id.prl)).getRefreshableView();
    }

    /** The list row whose name view reads the given text (the header rows have none). */
    static View row(ListView list, int nameId, String name) {
        int k = position(list, nameId, name);
        // Builds a fresh row from the adapter instead of taking the one on screen, so it reflects
        // the adapter's current data; null means no row matches yet, which the waitFor conditions
        // rely on.
        return k < 0 ? null : list.getAdapter().getView(k, null, list);
    }

    static int position(ListView list, int nameId, String name) {
        ListAdapter ad = list.getAdapter();
        for (int k = 0; k < ad.getCount(); k++) {
            // Each row is built with a null convertView; header rows lack the name view, give null
            // and are skipped, and contentEquals compares the CharSequence directly.
            TextView t = (TextView) ad.getView(k, null, list).findViewById(nameId);
            if (t != null && name.contentEquals(t.getText())) return k;
        }
        return -1;
    }

    /** Taps the row as a user does. */
    static void tap(ListView list, int nameId, String name) {
        int k = position(list, nameId, name);
        // performItemClick runs the list's item-click listener with the built row and its
        // position, as a tap would; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(k, null, list), k, 0);
    }

    static View row(ListView list, String name) {
        // New-order rows show their name in tv_trade_name.
        return row(list, R.id.tv_trade_name, name);
    }

    /** The text of the app's last toast (ToastUtils shows its own view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns null while no toast has been shown, so the conditions that compare a literal
        // with equals on it do not throw.
        return t == null ? null : text(t.getView(), R.id.tvTextToast);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void currentOrders() {
        login("13800000000", 100);
        long ticket = book(2004);
        long tour = book(2007);
        MemberOrderNewActivity a = launch(MemberOrderNewActivity.class, new Intent());
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        ListView all = list(page(pager, 0));
        // Both rows are awaited because the list fills in only when the server's reply arrives.
        waitFor("orders", () -> row(all, "普通舱") != null && row(all, "标准团") != null);
        assertEquals("订单待付款", text(row(all, "普通舱"), R.id.tv_state));

        // cancel in the list
        row(all, "普通舱").findViewById(R.id.btn_cancel).performClick();
        // The success toast is awaited before the row and the server are checked, since the cancel
        // reply comes back asynchronously.
        waitFor("cancelled", () -> "取消成功".equals(toast()));
        assertEquals("已取消", text(row(all, "普通舱"), R.id.tv_state));
        assertEquals(-1, orderState(ticket));
        // tv3 switches the pager to page 2, and the cancelled order is expected there as well.
        a.findViewById(R.id.tv3).performClick();
        ListView unpaid = list(page(pager, 2));
        waitFor("to-pay list", () -> row(unpaid, "普通舱") != null);
        assertEquals("已取消", text(row(unpaid, "普通舱"), R.id.tv_state));

        // pay from the list goes to the payment screen with the order
        row(all, "标准团").findViewById(R.id.btn_pay).performClick();
        // The pay button starts PayForActivity with the order's id under "trade_id".
        Intent pay = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(tour, pay.getLongExtra("trade_id", 0));

        // detail, cost details, cancel from the detail
        tap(all, R.id.tv_trade_name, "标准团");
        OrderDetailsNewActivity d = next(a, OrderDetailsNewActivity.class);
        waitFor("detail", () -> "订单待付款".equals(text(d, R.id.tv_tour_state)));
        d.findViewById(R.id.ll_product_details).performClick(); // buy again: the product's own page
        assertEquals(1005L, Shadows.shadowOf(d).getNextStartedActivity().getLongExtra("productId", 0));
        d.findViewById(R.id.tv_tour_details).performClick();
        CostDetailsActivity costs = next(d, CostDetailsActivity.class);
        // The total on the cost screen must match the server's pay_price as a BigDecimal string.
        assertEquals(order(tour).get("pay_price").getAsBigDecimal().toString(), text(costs, R.id.tv_total_price));
        d.findViewById(R.id.btn_cancel_order).performClick();
        // The detail screen finishes once the cancel succeeds; after that, the server and the list
        // row both show the order as cancelled.
        waitFor("detail cancel", () -> d.isFinishing());
        assertEquals(-1, orderState(tour));
        assertEquals("已取消", text(row(all, "标准团"), R.id.tv_state));

        // a paid voucher that needs reserving offers the reservation
        JsonObject card = api("emall.order.add", "zenmemex_sessid=" + sessid + "&sku_id=2009&order_count=1&messages[0].title=持卡人姓名&messages[0].content=张小游");
        long cardId = card.getAsJsonObject("data").get("id").getAsLong();
        server.payNotice(cardId, false);
        // A fresh list screen is launched so its lists load again and include the order just paid.
        MemberOrderNewActivity again = launch(MemberOrderNewActivity.class, new Intent());
        ListView toTravel = list(page((ViewPager) again.findViewById(R.id.viewpager), 1));
        waitFor("to travel", () -> row(toTravel, "亲子年卡") != null);
        row(toTravel, "亲子年卡").findViewById(R.id.btn_booking).performClick();
        // The booking button passes the ordered sku under "sku_id".
        assertEquals(2009L, Shadows.shadowOf(again).getNextStartedActivity().getLongExtra("sku_id", 0));
    }

    @Test
    public void pastOrders() {
        login("13800000000", 100);
        long sight = book(2013);
        book(2010);
        MemberOrderOldActivity a = launch(MemberOrderOldActivity.class, new Intent());
        // The old list keeps its rows under prl_product rather than prl.
        ListView all = ((PullToRefreshListView) page((ViewPager) a.findViewById(R.id.viewpager), 0).findViewById(R.id.prl_product)).getRefreshableView();
        waitFor("past orders", () -> row(all, "观光票") != null && row(all, "双人早茶") != null);
        assertEquals("订单待付款", text(row(all, "观光票"), R.id.tv_member_state_str));

        tap(all, R.id.tv_trade_name, "观光票");
        OrderDetailsActivity d = next(a, OrderDetailsActivity.class);
        waitFor("past detail", () -> "订单待付款".equals(text(d, R.id.tv_member_state_str)));
        assertTrue(d.findViewById(R.id.btn_pay).isShown());
        d.findViewById(R.id.btn_pay).performClick();
        PayForOldActivity payFor = next(d, PayForOldActivity.class);
        ((android.widget.CompoundButton) payFor.findViewById(R.id.cb_zhifubao)).setChecked(true);
        payFor.findViewById(R.id.btn_confirm).performClick();
        // Set before the result screen is taken, so the payment that screen runs comes back as
        // paid.
        PayTask.setNextPaid();
        PaySuccessOldActivity result = next(payFor, PaySuccessOldActivity.class);
        waitFor("paid", () -> "购买成功".equals(text(result, R.id.tv_pay_text)));
        assertTrue(server.payNotice(sight, false));
        // After the pay notice the server reports state 4 for the order.
        assertEquals(4, orderState(sight));
    }

    @Test
    public void groupTours() {
        login("13800000000", 100);
        // join the group buy of activity 701 (three make a group)
        api("emall.order.add", "zenmemex_sessid=" + sessid + "&sku_id=2011&order_count=1&activity_id=701&tour_date=" + LocalDate.now().plusDays(5));
        PackageTourActivity a = launch(PackageTourActivity.class, new Intent());
        ListView all = ((PullToRefreshListView) page((ViewPager) a.findViewById(R.id.activity_package_tour_viewpager), 0)
                .findViewById(R.id.view_package_tour_prl)).getRefreshableView();
        waitFor("group list", () -> row(all, R.id.item_package_tour_tv_name, "深圳欢乐谷门票") != null);
        View tour = row(all, R.id.item_package_tour_tv_name, "深圳欢乐谷门票");
        // The group row shows its status and the group size.
        assertEquals("拼团中", text(tour, R.id.item_package_tour_tv_status));
        assertEquals("3人团", text(tour, R.id.item_package_tour_tv_people));
        tour.findViewById(R.id.item_package_tour_btn_detail).performClick();
        PackageTourDetailActivity d = next(a, PackageTourDetailActivity.class);
        waitFor("group detail", () -> "深圳欢乐谷门票".equals(text(d, R.id.activity_package_tour_detail_tv_name)));
        assertEquals("还差3人，赶紧邀请小伙伴加入吧！", text(d, R.id.activity_package_tour_detail_tv_hint));
        assertEquals("199.0", text(d, R.id.activity_package_tour_detail_tv_price));

        // the order list shows the group state on the order and shares it
        MemberOrderNewActivity orders = launch(MemberOrderNewActivity.class, new Intent());
        ListView ordersAll = list(page((ViewPager) orders.findViewById(R.id.viewpager), 0));
        waitFor("group order", () -> row(ordersAll, "成人票") != null);
        assertEquals("拼团中", text(row(ordersAll, "成人票"), R.id.g_tv_status));
        row(ordersAll, "成人票").findViewById(R.id.g_btn_share).performClick();
        // Sharing opens a popup window, and the app's shadow records it.
        assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void cancelRefusedShowsServerReason() {
        login("13800000000", 100);
        long id = book(2004);
        MemberOrderNewActivity a = launch(MemberOrderNewActivity.class, new Intent());
        ListView all = list(page((ViewPager) a.findViewById(R.id.viewpager), 0));
        waitFor("orders", () -> row(all, "普通舱") != null);
        api("emall.order.cancel", "zenmemex_sessid=" + sessid + "&id=" + id); // cancelled elsewhere meanwhile
        row(all, "普通舱").findViewById(R.id.btn_cancel).performClick();
        // The toast shows the server's refusal text after the app's failure prefix.
        waitFor("refused", () -> "取消失败：订单状态不允许取消".equals(toast()));
    }

    /** The Alipay stand-in answers "user cancelled" unless a test says otherwise: the past order stays unpaid. */
    @Test
    public void pastOrderPaymentCancelledStaysUnpaid() {
        login("13800000000", 100);
        long id = book(2010);
        // The result screen is launched directly with the Alipay intent, skipping the payment
        // choice screen.
        PaySuccessOldActivity result = launch(PaySuccessOldActivity.class, payIntent(id));
        waitFor("pay result", () -> "支付失败（用户取消）".equals(text(result, R.id.tv_pay_text)));
        // The state stays at 2, the value a freshly booked order has here.
        assertEquals(2, orderState(id));
    }

    /** A payment that cannot start at the server (the order was cancelled) ends on the past-order result screen. */
    @Test
    public void pastOrderPaymentRefusedShowsFailure() {
        login("13800000000", 100);
        long id = book(2010);
        api("emall.order.cancel", "zenmemex_sessid=" + sessid + "&id=" + id);
        PaySuccessOldActivity paying = launch(PaySuccessOldActivity.class, payIntent(id));
        waitFor("failure screen", () -> {
            // Each check moves the main looper's clock 500 ms forward so that delayed posts run,
            // until the screen starts another activity.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return Shadows.shadowOf(paying).peekNextStartedActivity() != null;
        });
        // The failure is shown on a second instance of the result screen.
        PaySuccessOldActivity failed = next(paying, PaySuccessOldActivity.class);
        assertEquals("支付失败（获取流水号失败）", text(failed, R.id.tv_pay_text));
    }

    /** The intent PayForOldActivity gives for Alipay. */
    static Intent payIntent(long id) {
        // Only the trade id is set; "payChannel" picks the Alipay path.
        PlaceTradeResult trade = new PlaceTradeResult();
        trade.setTrade_id(id);
        return new Intent().putExtra("payChannel", AppConfig.payTypeAlipay).putExtra("trade", trade);
    }
}
