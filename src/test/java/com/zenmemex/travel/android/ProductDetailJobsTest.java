/*
 * Drives the product detail screens end to end under Robolectric against the server that
 * ScreenTestBase exposes as server and api. Each test launches a screen with a product id, waits
 * on its loaded views and performs clicks. It then checks the Intent the screen started, the text
 * it shows, its toasts or dialogs, or what the server's API now returns. Small helpers read text
 * out of views (text, section, pricedDays, routeSteps, toast) and turn the next started activity
 * into an assertion (started). login goes through the server's captcha and login methods and keeps
 * the session id in the static sessid for later API calls in the same test.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.PictureActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductCardOrderActivity;
import com.zenmemex.travel.android.activity.ProductHotelDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductPackageNoTravelDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTourDetailV6Activity;
import com.zenmemex.travel.android.activity.ScenicSpotInfoActivity;
import com.zenmemex.travel.android.activity.XieyiInfoActivity;
import com.zenmemex.travel.android.activity.vip.FreeScenicSpotBookingActivity;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TravelItinerary;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.*;

public class ProductDetailJobsTest extends ScreenTestBase {

    /**
     * Session id from the most recent login; being static it keeps its last value across tests, so
     * it is only read after a login in the same test.
     */
    private static String sessid;

    /** The services the start screen sets up (image loader, fonts, map SDK, location). */
    @Before
    public void startServices() {
        ((ApplicationWeekend) RuntimeEnvironment.getApplication()).initServices();
    }

    /** Logs the member in through the server's API and stores the member as the app's login does. */
    private static void login(String mobile, int partnerId) {
        // The login method needs a captcha sign, so a captcha image is requested first and its
        // sign is passed on together with the answer the test server gives for that sign.
        String sign = api("emall.captcha.image", "").getAsJsonObject("data").get("sign_value").getAsString();
        // Every test member uses the password 123456; partnerId is passed through as partner_id,
        // 10 for the VIP claim test and 100 for the plain member elsewhere.
        JsonObject data = api("emall.member.login", "mobile=" + mobile + "&password=123456&partner_id=" + partnerId + "&captcha_sign=" + sign
                + "&captcha_value=" + server.captchaText(sign)).getAsJsonObject("data");
        sessid = data.get("zenmemex_sessid").getAsString();
        // Stores the member through AccountUtils so that screens launched afterwards see a
        // logged-in member without LoginActivity ever being launched.
        AccountUtils.saveLoginMember(RuntimeEnvironment.getApplication(), sessid,
                JsonHelper.fromJson(data.get("member").toString(), MemberInfoMode.class));
    }

    /**
     * The id is put as a long extra, so screens that read it with getLongExtra get it back; an int
     * extra would read back as the default. Returns only once the product name view has text, so
     * callers can read the loaded detail at once.
     */
    private static <T extends Activity> T open(Class<T> screen, long productId) {
        T a = launch(screen, new Intent().putExtra("productId", productId));
        waitFor("product " + productId, () -> text(a, R.id.tv_product_name).length() > 0);
        return a;
    }

    /**
     * Fails the test with a ClassCastException if the view is not a TextView, or a
     * NullPointerException if the id is not in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same read for a view that is not an activity, such as a list row, a popup's content or the
     * countdown widget.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The section (comments, nearby, ...) filled into a container of a detail screen. */
    private static ViewGroup section(Activity a, int container) {
        // Returns null while the container holds no ll_content child yet, which is why the waits
        // in the tests check for null before counting children.
        return (ViewGroup) a.findViewById(container).findViewById(R.id.ll_content);
    }

    /**
     * getNextStartedActivity removes the Intent from the shadow's queue, so each call consumes one
     * start and a second call for the same start sees the next one or null. The class is compared
     * by name through the Intent's component.
     */
    private static Intent started(Activity a, Class<?> expected) {
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void homeOpensThePushedPackageOnItsScreen() {
        // The home screen is given a city preference and a push bundle under launchBundle naming a
        // set product, and it is expected to start the no-travel package screen for product 1006.
        PreferencesHelper.putStrings(RuntimeEnvironment.getApplication(), "city_name", "广州");
        Bundle push = new Bundle();
        push.putString("base_type", "set");
        push.putInt("product_id", 1006);
        MainV6Activity home = launch(MainV6Activity.class, new Intent().putExtra("launchBundle", push));
        // The Intent that home started is itself launched, so the package screen receives exactly
        // the extras home put into it.
        ProductPackageNoTravelDetailV6Activity a = launch(ProductPackageNoTravelDetailV6Activity.class, started(home, ProductPackageNoTravelDetailV6Activity.class));
        waitFor("package", () -> text(a, R.id.tv_product_name).equals("长隆酒店+门票套餐"));
    }

    @Test
    public void ticketShowsSkusAndBooksTheChosenOne() {
        // Product 1001 has two SKUs in the server's data; tapping the second one must switch the
        // shown SKU price to 150.
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1001);
        assertEquals("长隆野生动物世界门票", text(a, R.id.tv_product_name));
        RadioGroup skus = (RadioGroup) a.findViewById(R.id.ticket_radio_group);
        assertEquals(2, skus.getChildCount());
        ((RadioButton) skus.getChildAt(1)).performClick();
        assertEquals("150", text(a, R.id.tv_sku_price));
        // comments and travel notes of this product, nearby products around it
        waitFor("sections", () -> section(a, R.id.fl_ticket_product_comment) != null
                && section(a, R.id.fl_ticket_product_near) != null && section(a, R.id.fl_ticket_product_near).getChildCount() == 2
                && section(a, R.id.fl_ticket_product_travel_note) != null && section(a, R.id.fl_ticket_product_travel_note).getChildCount() == 1);
        // The comment, nearby and travel-note sections are waited for first, because a click on an
        // order button before the detail settles could be tested against the wrong state.
        a.findViewById(R.id.ll_sku_single_order).performClick();
        Intent order = started(a, ProductSingleOrderActivty.class);
        assertEquals(2002, order.getLongExtra("sku_id", 0));
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing is_hotel extra fails the check instead of passing.
        assertFalse(order.getBooleanExtra("is_hotel", true));
        // the nearest product (the annual card next door) opens on the screen of its type
        section(a, R.id.fl_ticket_product_near).getChildAt(0).performClick();
        assertEquals(1007, started(a, ProductCardDetailV6Activity.class).getLongExtra("productId", 0));
    }

    @Test
    public void flashSaleTicketShowsItsActivityPrice() {
        // activity_id and sku_ids put the screen in flash-sale mode restricted to SKU 2001, so the
        // radio group holds one button instead of the two shown for a plain open of 1001.
        ProductTicketDetailV6Activity a = launch(ProductTicketDetailV6Activity.class, new Intent().putExtra("productId", 1001L)
                .putExtra("activity_id", 501L).putExtra("sku_ids", "2001"));
        waitFor("product", () -> text(a, R.id.tv_product_name).length() > 0);
        assertEquals(1, ((RadioGroup) a.findViewById(R.id.ticket_radio_group)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.psv_seckill).getVisibility());
        // Whether the sale is running depends on the server's sale window relative to now, so the
        // test reads the screen's own state and checks the price in whichever view that state
        // uses.
        boolean selling = a.findViewById(R.id.ll_seckilling).getVisibility() == View.VISIBLE;
        assertEquals("99", text(a, selling ? R.id.tv_activiting_price : R.id.tv_activity_price));
        // Ordering is only tried while selling; the order Intent must carry the activity id 501
        // along.
        if (selling) {
            a.findViewById(R.id.ll_sku_tour_order).performClick();
            assertEquals(501, started(a, ProductSingleOrderActivty.class).getLongExtra("activity_id", 0));
        }
    }

    @Test
    public void vipMemberClaimsAFreeTicket() {
        // Logged in before opening, so product 1002 loads for this member and its booking button
        // reads as an appointment leading to the free booking screen.
        login("13900000000", 10);
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1002);
        assertEquals("我要预约", text(a, R.id.tv_sku_single_order));
        a.findViewById(R.id.ll_sku_single_order).performClick();
        Intent claim = started(a, FreeScenicSpotBookingActivity.class);
        // sku_id is read as an int here; if the screen had put a long, Bundle would hand back the
        // default 0 and the check would fail.
        assertEquals(2003, claim.getIntExtra("sku_id", 0));
        assertEquals("detail", claim.getStringExtra("from"));
    }

    @Test
    public void hotelShowsRoomsAndPackagesOfItsMerchant() {
        // Hotel 1004 lists its two room types straight in hotel_layout_root, while the merchant's
        // packages load separately and are waited for below.
        ProductHotelDetailV6Activity a = open(ProductHotelDetailV6Activity.class, 1004);
        ViewGroup rooms = (ViewGroup) a.findViewById(R.id.hotel_layout_root);
        assertEquals(2, rooms.getChildCount());
        assertEquals("家庭房", ((TextView) rooms.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        ViewGroup sets = (ViewGroup) a.findViewById(R.id.hotel_ticket_layout_root);
        waitFor("packages", () -> sets.getChildCount() == 1);
        assertEquals("长隆酒店+门票套餐", ((TextView) sets.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Buying the second room must pass its SKU 2006 with is_hotel true; false is the default
        // so a missing flag fails.
        rooms.getChildAt(1).findViewById(R.id.btn_buy).performClick();
        Intent order = started(a, ProductSingleOrderActivty.class);
        assertEquals(2006, order.getLongExtra("sku_id", 0));
        assertTrue(order.getBooleanExtra("is_hotel", false));
    }

    @Test
    public void partnerHotelOpensOnTheTicketScreenWithRoomGrid() {
        // Any loaded screen serves as the starting context. For a hotel, the partner variant of
        // openProductDetail is expected to open the ticket screen rather than the hotel screen.
        ProductTicketDetailV6Activity from = open(ProductTicketDetailV6Activity.class, 1001);
        ProductsResult hotel = new ProductsResult();
        hotel.setId(1004);
        hotel.setBase_type("hotel");
        AppUtils.openProductDetailForPartner(from, hotel, 10);
        ProductTicketDetailV6Activity a = launch(ProductTicketDetailV6Activity.class, started(from, ProductTicketDetailV6Activity.class));
        waitFor("hotel", () -> text(a, R.id.tv_product_name).equals("长隆熊猫酒店"));
        assertEquals("酒店房型", text(a, R.id.tv_sku_title));
        // On the ticket screen the hotel's two rooms show as a grid of SKUs, and the partner id 10
        // given to openProductDetailForPartner must travel on to the order form.
        assertEquals(2, ((GridView) a.findViewById(R.id.gv_sku)).getAdapter().getCount());
        a.findViewById(R.id.ll_sku_single_order).performClick();
        Intent order = started(a, ProductSingleOrderActivty.class);
        assertEquals(10, order.getIntExtra("partner_id", 0));
        assertTrue(order.getBooleanExtra("is_hotel", false));
    }

    @Test
    public void setPackageShowsItsContentAndBooksTheDayTappedInTheCalendar() {
        ProductPackageNoTravelDetailV6Activity a = open(ProductPackageNoTravelDetailV6Activity.class, 1006);
        // The first page of the package view pager describes the first SKU, and its detail list
        // holds two items.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.package_view_pager)).getChildAt(0);
        assertEquals("套餐A", ((TextView) page.findViewById(R.id.tv_sku_name)).getText().toString());
        assertEquals(2, ((ListView) page.findViewById(R.id.lv_package_details)).getAdapter().getCount());
        ViewGroup calendar = (ViewGroup) a.findViewById(R.id.calendarView);
        // Prices arrive after the product, so the calendar is polled until at least one day cell
        // shows a price.
        waitFor("prices", () -> !pricedDays(calendar).isEmpty());
        List<TextView> days = pricedDays(calendar);
        // pricedDays walks the calendar row by row, so the last entry is the latest priced day.
        // The data is expected to price up to the month's last day, which lengthOfMonth gives, for
        // example 30 in a 30-day month.
        TextView last = days.get(days.size() - 1);
        assertTrue(last.getText().toString(), last.getText().toString().startsWith(LocalDate.now().lengthOfMonth() + "\n")); // the month's last day
        last.performClick();
        assertEquals("1299", text(a, R.id.tv_sku_price));
        a.findViewById(R.id.ll_sku_single_order).performClick();
        Intent order = started(a, ProductPackageOrderActivity.class);
        assertEquals(2008, order.getLongExtra("sku_id", 0));
        // A cell's text starts with the day number and a newline; a one-digit day such as 5 is
        // padded to 05 so it matches a select_date ending in -05.
        String day = last.getText().toString().split("\n")[0];
        assertTrue(order.getStringExtra("select_date"), order.getStringExtra("select_date").endsWith("-" + (day.length() == 1 ? "0" + day : day)));
    }

    /** The days of the shown month the price calendar gives a price for. */
    private static List<TextView> pricedDays(ViewGroup calendar) {
        // Leaves out the calendar's first child and collects, from every later row, the cells
        // whose text contains the currency sign, in row order and then left to right.
        List<TextView> out = new ArrayList<>();
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (cell.getText().toString().contains("¥")) {
                    out.add(cell);
                }
            }
        }
        return out;
    }

    @Test
    public void journeyShowsItsItineraryAndLeadsToSpotAndMap() {
        ProductPackageDetailV6Activity a = open(ProductPackageDetailV6Activity.class, 1015);
        ListView items = (ListView) a.findViewById(R.id.lv_travel_items);
        // More than three adapter rows means the itinerary has loaded; rows that are not
        // TravelItinerary.Item are skipped in the search below.
        waitFor("itinerary", () -> items.getAdapter().getCount() > 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_travel_point).getVisibility());
        assertEquals("老城建筑与早茶", text(a, R.id.tv_point_intro));
        // Stays -1 when no row has the lunch stop's title. The assertion after the loop needs an
        // index above 0, so at least one row comes before the stop.
        int lunch = -1;
        for (int k = 0; k < items.getAdapter().getCount(); k++) {
            Object it = items.getAdapter().getItem(k);
            if (it instanceof TravelItinerary.Item
                    && "陶陶居".equals(((TravelItinerary.Item) it).getTitle())) {
                lunch = k;
            }
        }
        assertTrue(lunch > 0);
        // the way there from the morning's stop, on the map
        items.getAdapter().getView(lunch, null, items).findViewById(R.id.btn_navigation).performClick();
        Intent map = started(a, LocationActivity.class);
        assertEquals("23.1250", map.getStringExtra("lat"));
        assertEquals("23.1255", map.getStringExtra("aboveLat"));
        // the stop itself
        items.performItemClick(null, lunch, 0);
        Intent spot = started(a, ScenicSpotInfoActivity.class);
        ScenicSpotInfoActivity info = launch(ScenicSpotInfoActivity.class, spot);
        assertEquals("陶陶居", text(info, R.id.tv_ss_title));
        info.findViewById(R.id.ll_go).performClick();
        // The spot screen's go button opens the map with the spot's own longitude.
        assertEquals("113.2500", started(info, LocationActivity.class).getStringExtra("lng"));
        a.findViewById(R.id.ll_point_desc).performClick();
        assertEquals("<p>一天走遍西关。</p>", started(a, XieyiInfoActivity.class).getStringExtra("content"));
        // The price is waited for separately because it can arrive after the itinerary.
        waitFor("price", () -> text(a, R.id.tv_sku_price).equals("159"));
        a.findViewById(R.id.ll_sku_single_order).performClick();
        assertEquals(2017, started(a, ProductPackageOrderActivity.class).getLongExtra("sku_id", 0));
    }

    @Test
    public void tourShowsDeparturesAndBooksTheDayChosenNextMonth() {
        ProductTourDetailV6Activity a = open(ProductTourDetailV6Activity.class, 1005);
        assertEquals("越秀公园正门", ((TextView) section(a, R.id.fl_product_depart).findViewById(R.id.tv_gather_address)).getText().toString());
        ViewGroup calendar = (ViewGroup) a.findViewById(R.id.calendarView);
        // The calendar is moved to next month before the wait, so the priced cells counted
        // afterwards belong to that month; more than 20 priced days means its prices are in.
        a.findViewById(R.id.img_select_next_month).performClick();
        // Counting from the 31st of a month, plusMonths(1) clamps to the next month's last day and
        // withDayOfMonth(15) then gives the 15th, so the clamp never changes the expected date.
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(15);
        waitFor("next month's prices", () -> pricedDays(calendar).size() > 20);
        for (TextView cell : pricedDays(calendar)) {
            if (cell.getText().toString().startsWith("15\n")) {
                cell.performClick();
            }
        }
        a.findViewById(R.id.ll_sku_single_order).performClick();
        Intent order = started(a, ProductPTourOrderActivity.class);
        assertEquals(2007, order.getLongExtra("sku_id", 0));
        // LocalDate.toString gives yyyy-MM-dd, the form select_date must arrive in.
        assertEquals(day.toString(), order.getStringExtra("select_date"));
    }

    @Test
    public void cardIsBoughtInTheChosenQuantity() {
        ProductCardDetailV6Activity a = open(ProductCardDetailV6Activity.class, 1007);
        assertEquals("399", text(a, R.id.tv_price));
        // The amount widget's plus button is found by its tag; one click must raise the count to
        // the 2 checked on the order Intent.
        a.findViewById(R.id.aas_amount).findViewWithTag("+").performClick();
        // The wait only lets 800 ms of wall time pass so the widget can apply the new count before
        // buying; its condition depends on time alone.
        long clicked = System.currentTimeMillis();
        waitFor("the count to settle", () -> System.currentTimeMillis() - clicked > 800);
        a.findViewById(R.id.btn_buy).performClick();
        Intent order = started(a, ProductCardOrderActivity.class);
        assertEquals(2009, order.getLongExtra("sku_id", 0));
        assertEquals(2, order.getIntExtra("order_count", 0));
    }

    @Test
    public void mapPlansDrivingThenWalkingRouteFromWhereTheUserIs() {
        // Both location permissions are granted up front so the map screen can ask for the user's
        // position.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        BDLocation here = new BDLocation();
        here.setLatitude(23.1291);
        here.setLongitude(113.2644);
        // The mocked location becomes the user's position; it is reset to null in finally so later
        // tests start with no position.
        LocationClient.setMockLocation(here);
        try {
            LocationActivity a = launch(LocationActivity.class, new Intent().putExtra("lat", "23.0027").putExtra("lng", "113.3246")
                    .putExtra("title", "长隆野生动物世界"));
            // routeSteps opens and dismisses the route dialog on each call, so it can be polled
            // until driving steps appear.
            waitFor("driving route", () -> routeSteps(a).contains("行驶"));
            assertTrue(routeSteps(a).startsWith("1. 从起点向东南方向行驶15.3公里，到达终点"));
            ((RadioButton) a.findViewById(R.id.rb_walk)).performClick();
            waitFor("walking route", () -> routeSteps(a).contains("步行"));
            assertEquals("1. 从起点向东南方向步行15.3公里，到达终点\n", routeSteps(a));
        } finally {
            LocationClient.setMockLocation(null);
        }
    }

    @Test
    public void mapListsTheDrivingRouteOnceFromTheStopBefore() {
        // With aboveLat and aboveLng the route starts at the previous stop instead of the user,
        // and the single driving step must appear once, ending in exactly one newline.
        LocationActivity a = launch(LocationActivity.class, new Intent().putExtra("lat", "23.0027").putExtra("lng", "113.3246")
                .putExtra("aboveLat", "23.1291").putExtra("aboveLng", "113.2644"));
        waitFor("driving route", () -> routeSteps(a).contains("行驶"));
        assertEquals("1. 从起点向东南方向行驶15.3公里，到达终点\n", routeSteps(a));
    }

    /** Without a location fix there is no city for a transit route: the search ends as one that found nothing. */
    @Test
    public void mapTransitFromTheStopBeforeWithoutAFixEndsItsSearch() {
        LocationActivity a = launch(LocationActivity.class, new Intent().putExtra("lat", "23.0027").putExtra("lng", "113.3246")
                .putExtra("aboveLat", "23.1291").putExtra("aboveLng", "113.2644"));
        waitFor("driving route", () -> routeSteps(a).contains("行驶"));
        a.findViewById(R.id.rb_transit).performClick();
        assertEquals("抱歉，未找到结果", toast());
        // Every dialog shown so far is checked, so a LoadingDialog the transit search left on
        // screen fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof LoadingDialog && d.isShowing());
        }
    }

    /** The route steps the map screen shows when its route button is tapped. */
    private static String routeSteps(LocationActivity a) {
        // Takes the latest alert dialog after the click, on the basis that the route button shows
        // one. It is dismissed before returning so repeated polling does not stack dialogs.
        a.findViewById(R.id.btn_line).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String text = Shadows.shadowOf(d).getMessage().toString();
        d.dismiss();
        return text;
    }

    @Test
    public void shareGoesToWeChatQqAndTheSystemChooser() {
        // the start's sign-in tells the app where the product pictures are
        AccountUtils.syncSession(RuntimeEnvironment.getApplication(), null, null);
        // Even with null arguments the session sync is expected to fetch the server config; the
        // image base URL pointing at the test server shows that it has arrived.
        waitFor("server config", () -> AppConfig.imgBaseUrl.startsWith(server.baseUrl()));
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1001);
        // WeChat (real SDK): no WeChat app on this device
        shareTo(a, 1);
        assertEquals("分享失败，未安装微信客端", toast());
        // other apps: the text goes to the share targets through the system chooser
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.ShareActivity";
        Shadows.shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), notes);
        shareTo(a, 5);
        // The chooser starts asynchronously, so the queue is peeked without consuming until the
        // start shows up, and only then taken.
        waitFor("chooser", () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.notes", send.getPackage());
        // The shared text is the product name, two spaces, then the detail URL built from
        // AppConfig.detailUrl with type ticket and id 1001.
        assertEquals("长隆野生动物世界门票  " + String.format(AppConfig.detailUrl, "ticket", 1001), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is passed as a content URI rather than a file URI.
        assertEquals("content", picture.getScheme());
        // QQ (stand-in): no QQ app either, nothing is started
        shareTo(a, 2);
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        // Weibo (stand-in): no Weibo app to log in with, nothing is started
        shareTo(a, 4);
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    /** Opens the share menu of the screen and taps the target at the position. */
    private static void shareTo(Activity a, int position) {
        // btn_right1 opens the share popup. The grid adapter's view for the position is built
        // fresh and its logo clicked, and the popup must close after the choice.
        a.findViewById(R.id.btn_right1).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        GridView grid = (GridView) menu.getContentView().findViewById(R.id.popup_share_mygridview);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_share_iv_logo).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void favouriteIsAddedAndRemovedOnTheServer() {
        login("13800000000", 100);
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1003);
        // The starting count is read from the screen so the test does not hang on the data's
        // initial count; each tap must move it by exactly one.
        int before = Integer.parseInt(text(a, R.id.tv_favorite_count));
        a.findViewById(R.id.ll_favorite).performClick();
        waitFor("favoured", () -> text(a, R.id.tv_favorite_count).equals(String.valueOf(before + 1)));
        assertEquals(a.getString(R.string.ico_favorites_sel), text(a, R.id.mtv_favorite));
        // The server's favourites list for this session is searched as raw JSON text for the
        // product's entityId, once after adding and once after removing.
        assertTrue(api("emall.favorites.list", "zenmemex_sessid=" + sessid).toString().contains("\"entityId\":1003"));
        a.findViewById(R.id.ll_favorite).performClick();
        waitFor("not favoured", () -> text(a, R.id.tv_favorite_count).equals(String.valueOf(before)));
        assertFalse(api("emall.favorites.list", "zenmemex_sessid=" + sessid).toString().contains("\"entityId\":1003"));
    }

    @Test
    public void commentNeedsLoginAndThenReachesTheServer() {
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1011);
        ViewGroup comments = section(a, R.id.fl_ticket_product_comment);
        // Without a member the add button starts LoginActivity with trunFlag 105 instead of
        // posting anything.
        a.findViewById(R.id.btn_add_comment).performClick();
        Intent toLogin = started(a, LoginActivity.class);
        assertEquals(105, toLogin.getIntExtra("trunFlag", 0));
        // The member is logged in directly through the API, and the login request is then answered
        // as RESULT_OK without running the login screen.
        login("13800000000", 100);
        TextView more = comments.findViewById(R.id.tv_more_comment);
        waitFor("comments of the opening", () -> more.length() > 0);
        // The more-comments text is cleared so the wait below can only pass once the comments are
        // loaded again after the login result.
        more.setText("");
        Shadows.shadowOf(a).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
        // the comments are loaded again after the login; a comment posted before they arrive would be replaced
        waitFor("member on the form, comments again", () -> text(a, R.id.tv_user_name).length() > 0 && more.length() > 0);
        // An empty comment is refused with a toast before anything is sent.
        a.findViewById(R.id.btn_add_comment).performClick();
        assertEquals("请输入评论内容", toast());
        ((TextView) a.findViewById(R.id.et_content)).setText("塔顶风景很好");
        a.findViewById(R.id.btn_add_comment).performClick();
        waitFor("posted", () -> "添加评论成功！".equals(toast()));
        ViewGroup posted = comments.findViewById(R.id.ll_comments);
        waitFor("comment listed", () -> posted.getChildCount() > 0);
        assertEquals("塔顶风景很好", ((TextView) posted.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // Entity type 1 with id 1011 lists this product's comments on the server, which must now
        // include the posted text.
        assertTrue(api("emall.comment.list", "entity_type_id=1&entity_id=1011").toString().contains("塔顶风景很好"));
    }

    /** The text of the app's latest toast (it draws its own toast view). */
    private static String toast() {
        // Returns null when no toast has been shown yet, so waits comparing a constant with it
        // keep waiting instead of failing.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvTextToast)).getText().toString();
    }

    @Test
    public void aPostedCommentsPictureIsNotSentWithTheNextComment() throws Exception {
        // Camera permission is granted so the picture-source dialog can go on to the picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        login("13800000000", 100);
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1011);
        TextView more = section(a, R.id.fl_ticket_product_comment).findViewById(R.id.tv_more_comment);
        waitFor("comments", () -> more.length() > 0);
        // The first upload slot's add button opens the picture-source dialog, whose btn_original
        // button starts a picker for a result.
        ImageUploadView slot = (ImageUploadView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hsv_upload)).getChildAt(0)).getChildAt(0);
        slot.findViewById(R.id.tv_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_original).performClick();
        // A real 8 by 6 PNG is written to a temp file and returned as the picker's result, so the
        // upload has a readable image.
        File pic = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        // The upload counts as finished once the slot is a key in ImageUploadView.getViewMap().
        waitFor("upload", () -> ImageUploadView.getViewMap().containsKey(slot));
        ((TextView) a.findViewById(R.id.et_content)).setText("塔顶风景很好");
        a.findViewById(R.id.btn_add_comment).performClick();
        waitFor("posted", () -> "添加评论成功！".equals(toast()));
        // Clearing toasts makes the second wait need a new success toast rather than matching the
        // first one.
        ShadowToast.reset();
        ((TextView) a.findViewById(R.id.et_content)).setText("再来一次");
        a.findViewById(R.id.btn_add_comment).performClick();
        waitFor("posted again", () -> "添加评论成功！".equals(toast()));
        // Item 0 of the server's list is taken as the newest comment. It must carry no images, so
        // the first comment's picture was not sent again.
        JsonObject newest = api("emall.comment.list", "entity_type_id=1&entity_id=1011").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("再来一次", newest.get("content").getAsString());
        assertEquals(0, newest.getAsJsonArray("images").size());
    }

    @Test
    public void commentPicturesAreViewedOneByOne() {
        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The viewer reads its pictures from the static PictureActivity.bitmaps; position 1 in the
        // bundle is the second of three, shown as 2/3.
        PictureActivity.bitmaps = Arrays.asList(red, red, red);
        Bundle at = new Bundle();
        at.putInt("position", 1);
        PictureActivity a = launch(PictureActivity.class, new Intent().putExtras(at));
        assertEquals("2/3", text(a, R.id.fragment_picture_page));
        a.findViewById(R.id.fragment_picture_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailScreenIsChosenByProductType() {
        // Each openProductDetail call is expected to start exactly one activity, which
        // getNextStartedActivity then consumes. sticket and food share the ticket screen, and
        // journey and travel share the package screen.
        ProductTicketDetailV6Activity from = open(ProductTicketDetailV6Activity.class, 1011);
        String[][] cases = {{"sticket", ProductTicketDetailV6Activity.class.getName()}, {"food", ProductTicketDetailV6Activity.class.getName()},
                {"hotel", ProductHotelDetailV6Activity.class.getName()}, {"set", ProductPackageNoTravelDetailV6Activity.class.getName()},
                {"journey", ProductPackageDetailV6Activity.class.getName()}, {"travel", ProductPackageDetailV6Activity.class.getName()},
                {"route", ProductTourDetailV6Activity.class.getName()}, {"card", ProductCardDetailV6Activity.class.getName()}};
        for (String[] c : cases) {
            ProductsResult p = new ProductsResult();
            p.setId(7);
            p.setBase_type(c[0]);
            AppUtils.openProductDetail(from, p);
            Intent i = Shadows.shadowOf(from).getNextStartedActivity();
            // The base type is the assertion message, so a failing case names its own type.
            assertEquals(c[0], c[1], i.getComponent().getClassName());
            assertEquals(7, i.getLongExtra("productId", 0));
        }
    }

    @Test
    public void vipOnlyTicketAsksPlainMemberToJoin() {
        login("13800000000", 100);
        // For the VIP-only product 1002, a plain member gets no start at all but a dialog telling
        // them membership is needed.
        ProductTicketDetailV6Activity a = open(ProductTicketDetailV6Activity.class, 1002);
        a.findViewById(R.id.ll_sku_single_order).performClick();
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(((TextView) d.findViewById(R.id.tv_content)).getText().toString().startsWith("该产品须是VIP会员方可预定"));
    }

    @Test
    public void favouriteAsksForLoginFirst() {
        ProductTourDetailV6Activity a = open(ProductTourDetailV6Activity.class, 1005);
        // Without a login in this test, favouriting must start the login screen.
        a.findViewById(R.id.ll_favorite).performClick();
        started(a, LoginActivity.class);
    }

    @Test
    public void unknownProductShowsOffShelf() {
        // Id 999 has no product on the server, so the off-shelf view shows and the content stays
        // hidden.
        ProductTicketDetailV6Activity a = launch(ProductTicketDetailV6Activity.class, new Intent().putExtra("productId", 999L));
        waitFor("off shelf", () -> a.findViewById(R.id.product_ticket_ll_xiajia).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void withoutNetworkTheDetailWaitsOnTheNoNetScreenAndReopens() {
        String url = AppConfig.productGetUrl;
        // The host uses the .invalid domain, which never resolves, so the load fails as it would
        // without a network. The original URL is restored before the retry and again in finally.
        AppConfig.productGetUrl = "http://no-such-host.invalid/router.json?method=emall.product.get";
        try {
            ProductTourDetailV6Activity a = launch(ProductTourDetailV6Activity.class, new Intent().putExtra("productId", 1005L));
            waitFor("no network", () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
            Intent noNet = started(a, NoNetActivity.class);
            // The detail screen finishes itself after starting NoNetActivity, and the retry button
            // must reopen the same product 1005.
            assertTrue(a.isFinishing());
            AppConfig.productGetUrl = url;
            NoNetActivity n = launch(NoNetActivity.class, noNet);
            n.findViewById(R.id.btn_sx).performClick();
            assertEquals(1005, started(n, ProductTourDetailV6Activity.class).getLongExtra("productId", 0));
        } finally {
            AppConfig.productGetUrl = url;
        }
    }

    /** The flash sale's countdown on the detail runs to the server's sale window: to its start, or to its end while selling. */
    @Test
    public void flashSaleCountdownRunsToTheSaleWindow() {
        ProductTicketDetailV6Activity a = launch(ProductTicketDetailV6Activity.class, new Intent().putExtra("productId", 1001L)
                .putExtra("activity_id", 501L).putExtra("sku_ids", "2001"));
        waitFor("product", () -> text(a, R.id.tv_product_name).length() > 0);
        // The server's SKU data gives the sale window used to compute the expected minutes; for
        // example, an end 125 minutes away gives 125.
        JsonObject sale = api("emall.sku.get", "id=2001").getAsJsonObject("data").getAsJsonArray("activitys").get(0).getAsJsonObject();
        boolean selling = a.findViewById(R.id.ll_seckilling).getVisibility() == View.VISIBLE;
        // Integer division floors to whole minutes.
        long left = (sale.get(selling ? "seckill_end_time" : "seckill_start_time").getAsLong() - System.currentTimeMillis()) / 60000;
        View c = a.findViewById(R.id.psv_seckill);
        // Before the sale the hours and minutes views are read and waited for; while selling a
        // single countdown text is read.
        if (!selling) waitFor("countdown", () -> text(c, R.id.tv_hours).length() > 0);
        String shown = selling ? text(c, R.id.tv_seckilling_timedown) : text(c, R.id.tv_hours) + "小时" + text(c, R.id.tv_minutes) + "分钟";
        // The hours group is optional, so 2小时5分钟 parses as 2 times 60 plus 5, which is 125
        // minutes, and 5分钟 as 5; text after the minutes is allowed.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:(\\d+)小时)?(\\d+)分钟.*").matcher(shown);
        assertTrue(shown, m.matches());
        // The delta of 1 allows for a minute boundary passing between the screen's computation and
        // the test's.
        assertEquals(left, (m.group(1) == null ? 0 : Long.parseLong(m.group(1))) * 60 + Long.parseLong(m.group(2)), 1);
    }

    /** A flash-sale item is priced at the activity's price only inside its sale window, else at its own (which the order form charges). */
    @Test
    public void flashSalePriceHoldsOnlyInTheSaleWindow() {
        // Product 1008 with SKU 2010 shows the activity price 9.9 in the selling view inside the
        // window, and otherwise its own 88 in the normal price view.
        ProductTicketDetailV6Activity a = launch(ProductTicketDetailV6Activity.class, new Intent().putExtra("productId", 1008L)
                .putExtra("activity_id", 501L).putExtra("sku_ids", "2010"));
        waitFor("product", () -> text(a, R.id.tv_product_name).length() > 0);
        boolean selling = a.findViewById(R.id.ll_seckilling).getVisibility() == View.VISIBLE;
        assertEquals(selling ? "9.9" : "88", text(a, selling ? R.id.tv_activiting_price : R.id.tv_sku_price));
    }

    @Test
    public void favouriteRewritesOnlyThisProductsCachedDetail() {
        // Opening 1001 first puts its detail into the local cache, so the last check can see that
        // favouriting 1005 left it intact.
        open(ProductTicketDetailV6Activity.class, 1001);
        login("13800000000", 100);
        ProductTourDetailV6Activity a = open(ProductTourDetailV6Activity.class, 1005);
        a.findViewById(R.id.ll_favorite).performClick();
        // The cache is read straight from the database; the favoured flag in 1005's stored JSON
        // must turn to 1.
        waitFor("cached as favoured", () -> cachedDetail(1005).contains("\"is_favored\":1"));
        assertTrue(cachedDetail(1001).contains("长隆野生动物世界门票"));
    }

    private static String cachedDetail(long productId) {
        // Finds the CommonVoDao rows whose aty column is product_detail_activity_0 and whose
        // data_id is the product; get(0) throws if there is none, which fails the test.
        Map<String, Object> key = new HashMap<>();
        key.put("aty", "product_detail_activity_0");
        key.put("data_id", productId);
        return new CommonVoDao(RuntimeEnvironment.getApplication()).findByColumns(key).get(0).getData();
    }

    /** The thread that applies a swiped-to package ends when the user leaves the package's page. */
    @Test
    public void leavingAPackagePageEndsItsSwitchThread() throws InterruptedException {
        // setup() takes the screen through create, start and resume, and the controller is kept so
        // the helper can drive the screen further.
        ActivityController<ProductPackageDetailV6Activity> journey = Robolectric.buildActivity(ProductPackageDetailV6Activity.class,
                new Intent().putExtra("productId", 1015L)).setup();
        // The two package screens hold the thread under different field names, skuSwitchThread
        // here and skuUpdater below.
        waitFor("package switch", () -> heldThread(journey.get(), "skuSwitchThread") != null);
        assertTrue(endsWith(journey, heldThread(journey.get(), "skuSwitchThread")));
        ActivityController<ProductPackageNoTravelDetailV6Activity> set = Robolectric.buildActivity(ProductPackageNoTravelDetailV6Activity.class,
                new Intent().putExtra("productId", 1006L)).setup();
        waitFor("package switch", () -> heldThread(set.get(), "skuUpdater") != null);
        assertTrue(endsWith(set, heldThread(set.get(), "skuUpdater")));
    }

    @Test
    public void journeyDayThatCannotBeSoldCannotBePicked() {
        ProductPackageDetailV6Activity a = open(ProductPackageDetailV6Activity.class, 1015);
        ViewGroup calendar = (ViewGroup) a.findViewById(R.id.calendarView);
        // No priced cell may start with today's day number and a newline, so today can never be
        // picked on the calendar.
        waitFor("prices", () -> !pricedDays(calendar).isEmpty());
        for (TextView cell : pricedDays(calendar)) {
            assertFalse(cell.getText().toString().startsWith(LocalDate.now().getDayOfMonth() + "\n"));
        }
    }

    @Test
    public void reopenedTicketShowsItsCachedComments() {
        ProductTicketDetailV6Activity first = open(ProductTicketDetailV6Activity.class, 1001);
        // The first open loads two comments and stores them locally.
        waitFor("comments", () -> commentsShown(first) == 2);
        // The second screen is launched and checked inside the block, so its two comments can only
        // come from what the first open stored.
        synchronized (server) { // the server answers nothing while the reopened page shows its cache
            ProductTicketDetailV6Activity again = launch(ProductTicketDetailV6Activity.class, new Intent().putExtra("productId", 1001L));
            waitFor("cached comments", () -> commentsShown(again) == 2);
        }
    }

    private static int commentsShown(Activity a) {
        // Returns 0 while the comment section has not been filled, so it can be polled.
        ViewGroup listed = a.findViewById(R.id.fl_ticket_product_comment).findViewById(R.id.ll_comments);
        return listed == null ? 0 : listed.getChildCount();
    }
}
