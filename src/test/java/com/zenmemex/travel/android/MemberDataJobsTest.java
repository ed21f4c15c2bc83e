/*
 * Robolectric tests for a member's own data: traveller contacts, wallet coins, coupon codes,
 * favourites, browse history, and favouring a product as a guest. Each test logs in through
 * helpers shared with AccountJobsTest and opens a screen. It then clicks its views and waits for
 * the asynchronous replies. It checks both what the rows show and what the server holds, read back
 * through api calls with the same session id. The small helpers read rows straight from list
 * adapters and skip header and footer rows, so positions and counts match the server's data.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmemex.travel.android.activity.CoinQuestionActivity;
import com.zenmemex.travel.android.activity.CommonInfoActivity;
import com.zenmemex.travel.android.activity.CommonInfoCompileActivity;
import com.zenmemex.travel.android.activity.CommonQuestionActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.LoginByMember;
import com.zenmemex.travel.android.activity.MemberBrowseActivity;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.activity.MemberCouponDetail;
import com.zenmemex.travel.android.activity.MemberFavoriteActivity;
import com.zenmemex.travel.android.activity.MemberWalletActivity;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductsResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static com.zenmemex.travel.android.AccountJobsTest.api;
import static com.zenmemex.travel.android.AccountJobsTest.freshCaptcha;
import static com.zenmemex.travel.android.AccountJobsTest.loggedIn;
import static com.zenmemex.travel.android.AccountJobsTest.page;
import static com.zenmemex.travel.android.AccountJobsTest.registered;
import static com.zenmemex.travel.android.AccountJobsTest.toast;
import static com.zenmemex.travel.android.AccountJobsTest.type;
import static org.junit.Assert.*;

/** Member data jobs: travellers (J37), coins (J38), coupons (J39), favourites (J41), browse history (J43). */
@Config(sdk = 35)
public class MemberDataJobsTest extends ScreenTestBase {

    /**
     * Casts whatever view has that id to a TextView, so a missing id or a view of another kind
     * fails the test at once.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so the id is found anywhere in the screen's window.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row the list's adapter makes for that item (headers not counted). */
    private static View row(ListView list, int position) {
        // Adapter positions count header rows first; with one header, item 0 is adapter position
        // 1. A null convertView makes the adapter build a fresh row on each call, and clicks on
        // that row go through the listeners the adapter attaches.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** The number of items the list shows (headers and footers not counted). */
    private static int items(ListView list) {
        // With 12 adapter entries, one header and one footer, this gives 10 items.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView pullList(Activity a) {
        // The pull-to-refresh widget wraps a ListView; the rows and headers live in that inner
        // list.
        return ((PullToRefreshListView) a.findViewById(R.id.prl_product)).getRefreshableView();
    }

    /** The member's travellers as the server stores them. */
    private static JsonArray travellers(String sessid) {
        // The server's own "data" array is the reference the screen's rows are checked against.
        return api("emall.contacts.list", "type=2&zenmemex_sessid=" + sessid).getAsJsonArray("data");
    }

    @Test
    public void addEditAndDeleteTravellers() {
        // Logs in a newly registered member, so the traveller list starts empty; sessid is kept
        // for the server-side checks.
        String sessid = loggedIn(registered(), "abc123");
        CommonInfoActivity info = launch(CommonInfoActivity.class, new Intent());
        info.findViewById(R.id.ll_add_info).performClick();
        CommonInfoCompileActivity add = next(info, CommonInfoCompileActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_phone_no)).setText("13611112222");
        ((EditText) add.findViewById(R.id.et_papers_no)).setText("11010519491231002X");
        add.findViewById(R.id.rb_male).performClick();
        add.findViewById(R.id.btn_submit).performClick();
        waitFor("added", add::isFinishing);
        // The add request must not carry an id_card_no parameter, even though a papers number was
        // typed.
        assertFalse(lastRequestUrl("emall.contacts.add").contains("id_card_no="));
        // After saving, a new list screen is started, and the rest of the test reads that
        // instance.
        CommonInfoActivity list = next(add, CommonInfoActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_common);
        // The adapter count is compared without subtracting headers, so this list has none.
        waitFor("list", () -> rows.getAdapter().getCount() == 1);
        assertEquals("赵六", text(row(rows, 0), R.id.tv_name));
        assertEquals("11010519491231002X", text(row(rows, 0), R.id.tv_card_no));

        // Clicking the first row opens the edit form; the phone check shows that the form is
        // prefilled with the stored traveller.
        rows.performItemClick(row(rows, 0), 0, 0);
        CommonInfoCompileActivity edit = next(list, CommonInfoCompileActivity.class);
        assertEquals("13611112222", ((EditText) edit.findViewById(R.id.et_phone_no)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("赵七");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor("edited", edit::isFinishing);
        // Robolectric does not hand results back by itself; without this call the list would keep
        // showing the old name.
        Shadows.shadowOf(list).receiveResult(edit.getIntent(), Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        assertEquals("赵七", text(row(rows, 0), R.id.tv_name));
        assertEquals("赵七", travellers(sessid).get(0).getAsJsonObject().get("name").getAsString());

        // The holder view inside the row deletes the traveller; the wait then needs the adapter to
        // empty and the server list to reach 0.
        row(rows, 0).findViewById(R.id.holder).performClick();
        waitFor("deleted", () -> rows.getAdapter().getCount() == 0);
        assertEquals(0, travellers(sessid).size());
    }

    @Test
    public void wrongIdCardIsRefused() {
        loggedIn(registered(), "abc123");
        // Opens the form directly with the extras the list screen passes when adding.
        CommonInfoCompileActivity add = launch(CommonInfoCompileActivity.class,
                new Intent().putExtra("type", 2).putExtra("flag", 1).putExtra("from", "CommonInfoActivity"));
        ((EditText) add.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) add.findViewById(R.id.et_phone_no)).setText("13611112222");
        ((EditText) add.findViewById(R.id.et_papers_no)).setText("110105194912310021");
        add.findViewById(R.id.btn_submit).performClick();
        // The papers number is refused with a toast before the form closes; the screen stays open,
        // so nothing is saved.
        assertEquals("请填写正确的证件号码", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void walletCoins() {
        // Uses an account the server already holds, so that it has a coin balance and at least two
        // usages to show.
        String sessid = loggedIn("13800000000", "123456");
        JsonObject info = api("emall.coin.info", "zenmemex_sessid=" + sessid).getAsJsonObject("data");
        MemberWalletActivity wallet = launch(MemberWalletActivity.class, new Intent());
        TextView total = (TextView) wallet.findViewById(R.id.tv_total_coin);
        // The balance must show exactly the server's total_coin string.
        waitFor("balance", () -> total.getText().toString().equals(info.get("total_coin").getAsString()));
        ListView usages = pullList(wallet);
        waitFor("usages", () -> items(usages) >= 2);
        // The expiry line must give a count of coins and a date before the expiry text.
        assertTrue(text(wallet, R.id.tv_invalid).matches("你有\\d+个优币即将在.*过期"));
        View first = row(usages, 0);
        // The first usage row must show the operation_desc of the first usage the server lists, so
        // the order is kept.
        assertEquals(api("emall.coin.usage.list", "zenmemex_sessid=" + sessid).getAsJsonArray("data").get(0).getAsJsonObject()
                .get("operation_desc").getAsString(), text(first, R.id.tv_operation_desc));
        // Follows the help links from the coin page to the coin questions and on to the common
        // questions.
        wallet.findViewById(R.id.tv_yb).performClick();
        CoinQuestionActivity question = next(wallet, CoinQuestionActivity.class);
        question.findViewById(R.id.btn_question).performClick();
        next(question, CommonQuestionActivity.class);
    }

    @Test
    public void redeemCouponCodeOnce() {
        String sessid = loggedIn(registered(), "abc123");
        MemberWalletActivity wallet = launch(MemberWalletActivity.class, new Intent());
        // tv2 switches the wallet to its coupon page.
        wallet.findViewById(R.id.tv2).performClick();
        // Takes the root of the tree holding the coupon field, so later lookups cover the whole
        // coupon page.
        View coupons = wallet.findViewById(R.id.et_coupon).getRootView();
        // A new member has no coupons, so the empty view must show first.
        waitFor("empty", () -> coupons.findViewById(R.id.ll_no_coupons).getVisibility() == View.VISIBLE);
        ((EditText) coupons.findViewById(R.id.et_coupon)).setText("TICKET20");
        coupons.findViewById(R.id.btn_exchange).performClick();
        waitFor("redeemed", () -> "兑换优码成功".equals(toast()));
        ListView list = (ListView) coupons.findViewById(R.id.lv_coupons);
        // One coupon after redeeming; the adapter count has no headers here.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20", text(row(list, 0), R.id.tv_amount));
        // The server must hold the coupon as unused.
        assertEquals(1, api("emall.coupon.list", "zenmemex_sessid=" + sessid).getAsJsonObject("data").getAsJsonArray("unused_list").size());

        ((EditText) coupons.findViewById(R.id.et_coupon)).setText("TICKET20");
        // Redeeming the same code again must be refused with a toast and leave the list at one
        // row.
        coupons.findViewById(R.id.btn_exchange).performClick();
        waitFor("refused", () -> "您已兑换过该优惠码".equals(toast()));
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(row(list, 0), 0, 0);
        // The coupon detail is started from the wallet, and it shows the code's type, amount and
        // usage text.
        MemberCouponDetail detail = next(wallet, MemberCouponDetail.class);
        waitFor("detail", () -> text(detail, R.id.tv_type).equals("优码"));
        assertEquals("20", text(detail, R.id.tv_amount));
        assertEquals("门票立减20", text(detail, R.id.tv_usage_detail));
    }

    @Test
    public void emptyCouponCodeIsRefused() {
        loggedIn(registered(), "abc123");
        MemberWalletActivity wallet = launch(MemberWalletActivity.class, new Intent());
        wallet.findViewById(R.id.tv2).performClick();
        // With the field empty, the exchange is refused locally with a prompt toast.
        wallet.findViewById(R.id.btn_exchange).performClick();
        assertEquals("请输入优码", toast());
    }

    /** The device's position, as the locator reports it after start-up. */
    private static void locatedAt(double lat, double lng) {
        ((ApplicationWeekend) RuntimeEnvironment.getApplication()).initServices();
        // Builds the fix the locator will report.
        BDLocation here = new BDLocation();
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationClient.setMockLocation(here);
        // Clients of earlier tests' apps get the fix first (their listeners may stop the current client), then ours starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Starts the current app's location client only after the earlier fixes have been handled,
        // so this app's location is the one waited for.
        ApplicationWeekend.getInstance().locationClient.start();
        waitFor("location", () -> ApplicationWeekend.getInstance().getLocation() != null);
    }

    @Test
    public void favouriteFromListThenRemove() {
        String sessid = loggedIn(registered(), "abc123");
        // A location is needed for the distance text checked on the favourites row.
        locatedAt(23.0027, 113.3246);
        GridContentActivity grid = launch(GridContentActivity.class, new Intent().putExtra("keyword", "白云山"));
        ListView products = pullList(grid);
        waitFor("products", () -> items(products) > 0);
        View card = row(products, 0);
        String name = text(card, R.id.tv_product_name);
        // Favouring from the product card must give a success toast and exactly one favourite on
        // the server.
        card.findViewById(R.id.ll_favorite).performClick();
        waitFor("favoured", () -> "收藏成功".equals(toast()));
        assertEquals(1, api("emall.favorites.list", "zenmemex_sessid=" + sessid).getAsJsonArray("data").size());

        MemberFavoriteActivity favourites = launch(MemberFavoriteActivity.class, new Intent());
        ListView rows = pullList(favourites);
        waitFor("list", () -> items(rows) == 1);
        View row = row(rows, 0);
        assertEquals(name, text(row, R.id.tv_product_name));
        // The distance is digits and dots followed by "km", which needs the location set above.
        assertTrue(text(row, R.id.tv_distance).matches("[\\d.]+km"));
        row.findViewById(R.id.ll_favorite).performClick();
        // Clicking the favourite toggle again removes the row and the server's record.
        waitFor("removed", () -> items(rows) == 0);
        assertEquals(0, api("emall.favorites.list", "zenmemex_sessid=" + sessid).getAsJsonArray("data").size());
    }

    @Test
    public void favouritesLoadPageByPage() {
        String sessid = loggedIn(registered(), "abc123");
        // Adds ids 1001 to 1012 inclusive, which is 12 favourites, straight through the API.
        for (long id = 1001; id <= 1012; id++) {
            api("emall.favorites.add", "entity_type_id=1&entity_id=" + id + "&zenmemex_sessid=" + sessid);
        }
        MemberFavoriteActivity favourites = launch(MemberFavoriteActivity.class, new Intent());
        ListView rows = pullList(favourites);
        // The first page shows 10, and the second page brings the remaining 2, for 12 in all.
        waitFor("page 1", () -> items(rows) == 10);
        drag(favourites.findViewById(R.id.prl_product), -4000); // the user scrolls to the end
        waitFor("page 2", () -> items(rows) == 12);
    }

    @Test
    public void browseHistory() {
        String sessid = loggedIn(registered(), "abc123");
        ((ApplicationWeekend) RuntimeEnvironment.getApplication()).initServices();
        ProductsResult product = new ProductsResult();
        product.setId(1003);
        product.setBase_type("ticket");
        MemberCenterActivity me = launch(MemberCenterActivity.class, new Intent());
        // Opening the product detail records a view, which the server's history list must then
        // show once.
        AppUtils.openProductDetail(me, product);
        next(me, ProductTicketDetailV6Activity.class);
        waitFor("viewed", () -> api("emall.viewhistory.list", "zenmemex_sessid=" + sessid).getAsJsonArray("data").size() == 1);

        // The history screen from the member centre must list that product by the server's name
        // for it.
        me.findViewById(R.id.ll_lately_browse).performClick();
        MemberBrowseActivity browse = next(me, MemberBrowseActivity.class);
        ListView rows = pullList(browse);
        waitFor("history", () -> items(rows) == 1);
        assertEquals("珠江夜游", text(row(rows, 0), R.id.tv_product_name));
    }

    @Test
    public void guestFavouriteLogsInThenGoesHome() {
        // No login here, so favouring a product must send the guest to the login screen.
        GridContentActivity grid = launch(GridContentActivity.class, new Intent().putExtra("keyword", "白云山"));
        ListView products = pullList(grid);
        waitFor("products", () -> items(products) > 0);
        row(products, 0).findViewById(R.id.ll_favorite).performClick();
        LoginActivity login = next(grid, LoginActivity.class);
        View form = page(login, LoginByMember.class);
        type(form, R.id.et_phone, "13800000000");
        // The captcha field gets the text the server made for the form's current captcha.
        type(form, R.id.et_check_code, freshCaptcha(form));
        type(form, R.id.et_pwd, "123456");
        form.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        // After logging in, the app goes to the home screen rather than back to the product list.
        next(login, MainV6Activity.class);
        assertTrue(ApplicationWeekend.isLoggedIn(login));
    }

    @Test
    public void reopenedFavouritesShowEachOnce() {
        String sessid = loggedIn(registered(), "abc123");
        api("emall.favorites.add", "entity_type_id=1&entity_id=1009&zenmemex_sessid=" + sessid);
        // The first opening fills the screen's cached list with the one favourite.
        ListView first = pullList(launch(MemberFavoriteActivity.class, new Intent()));
        waitFor("list", () -> items(first) == 1);
        MemberFavoriteActivity reopened;
        // Holding the server object's lock while launching keeps the reply back until the cached
        // list is shown.
        synchronized (server) { // the server answers once the cached list is shown
            reopened = launch(MemberFavoriteActivity.class, new Intent());
        }
        ListView again = pullList(reopened);
        // Once every pending reply is handled, the cached row and the server's row must not both
        // show: one item, not two.
        waitForReplies();
        assertEquals(1, items(again));
    }
}
