/*
 * Robolectric tests open screens that no other screen starts, directly with the extras a caller
 * would pass, and drive them against the test server. login stores a member the way the app does
 * and keeps the session in a static field. Server checks and later screens use that session, so
 * any test needing a member logs in before launching. The row helpers join the texts of an
 * adapter's rows with '|', so a whole list is compared as one string. nextForResult and
 * returnResult pair up to start a screen for a result and hand its result back by hand, since
 * Robolectric does not deliver it.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.ActivityDetailActivity;
import com.zenmemex.travel.android.activity.ChangLuActivity;
import com.zenmemex.travel.android.activity.ChangLuTicketDetailActivity;
import com.zenmemex.travel.android.activity.CommentAddActivity;
import com.zenmemex.travel.android.activity.ExcellentAtyActivity;
import com.zenmemex.travel.android.activity.FoundNewActivity;
import com.zenmemex.travel.android.activity.FreeScenicActivity;
import com.zenmemex.travel.android.activity.GuiZeActivity;
import com.zenmemex.travel.android.activity.HalfPriceScenicActivity;
import com.zenmemex.travel.android.activity.HistoryActivityActivity;
import com.zenmemex.travel.android.activity.InfoActivity;
import com.zenmemex.travel.android.activity.LaunchedActivities;
import com.zenmemex.travel.android.activity.PictureDetailActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.ProductPackageDetailActivty;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ProductSticketDetailActivty;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTourDetailActivty;
import com.zenmemex.travel.android.activity.SnappingActivity;
import com.zenmemex.travel.android.activity.SupplierInfoActivity;
import com.zenmemex.travel.android.activity.TravelListActivity;
import com.zenmemex.travel.android.activity.VipNewActivity;
import com.zenmemex.travel.android.activity.VipSelectCityActivity;
import com.zenmemex.travel.android.activity.discover.InfoDetailActivity;
import com.zenmemex.travel.android.activity.discover.MultipleImgActivity;
import com.zenmemex.travel.android.activity.discover.ThemeAddActivity;
import com.zenmemex.travel.android.activity.discover.VideoInfoActivity;
import com.zenmemex.travel.android.activity.driving.ZenmemexDrivingActivity;
import com.zenmemex.travel.android.activity.vip.MemberActivityActivity;
import com.zenmemex.travel.android.activity.vip.VipGfyytActivity;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.SmallPicInfo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.PriceListResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Jobs of the screens from other versions that nothing in the running program starts (D1-D6), opened as the host would. */
@Config(sdk = 35)
public class OtherVersionsJobsTest extends ScreenTestBase {

    /**
     * Set by every login and read by the server checks; it holds the latest login's session.
     */
    private static String sessid;

    /** What the start screen sets up before any of these screens: the app's services and the screen size. */
    @Before
    public void startServices() {
        // Runs before each test: builds and sets up a plain Activity and gives it to
        // AppConfig.initActivityStack.
        AppConfig.initActivityStack(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Logs the member in through the server's API and stores the member as the app's login does; the member as the server sends it. */
    private static JsonObject login(String mobile) {
        // Logs in under partner 100.
        return login(mobile, 100);
    }

    private static JsonObject login(String mobile, int partnerId) {
        // Gets a captcha sign, then asks the test server for that sign's text, so the login passes
        // the captcha check without reading an image.
        String sign = api("emall.captcha.image", "").getAsJsonObject("data").get("sign_value").getAsString();
        JsonObject data = api("emall.member.login", "mobile=" + mobile + "&password=123456&partner_id=" + partnerId + "&captcha_sign=" + sign
                + "&captcha_value=" + server.captchaText(sign)).getAsJsonObject("data");
        sessid = data.get("zenmemex_sessid").getAsString();
        // Writes the session and the member, parsed as MemberInfoMode, to the store the screens
        // read as the login state.
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid, JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class));
        // Returns the member object, so callers can change it and save it again.
        return data.getAsJsonObject("member");
    }

    /** The text of a view of the screen; "" while the screen has not built it yet. */
    private static String text(Activity a, int id) {
        TextView view = (TextView) a.findViewById(id);
        // The null case lets wait conditions poll before the layout is inflated, without a
        // NullPointerException.
        return view == null ? "" : view.getText().toString();
    }

    private static String toast() {
        // Reads the text of the latest toast's custom view; it fails when no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    /** The texts of the views with the given id in the rows of an adapter view. */
    private static String rows(AdapterView<?> list, int id) {
        StringBuilder out = new StringBuilder();
        Adapter adapter = list.getAdapter();
        // A null adapter or an empty one gives "".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A fresh row is built for each position, so this reads the adapter's data, not what
            // is on screen.
            View row = adapter.getView(i, null, list);
            TextView t = row == null ? null : (TextView) row.findViewById(id);
            // Rows without that id, such as header rows, add nothing; rows "A" and "B" give
            // "A|B|".
            if (t != null) out.append(t.getText()).append('|');
        }
        return out.toString();
    }

    private static ListView list(Activity a, int id) {
        // Works for any pull-to-refresh widget; the caller must know its inner view is a ListView.
        return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
    }

    /** The screen the given one started for a result, created and resumed; started[0] gets the intent, to hand the result back. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> expected, Intent[] started) {
        // Takes the recorded start-for-result and keeps its intent in started[0], so the result
        // can be handed back later.
        started[0] = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Launches with that same intent, so the started screen gets the caller's extras.
        return launch(expected, started[0]);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity to, Intent started, Activity finished) {
        ShadowActivity done = Shadows.shadowOf(finished);
        // Delivers the finished screen's result code and data to the starter, as the platform
        // would.
        Shadows.shadowOf(to).receiveResult(started, done.getResultCode(), done.getResultIntent());
    }

    // ---- D1 event review with products, comments and travel notes ----

    @Test
    public void reviewEventWithCommentsAndNotes() {
        // Logs in first, because the review's comment form needs a member.
        login("13800000000");
        HistoryActivityActivity review = launch(HistoryActivityActivity.class, new Intent().putExtra("id", 501L));
        // Waits for both the price and the first travel note, since the test checks both.
        waitFor("event and its product", () -> text(review, R.id.tv_price).length() > 0 && text(review, R.id.tv_travel_content1).length() > 0);
        assertEquals("上期回顾\n秒光", text(review, R.id.tv_content));
        assertEquals("99", text(review, R.id.tv_price));
        assertEquals("长隆一日游攻略", text(review, R.id.tv_travel_content1));
        // The review starts with no comments, so the empty view must show.
        waitFor("no comment yet", () -> review.findViewById(R.id.ll_no_comment).getVisibility() == View.VISIBLE);

        // The empty-comment area starts the comment form for a result.
        review.findViewById(R.id.rl_no_comment).performClick();
        Intent[] started = new Intent[1];
        CommentAddActivity add = nextForResult(review, CommentAddActivity.class, started);
        ((TextView) add.findViewById(R.id.et_content)).setText("秒杀很给力");
        // btn_right1 submits the comment; the form then finishes.
        add.findViewById(R.id.btn_right1).performClick();
        waitFor("comment saved", add::isFinishing);
        // Without handing back the result, the review would not show the new comment.
        returnResult(review, started[0], add);
        waitFor("comment shown", () -> "秒杀很给力".equals(text(review, R.id.tv_comment_content)));
        // The server stores the comment under entity type 4 and entity id 1001.
        JsonObject stored = api("emall.comment.list", "entity_type_id=4&entity_id=1001").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("秒杀很给力", stored.get("content").getAsString());

        review.findViewById(R.id.btn_all_travel).performClick();
        TravelListActivity notes = next(review, TravelListActivity.class);
        // The notes list of the product must hold exactly one row.
        waitFor("notes of the product", () -> rows(list(notes, R.id.prl_travel_list), R.id.tv_note_title).equals("长隆一日游攻略|"));

        // A second event screen is opened directly with event id 601.
        ActivityDetailActivity detail = launch(ActivityDetailActivity.class, new Intent().putExtra("id", 601L));
        waitFor("other event", () -> text(detail, R.id.tv_price).length() > 0 && text(detail, R.id.tv_travel_content1).length() > 0);
        assertEquals("亲子露营节", text(detail, R.id.tv_activity_title));
        assertEquals("899", text(detail, R.id.tv_price));
        assertEquals("丹霞山日出", text(detail, R.id.tv_travel_content1));
    }

    // ---- D2 start an event from the older discover tab ----

    @Test
    public void startEventFromOlderDiscoverTab() {
        login("13800000000");
        // The older discover tab lists the events, and the list must contain a known event before
        // the test goes on.
        FoundNewActivity found = launch(FoundNewActivity.class, new Intent());
        ListView events = list(found, R.id.prl);
        waitFor("events", () -> rows(events, R.id.tv_title).contains("亲子露营节"));

        found.findViewById(R.id.btn_add_activity).performClick();
        LaunchedActivities apply = next(found, LaunchedActivities.class);
        // The empty form is refused first for its missing title.
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals("请输入活动标题", toast());
        ((TextView) apply.findViewById(R.id.et_activity_title)).setText("周末徒步白云山");
        ((TextView) apply.findViewById(R.id.et_activity_content)).setText("沿山路徒步到摩星岭");
        ((TextView) apply.findViewById(R.id.et_activity_contact)).setText("张小游");
        ((TextView) apply.findViewById(R.id.et_activity_phone)).setText("12345");
        // A five-digit phone is refused as an invalid contact number.
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals("请输入正确的联系电话", toast());
        ((TextView) apply.findViewById(R.id.et_activity_phone)).setText("13800000000");
        ((TextView) apply.findViewById(R.id.et_activity_location)).setText("白云山南门");
        // The time field starts a date picker for a result; the test hands back a select_date
        // extra instead of using the picker.
        apply.findViewById(R.id.rl_time).performClick();
        Intent pick = Shadows.shadowOf(apply).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_date", "2031-05-01"));
        assertEquals("2031-05-01", text(apply, R.id.et_activity_time));
        apply.findViewById(R.id.btn_apply).performClick();
        // With every field filled, the proposal is sent and the screen closes with a toast.
        waitFor("proposal sent", apply::isFinishing);
        assertEquals("活动已提交，请等待受理", toast());

        // The back office accepts the newest proposal (ids are handed out in order); the event is then listed.
        long id = 200000;
        while (id > 100000 && !server.review("activity", id, true)) id--;
        // A fresh discover screen must then list the accepted proposal.
        FoundNewActivity again = launch(FoundNewActivity.class, new Intent());
        waitFor("proposed event listed", () -> rows(list(again, R.id.prl), R.id.tv_title).contains("周末徒步白云山"));
    }

    // ---- D3 discover channels and subscriptions ----

    @Test
    public void subscribeDiscoverThemesAndRead() {
        login("13800000000");
        InfoActivity info = launch(InfoActivity.class, new Intent());
        GridView themes = (GridView) info.findViewById(R.id.gv_theme);
        // Three themes must be offered before any are chosen.
        waitFor("themes", () -> rows(themes, R.id.tv_column_name).equals("美食|亲子|摄影|"));
        // Clicking rl in freshly built rows for positions 0 and 1 selects the first two themes
        // through the adapter's listeners.
        themes.getAdapter().getView(0, null, themes).findViewById(R.id.rl).performClick();
        themes.getAdapter().getView(1, null, themes).findViewById(R.id.rl).performClick();
        info.findViewById(R.id.btn_start).performClick();
        ListView contents = list(info, R.id.prl_info);
        // After starting, the list holds the contents of the two chosen themes, in this order.
        waitFor("subscribed contents", () -> rows(contents, R.id.tv_title).equals("带娃去长隆|广州早茶地图|深圳海鲜街|"));
        // The server must now record two subscriptions for the member.
        assertEquals(2, api("emall.member.get", "zenmemex_sessid=" + sessid).getAsJsonObject("data").getAsJsonArray("subscriptions").size());

        // Positions here are list positions, which include header rows, so position 3 is not the
        // fourth content.
        contents.performItemClick(null, 3, 3);
        InfoDetailActivity article = next(info, InfoDetailActivity.class);
        assertEquals("广州早茶地图", text(article, R.id.activity_info_detail_title));
        contents.performItemClick(null, 2, 2);
        // The content at position 2 is of another kind and opens the picture screen.
        MultipleImgActivity pictures = next(info, MultipleImgActivity.class);
        assertEquals("一日玩法。", text(pictures, R.id.tv_content));

        // The add button starts the theme adder for a result.
        info.findViewById(R.id.tv_add).performClick();
        Intent[] started = new Intent[1];
        ThemeAddActivity add = nextForResult(info, ThemeAddActivity.class, started);
        GridView more = (GridView) add.findViewById(R.id.grid_view_more_theme);
        // Only the theme not yet chosen is offered.
        waitFor("more themes", () -> rows(more, R.id.tv_theme).equals("摄影|"));
        more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
        // Records the toast count, so the wait spots a new toast and not the one already shown.
        int toasts = ShadowToast.shownToastCount();
        add.findViewById(R.id.btn_edit).performClick();
        waitFor("themes saved", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("保存成功", toast());
        // Saving raises the subscriptions on the server to three.
        assertEquals(3, api("emall.member.get", "zenmemex_sessid=" + sessid).getAsJsonObject("data").getAsJsonArray("subscriptions").size());
        add.findViewById(R.id.mtv_close).performClick();
        // Handing back the result makes the info screen rebuild its theme tabs.
        returnResult(info, started[0], add);
        RadioGroup tabs = (RadioGroup) info.findViewById(R.id.rg_theme);
        // Four tabs once the third theme is added.
        waitFor("tabs of the new themes", () -> tabs.getChildCount() == 4);
        // The last tab shows only the newly added theme's content.
        tabs.getChildAt(3).performClick();
        waitFor("theme contents", () -> rows(contents, R.id.tv_title).equals("丹霞山航拍|"));
        contents.performItemClick(null, 2, 2);
        // Video content starts VideoInfoActivity; the test checks the intent without launching
        // that screen.
        assertEquals(VideoInfoActivity.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- D4 the older VIP page with free and half-price scenic lists and its city picker ----

    /** The product names shown in all the lists of a pager's pages. */
    private static String pagerRows(Activity a, int pagerId, int listId) {
        // Reads each page the pager has created as a child view.
        ViewGroup pager = (ViewGroup) a.findViewById(pagerId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++)
            out.append(rows(((PullToRefreshListView) pager.getChildAt(i).findViewById(listId)).getRefreshableView(), R.id.tv_product_name));
        return out.toString();
    }

    @Test
    public void olderVipPageWithScenicListsAndCityPicker() {
        // No login: this VIP page is opened as a guest.
        VipNewActivity vip = launch(VipNewActivity.class, new Intent());
        // Waits for all three lists, since the ticket, hotel and supplier lists fill separately.
        waitFor("vip lists", () -> text(vip, R.id.tv_ticket_01).length() > 0 && text(vip, R.id.tv_hotel_01).length() > 0 && text(vip, R.id.tv_supplier_01).length() > 0);
        assertEquals("白云山风景区门票", text(vip, R.id.tv_ticket_01));
        assertEquals("深圳华侨城洲际酒店", text(vip, R.id.tv_hotel_01));
        assertEquals("深圳欢乐谷门票", text(vip, R.id.tv_supplier_01));
        vip.findViewById(R.id.ll_ticket_01).performClick();
        // Clicking the first ticket starts a screen with productId 1002.
        assertEquals(1002L, Shadows.shadowOf(vip).getNextStartedActivity().getLongExtra("productId", 0));

        vip.findViewById(R.id.tv_ticket_more).performClick();
        FreeScenicActivity free = next(vip, FreeScenicActivity.class);
        ListView freeList = list(free, R.id.prl_free_scenic);
        waitFor("free scenic spots", () -> rows(freeList, R.id.tv_product_name).equals("白云山风景区门票|"));
        // The banner opens the rules page for free scenic spots.
        free.findViewById(R.id.iv_banner).performClick();
        GuiZeActivity rules = next(free, GuiZeActivity.class);
        assertEquals("免费景区", text(rules, R.id.tv_head));

        free.findViewById(R.id.tv_city).performClick();
        VipSelectCityActivity cities = next(free, VipSelectCityActivity.class);
        ViewGroup pages = (ViewGroup) cities.findViewById(R.id.activity_vip_select_city_vp);
        // The picker's pager has two list pages.
        ListView first = (ListView) pages.getChildAt(0), second = (ListView) pages.getChildAt(1);
        // The hot cities "广州|深圳|珠海|佛山|" are 12 characters, and the other page's cities are 12
        // more. A total above 20 therefore needs both pages loaded.
        waitFor("cities", () -> (rows(first, R.id.tv_city_name) + rows(second, R.id.tv_city_name)).length() > 20);
        // The page order is not relied on; the hot page is the one starting with 广州.
        ListView hot = rows(first, R.id.tv_city_name).startsWith("广州") ? first : second;
        assertEquals("广州|深圳|珠海|佛山|", rows(hot, R.id.tv_city_name));
        assertEquals("南宁市|桂林市|北京市|", rows(hot == first ? second : first, R.id.tv_city_name));
        // Position 1 is the second hot city; the picker finishes and the free screen's city
        // changes without a result being handed back.
        hot.performItemClick(null, 1, 1);
        assertTrue(cities.isFinishing());
        assertEquals("深圳", text(free, R.id.tv_city));
        // The chosen city has no free scenic spot, so the list empties.
        waitFor("no free spot in the chosen city", () -> rows(freeList, R.id.tv_product_name).isEmpty());

        vip.findViewById(R.id.tv_supplier_more).performClick();
        HalfPriceScenicActivity half = next(vip, HalfPriceScenicActivity.class);
        // The half-price screen opened from the VIP page shows the city chosen on the free screen,
        // so the choice outlives that screen.
        assertEquals("深圳", text(half, R.id.tv_city));
        // Both products must appear across the pager's pages, whichever page holds them.
        waitFor("half-price lists of the chosen city", () -> pagerRows(half, R.id.viewpager, R.id.prl_free_scenic).contains("深圳欢乐谷门票|")
                && pagerRows(half, R.id.viewpager, R.id.prl_free_scenic).contains("深圳华侨城洲际酒店|"));
    }

    // ---- D5 event and partner pages; the two-ticket privilege order ----

    /** Logs a member of 广发 (partner 16, whose privilege products these are) in, stored with the given birthday (the privilege order reads it). */
    private static void loginWithBirthday(long birthday) {
        // Logs in under partner 16.
        JsonObject member = login("13700000000", 16);
        // Adds the birthday, in milliseconds, to the member as the server sent it.
        member.addProperty("birthday", birthday);
        // Saves the member again, so the order screen reads the birthday; the server's copy is not
        // changed.
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid, JsonHelper.fromJson(member.toString(), MemberInfoMode.class));
    }

    /** The VIP activity's sale timers stop when the user leaves it: nothing of it stays due on the main thread. */
    @Test
    public void leavingTheVipActivityStopsItsSaleTimers() {
        // A controller is used so the test can drive the screen through its lifecycle.
        ActivityController<MemberActivityActivity> member = Robolectric.buildActivity(MemberActivityActivity.class, new Intent()).setup();
        waitFor("province products", () -> text(member.get(), R.id.activity_member_activity_tvProductName).length() > 0);
        member.pause().stop().destroy();
        // Runs every task already due on the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO means nothing is left scheduled; a timer still posted would give a later
        // time.
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void eventPagesAndPrivilegeTicketOrder() {
        ExcellentAtyActivity event = launch(ExcellentAtyActivity.class, new Intent().putExtra("activity_id", 501L));
        // The buy button exists only once the event's products have been inflated.
        waitFor("event products", () -> event.findViewById(R.id.btn_buy) != null);
        assertEquals("长隆野生动物世界门票", text(event, R.id.tv_name));
        event.findViewById(R.id.btn_buy).performClick();
        Intent detail = Shadows.shadowOf(event).getNextStartedActivity();
        assertEquals(ProductTicketDetailV6Activity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the product's sku as the string "2001" and the event id passed on.
        assertEquals("2001", detail.getStringExtra("sku_ids"));
        assertEquals(501L, detail.getLongExtra("activity_id", 0));

        MemberActivityActivity member = launch(MemberActivityActivity.class, new Intent());
        waitFor("province products", () -> text(member, R.id.activity_member_activity_tvProductName).length() > 0);
        assertEquals("长隆野生动物世界门票", text(member, R.id.activity_member_activity_tvProductName));
        member.findViewById(R.id.activity_member_activity_llProvince).performClick();
        // The province list lives in the latest popup window, not in the screen.
        ListView provinces = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_partner);
        // Position 1 picks the second province; the Monday row hides for it.
        provinces.performItemClick(null, 1, 1);
        assertEquals("湖南", text(member, R.id.activity_member_activity_tvProvince));
        assertEquals(View.GONE, member.findViewById(R.id.activity_member_activity_llMonday).getVisibility());
        waitForReplies(); // 湖南's products: arriving after the next province's, they would replace them
        member.findViewById(R.id.activity_member_activity_llProvince).performClick();
        ((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_partner)).performItemClick(null, 0, 0);
        // The Monday row must show again once the first province's products are back.
        waitFor("that province's products again", () -> member.findViewById(R.id.activity_member_activity_llMonday).getVisibility() == View.VISIBLE);

        VipGfyytActivity channel = launch(VipGfyytActivity.class, new Intent());
        RadioGroup cities = (RadioGroup) channel.findViewById(R.id.rg_city);
        GridView free = (GridView) channel.findViewById(R.id.gv_free_ticket), half = (GridView) channel.findViewById(R.id.gv_half_ticket);
        // Two city buttons; the first city has a half-price ticket and no free one.
        waitFor("first city's tickets", () -> cities.getChildCount() == 2 && rows(half, R.id.tv_product_name).equals("深圳欢乐谷门票|"));
        assertEquals("", rows(free, R.id.tv_product_name));
        cities.getChildAt(1).performClick();
        // The second city has the reverse: one free ticket and no half-price one.
        waitFor("other city's tickets", () -> rows(free, R.id.tv_product_name).equals("白云山风景区门票|") && rows(half, R.id.tv_product_name).isEmpty());

        // A birthday 86400000 ms, or one day, ago is not today, so the regular member ticket is
        // offered.
        loginWithBirthday(System.currentTimeMillis() - 86400000L);
        ChangLuActivity privileges = launch(ChangLuActivity.class, new Intent().putExtra("date", "2027-12-31"));
        privileges.findViewById(R.id.changlu_iv_get_ticket).performClick();
        ChangLuTicketDetailActivity order = next(privileges, ChangLuTicketDetailActivity.class);
        waitFor("tickets priced", () -> text(order, R.id.tv_product_name_2).length() > 0 && text(order, R.id.tv_price_total).length() > 0);
        assertEquals("星河卡会员票", text(order, R.id.tv_product_name));
        // At the start, the total is 0.0.
        assertEquals("0.0", text(order, R.id.tv_price_total));
        // The amount widget's plus button is found by its "+" tag.
        View plus = order.findViewById(R.id.aas_amount).findViewWithTag("+");
        plus.performClick();
        waitForReplies(); // the quote for one: arriving after the one for two, it would replace it
        plus.performClick();
        // The second click asks for two tickets; the wait holds until the total reads 300.0.
        waitFor("second tickets priced", () -> "300.0".equals(text(order, R.id.tv_price_total)));

        order.findViewById(R.id.btn_submit).performClick();
        // Without a traveller name, the order is refused with a toast.
        assertEquals("请输入旅客姓名", toast());
        ((TextView) order.findViewById(R.id.et_name)).setText("张小游");
        ((TextView) order.findViewById(R.id.et_mobile)).setText("13800000000");
        order.findViewById(R.id.btn_submit).performClick();
        waitFor("order placed", order::isFinishing);
        // A placed order moves on to the payment screen.
        Intent pay = Shadows.shadowOf(order).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), pay.getComponent().getClassName());
        int members = 0, companions = 0;
        // page_size=50 brings all of the member's orders in one reply.
        for (JsonElement o : api("emall.order.list", "zenmemex_sessid=" + sessid + "&page_size=50").getAsJsonArray("data")) {
            long sku = o.getAsJsonObject().get("sku_id").getAsLong();
            int count = o.getAsJsonObject().get("order_count").getAsInt();
            // Counts are summed per sku over all orders: one of sku 6628 and two of sku 6627.
            if (sku == 6628) members += count;
            if (sku == 6627) companions += count;
        }
        assertEquals(1, members);
        assertEquals(2, companions);
    }

    @Test
    public void onTheBirthdayThePrivilegeTicketIsForTwo() {
        // With the birthday today, the birthday ticket for two is offered, with its gift note and
        // free count of *2.
        loginWithBirthday(System.currentTimeMillis());
        ChangLuTicketDetailActivity order = launch(ChangLuTicketDetailActivity.class, new Intent());
        waitFor("birthday ticket", () -> text(order, R.id.tv_product_name).length() > 0);
        assertEquals("生日双人票", text(order, R.id.tv_product_name));
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_birthday_gift).getVisibility());
        assertEquals("*2", text(order, R.id.tv_free_count));
    }

    @Test
    public void proposalWithoutTimeAndPlaceIsRefusedByTheServer() {
        login("13800000000");
        LaunchedActivities apply = launch(LaunchedActivities.class, new Intent());
        ((TextView) apply.findViewById(R.id.et_activity_title)).setText("夜跑珠江");
        ((TextView) apply.findViewById(R.id.et_activity_content)).setText("沿江夜跑");
        ((TextView) apply.findViewById(R.id.et_activity_contact)).setText("张小游");
        ((TextView) apply.findViewById(R.id.et_activity_phone)).setText("13800000000");
        // Title, content, contact and a valid phone pass the local checks, so the request reaches
        // the server.
        apply.findViewById(R.id.btn_apply).performClick();
        // Any toast means the server's answer has come back.
        waitFor("server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("请填写完整的活动信息", toast());
        // The refused screen stays open.
        assertFalse(apply.isFinishing());
    }

    // ---- D6 the older product detail screens and the loose screens ----

    @Test
    public void olderDetailScreensFlashSaleAndHome() {
        ProductSticketDetailActivty ticket = launch(ProductSticketDetailActivty.class, new Intent().putExtra("productId", 1011L));
        // Waits for the name and the order button, since the button exists only after the detail
        // is built.
        waitFor("ticket detail", () -> text(ticket, R.id.tv_product_name).equals("广州塔观光票") && ticket.findViewById(R.id.btn_order) != null);
        ticket.findViewById(R.id.btn_order).performClick();
        Intent book = Shadows.shadowOf(ticket).getNextStartedActivity();
        assertEquals(ProductSingleOrderActivty.class.getName(), book.getComponent().getClassName());
        // Booking starts the single-order screen with sku 2013.
        assertEquals(2013L, book.getLongExtra("sku_id", 0));

        ProductPackageDetailActivty pack = launch(ProductPackageDetailActivty.class, new Intent().putExtra("productId", 1006L));
        waitFor("package detail", () -> text(pack, R.id.tv_product_name).equals("长隆酒店+门票套餐") && text(pack, R.id.tv_package_sale_price).length() > 0);
        assertEquals("1299", text(pack, R.id.tv_package_sale_price));
        // The supplier row opens the supplier screen.
        pack.findViewById(R.id.rl_supplier_info).performClick();
        SupplierInfoActivity suppliers = next(pack, SupplierInfoActivity.class);
        assertEquals("长隆集团", text(suppliers, R.id.tv_name));

        ProductTourDetailActivty tour = launch(ProductTourDetailActivty.class, new Intent().putExtra("productId", 1005L));
        // The tour detail is complete once its gathering address is filled.
        waitFor("tour detail", () -> text(tour, R.id.tv_gather_address).length() > 0);
        assertEquals("丹霞山两日跟团游", text(tour, R.id.tv_product_name));
        assertEquals("越秀公园正门", text(tour, R.id.tv_gather_address));

        SnappingActivity flash = launch(SnappingActivity.class, new Intent());
        ListView offers = list(flash, R.id.prl_snapping_preferential);
        waitFor("one-yuan offers", () -> rows(offers, R.id.tv_introduce).equals("漓江竹筏漂流|象鼻山门票|"));
        // Position 2 of the flash-sale list starts a product screen with productId 40001.
        offers.performItemClick(null, 2, 2);
        assertEquals(40001L, Shadows.shadowOf(flash).getNextStartedActivity().getLongExtra("productId", 0));

        // The driving screen lists the products of the tag passed as "tags".
        ZenmemexDrivingActivity drive = launch(ZenmemexDrivingActivity.class, new Intent().putExtra("tags", "美食"));
        waitFor("products of the tag", () -> rows(list(drive, R.id.prl), R.id.tv_product_name).equals("陶陶居早茶套餐|广州手信礼盒|"));

        SmallPicInfo thumbnail = new SmallPicInfo();
        // The image comes from the test server; width and height are those of the thumbnail.
        thumbnail.url = server.baseUrl() + "/img/n/1a.jpg";
        thumbnail.width = 100;
        thumbnail.height = 80;
        PictureDetailActivity picture = launch(PictureDetailActivity.class, new Intent().putExtra("pic_info", thumbnail));
        // Advances the main looper by 300 ms, so tasks delayed by up to that time run before the
        // wait.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor("full picture", () -> ((ImageView) picture.findViewById(R.id.image_detail)).getDrawable() != null);

        MainNewActivity home = launch(MainNewActivity.class, new Intent());
        ListView products = list(home, R.id.prl_product);
        // An advert row with an empty title gives "|", of length 1, so more than 1 needs a real
        // title.
        waitFor("home products and adverts", () -> rows(products, R.id.tv_product_name).contains("长隆野生动物世界门票|") && rows(products, R.id.tv_advert3_01_title).length() > 1);
        assertEquals("酒店|", rows(products, R.id.tv_advert3_01_title));
        // The home screen's search field shows its preset text.
        assertEquals("长隆", text(home, R.id.fet_search));
    }

    @Test
    public void aDatePickedOnTheBirthdayKeepsTheTicketForTwo() {
        loginWithBirthday(System.currentTimeMillis());
        ChangLuTicketDetailActivity order = launch(ChangLuTicketDetailActivity.class, new Intent());
        waitFor("birthday ticket", () -> text(order, R.id.tv_product_name).length() > 0);
        order.findViewById(R.id.mtv_select_date).performClick();
        Intent pick = Shadows.shadowOf(order).getNextStartedActivity();
        PriceListResult day = new PriceListResult();
        // Picks a date three days ahead, as 3 × 86400000 ms.
        day.setDate(new Date(System.currentTimeMillis() + 3 * 86400000L));
        ((TextView) order.findViewById(R.id.tv_product_name)).setText("");
        // Hands the picked day back as a PriceListResult under "date".
        Shadows.shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", day));
        waitFor("ticket of that day", () -> text(order, R.id.tv_product_name).length() > 0);
        // Picking another date keeps the birthday ticket for two.
        assertEquals("生日双人票", text(order, R.id.tv_product_name));
    }

    @Test
    public void pictureClosedBeforeItLoads() {
        SmallPicInfo thumbnail = new SmallPicInfo();
        thumbnail.url = server.baseUrl() + "/img/n/2a.jpg";
        thumbnail.width = 100;
        thumbnail.height = 80;
        PictureDetailActivity picture = launch(PictureDetailActivity.class, new Intent().putExtra("pic_info", thumbnail));
        // Going back before the picture has loaded must finish the screen.
        picture.onBackPressed();
        assertTrue(picture.isFinishing());
    }
}
