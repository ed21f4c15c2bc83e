/*
 * Exercises the home screen and the screens reached from it: search, filter, city and destination
 * pickers, headlines, flash sale, self-drive listings and product details, under Robolectric
 * against the test server. home grants permissions, marks the app as already run, stores a city,
 * starts WelcomeActivity and follows it to MainV6Activity, then waits for the product list to
 * fill. Each test taps views and checks either the next recorded intent's component and extras, or
 * the screen that next returns. The helpers rows, text, shown, tap and headlinePage only read
 * adapters and views. The only state the tests share is the app's preferences, which several tests
 * set before launching a screen.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmemex.travel.android.activity.CustomizationEditActivity;
import com.zenmemex.travel.android.activity.DestinationActivity;
import com.zenmemex.travel.android.activity.FilterActivity;
import com.zenmemex.travel.android.activity.FlashSaleActivity;
import com.zenmemex.travel.android.activity.GridContentActivity;
import com.zenmemex.travel.android.activity.HeadlineActivity;
import com.zenmemex.travel.android.activity.HeadlineDetailActivity;
import com.zenmemex.travel.android.activity.PreferenceItineraryDetailActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTourDetailV6Activity;
import com.zenmemex.travel.android.activity.SearchActivity;
import com.zenmemex.travel.android.activity.SelectCityActivity;
import com.zenmemex.travel.android.activity.SelectDestinationActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.activity.WelcomeActivity;
import com.zenmemex.travel.android.activity.driving.DrivingActivityActivity;
import com.zenmemex.travel.android.activity.yuexiangxing.DrivingSelfDetailActivity;
import com.zenmemex.travel.android.activity.yuexiangxing.RouteProductDetailActivity;
import com.zenmemex.travel.android.activity.yuexiangxing.YueXiangXingActivity;
import com.zenmemex.travel.android.common.FunctionEditText;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.common.VerticalTextview;
import com.zenmemex.travel.android.common.mygallery.MyNetworkImageIndicatorView;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.ContentVo;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every test here runs against the SDK 35 framework under Robolectric.
 */
@Config(sdk = 35)
public class HomeJobsTest extends ScreenTestBase {


    /** Starts the app as a returning user in the given city and opens the home screen. */
    private static MainV6Activity home(String city) {
        // The permissions are granted up front, so the welcome and home screens find them already
        // held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With isFirst false in the isLogin preferences the app takes the returning-user path.
        // commit writes the value synchronously, before the launch that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", 0).edit().putBoolean("isFirst", false).commit();
        PreferencesHelper.putStrings(RuntimeEnvironment.getApplication(), "city_name", city);
        WelcomeActivity w = launch(WelcomeActivity.class, new Intent());
        // The welcome screen must have started something before next can check that it is
        // MainV6Activity.
        waitFor("home", () -> Shadows.shadowOf(w).peekNextStartedActivity() != null);
        MainV6Activity home = next(w, MainV6Activity.class);
        // More than headers plus one entry is required; with 2 headers the count must reach at
        // least 4.
        waitFor("home products", () -> products(home).getAdapter().getCount() > products(home).getHeaderViewsCount() + 1);
        return home;
    }

    private static ListView products(MainV6Activity home) {
        return (ListView) ((MPullToRefreshListView) home.findViewById(R.id.prl_product)).getRefreshableView();
    }

    private static List<String> carousel(MainV6Activity home) {
        List<String> names = new ArrayList<>();
        LinearLayout holder = (LinearLayout) home.findViewById(R.id.ll_carousel);
        // The carousel is the first child of ll_carousel. A null advert list gives an empty name
        // list rather than failing.
        List<AdvertResult> adverts = ((MyNetworkImageIndicatorView) holder.getChildAt(0)).getContentVos_();
        for (int i = 0; adverts != null && i < adverts.size(); i++) names.add(adverts.get(i).getContent());
        return names;
    }

    /** The data rows of a list (without its header and footer rows). */
    private static int rows(ListView list) {
        // For example, a count of 5 with 2 headers and 1 footer gives 2 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsCatalogue() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the screen is worked by touch, as on a phone
        MainV6Activity home = home("广州");
        // The carousel's advert contents are compared in order, as the list's string form.
        assertEquals("[长隆夏日狂欢, 亲子露营节]", carousel(home).toString());
        assertEquals(5, ((GridView) home.findViewById(R.id.gv_main_advert4)).getAdapter().getCount());
        assertEquals("长隆野生动物世界门票", text(home.getWindow().getDecorView(), R.id.tv_aty_name));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_destination)).getAdapter().getCount());
        LinearLayout cities = (LinearLayout) home.findViewById(R.id.ll_destination_city);
        assertEquals("更多", ((TextView) cities.getChildAt(cities.getChildCount() - 1)).getText().toString());
        // the headline scroller shows its first line after the still time; tapping it opens that headline
        Shadows.shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        VerticalTextview scroller = (VerticalTextview) home.findViewById(R.id.tv_scroll);
        // getCurrentView is the headline line on show after the wait above; its click starts the
        // headline detail.
        scroller.getCurrentView().performClick();
        Intent headline = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(HeadlineDetailActivity.class.getName(), headline.getComponent().getClassName());
        assertEquals("旅游头条", headline.getStringExtra("columnName"));

        ListView list = products(home);
        int first = list.getHeaderViewsCount();
        // Two entries follow the headers, and the first of them is clicked.
        assertEquals(first + 2, list.getAdapter().getCount());
        // performItemClick is given no view, so only the position and the id reach the list's
        // click listener.
        list.performItemClick(null, first, 0);
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(PreferenceItineraryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001L, detail.getLongExtra("productId", 0));

        // The seckill button opens the ticket detail for the sale; the sku ids travel as a string,
        // not as a number.
        home.findViewById(R.id.btn_seckill_order).performClick();
        Intent seckill = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ProductTicketDetailV6Activity.class.getName(), seckill.getComponent().getClassName());
        assertEquals(1001L, seckill.getLongExtra("productId", 0));
        assertEquals(501L, seckill.getLongExtra("activity_id", 0));
        assertEquals("2001", seckill.getStringExtra("sku_ids"));

        home.findViewById(R.id.iv_toutiao).performClick();
        // Each entry point is tapped in turn, and next confirms which screen it started.
        next(home, HeadlineActivity.class);
        home.findViewById(R.id.ll_seckill).performClick();
        next(home, FlashSaleActivity.class);
        home.findViewById(R.id.vf_yyx).performClick();
        next(home, YueXiangXingActivity.class);
        GridView adverts2 = (GridView) home.findViewById(R.id.gv_main_advert2);
        // The first cell of the second advert grid opens a tag listing for 自驾游.
        adverts2.performItemClick(null, 0, 0);
        assertEquals("自驾游", next(home, GridContentActivity.class).getIntent().getStringExtra("tags"));
        home.findViewById(R.id.fet_search).performClick();
        Intent search = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("do_content", false));

        // pulling down reloads every section without doubling the list
        MPullToRefreshListView refresh = (MPullToRefreshListView) home.findViewById(R.id.prl_product);
        drag(refresh, 300);
        View indicator = refresh.getChildAt(0); // the line above the list: "正在加载..." while the refresh runs
        assertEquals(View.VISIBLE, indicator.getVisibility());
        waitFor("refresh", () -> indicator.getVisibility() == View.GONE);
        // After the refresh the list still holds first + 2 entries and the grid still holds 5,
        // which shows that reloading replaced the data instead of appending it.
        assertEquals(first + 2, list.getAdapter().getCount());
        assertEquals(5, ((GridView) home.findViewById(R.id.gv_main_advert4)).getAdapter().getCount());
    }

    @Test
    public void homeShowsCachedCatalogueBeforeTheServerAnswers() {
        home("广州");
        MainV6Activity again;
        synchronized (server) { // the server answers nothing while this test holds it
            // Launched while the server is held, so everything asserted inside this block can only
            // come from what the first home() run cached.
            again = launch(MainV6Activity.class, new Intent());
            assertEquals("[长隆夏日狂欢, 亲子露营节]", carousel(again).toString());
            assertEquals(5, ((GridView) again.findViewById(R.id.gv_main_advert4)).getAdapter().getCount());
            assertEquals("长隆野生动物世界门票", text(again.getWindow().getDecorView(), R.id.tv_aty_name));
            assertEquals(1, ((ViewPager) again.findViewById(R.id.vp_destination)).getAdapter().getCount());
        }
        // Once the lock is released the server answers, and fresh products fill the list.
        waitFor("fresh products", () -> products(again).getAdapter().getCount() > products(again).getHeaderViewsCount() + 1);
    }

    @Test
    public void choosingACityReloadsHome() {
        MainV6Activity home = home("广州");
        home.btnLeft.performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
        // The left button starts the city picker for a result with request code 102.
        assertEquals(102, pick.requestCode);
        // Robolectric only records started intents, so the picker is launched from the recorded
        // intent by hand.
        SelectCityActivity select = launch(SelectCityActivity.class, pick.intent);
        ListView cities = (ListView) select.findViewById(R.id.lv_citys);
        waitFor("cities", () -> cities.getAdapter().getCount() == 4);
        // Position 1 with id 1 picks the second city; the picker finishes at once with its result.
        cities.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        // Handing the result back makes home reload; Shenzhen's carousel, the left button and the
        // stored city name all have to follow.
        Shadows.shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
        waitFor("shenzhen adverts", () -> carousel(home).contains("欢乐谷拼团"));
        assertEquals("我在深圳", home.btnLeft.getText().toString());
        assertEquals("深圳", PreferencesHelper.getPreference(home, "city_name"));
    }

    @Test
    public void homeDialsCustomerService() {
        MainV6Activity home = home("广州");
        // The right button starts a dial intent for the service number rather than calling
        // directly.
        home.btnRight1.performClick();
        Intent dial = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        // the detail screens' bottom bar: service popup, phone row
        PreferenceItineraryDetailActivity detail = launch(PreferenceItineraryDetailActivity.class, new Intent().putExtra("productId", 1001L));
        waitFor("product", () -> shown(detail, R.id.tv_product_name).length() > 0);
        detail.findViewById(R.id.fl_service).performClick();
        // The service button opens a popup window; its phone row starts the same dial intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_phone_service).performClick();
        assertEquals("tel:4001234567", Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** Types a keyword in the search box and presses the enter key. */
    private static void typeAndSearch(SearchActivity search, String keyword) {
        FunctionEditText box = (FunctionEditText) search.findViewById(R.id.fet_search);
        // The box takes focus before the text and the key events, so it is the box that receives
        // the enter press.
        box.requestFocus();
        box.setText(keyword);
        // Both key-down and key-up are dispatched, making one complete press of enter.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static ListView results(SearchActivity search) {
        return ((PullToRefreshListView) search.findViewById(R.id.prl_product)).getRefreshableView();
    }

    @Test
    public void searchFindsProductsAndKeepsHistory() {
        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra("do_content", true));
        GridView hotKeys = (GridView) search.findViewById(R.id.gv_search);
        waitFor("hot keys", () -> hotKeys.getAdapter().getCount() > 0);
        typeAndSearch(search, "丹霞山");
        // Exactly one data row must come back for the keyword, and its click opens the tour detail
        // for product 1005.
        waitFor("results", () -> rows(results(search)) == 1);
        results(search).performItemClick(null, results(search).getHeaderViewsCount(), 0);
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ProductTourDetailV6Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1005L, detail.getLongExtra("productId", 0));
        // the server counts the keyword: it now leads the hot keys; the next search screen lists it in the history
        SearchActivity again = launch(SearchActivity.class, new Intent().putExtra("do_content", true));
        GridView hotAgain = (GridView) again.findViewById(R.id.gv_search);
        // The keyword searched above must now be the first hot key, and the history must hold
        // exactly that one entry.
        assertEquals("丹霞山", hotAgain.getAdapter().getItem(0));
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping the history entry runs that search again, which gives the same single result.
        history.performItemClick(null, 0, 0);
        waitFor("history results", () -> rows(results(again)) == 1);
    }

    /** Taps row i of a grid or list whose rows are bound by the screen's adapter. */
    private static void tap(android.widget.AbsListView grid, int i, int id) {
        // A fresh row is built from the adapter and the child with the given id is clicked, so the
        // click reaches the adapter's own listener, not the grid's item click.
        grid.getAdapter().getView(i, null, grid).findViewById(id).performClick();
    }

    @Test
    public void filterNarrowsATagListing() {
        // The city is stored before launch because the tag listing reads it when it starts.
        PreferencesHelper.putStrings(RuntimeEnvironment.getApplication(), "city_name", "广州");
        GridContentActivity grid = launch(GridContentActivity.class, new Intent().putExtra("tags", "自驾游"));
        ListView rows = ((PullToRefreshListView) grid.findViewById(R.id.prl_product)).getRefreshableView();
        waitFor("tag products", () -> rows(rows) == 2);
        // The second data row opens product 1005.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        assertEquals(1005L, Shadows.shadowOf(grid).getNextStartedActivity().getLongExtra("productId", 0));

        grid.btnRight1.performClick();
        FilterActivity filter = next(grid, FilterActivity.class);
        GridView tags = (GridView) filter.findViewById(R.id.gv_tags);
        waitFor("tags", () -> tags.getAdapter() != null && tags.getAdapter().getCount() == 3);
        // destination: province, then city
        filter.findViewById(R.id.activity_filter_ll_destination).performClick();
        // The destination picker is started for a result and, as with the city picker, launched
        // from the recorded intent.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(filter).getNextStartedActivityForResult();
        SelectDestinationActivity where = launch(SelectDestinationActivity.class, pick.intent);
        ListView places = (ListView) where.findViewById(R.id.activity_select_destination_lv);
        waitFor("provinces", () -> places.getAdapter().getCount() == 2);
        // The first tap picks a province and the list is refilled with its two cities; the second
        // tap picks the first city, 广州.
        places.performItemClick(null, 0, 0);
        assertEquals(2, places.getAdapter().getCount());
        places.performItemClick(null, 0, 0);
        Shadows.shadowOf(filter).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(where).getResultIntent());
        assertEquals("广州", ((TextView) filter.findViewById(R.id.activity_filter_tv_destination)).getText().toString());
        // Cell 1 of the budget grid reaches the search as range_price 1, which narrows the results
        // to product 1002.
        tap((GridView) filter.findViewById(R.id.gv_budget), 1, R.id.ll);
        filter.findViewById(R.id.btn_submit).performClick();
        SearchActivity search = next(filter, SearchActivity.class);
        assertEquals(1, search.getIntent().getIntExtra("range_price", 0));
        waitFor("filtered", () -> rows(results(search)) == 1);
        results(search).performItemClick(null, results(search).getHeaderViewsCount(), 0);
        assertEquals(1002L, Shadows.shadowOf(search).getNextStartedActivity().getLongExtra("productId", 0));
    }

    private static String shown(Activity a, int id) {
        // Views are looked up from the window's decor view, so anything in the window is found,
        // not only the content area.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void destinationsOpenFromHome() {
        MainV6Activity home = home("广州");
        LinearLayout cities = (LinearLayout) home.findViewById(R.id.ll_destination_city);
        // The last child of the destination row is the "更多" entry, which opens the full
        // destination list.
        cities.getChildAt(cities.getChildCount() - 1).performClick();
        DestinationActivity destinations = next(home, DestinationActivity.class);
        assertEquals("我在广州", shown(destinations, R.id.view_destination_top_tv_left_1));
        ListView list = ((PullToRefreshListView) destinations.findViewById(R.id.activity_destination_prl)).getRefreshableView();
        waitFor("destinations", () -> rows(list) == 3);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = Shadows.shadowOf(destinations).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page url must end in /wap/dest/ followed by 12, 13 or 14.
        assertTrue(page.getStringExtra("url").matches(".*/wap/dest/1[234]"));
    }

    /** The headline tab page (list) showing the given column name first, once it has arrived. */
    private static ListView headlinePage(ViewPager pager, String column, int count) {
        // A one-element array lets the lambda hand out the list it found, since the lambda can
        // only capture effectively final locals.
        ListView[] found = new ListView[1];
        waitFor(column, () -> {
            // Every page attached to the pager is checked, whatever its position, because the
            // pager keeps neighbouring pages attached as well; a later match overwrites an earlier
            // one.
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.view_headline_prl)).getRefreshableView();
                // A page matches only when its data row count equals count and its first data row
                // belongs to the given column.
                if (rows(list) == count && column.equals(((ContentVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getColumn_name())) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void headlinesListAndOpen() {
        HeadlineActivity headlines = launch(HeadlineActivity.class, new Intent());
        ViewPager pager = (ViewPager) headlines.findViewById(R.id.activity_headline_viewpager);
        headlinePage(pager, "旅游头条", 4); // the "推荐" tab merges the three columns
        headlines.findViewById(R.id.activity_headline_tv_3).performClick();
        // Tapping tv_3 moves the pager to page index 2.
        assertEquals(2, pager.getCurrentItem());
        ListView tips = headlinePage(pager, "出行贴士", 1);
        tips.performItemClick(null, tips.getHeaderViewsCount(), 0);
        HeadlineDetailActivity detail = next(headlines, HeadlineDetailActivity.class);
        waitFor("article", () -> shown(detail, R.id.activity_headline_detail_title).length() > 0);
        assertEquals("台风季出行提示", shown(detail, R.id.activity_headline_detail_title));
        assertEquals("出行贴士", shown(detail, R.id.tv_title));
    }

    @Test
    public void flashSaleListsActivityProducts() {
        FlashSaleActivity sale = launch(FlashSaleActivity.class, new Intent());
        LinearLayout rows = (LinearLayout) sale.findViewById(R.id.ll_container);
        // The container holds one child view per product rather than a list adapter, so its child
        // count is the number of rows.
        waitFor("flash products", () -> rows.getChildCount() == 2);
        assertEquals("陶陶居早茶套餐", text(rows.getChildAt(1), R.id.tv_product_name));
        // The row body opens the product detail, carrying the sale's activity id along.
        rows.getChildAt(1).findViewById(R.id.ll_root).performClick();
        Intent detail = Shadows.shadowOf(sale).getNextStartedActivity();
        assertEquals(1008L, detail.getLongExtra("productId", 0));
        assertEquals(501L, detail.getLongExtra("activity_id", 0));
        // The seckill button of the first row goes straight to the order screen for the sku, with
        // the same activity id.
        rows.getChildAt(0).findViewById(R.id.btn_seckill_order).performClick();
        Intent order = Shadows.shadowOf(sale).getNextStartedActivity();
        assertEquals(ProductSingleOrderActivty.class.getName(), order.getComponent().getClassName());
        assertEquals(2001L, order.getLongExtra("sku_id", 0));
        assertEquals(501L, order.getLongExtra("activity_id", 0));
    }

    @Test
    public void selfDriveActivitiesAndRoutes() {
        YueXiangXingActivity yxx = launch(YueXiangXingActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) yxx.findViewById(R.id.lv_content)).getRefreshableView();
        waitFor("self-drive products", () -> rows(list) == 1);
        ((RadioButton) yxx.findViewById(R.id.rb_2)).setChecked(true); // the experience-route tab
        // The item at the first data position must also be non-null, so that the click below
        // reaches a loaded route.
        waitFor("experience routes", () -> rows(list) == 1 && list.getAdapter().getItem(list.getHeaderViewsCount()) != null);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        DrivingSelfDetailActivity drive = next(yxx, DrivingSelfDetailActivity.class);
        waitFor("activity product", () -> shown(drive, R.id.tv_product_name).length() > 0);
        assertEquals("从化温泉自驾体验线路", shown(drive, R.id.tv_product_name));
        drive.findViewById(R.id.btn_booking).performClick();
        Intent order = Shadows.shadowOf(drive).getNextStartedActivity();
        assertEquals(ProductPTourOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2012L, order.getLongExtra("sku_id", 0));

        // The route detail is launched directly with a product id and subtitle, not from a list.
        RouteProductDetailActivity route = launch(RouteProductDetailActivity.class,
                new Intent().putExtra("productId", 1005L).putExtra("subTitle", "广州出发 含住宿"));
        waitFor("route product", () -> shown(route, R.id.tv_product_name).length() > 0);
        assertEquals("丹霞山两日跟团游", shown(route, R.id.tv_product_name));
    }

    @Test
    public void selfDriveRouteList() {
        DrivingActivityActivity list = launch(DrivingActivityActivity.class, new Intent());
        ListView rows = ((MPullToRefreshListView) list.findViewById(R.id.prl)).getRefreshableView();
        // The list fills from the server with two routes.
        waitFor("self-drive routes", () -> rows(rows) == 2);
    }

    @Test
    public void preferredItineraryBooksItsSku() {
        PreferenceItineraryDetailActivity detail = launch(PreferenceItineraryDetailActivity.class,
                new Intent().putExtra("productId", 1005L).putExtra("subTitle", "广州出发 含住宿"));
        waitFor("product", () -> shown(detail, R.id.tv_product_name).length() > 0);
        assertEquals("丹霞山两日跟团游", shown(detail, R.id.tv_product_name));
        ListView skus = (ListView) detail.findViewById(R.id.lv_sku);
        waitFor("skus", () -> skus.getAdapter().getCount() == 1);
        // The booking button of the single sku row opens the tour order screen for sku 2007.
        tap(skus, 0, R.id.product_sku_btn_booking);
        Intent order = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductPTourOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2007L, order.getLongExtra("sku_id", 0));
    }

    @Test
    public void searchingDigitsOpensThatItinerary() {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        // A keyword made only of digits opens the itinerary with that id instead of listing
        // products.
        typeAndSearch(search, "1");
        Intent edit = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(CustomizationEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1L, edit.getLongExtra("id", 0));
    }

    @Test
    public void searchWithoutResultsRecommendsProducts() {
        // The city is stored before launch, so the recommendations that follow a search with no
        // results are for Shenzhen.
        PreferencesHelper.putStrings(RuntimeEnvironment.getApplication(), "city_name", "深圳");
        SearchActivity search = launch(SearchActivity.class, new Intent());
        typeAndSearch(search, "火星");
        ListView recommend = (ListView) search.findViewById(R.id.lv_recommend);
        waitFor("recommendations", () -> recommend.getAdapter() != null && recommend.getAdapter().getCount() == 2);
        // The panel rl_wss becomes visible alongside the two recommended products.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_wss).getVisibility());
    }

    @Test
    public void clearingSearchHistory() {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        // One search is enough to add an entry to the history that the next search screen reads.
        typeAndSearch(search, "长隆");
        SearchActivity again = launch(SearchActivity.class, new Intent());
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_history)).getAdapter().getCount());
        again.findViewById(R.id.ll_clearSearch).performClick();
        // The clear button confirms with a toast and empties the history list straight away.
        assertEquals("清除成功", text(ShadowToast.getLatestToast().getView(), R.id.tvTextToast));
        assertEquals(0, ((ListView) again.findViewById(R.id.lv_history)).getAdapter().getCount());
    }

    @Test
    public void cityPickedForAFilterIsNotSaved() {
        PreferencesHelper.putStrings(RuntimeEnvironment.getApplication(), "city_name", "广州");
        // The from extra names the filter screen; a city picked from there is returned to the
        // caller but not stored.
        SelectCityActivity select = launch(SelectCityActivity.class, new Intent().putExtra("from", "FilterActivity"));
        ListView cities = (ListView) select.findViewById(R.id.lv_citys);
        waitFor("cities", () -> cities.getAdapter().getCount() == 4);
        // Position 2 picks 珠海, while the stored city stays 广州.
        cities.performItemClick(null, 2, 2);
        assertEquals("珠海", Shadows.shadowOf(select).getResultIntent().getStringExtra("cityName"));
        assertEquals("广州", PreferencesHelper.getPreference(select, "city_name"));
    }

    @Test
    public void missingHeadlineShowsTheServerMessage() {
        HeadlineDetailActivity detail = launch(HeadlineDetailActivity.class,
                new Intent().putExtra("contentId", 999L).putExtra("columnName", "出行贴士"));
        assertEquals("内容不存在或已下线", shown(detail, R.id.tv_error_title));
    }

    @Test
    public void missingItineraryProductShowsOffSale() {
        // Product id 999 shows the off-sale panel and the title "无产品".
        PreferenceItineraryDetailActivity detail = launch(PreferenceItineraryDetailActivity.class, new Intent().putExtra("productId", 999L));
        waitFor("off sale", () -> detail.findViewById(R.id.product_ticket_ll_xiajia).getVisibility() == View.VISIBLE);
        assertEquals("无产品", shown(detail, R.id.tv_title));
    }

    @Test
    public void flashSaleCountdownTellsALateListenerItsState() {
        TimeDownV6 countdown = new TimeDownV6(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // The dates are now, an hour later and two hours later (3600000 and 7200000 ms), and they
        // are set before any listener exists.
        countdown.updateCountdown(new Date(now), new Date(now + 3600000), new Date(now + 7200000));
        List<TimeDownV6.State> heard = new ArrayList<>();
        countdown.setOnStateListener((state, view) -> heard.add(state)); // as the flash sale's rows do
        // A listener attached after the update hears the current state at once, exactly once, and
        // that state is NOT_BEGIN.
        assertEquals(Arrays.asList(TimeDownV6.State.NOT_BEGIN), heard);
    }
}
