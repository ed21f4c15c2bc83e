/*
 * Drives the trip-customization screens under Robolectric against the test server, using api(),
 * launch(), next() and waitFor() from ScreenTestBase. Before every test, login() gets a captcha
 * sign, logs the member in, stores the session the way the app does and gives the app's locator a
 * mocked fix; forgetLocation() clears the mock afterwards. Each test clicks through planner,
 * search, itinerary editor, pickers and cart. It then checks what the screens show and what the
 * server stored, reading it back with lastSaved(), products() and orders(). The static sessid is
 * shared by those readers and is rewritten by every login.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.CustomizationEditActivity;
import com.zenmemex.travel.android.activity.CustomizationSearchActivity;
import com.zenmemex.travel.android.activity.CustomizationTravelActivity;
import com.zenmemex.travel.android.activity.MemberCustomizationActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.RoomTypeActivity;
import com.zenmemex.travel.android.vo.MyCustomizationVO;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.activity.ScenicSpotChangeActivity;
import com.zenmemex.travel.android.activity.ShoppingCartActivity;
import com.zenmemex.travel.android.activity.diy.ProductDetailActivity;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import org.junit.After;
import org.junit.Before;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.*;

/** Trip customization: plan a trip, edit its days, check out the cart (J42, J28), reopen my customizations. */
@Config(sdk = 35)
public class CustomizationJobsTest extends ScreenTestBase {

    /**
     * Holds the session of the current test's login; lastSaved() and orders() send it, so they
     * only answer for this member once login() has run.
     */
    private static String sessid;

    /** Logs the plain member in through the server's API. */
    @Before
    public void login() {
        // Login needs a fresh captcha sign, and server.captchaText answers it with the matching
        // text, so the test never has to read the image.
        String sign = api("emall.captcha.image", "").getAsJsonObject("data").get("sign_value").getAsString();
        JsonObject data = api("emall.member.login", "mobile=13800000000&password=123456&partner_id=100&captcha_sign=" + sign
                + "&captcha_value=" + server.captchaText(sign)).getAsJsonObject("data");
        // Kept for the direct api calls the tests make on the member's behalf, next to the copy
        // the app itself stores below.
        sessid = data.get("zenmemex_sessid").getAsString();
        // Saving the member as the app does makes every screen launched afterwards see a logged-in
        // member with this same session.
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid,
                JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class));
        // The device stands at 长隆 (Guangzhou) and the app's locator has a fix, as after start-up.
        BDLocation here = new BDLocation();
        here.setLatitude(23.0027);
        here.setLongitude(113.3246);
        // From here on the locator reports this fixed point, so nearby-hotel and nearby-spot lists
        // are judged from the same place in every test.
        LocationClient.setMockLocation(here);
        // Fixes owed to clients still started by earlier runs (whose screens stop the current client) land first.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Starting the application's own client and polling until it reports a location means
        // every test begins with a fix already known to the app.
        ApplicationWeekend.getInstance().locationClient.start();
        waitFor("location", () -> ApplicationWeekend.getInstance().getLocation() != null);
    }

    @After
    public void forgetLocation() {
        // Cleared after each test, so a client started later gets no fix from this test's mock.
        LocationClient.setMockLocation(null);
    }

    /** The itinerary screen as the search result of that itinerary opens it (tomorrow, no theme picked). */
    private static CustomizationEditActivity openItinerary(long id) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form the screen receives; "from" 1 with a
        // distance range and empty tags mirrors what a search result passes.
        CustomizationEditActivity edit = launch(CustomizationEditActivity.class, new Intent().putExtra("id", id).putExtra("from", 1)
                .putExtra("distance", "0-80").putExtra("tags", "").putExtra("setupDate", LocalDate.now().plusDays(1).toString()));
        // A non-empty price is taken as the sign that the itinerary has loaded; callers read its
        // item list, which would still be empty before this.
        waitFor("itinerary", () -> text(edit, R.id.activity_customization_edit_tv_price).length() > 0);
        return edit;
    }

    /** The view of data row i of a list (after its header rows). */
    private static View row(ListView list, int i) {
        // Adds the header count, so with one header row, data row 0 is adapter position 1; a null
        // convertView asks the adapter to build the row afresh.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** The lists inside a view, in layout order. */
    private static List<ListView> lists(View root) {
        List<ListView> out = new ArrayList<>();
        // Only refreshable lists are collected: a plain ListView is itself a ViewGroup, so it is
        // only searched through its children and never added.
        if (root instanceof PullToRefreshListView) out.add(((PullToRefreshListView) root).getRefreshableView());
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(lists(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** The list position of the itinerary item with that title, or -1. */
    private static int position(ListView list, String title) {
        // Works on adapter positions, header rows included, so the result can be handed straight
        // to getView; non-item rows fail the instanceof and are skipped, and the first matching
        // title wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof TravelItinerary.Item && title.equals(((TravelItinerary.Item) o).getTitle())) return i;
        }
        return -1;
    }

    /** Hands the result a picker finished with back to the screen that asked for it. */
    private static void returnResult(Activity parent, Activity picker) {
        // Waits for the picker to finish, then delivers its request intent, result code and result
        // data to the parent's onActivityResult, as the framework would after finish.
        waitFor("picked", picker::isFinishing);
        Shadows.shadowOf(parent).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /** The newest itinerary the member has saved, as the server stores it. */
    private static JsonObject lastSaved() {
        // Element 0 of the list is taken as the newest; an empty list makes get(0) throw and fails
        // the calling test.
        return api("emall.travel.list", "zenmemex_sessid=" + sessid).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** The names of the products of a stored itinerary, day by day. */
    private static String products(JsonObject itinerary) {
        StringBuilder sb = new StringBuilder();
        // Walks every item of every day and appends its sku's product_name plus ';', e.g. day one
        // with A and B and day two with C gives "A;B;C;", which callers search with contains.
        for (JsonElement day : itinerary.getAsJsonArray("travels"))
            for (JsonElement item : day.getAsJsonObject().getAsJsonArray("items"))
                sb.append(item.getAsJsonObject().getAsJsonObject("sku").get("product_name").getAsString()).append(';');
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        // Casts to TextView, so an id whose view is not a TextView throws ClassCastException
        // instead of returning text.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The same trip planned where the decimal mark is a comma: the search and the itinerary still show their totals. */
    @Test
    public void planTripWhereTheDecimalMarkIsAComma() {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, so any total the screens format or parse
        // by locale is exercised that way.
        Locale.setDefault(Locale.GERMANY);
        try {
            planTrip();
        } finally {
            // Restored in finally so the following tests keep the previous default even when
            // planTrip fails.
            Locale.setDefault(before);
        }
    }

    /** Opening the trip planner twice keeps one stored copy of its theme columns and one of their contents. */
    @Test
    public void planTripCachesOneCopyOfItsThemes() {
        // The second launch gives the planner the chance to store its theme data again; the loop
        // below checks that it replaced the first copy rather than adding to it.
        launch(CustomizationTravelActivity.class, new Intent());
        launch(CustomizationTravelActivity.class, new Intent());
        CommonVoDao dao = new CommonVoDao(RuntimeEnvironment.getApplication());
        for (String type : new String[]{"theme_column_list", "theme_content_list"}) {
            Map<String, Object> key = new HashMap<>();
            key.put("aty", "diy_activity");
            key.put("data_type", type);
            // The type is the failure message, so a failing run names which of the two data types
            // was duplicated.
            assertEquals(type, 1, dao.findByColumns(key).size());
        }
    }

    @Test
    public void planTrip() {
        CustomizationTravelActivity plan = launch(CustomizationTravelActivity.class, new Intent());
        LinearLayout themes = (LinearLayout) plan.findViewById(R.id.ll_theme);
        // Waits until both theme columns have been built from the loaded data; reading the grid
        // earlier would find no column.
        waitFor("themes", () -> themes.getChildCount() == 2);
        GridView first = (GridView) themes.getChildAt(0).findViewById(R.id.gv_content);
        // Clicks the first cell of the first column's grid through a view from its adapter; the
        // start button below then searches with that pick.
        first.getAdapter().getView(0, null, first).findViewById(R.id.rl).performClick();
        plan.findViewById(R.id.btn_start).performClick();

        CustomizationSearchActivity search = next(plan, CustomizationSearchActivity.class);
        // The tag picked above is handed to the search screen as the "tags" extra.
        assertEquals("亲子", search.getIntent().getStringExtra("tags"));
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.prl)).getRefreshableView();
        // Three adapter rows are expected while the count text below reads "1", so the rows the
        // adapter reports are not all itineraries.
        waitFor("itineraries", () -> results.getAdapter().getCount() == 3);
        assertEquals("1", text(search, R.id.activity_customization_search_tv_product_account));
        // Clicks adapter position 2 with id 0, which opens that result's itinerary editor.
        results.performItemClick(results.getAdapter().getView(2, null, results), 2, 0);

        CustomizationEditActivity edit = next(search, CustomizationEditActivity.class);
        waitFor("itinerary", () -> text(edit, R.id.activity_customization_edit_tv_price).length() > 0);
        ListView items = (ListView) edit.findViewById(R.id.lv_travel_items);
        // The wildlife-park ticket must appear among the opened itinerary's items.
        assertTrue(position(items, "长隆野生动物世界门票") >= 0);
    }

    @Test
    public void editItinerary() {
        CustomizationEditActivity edit = openItinerary(1);
        ListView items = (ListView) edit.findViewById(R.id.lv_travel_items);

        edit.findViewById(R.id.ll_room_type).performClick();
        RoomTypeActivity rooms = next(edit, RoomTypeActivity.class);
        ListView hotels = ((PullToRefreshListView) rooms.findViewById(R.id.prl)).getRefreshableView();
        // More than one adapter row is required before the first data row is chosen, so the list
        // has loaded at least one hotel.
        waitFor("hotels nearby", () -> hotels.getAdapter().getCount() > 1);
        row(hotels, 0).findViewById(R.id.btn_choose).performClick();
        // The room picker's answer has to be delivered by hand before the editor can show the
        // hotel name.
        returnResult(edit, rooms);
        waitFor("hotel", () -> text(edit, R.id.activity_customization_edit_tv_hotel_name).length() > 0);
        assertEquals("长隆熊猫酒店", text(edit, R.id.activity_customization_edit_tv_hotel_name));
        edit.findViewById(R.id.ll_hotel).performClick();
        ProductDetailActivity hotel = next(edit, ProductDetailActivity.class);
        ListView roomTypes = (ListView) hotel.findViewById(R.id.lv_sku);
        // The adapter may still be null before the product loads, so it is checked first; two room
        // types are expected.
        waitFor("room types", () -> roomTypes.getAdapter() != null && roomTypes.getAdapter().getCount() == 2);
        // Picks the second room type (adapter position 1); the editor's room name must then start
        // with that type's name.
        roomTypes.getAdapter().getView(1, null, roomTypes).findViewById(R.id.product_sku_btn_choose).performClick();
        returnResult(edit, hotel);
        waitFor("room", () -> text(edit, R.id.activity_customization_edit_tv_good_name).startsWith("家庭房"));

        // The edit toggle comes first: the replace control on each item is used in edit mode.
        edit.findViewById(R.id.tv_edit).performClick();
        // An adapter position from position(), fed straight to getView without the header offset
        // row() would add.
        int breakfast = position(items, "陶陶居早茶套餐");
        items.getAdapter().getView(breakfast, null, items).findViewById(R.id.ll_replace).performClick();
        ScenicSpotChangeActivity change = next(edit, ScenicSpotChangeActivity.class);
        // The first refreshable list inside the view pager is the list of nearby spots.
        ListView spots = lists(change.findViewById(R.id.viewpager)).get(0);
        waitFor("spots nearby", () -> spots.getAdapter().getCount() > 1);
        View cruise = null;
        // Scans every adapter position but the last and keeps the row whose name matches; if none
        // does, cruise stays null and the next line fails the test with a NullPointerException.
        for (int i = 0; i < spots.getAdapter().getCount() - 1; i++)
            if ("珠江夜游".contentEquals(((TextView) row(spots, i).findViewById(R.id.tv_name)).getText())) cruise = row(spots, i);
        cruise.findViewById(R.id.btn_choose).performClick();
        returnResult(edit, change);
        waitFor("spot replaced", () -> position(items, "珠江夜游") >= 0);
        // The replaced breakfast must be gone, not just joined by the new spot.
        assertEquals(-1, position(items, "陶陶居早茶套餐"));

        edit.findViewById(R.id.btn_save).performClick();
        ShoppingCartActivity cart = next(edit, ShoppingCartActivity.class);
        // Saving opens the cart and stores the itinerary; waiting for the new spot in the server's
        // newest itinerary keeps the checks below from reading an older save.
        waitFor("saved", () -> products(lastSaved()).contains("珠江夜游"));
        String stored = products(lastSaved());
        assertFalse(stored, stored.contains("陶陶居早茶套餐"));
        assertTrue(stored, stored.contains("长隆熊猫酒店"));
        // Room types are not product names, so the whole stored JSON is searched for the chosen
        // room.
        assertTrue(lastSaved().toString(), lastSaved().toString().contains("家庭房"));
    }

    /** The member's orders, as the server stores them. */
    private static List<JsonObject> orders() {
        List<JsonObject> out = new ArrayList<>();
        // page_size 100 fetches up to a hundred orders in one page, enough for the ids compared in
        // checkOutCart.
        for (JsonElement e : api("emall.order.list", "zenmemex_sessid=" + sessid + "&page_size=100").getAsJsonArray("data"))
            out.add(e.getAsJsonObject());
        return out;
    }

    @Test
    public void checkOutCart() {
        List<Long> before = new ArrayList<>();
        // Ids of orders that existed before, so the orders this checkout adds can be told apart
        // afterwards.
        for (JsonObject o : orders()) before.add(o.get("id").getAsLong());
        CustomizationEditActivity edit = openItinerary(1);
        edit.findViewById(R.id.btn_save).performClick();
        ShoppingCartActivity cart = next(edit, ShoppingCartActivity.class);
        ListView rows = (ListView) cart.findViewById(R.id.sc_lv_product);
        // The pattern needs a non-zero first digit, so both an empty total and "0" keep the wait
        // going until the cart is priced.
        waitFor("priced", () -> rows.getAdapter().getCount() > 0 && text(cart, R.id.sc_tv_total_price).matches("[1-9][0-9.]*"));
        String total = text(cart, R.id.sc_tv_total_price);
        assertEquals(4, rows.getAdapter().getCount());

        cart.findViewById(R.id.sc_btn_settle_accounts).performClick();
        // The cart finishes once the trade has been placed, and only then is the payment screen's
        // intent read.
        waitFor("trade placed", cart::isFinishing);
        Intent pay = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(PayForActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("is_diy", false));
        // The price the server returned for the trade must equal the total shown, within 0.001 to
        // absorb binary rounding.
        assertEquals(Double.parseDouble(total), ((OrderAddResult) pay.getSerializableExtra("addResult")).getPay_price(), 0.001);
        double placed = 0;
        int count = 0;
        for (JsonObject o : orders())
            if (!before.contains(o.get("id").getAsLong())) {
                placed += o.get("pay_price").getAsDouble();
                count++;
            }
        // Four new orders for the four cart rows, together worth exactly the shown total.
        assertEquals(4, count);
        assertEquals(Double.parseDouble(total), placed, 0.001);
    }

    @Test
    public void reopenMyCustomization() {
        // Saves a one-day itinerary three days ahead straight through the API, with two items on
        // day index 0, so the member's list has a known entry to reopen.
        api("emall.travel.save", "zenmemex_sessid=" + sessid + "&title=我的珠江行程&tour_date=" + LocalDate.now().plusDays(3)
                + "&travel_notes[0].items[0].timer=上午&travel_notes[0].items[0].sku_id=2004"
                + "&travel_notes[0].items[1].timer=晚上&travel_notes[0].items[1].sku_id=2005");
        MemberCustomizationActivity mine = launch(MemberCustomizationActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.activity_my_customization_prl)).getRefreshableView();
        // More than one adapter row means the list has loaded beyond whatever it shows before data
        // arrives.
        waitFor("my customizations", () -> list.getAdapter().getCount() > 1);
        int at = -1;
        // Keeps the last row with the saved title; if none is found, at stays -1 and getView(-1)
        // fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof MyCustomizationVO && "我的珠江行程".equals(((MyCustomizationVO) list.getAdapter().getItem(i)).getTitle())) at = i;
        // Passes the position as the id too; the click opens the itinerary editor for that saved
        // trip.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);

        CustomizationEditActivity edit = next(mine, CustomizationEditActivity.class);
        waitFor("itinerary", () -> text(edit, R.id.activity_customization_edit_tv_price).length() > 0);
        ListView items = (ListView) edit.findViewById(R.id.lv_travel_items);
        // Both the saved items' products must be back in the reopened itinerary.
        assertTrue(position(items, "珠江夜游") >= 0);
        assertTrue(position(items, "长隆熊猫酒店") >= 0);
    }

    @Test
    public void cartWithNothingSelectedIsRefused() {
        CustomizationEditActivity edit = openItinerary(1);
        edit.findViewById(R.id.btn_save).performClick();
        ShoppingCartActivity cart = next(edit, ShoppingCartActivity.class);
        // Same priced-total wait as in checkOutCart: a non-zero first digit.
        waitFor("priced", () -> text(cart, R.id.sc_tv_total_price).matches("[1-9][0-9.]*"));
        // Toggling select-all here deselects every row, which the zero total below confirms.
        cart.findViewById(R.id.sc_cbox_select_all).performClick();
        assertEquals("0", text(cart, R.id.sc_tv_total_price));
        cart.findViewById(R.id.sc_btn_settle_accounts).performClick();
        // Settling with nothing selected must only show this toast and leave the cart open.
        assertEquals("请选择要购物的产品", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString());
        assertFalse(cart.isFinishing());
    }

    /** An itinerary template opened from the search is judged for the planned day: 丹霞山周末游's tour sells from three days on, so it goes into the cart on the day planned a week ahead. */
    @Test
    public void templateTourIsBookedOnThePlannedDay() {
        // A week ahead is past the three days from which the tour sells, so the cart must keep
        // this day rather than move it.
        String planned = LocalDate.now().plusDays(7).toString();
        CustomizationEditActivity edit = launch(CustomizationEditActivity.class, new Intent().putExtra("id", 2L).putExtra("from", 1)
                .putExtra("distance", "0-80").putExtra("tags", "").putExtra("setupDate", planned));
        waitFor("itinerary", () -> text(edit, R.id.activity_customization_edit_tv_price).length() > 0);
        edit.findViewById(R.id.btn_save).performClick();
        ListView rows = (ListView) next(edit, ShoppingCartActivity.class).findViewById(R.id.sc_lv_product);
        // The template yields one cart row, dated the planned day.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(planned, ((TextView) row(rows, 0).findViewById(R.id.sc_tv_date)).getText().toString());
    }

    /** A trip planned for a later day goes into the cart on its own days: day 1's tour on the first day, day 2's breakfast on the next. */
    @Test
    public void cartBooksAPlannedTripOnItsDays() {
        LocalDate first = LocalDate.now().plusDays(5);
        // Two days: the tour is item 0 of day index 0 and the breakfast item 0 of day index 1,
        // starting five days ahead.
        api("emall.travel.save", "zenmemex_sessid=" + sessid + "&title=五天后&tour_date=" + first + "&travel_notes[0].items[0].timer=上午"
                + "&travel_notes[0].items[0].sku_id=2007&travel_notes[1].items[0].timer=早上&travel_notes[1].items[0].sku_id=2010");
        // Reopens the trip just saved by its travel_id with "from" 2, the day passed as setupDate.
        CustomizationEditActivity edit = launch(CustomizationEditActivity.class, new Intent().putExtra("id", lastSaved().get("travel_id").getAsLong())
                .putExtra("from", 2).putExtra("setupDate", first.toString()));
        waitFor("itinerary", () -> text(edit, R.id.activity_customization_edit_tv_price).length() > 0);
        edit.findViewById(R.id.btn_save).performClick();
        ListView rows = (ListView) next(edit, ShoppingCartActivity.class).findViewById(R.id.sc_lv_product);
        // Row 0 carries the first day and row 1 the next day, matching the day each item was saved
        // on.
        assertEquals(first.toString(), ((TextView) row(rows, 0).findViewById(R.id.sc_tv_date)).getText().toString());
        assertEquals(first.plusDays(1).toString(), ((TextView) row(rows, 1).findViewById(R.id.sc_tv_date)).getText().toString());
    }

    /** The plan's hotel opened from the trip: its favourite waits for the product, and the product is kept for the next visit. */
    @Test
    public void planHotelIsKeptForTheNextVisit() {
        Intent plan = new Intent().putExtra("productId", 1004L).putExtra("itemId", 102L);
        synchronized (server) { // the server answers nothing while this test holds it
            // The favourite is clicked while the server is held, so it happens before the product
            // has arrived.
            launch(ProductDetailActivity.class, plan).findViewById(R.id.ll_favorite).performClick();
        }
        Map<String, Object> key = new HashMap<>();
        key.put("aty", "product_detail_activity_0");
        key.put("data_id", 1004L);
        // Each pass waits for every reply, checks one stored copy of the product, then opens the
        // screen again; three passes let both reply orders occur.
        for (int visit = 1; visit <= 3; visit++) { // the product's and the itinerary's replies come in either order
            waitForReplies();
            // Exactly one stored row per product, on every visit: reopening replaces the kept
            // product instead of adding another.
            assertEquals(1, new CommonVoDao(RuntimeEnvironment.getApplication()).findByColumns(key).size());
            launch(ProductDetailActivity.class, plan);
        }
    }

    /** Offline with nothing kept, the plan's hotel hands over to one no-network screen, whichever of its two requests fails last. */
    @Test
    public void planHotelOfflineOpensOneNoNetworkScreen() {
        // The two static URLs are saved so finally can restore them for the following tests.
        String product = AppConfig.productGetUrl, itinerary = AppConfig.travelItemDetailSearchUrl;
        // The .invalid top-level domain is reserved and never resolves, so both requests fail.
        AppConfig.productGetUrl = "http://no-such-host.invalid/router.json?method=emall.product.get";
        AppConfig.travelItemDetailSearchUrl = "http://no-such-host.invalid/router.json?method=emall.travelItemDetail.search";
        try {
            ProductDetailActivity hotel = launch(ProductDetailActivity.class, new Intent().putExtra("productId", 1004L).putExtra("itemId", 102L));
            // The first screen started is the no-network screen, and the next call finds nothing
            // more, so exactly one was opened.
            assertEquals(NoNetActivity.class.getName(), Shadows.shadowOf(hotel).getNextStartedActivity().getComponent().getClassName());
            assertNull(Shadows.shadowOf(hotel).getNextStartedActivity());
        } finally {
            AppConfig.productGetUrl = product;
            AppConfig.travelItemDetailSearchUrl = itinerary;
        }
    }

    /** A room kept for partner 16 (广发) is neither offered to this partner-100 member by the room picker nor sold to it. */
    @Test
    public void partnerOnlyRoomIsNeitherOfferedNorSold() {
        CustomizationEditActivity edit = openItinerary(1);
        edit.findViewById(R.id.ll_room_type).performClick();
        ListView hotels = ((PullToRefreshListView) next(edit, RoomTypeActivity.class).findViewById(R.id.prl)).getRefreshableView();
        waitFor("hotels nearby", () -> hotels.getAdapter().getCount() > 1);
        // Every adapter row but the last is checked by name; the partner-only room must be in none
        // of them.
        for (int i = 0; i < hotels.getAdapter().getCount() - 1; i++)
            assertNotEquals("长隆酒店星河卡专享房", ((TextView) row(hotels, i).findViewById(R.id.tv_name)).getText().toString());
        // Opens the single-order screen for that room's sku directly, skipping the picker, to
        // check the sale itself is refused.
        launch(ProductSingleOrderActivty.class, new Intent().putExtra("sku_id", 6629L).putExtra("is_hotel", true).putExtra("occasion_id", 0));
        // Waits for the refusal toast, since the check runs after the server has answered.
        waitFor("refused", () -> ShadowToast.getLatestToast() != null && "该商品仅限合作渠道会员购买".contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText()));
    }
}
