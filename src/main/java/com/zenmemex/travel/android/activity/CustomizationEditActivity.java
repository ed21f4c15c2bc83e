/*
 * Shows a multi-day itinerary loaded from the server and lets the user rearrange it by time of
 * day, replace or add stops, pick a hotel, and send the result to the shopping cart. Most state
 * lives in scheduleItems, a flat list in which each day is a Travel header followed by five
 * TimerVo slot headers (上午, 中午, 下午, 傍晚, 晚上), each followed by its items or by one FreeActivityVo
 * placeholder. buildScheduleList and buildDraftList both regroup that list by day, rewriting each
 * Travel's own items, and then emit either the full editing layout or a trimmed viewing layout;
 * displayItems, the adapter's list, is refilled from one of them. Picker results come back through
 * onActivityResult, which may first refresh the SKU through loadProductSku, and are then spliced
 * in at the index saved by onReplace or onAdd. Baidu driving and nearby-POI searches started
 * during each rebuild fill in distances, durations and nearby names later and redraw the adapter.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.diy.ProductDetailActivity;
import com.zenmemex.travel.android.adapter.TravelEditAdapter;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.FreeActivityVo;
import com.zenmemex.travel.android.vo.TimerVo;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 编辑行程单
 **/

public class CustomizationEditActivity extends DetailActivity implements
        View.OnClickListener {


    /**
     * Tapping it opens ProductDetailActivity for the chosen hotel, but only when hotelItem carries
     * a SKU whose base type is hotel.
     */
    private LinearLayout hotelLayout;
    /**
     * Tapping it opens RoomTypeActivity with request code 1 so the user can pick or change the
     * hotel.
     */
    private LinearLayout roomTypeLayout;
    /**
     * Tap target that toggles editing mode; its label flips between 完成 while editing and 编辑
     * otherwise.
     */
    TextView editTextView;
    ListView listView;
    /**
     * Master flat list for all days: each day is its Travel header, then five TimerVo slot headers
     * in fixed order, each followed by that slot's items or one FreeActivityVo placeholder.
     * Positions from onReplace and onAdd index into it, and pricing and saving read it.
     */
    List<Object> scheduleItems = new ArrayList<Object>();
    /**
     * Trimmed viewing layout produced by buildDraftList; empty slots around the filled ones are
     * dropped and its placeholders are not flagged to show an add control.
     */
    List<Object> draftItems = new ArrayList<Object>();
    /**
     * The one list instance given to TravelEditAdapter. It is always refilled with clear and
     * addAll, never reassigned, so the adapter keeps seeing the same object; it mirrors
     * scheduleItems while editing and draftItems otherwise.
     */
    List<Object> displayItems = new ArrayList<Object>();
    private TextView roomTypeView;
    private View dottedLineView;
    private int position = -1;
    private TextView titleView;
    private ImageView hotelLogoView;
    private TextView hotelNameView;
    /**
     * Shows the total price, written by showItinerary on load and by updateTotalPrice after every
     * change.
     */
    private TextView totalPriceView;
    private TextView goodNameView;
    /**
     * Its tag carries the full highlight description set in showItinerary, which onClick reads
     * when it is tapped.
     */
    private LinearLayout allPointLayout;
    // 亮点布局
    private LinearLayout brightPointLayout;
    /**
     * Shows point_intro text when the itinerary has a non-empty one.
     */
    private TextView pointIntroView;
    // 3张图片
    private ImageView banner1View;
    private ImageView banner2View;
    private ImageView banner3View;
    // 介绍
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    /**
     * Slot label copied onto an item returned by a picker. onReplace and onAdd set it from the
     * tapped item's timer or, for a placeholder, from the slot header just above it; it stays
     * empty until one of them runs.
     */
    private String timerText = "";
    //编辑按钮状态
    private boolean editing = false;

    /**
     * Created in showItinerary once the first load succeeds and null before that; the edit toggle
     * does nothing while it is null.
     */
    private TravelEditAdapter adapter;

    /**
     * Itinerary id from the id extra, 0 when the extra is absent; sent in the load request and
     * forwarded to the cart.
     */
    private long travelId;
    private TextView dayNumView;
    /**
     * Index into scheduleItems of the entry being replaced, recorded by onReplace and read when a
     * request code 2 result is spliced in, either directly or after the type 2 SKU lookup.
     */
    private int currentPosition;
    /**
     * Index into scheduleItems recorded by onAdd; a returned item replaces the placeholder at this
     * index or is inserted right after the entry found there.
     */
    private int changePosition;
    /**
     * Days passed in through the travels extra; only scanned once in onCreate to collect skuItems.
     */
    private List<TravelItinerary.Travel> travels = new ArrayList<TravelItinerary.Travel>();
    /**
     * Forwarded unchanged to the pickers and the cart, like tags and setupDate.
     */
    private String distance;
    private String tags;

    /**
     * Items from travels that already carry a SKU; each contributes an indexed id and sku_id pair
     * to the load request.
     */
    private List<TravelItinerary.Item> skuItems = new ArrayList<TravelItinerary.Item>();

    /**
     * Planned start date from the setupDate extra; sent as tour_date and forwarded to every picker
     * and to the cart.
     */
    private String setupDate;
    /**
     * Incremented once per day while showItinerary lays the days out, so after loading it equals
     * the number of days. The save handler puts hotelItem right after a Travel header found at
     * index dayIndex minus 1.
     */
    private int dayIndex;
    // 当前酒店
    private TravelItinerary.Item hotelItem;
    /**
     * Itinerary title from the server response, forwarded to the cart as title.
     */
    private String itineraryTitle;
    /**
     * Origin flag from the from extra, default 0; a value of 1 makes the cart intent carry save as
     * true, anything else false.
     */
    private int from;
    // 是否传递类目过滤
    private String classify_tags;

    /**
     * Read from the price extra in onCreate.
     */
    private String price;
    /**
     * Item returned by a replace picker, held here until its SKU lookup finishes in loadProductSku
     * with type 2.
     */
    private TravelItinerary.Item replaceItem;
    /**
     * Item returned by an add picker, held here the same way for the type 3 SKU lookup.
     */
    private TravelItinerary.Item insertItem;

    /**
     * Coordinates copied from the chosen hotel item in onActivityResult, parsed with
     * Double.valueOf and set to 0 when the item has none.
     */
    private double longitude;
    private double latitude;
    /**
     * Replaced by a new instance on every searchNearbyPoi call; onDestroy destroys whichever
     * instance it holds at that time.
     */
    private PoiSearch poiSearch;
    /**
     * Created in onCreate. Each driving search runs on its own RoutePlanSearch with its own result
     * listener.
     */
    RoutePlanSearch routePlanSearch;

    /**
     * Reads the launch extras, wires the views, gathers items that already have SKUs and starts
     * the load. initViews must run before loadItinerary because the response writes into those
     * views, and skuItems must be filled first because loadItinerary reads it while building the
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization_edit);
        // Missing extras stay null; position defaults to -1 and from to 0.
        distance = getIntent().getStringExtra("distance");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        position = getIntent().getIntExtra("position", -1);
        price = getIntent().getStringExtra("price");
        from = getIntent().getIntExtra("from", 0);

        classify_tags = getIntent().getStringExtra("classify_tags");
        initViews();

        travelId = getIntent().getLongExtra("id", 0L);
        // The travels extra must hold an ArrayList of Travel or the cast fails; a null or empty
        // extra leaves travels empty and the request carries no item pairs.
        List<TravelItinerary.Travel> data = (ArrayList<TravelItinerary.Travel>) getIntent().getSerializableExtra("travels");
        if (data != null && data.size() > 0) {
            travels.addAll(data);
        }
        // 找出带有 sku 的产品
        if (travels.size() > 0) {
            // Days whose item list is null or empty are skipped; every item with a non-null SKU is
            // kept in day order and then item order, which fixes the indexes used in the request
            // keys.
            for (int i = 0; i < travels.size(); i++) {
                if (travels.get(i).getItems() != null && travels.get(i).getItems().size() > 0) {
                    for (int j = 0; j < travels.get(i).getItems().size(); j++) {
                        if (travels.get(i).getItems().get(j).getSku() != null) {
                            skuItems.add(travels.get(i).getItems().get(j));
                        }
                    }
                }
            }
        }

        // Asynchronous; everything the list shows is built later in the response callback.
        loadItinerary(travelId);

        // Created before the itinerary response is shown.
        routePlanSearch = RoutePlanSearch.newInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the search object still referenced by poiSearch is released here.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    /**
     * Posts the itinerary id with get_sku set to 1 and the planned first day, plus one indexed id
     * pair for each item in skuItems.
     */
    private void loadItinerary(final long id) {
        Request_Params params = new Request_Params(false);
        params.put("id", id);
        params.put("get_sku", 1);
        // tour_date is left out entirely when no start date was passed in.
        if (setupDate != null) {
            params.put("tour_date", setupDate);
        }

        // Example: two SKU items produce the keys items[0].id, items[0].sku_id, items[1].id and
        // items[1].sku_id, the index being formatted through %1$s.
        if (skuItems.size() > 0) {
            for (int i = 0; i < skuItems.size(); i++) {
                params.put(String.format("items[%1$s].id", i), skuItems.get(i).getId());
                params.put(String.format("items[%1$s].sku_id", i), skuItems.get(i).getSku().getId());
            }
        }

        // The response is handled in the callbacks below; context is cast to Activity for the
        // loading handler.
        HttpHelper.post(this, AppConfig.travelGetUrl, params, new LoadingResponseHandler(
                (Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, String content) {

                // The anonymous TypeToken subclass carries the full generic type
                // RestResult<TravelItinerary> into JsonHelper.fromJson so the nested data can be
                // typed.
                RestResult<TravelItinerary> result = (RestResult<TravelItinerary>) JsonHelper.fromJson(content,
                        new TypeToken<RestResult<TravelItinerary>>() {
                        }.getType());
                // An empty or unsuccessful result stops here, with the server's message when there
                // is one. The list and adapter stay unset.
                if (result == null || result.getData() == null || !result.isSucceed()) {
                    // A null parse result shows nothing at all; only a parsed result with a
                    // failure flag or no data shows the server's ret_msg.
                    if (result != null) {
                        ToastUtils.showToast(context, result.getRet_msg());
                    }
                    return;
                }
                // Only reached with non-null data, which the highlight section at the end of
                // showItinerary relies on since it reads data outside its null check.
                showItinerary(result.getData());
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles picker results by request code: 1 from RoomTypeActivity, 2 from onReplace and also
     * from the list's hotel detail screen, 3 from onAdd, and 4 from the header's hotel detail
     * screen. Results other than RESULT_OK are ignored. Entries carrying a SKU are first refreshed
     * through loadProductSku, which finishes the splice; entries without one are spliced in at
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only an item with a salable SKU is accepted as the hotel; an item without a
                    // SKU is ignored and hotelItem keeps its previous value.
                    TravelItinerary.Item item = (TravelItinerary.Item) data.getSerializableExtra("travelItineraryPoint");
                    if (item != null && item.getSku() != null) {
                        if (!item.getSku().getSalable()) {
                            ToastUtils.showToast(context, "您选择的产品已下架");
                            return;
                        }
                        // hotelItem is assigned before the lookup because the type 1 callback
                        // writes the fresh SKU fields into this object.
                        hotelItem = item;

                        // Missing coordinates become 0; a non-numeric string would make
                        // Double.valueOf throw NumberFormatException.
                        if (hotelItem.getLatitude() != null) {
                            latitude = Double.valueOf(hotelItem.getLatitude());
                        } else {
                            latitude = 0;
                        }

                        if (hotelItem.getLongitude() != null) {
                            longitude = Double.valueOf(hotelItem.getLongitude());
                        } else {
                            longitude = 0;
                        }
                        loadProductSku(hotelItem.getSku().getId(), 1);
                    }
                    break;
                // 替换景点
                case 2:
                    // Any result under code 2 with a travelItineraryPoint takes this path,
                    // including one from the list's hotel detail screen, and uses currentPosition
                    // as last set by onReplace.
                    replaceItem = (TravelItinerary.Item) data.getSerializableExtra("travelItineraryPoint");
                    if (replaceItem != null) {

                        // The slot label decides placement: buildScheduleList files each item
                        // under the slot named by its timer, so the replacement lands in the slot
                        // of the entry it replaces rather than wherever its own label pointed.
                        if (!"".equals(timerText)) {
                            replaceItem.setTimer(timerText);
                        }

                        // With a SKU the splice waits for the type 2 response; without one it
                        // happens here straight away.
                        if (replaceItem.getSku() != null) {
                            loadProductSku(replaceItem.getSku().getId(), 2);
                        } else {
                            replaceItem.setShowFunc(true);
                            // Removing and then adding at the same index swaps the entry in place.
                            // Example: replacing the stop at index 4 leaves the new item at 4 and
                            // every other index unchanged.
                            scheduleItems.remove(currentPosition);
                            scheduleItems.add(currentPosition, replaceItem);

                            // Regrouping rewrites the Travel item lists, recreates placeholders
                            // and restarts route lookups; displayItems then mirrors the rebuilt
                            // editing layout.
                            buildScheduleList();
                            displayItems.clear();
                            displayItems.addAll(scheduleItems);
                            adapter.notifyDataSetChanged();

                            // The total comes from scheduleItems plus the hotel, so it follows the
                            // change.
                            updateTotalPrice();

                        }
                    }
                    break;
                // 寻找景点
                case 3:
                    // Because the item's day is taken from the nearest Travel header above its
                    // index, the saved changePosition decides the day and timerText decides the
                    // slot.
                    insertItem = (TravelItinerary.Item) data.getSerializableExtra("travelItineraryPoint");
                    if (insertItem != null) {
                        if (!"".equals(timerText)) {
                            insertItem.setTimer(timerText);
                        }

                        if (insertItem.getSku() != null) {
                            loadProductSku(insertItem.getSku().getId(), 3);
                        } else {
                            insertItem.setShowFunc(true);

                            // A placeholder at the saved index is swapped for the item; any other
                            // entry gets the item inserted right after it. Example: a placeholder
                            // at 2 becomes the item at 2, while an item at 2 pushes the new one to
                            // 3.
                            if (scheduleItems.get(changePosition) instanceof FreeActivityVo) {
                                scheduleItems.remove(changePosition);
                                scheduleItems.add(changePosition, insertItem);
                            } else {
                                scheduleItems.add(changePosition + 1, insertItem);
                            }

                            buildScheduleList();
                            displayItems.clear();
                            displayItems.addAll(scheduleItems);
                            adapter.notifyDataSetChanged();

                            updateTotalPrice();
                        }
                    }
                    break;
                case 4:
                    // A SKU picked on the hotel detail screen is loaded as type 1, updating the
                    // existing hotelItem; that screen is only opened while hotelItem holds a hotel
                    // SKU, so hotelItem is set when the response arrives.
                    ProductSku sku = (ProductSku) data.getSerializableExtra("sku");
                    if (sku != null) {
                        loadProductSku(Long.valueOf(sku.getId()), 1);
                    }
                    break;
            }
        }
    }

    /**
     * Fetches one SKU by id, sending the session id when logged in, and applies it by type: 1
     * refreshes hotelItem and the hotel header, 2 splices replaceItem in at currentPosition, 3
     * inserts insertItem at changePosition. A null parse result does nothing, an unsuccessful one
     * shows the server message, and a missing or unsalable SKU shows the off-shelf toast without
     * touching the lists.
     */
    private void loadProductSku(Long id, final int type) {
        Request_Params params = new Request_Params(true);
        params.put("id", id);
        if (ApplicationWeekend.isLoggedIn(CustomizationEditActivity.this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(CustomizationEditActivity.this));
        }
        HttpHelper.post(this, AppConfig.skuGetUrl, params,
                new LoadingResponseHandler(this, true) {

                    // Only the three-argument onSuccess does work; this override and onFinish just
                    // delegate to the handler.
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String content) {
                        super.onSuccess(arg0, arg1, content);
                        RestResult<ProductSku> result = (RestResult<ProductSku>) JsonHelper.fromJson(content,
                                new TypeToken<RestResult<ProductSku>>() {
                                }.getType());
                        if (result != null) {
                            if (result.isSucceed()) {
                                ProductSku sku = result.getData();
                                if (sku != null && sku.isSalable()) {
                                    if (type == 1) {
                                        hotelNameView.setText(sku.getProduct_name());
                                        // The existing SKU object is updated field by field rather
                                        // than replaced, so fields not copied here, such as the
                                        // logo URL that the room type click forwards, keep their
                                        // earlier values.
                                        hotelItem.getSku().setId(sku.getId());
                                        hotelItem.getSku().setFirst_salable_date(sku.getFirst_salable_date());
                                        hotelItem.getSku().setMin_order_count(sku.getMin_order_count());
                                        // Only the first detail is kept; an empty or missing list
                                        // leaves the SKU with an empty details list rather than
                                        // null.
                                        List details = new ArrayList<SkuDetail>();
                                        if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                            details.add(sku.getDetails().get(0));
                                        }
                                        hotelItem.getSku().setDetails(details);
                                        hotelItem.getSku().setSalable(sku.isSalable());
                                        hotelItem.getSku().setAddress(sku.getAddress());
                                        hotelItem.getSku().setProduct_id(sku.getProduct_id());
                                        hotelItem.getSku().setSale_price(sku.getSale_price());
                                        hotelItem.getSku().setBase_type(sku.getBase_type());

                                        // The header logo and names come straight from the fresh
                                        // SKU, while the stored SKU keeps its own logo field.
                                        ImageLoader.getInstance().displayImage(
                                                AppUtils.toHttpUrl(sku.getLogo_rsurl()),
                                                hotelLogoView, options);
                                        goodNameView.setText(sku.getSku_name());

                                        // Hotel SKUs with details show 1间N晚 from the first detail,
                                        // so continuous_day_num 2 gives 1间2晚. Non-hotel SKUs with
                                        // details keep the previous day text, and SKUs without
                                        // details clear both labels, overriding the name set just
                                        // above.
                                        if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                            if (sku.getBase_type().equals("hotel")) {
                                                String dayNum = "1间" + sku.getDetails().get(0).getContinuous_day_num() + "晚";
                                                dayNumView.setText(dayNum);
                                            }
                                        } else {
                                            goodNameView.setText("");
                                            dayNumView.setText("");
                                        }

                                        // The hotel's fresh sale price was stored above, so the
                                        // total reflects it.
                                        updateTotalPrice();

                                    } else if (type == 2) {
                                        // Unlike type 1, only id, first salable date, minimum
                                        // order count, details and the salable flag are refreshed;
                                        // the sale price that updateTotalPrice reads stays as the
                                        // picker returned it.
                                        replaceItem.getSku().setId(sku.getId());
                                        replaceItem.getSku().setFirst_salable_date(sku.getFirst_salable_date());
                                        replaceItem.getSku().setMin_order_count(sku.getMin_order_count());
                                        List details = new ArrayList<SkuDetail>();
                                        if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                            details.add(sku.getDetails().get(0));
                                        }
                                        replaceItem.getSku().setDetails(details);
                                        // showFunc is the same flag the edit toggle sets on every
                                        // item while editing.
                                        replaceItem.setShowFunc(true);
                                        replaceItem.getSku().setSalable(sku.isSalable());

                                        // Same in-place swap as the no-SKU branch in
                                        // onActivityResult, so currentPosition must still point at
                                        // the replaced entry when this response arrives.
                                        scheduleItems.remove(currentPosition);
                                        scheduleItems.add(currentPosition, replaceItem);
                                        buildScheduleList();
                                        displayItems.clear();
                                        displayItems.addAll(scheduleItems);
                                        adapter.notifyDataSetChanged();
                                        updateTotalPrice();
                                    } else if (type == 3) {
                                        insertItem.getSku().setId(sku.getId());
                                        insertItem.getSku().setFirst_salable_date(sku.getFirst_salable_date());
                                        insertItem.getSku().setMin_order_count(sku.getMin_order_count());
                                        List details = new ArrayList<SkuDetail>();
                                        if (sku.getDetails() != null && sku.getDetails().size() > 0) {
                                            details.add(sku.getDetails().get(0));
                                        }
                                        insertItem.getSku().setDetails(details);
                                        insertItem.setShowFunc(true);
                                        insertItem.getSku().setSalable(sku.isSalable());

                                        // Same placement rule as the no-SKU branch in
                                        // onActivityResult, applied only after the lookup, so
                                        // changePosition must still point at the same entry when
                                        // the response arrives.
                                        if (scheduleItems.get(changePosition) instanceof FreeActivityVo) {
                                            scheduleItems.remove(changePosition);
                                            scheduleItems.add(changePosition, insertItem);
                                        } else {
                                            scheduleItems.add(changePosition + 1, insertItem);
                                        }

                                        buildScheduleList();
                                        displayItems.clear();
                                        displayItems.addAll(scheduleItems);
                                        adapter.notifyDataSetChanged();

                                        updateTotalPrice();
                                    }
                                } else {
                                    ToastUtils.showToast(context, "您选择的产品已下架");
                                }
                            } else {
                                ToastUtils.showToast(context, result.getRet_msg());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Looks up every view once and routes clicks on the service, save, room type, hotel,
     * all-points and edit views to onClick. Must run before any network response, since the
     * callbacks write into these fields.
     */
    private void initViews() {
        setTitle("行程安排");

        listView = (ListView) findViewById(R.id.lv_travel_items);

        editTextView = (TextView) findViewById(R.id.tv_edit);
        editTextView.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only outside editing mode and only on itinerary items; day headers,
                // slot headers and placeholders are ignored. Hotel SKUs open ProductDetailActivity
                // with request code 2; everything else opens ScenicSpotInfoActivity without
                // waiting for a result.
                if (parent.getAdapter().getItem(position) instanceof TravelItinerary.Item && !editing) {
                    TravelItinerary.Item item = (TravelItinerary.Item) parent.getAdapter().getItem(position);
                    if (item.getSku() != null && "hotel".equals(item.getSku().getBase_type())) {
                        Intent intent = new Intent();
                        intent.setClass(context, ProductDetailActivity.class);
                        intent.putExtra("productId", item.getSku().getProduct_id().longValue());
                        intent.putExtra("itemId", item.getId().longValue());
                        intent.putExtra("travel_item", item);
                        startActivityForResult(intent, 2);
                    } else {
                        Intent intent = new Intent(CustomizationEditActivity.this, ScenicSpotInfoActivity.class);
                        intent.putExtra("travel_item", item);
                        startActivity(intent);
                    }
                }
            }
        });

        findViewById(R.id.ll_service).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        roomTypeLayout = (LinearLayout) findViewById(R.id.ll_room_type);
        roomTypeLayout.setOnClickListener(this);
        roomTypeView = (TextView) findViewById(R.id.tv_room_type);
        dottedLineView = findViewById(R.id.dotted_line);
        hotelLayout = (LinearLayout) findViewById(R.id.ll_hotel);
        hotelLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.activity_customization_edit_tv_title);
        hotelLogoView = (ImageView) findViewById(R.id.activity_customization_edit_iv_hotel);
        hotelNameView = (TextView) findViewById(R.id.activity_customization_edit_tv_hotel_name);
        goodNameView = (TextView) findViewById(R.id.activity_customization_edit_tv_good_name);
        dayNumView = (TextView) findViewById(R.id.activity_customization_edit_tv_day_num);
        totalPriceView = (TextView) findViewById(R.id.activity_customization_edit_tv_price);
        //获取焦点
        totalPriceView.setFocusable(true);
        totalPriceView.setFocusableInTouchMode(true);
        totalPriceView.requestFocus();

        brightPointLayout = (LinearLayout) findViewById(R.id.ll_bright_point);
        pointIntroView = (TextView) findViewById(R.id.tv_point_intro);
        allPointLayout = (LinearLayout) findViewById(R.id.ll_all_point);
        allPointLayout.setOnClickListener(this);

        banner1View = (ImageView) findViewById(R.id.iv_banner_1);
        banner2View = (ImageView) findViewById(R.id.iv_banner_2);
        banner3View = (ImageView) findViewById(R.id.iv_banner_3);

        title1View = (TextView) findViewById(R.id.tv_title_1);
        title2View = (TextView) findViewById(R.id.tv_title_2);
        title3View = (TextView) findViewById(R.id.tv_title_3);
    }

    private void bindAdapter() {
        // Called once at the end of showItinerary; later changes go through notifyDataSetChanged
        // on the same adapter and the same displayItems list.
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_service:
                Intent stdInfo = new Intent();
                // ACTION_DIAL opens the dialer with the service number filled in; it does not
                // place the call itself.
                stdInfo.setAction(Intent.ACTION_DIAL);
                stdInfo.setData(Uri.parse("tel:".concat(VariantHelper.getServicePhone())));
                context.startActivity(stdInfo);
                break;
            case R.id.btn_save:
                Intent interIntent = new Intent();
                //判断用户是否登录
                if (StringUtils.isEmpty(ApplicationWeekend.getSessionId(context))) {
                    // Without a session the user goes to login instead, with trunFlag 105 passed
                    // along, and none of the itinerary is sent.
                    interIntent.setClass(this, LoginActivity.class);
                    interIntent.putExtra("trunFlag", 105);
                } else {
                    interIntent.setClass(this, ShoppingCartActivity.class);
                    // A copy of scheduleItems is sent so inserting the hotel does not change the
                    // editing list; the entries inside are shared with it.
                    List<Object> list = new ArrayList<Object>();
                    list.addAll(scheduleItems);

                    boolean hasDay = false;
                    // The hotel goes right after the Travel header at index dayIndex minus 1.
                    // Example: a one-day itinerary has dayIndex 1 and its header at 0, so the
                    // hotel lands at 1. The loop keeps running, but the next index now holds the
                    // hotel rather than a header.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof TravelItinerary.Travel) {
                            if (dayIndex == i + 1 && hotelItem != null) {
                                hasDay = true;
                                list.add(i + 1, hotelItem);
                            }
                        }
                    }

                    // With no matching header the hotel goes to index 2, right after the first
                    // day's header at 0 and its morning slot header at 1.
                    if (!hasDay && hotelItem != null) {
                        list.add(2, hotelItem);
                    }

                    // The list travels in the intent as Serializable, which ArrayList is, together
                    // with the trip context the cart needs.
                    interIntent.putExtra("travelData", (Serializable) list);
                    interIntent.putExtra("travelId", travelId);
                    interIntent.putExtra("distance", distance);
                    interIntent.putExtra("setupDate", setupDate);
                    interIntent.putExtra("tags", tags);
                    interIntent.putExtra("title", itineraryTitle);

                    if (from == 1) {
                        interIntent.putExtra("save", true);
                    } else {
                        interIntent.putExtra("save", false);
                    }
                }
                startActivity(interIntent);
                break;
            case R.id.ll_room_type:
                // The room type picker gets the trip context plus the current hotel's logo, type,
                // address and coordinates; with no hotel yet it is told to search hotels. Its
                // result returns as request code 1.
                Intent hotelIntent = new Intent(this, RoomTypeActivity.class);
                hotelIntent.putExtra("distance", distance);
                hotelIntent.putExtra("setupDate", setupDate);
                hotelIntent.putExtra("tags", tags);

                if (hotelItem != null) {
                    if (hotelItem.getSku() != null) {
                        hotelIntent.putExtra("hotel_logo", hotelItem.getSku().getLogo_rsurl());
                        hotelIntent.putExtra("base_type", hotelItem.getSku().getBase_type());
                        hotelIntent.putExtra("merchant_address", hotelItem.getSku().getAddress());
                        // 如果类目参数存在 并且当前节点的产品是酒店 就把该类目传过去进行过滤
                        if (classify_tags != null && !"".equals(classify_tags)) {
                            if (hotelItem.getSku().getBase_type().equals("hotel")) {
                                hotelIntent.putExtra("classify_tags", classify_tags);
                            }
                        }
                    }
                    hotelIntent.putExtra("lng", hotelItem.getLongitude());
                    hotelIntent.putExtra("lat", hotelItem.getLatitude());
                } else {
                    hotelIntent.putExtra("base_type", "hotel");
                    // 是否传递类目参数 当前节点 没有酒店 直接搜索酒店 此时 如果类目参数存在 也把该类目传过去进行过滤
                    if (classify_tags != null && !"".equals(classify_tags)) {
                        hotelIntent.putExtra("classify_tags", classify_tags);
                    }
                }
                startActivityForResult(hotelIntent, 1);
                break;
            case R.id.ll_hotel:
                // Opens the hotel detail only for a hotel SKU; its result comes back as request
                // code 4 carrying the chosen sku.
                if (hotelItem != null && hotelItem.getSku() != null && "hotel".equals(hotelItem.getSku().getBase_type())) {
                    Intent detailIntent = new Intent();
                    detailIntent.setClass(context, ProductDetailActivity.class);
                    detailIntent.putExtra("productId", hotelItem.getSku().getProduct_id().longValue());
                    detailIntent.putExtra("itemId", hotelItem.getId().longValue());
                    startActivityForResult(detailIntent, 4);
                }
                break;
            //全部亮点
            case R.id.ll_all_point:
                // The tag holds point_desc as set in showItinerary; a null or empty tag opens
                // nothing.
                String point_desc = (String) v.getTag();
                if (!TextUtils.isEmpty(point_desc)) {
                    Intent xieyiIntent = new Intent(context, XieyiInfoActivity.class);
                    xieyiIntent.putExtra("content", point_desc);
                    xieyiIntent.putExtra("only_content", true);
                    xieyiIntent.putExtra("title", "全部亮点");
                    startActivity(xieyiIntent);
                }
                break;
            case R.id.tv_edit:
                // Before the first load there is no adapter, so the toggle is ignored and the
                // label does not change.
                if (adapter == null) {
                    break;
                }
                if (!editing) {
                    editing = true;
                    editTextView.setText("完成");

                    // Entering editing: the list is regrouped first, which makes every placeholder
                    // show its add control and restarts route and nearby lookups; then every item
                    // and placeholder is flagged for editing controls and the full layout is
                    // shown.
                    buildScheduleList();
                    for (int i = 0; i < scheduleItems.size(); i++) {
                        if (scheduleItems.get(i) instanceof TravelItinerary.Item) {
                            ((TravelItinerary.Item) scheduleItems.get(i)).setShowFunc(true);
                        }

                        if (scheduleItems.get(i) instanceof FreeActivityVo) {
                            ((FreeActivityVo) scheduleItems.get(i)).setShowAdd(true);
                        }
                    }

                    displayItems.clear();
                    displayItems.addAll(scheduleItems);
                    adapter.notifyDataSetChanged();
                } else {
                    editing = false;
                    editTextView.setText("编辑");

                    // Leaving editing: flags are cleared on the master list before buildDraftList
                    // derives the trimmed viewing layout from it, so the shared item objects no
                    // longer show editing controls.
                    for (int i = 0; i < scheduleItems.size(); i++) {
                        if (scheduleItems.get(i) instanceof TravelItinerary.Item) {
                            ((TravelItinerary.Item) scheduleItems.get(i)).setShowFunc(false);
                        }

                        if (scheduleItems.get(i) instanceof FreeActivityVo) {
                            ((FreeActivityVo) scheduleItems.get(i)).setShowAdd(false);
                        }
                    }

                    buildDraftList(scheduleItems);
                    displayItems.clear();
                    displayItems.addAll(draftItems);
                    adapter.notifyDataSetChanged();
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }


    /**
     * Lays out the loaded itinerary into scheduleItems, totals the SKU prices, derives the viewing
     * list and creates the adapter whose callbacks drive replace, delete, add and navigate. It
     * appends to scheduleItems without clearing it and is called once, from the load response. The
     * highlight block after the main branch reads data directly, relying on the caller passing
     * non-null data.
     */
    private void showItinerary(TravelItinerary data) {

        if (data != null) {
            itineraryTitle = data.getTitle();

            List<TravelItinerary.Travel> items = data.getTravels();

            // Days are ordered by cur_day ascending; equal values keep their server order because
            // Collections.sort is stable.
            Collections.sort(items, new Comparator<Object>() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTravel((TravelItinerary.Travel) lhs, (TravelItinerary.Travel) rhs);
                }

                public int compareTravel(TravelItinerary.Travel item1, TravelItinerary.Travel item2) {

                    int one = item1.getCur_day();
                    int two = item2.getCur_day();
                    if (one < two) {
                        return -1;
                    } else if (one > two) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Each day gets its Travel header and five slot headers, each followed by a
            // placeholder; TimerVo and FreeActivityVo carry the day index i, counted from 0 in
            // sorted order.
            for (int i = 0; i < items.size(); i++) {
                TravelItinerary.Travel daySchedule = items.get(i);
                List<TravelItinerary.Item> daySchedules = daySchedule.getItems();

                scheduleItems.add(daySchedule);

                TimerVo morningTime = new TimerVo();
                morningTime.setDay(i);
                morningTime.setTimer("上午");

                FreeActivityVo freeActivity = new FreeActivityVo();
                freeActivity.setDay(i);
                freeActivity.setTimer("上午");

                TimerVo noonTime = new TimerVo();
                noonTime.setDay(i);
                noonTime.setTimer("中午");

                FreeActivityVo noonfreeActivity = new FreeActivityVo();
                noonfreeActivity.setDay(i);
                noonfreeActivity.setTimer("中午");

                TimerVo afternoonTime = new TimerVo();
                afternoonTime.setDay(i);
                afternoonTime.setTimer("下午");

                FreeActivityVo afternoonfreeActivity = new FreeActivityVo();
                afternoonfreeActivity.setDay(i);
                afternoonfreeActivity.setTimer("下午");

                TimerVo duskTime = new TimerVo();
                duskTime.setDay(i);
                duskTime.setTimer("傍晚");

                FreeActivityVo duskfreeActivity = new FreeActivityVo();
                duskfreeActivity.setDay(i);
                duskfreeActivity.setTimer("傍晚");

                TimerVo nightTime = new TimerVo();
                nightTime.setDay(i);
                nightTime.setTimer("晚上");

                FreeActivityVo nightfreeActivity = new FreeActivityVo();
                nightfreeActivity.setDay(i);
                nightfreeActivity.setTimer("晚上");

                scheduleItems.add(morningTime);
                scheduleItems.add(freeActivity);
                scheduleItems.add(noonTime);
                scheduleItems.add(noonfreeActivity);
                scheduleItems.add(afternoonTime);
                scheduleItems.add(afternoonfreeActivity);
                scheduleItems.add(duskTime);
                scheduleItems.add(duskfreeActivity);
                scheduleItems.add(nightTime);
                scheduleItems.add(nightfreeActivity);


                // Only items labelled 上午 or 早上 (both filed as morning), 中午, 下午, 傍晚 or 晚上 are kept,
                // with slot index 1 to 5; items with any other label never enter scheduleItems.
                // Labels are compared untrimmed here but trimmed below.
                List<TravelItinerary.Item> itemList = new ArrayList<>();

                for (TravelItinerary.Item item : daySchedules) {
                    String timer = item.getTimer();
                    if (timer.equals("上午") || timer.equals("早上")) {
                        item.setTimer_index(1);
                        itemList.add(item);
                    } else if (timer.equals("中午")) {
                        item.setTimer_index(2);
                        itemList.add(item);
                    } else if (timer.equals("下午")) {
                        item.setTimer_index(3);
                        itemList.add(item);
                    } else if (timer.equals("傍晚")) {
                        item.setTimer_index(4);
                        itemList.add(item);
                    } else if (timer.equals("晚上")) {
                        item.setTimer_index(5);
                        itemList.add(item);
                    }
                }

                // Sorting by slot index puts the day's items in slot order, and stability keeps
                // the server order within a slot.
                Collections.sort(itemList, new Comparator<Object>() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItem((TravelItinerary.Item) lhs, (TravelItinerary.Item) rhs);
                    }

                    public int compareItem(TravelItinerary.Item item1, TravelItinerary.Item item2) {

                        int one = item1.getTimer_index();
                        int two = item2.getTimer_index();
                        if (one < two) {
                            return -1;
                        } else if (one > two) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                dayIndex++;
                // m, n, o, p and q count items already placed in each slot; the matching Event
                // flag stays true while that slot still holds its placeholder.
                int m = 0;
                int n = 0;
                int o = 0;
                int p = 0;
                int q = 0;
                boolean morningEvent = true;
                boolean noonEvent = true;
                boolean afternoonEvent = true;
                boolean duskEvent = true;
                boolean nightEvent = true;

                for (TravelItinerary.Item item : itemList) {
                    if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
                        // The first item in a slot takes the placeholder's index; later ones go at
                        // the slot header's index plus the count. Example: morning header at 1,
                        // placeholder at 2: the first item replaces 2 (m = 1), the second goes to
                        // 1 + 2 = 3, the third to 1 + 3 = 4, keeping arrival order.
                        if (morningEvent) {
                            int index = scheduleItems.indexOf(freeActivity);
                            scheduleItems.remove(freeActivity);
                            scheduleItems.add(index, item);
                            morningEvent = false;
                            m = 1;
                        } else {
                            int index = scheduleItems.indexOf(morningTime);
                            m += 1;
                            scheduleItems.add(index + m, item);
                        }
                    } else if (item.getTimer().trim().equals("中午")) {
                        if (noonEvent) {
                            int index = scheduleItems.indexOf(noonfreeActivity);
                            scheduleItems.remove(noonfreeActivity);
                            scheduleItems.add(index, item);
                            noonEvent = false;
                            n = 1;
                        } else {
                            int index = scheduleItems.indexOf(noonTime);
                            n += 1;
                            scheduleItems.add(index + n, item);
                        }

                    } else if (item.getTimer().trim().equals("下午")) {
                        if (afternoonEvent) {
                            int index = scheduleItems.indexOf(afternoonfreeActivity);
                            scheduleItems.remove(afternoonfreeActivity);
                            scheduleItems.add(index, item);
                            afternoonEvent = false;
                            o = 1;
                        } else {
                            int index = scheduleItems.indexOf(afternoonTime);
                            o += 1;
                            scheduleItems.add(index + o, item);
                        }
                    } else if (item.getTimer().trim().equals("傍晚")) {
                        if (duskEvent) {
                            int index = scheduleItems.indexOf(duskfreeActivity);
                            scheduleItems.remove(duskfreeActivity);
                            scheduleItems.add(index, item);
                            duskEvent = false;
                            p = 1;
                        } else {
                            int index = scheduleItems.indexOf(duskTime);
                            p += 1;
                            scheduleItems.add(index + p, item);
                        }
                    } else if (item.getTimer().trim().equals("晚上")) {
                        if (nightEvent) {
                            int index = scheduleItems.indexOf(nightfreeActivity);
                            scheduleItems.remove(nightfreeActivity);
                            scheduleItems.add(index, item);
                            nightEvent = false;
                            q = 1;
                        } else {
                            int index = scheduleItems.indexOf(nightTime);
                            q += 1;
                            scheduleItems.add(index + q, item);
                        }
                    }
                }
            }

            // Sums sale prices over every item of every day, including items with unrecognized
            // labels that were left out of scheduleItems; the hotel is not part of this total.
            double totalPrice = 0;

            for (TravelItinerary.Travel item : items) {
                for (TravelItinerary.Item _item : item.getItems()) {
                    TravelItinerary.Sku sku = _item.getSku();
                    if (sku != null) {
                        if (sku.getSale_price() != null) {
                            totalPrice += sku.getSale_price().doubleValue();
                        }
                    }
                }
            }

            // US symbols keep the decimal separator a dot so Double.valueOf can parse the
            // formatted text. Example: 1280.5 formats to 1280.50, parses to 1280.5 and shows as
            // 1280.5; a total of 0 formats to .00 and shows as 0.0.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            double _totalPrice = Double.valueOf(df.format(totalPrice));

            totalPriceView.setText(_totalPrice + "");

            // 构造将要显示的list
            buildDraftList(scheduleItems);
            // The screen opens in viewing mode with the trimmed layout; buildDraftList also starts
            // the first round of route and nearby lookups.
            displayItems.addAll(draftItems);

            // Positions passed to these callbacks are used as indexes into scheduleItems; they
            // match the adapter's rows while displayItems holds a copy of scheduleItems, as in
            // editing mode.
            adapter = new TravelEditAdapter(context, displayItems, new TravelEditAdapter.ItineraryListener() {
                @Override
                public void onReplace(int position) {
                    // Saved for the request code 2 result, which swaps the returned item in at
                    // this index.
                    currentPosition = position;
                    Intent intent = new Intent();
                    intent.setClass(context, ScenicSpotChangeActivity.class);

                    if (hotelItem != null && hotelItem.getSku() != null) {
                        intent.putExtra("base_type_top", hotelItem.getSku().getBase_type());
                    }

                    // Coordinates come from the tapped item when it has both latitude and
                    // longitude; otherwise the loop below looks further up.
                    double _lat = 0;
                    double _lng = 0;
                    String _theme = "";
                    String _title = "";
                    if (scheduleItems.get(position) instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) scheduleItems.get(position);

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            _lat = Double.valueOf(item.getLatitude());
                            _lng = Double.valueOf(item.getLongitude());
                        }

                        _theme = item.getTheme();
                        _title = item.getTitle();
                    }

                    //如果当前点没有经纬度 就像上去查找 直到找到为止
                    if (_lat == 0) {
                        // Walks upward to the nearest earlier item with both coordinates, possibly
                        // crossing into earlier days. It stops before index 0, which is always a
                        // day header. A latitude of exactly 0 counts as missing.
                        for (int i = position - 1; i > 0; i--) {
                            if (scheduleItems.get(i) instanceof TravelItinerary.Item) {
                                TravelItinerary.Item _item = (TravelItinerary.Item) scheduleItems.get(i);
                                if (_item.getLatitude() != null && !"".equals(_item.getLatitude())
                                        && _item.getLongitude() != null && !"".equals(_item.getLongitude())) {
                                    _lat = Double.valueOf(_item.getLatitude());
                                    _lng = Double.valueOf(_item.getLongitude());
                                    break;
                                }
                            }
                        }
                    }

                    // With no coordinates found anywhere above, the picker is told no_location
                    // instead of receiving lat and lng.
                    if (_lat != 0) {
                        intent.putExtra("lat", _lat);
                        intent.putExtra("lng", _lng);
                    } else {
                        intent.putExtra("no_location", true);
                    }

                    intent.putExtra("distance", distance);
                    intent.putExtra("setupDate", setupDate);
                    intent.putExtra("tags", tags);
                    intent.putExtra("theme", _theme);
                    // option_type 1 is sent only from the replace flow; the add flow leaves it
                    // out.
                    intent.putExtra("option_type", 1);
                    intent.putExtra("title", _title);
                    startActivityForResult(intent, 2);

                    // timerText is set after launching the picker; the result is delivered later
                    // on the same thread, so the value is in place by then. A tapped item gives
                    // its own label, a placeholder gives the label of the slot header just above
                    // it, and anything else keeps the previous value.
                    boolean hasTimer = false;
                    if (scheduleItems.get(position) instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) scheduleItems.get(position);
                        timerText = item.getTimer();
                        hasTimer = true;
                    }

                    if (!hasTimer) {
                        if (scheduleItems.get(position - 1) instanceof TimerVo) {
                            TimerVo timer = (TimerVo) scheduleItems.get(position - 1);
                            timerText = timer.getTimer();
                        }
                    }
                }

                @Override
                public void onDelete(TravelItinerary.Item item) {
                    // An item alone in its slot, with a slot header before it and the end of the
                    // list or a non-item after it, is swapped for a placeholder; otherwise it is
                    // simply removed. Example: slot header at 1, item at 2, next slot header at 3,
                    // so a placeholder takes index 2.
                    int index = scheduleItems.indexOf(item);

                    if (scheduleItems.get(index - 1) instanceof TimerVo
                            && (index + 1 >= scheduleItems.size()
                            || !(scheduleItems.get(index + 1) instanceof TravelItinerary.Item))) {
                        FreeActivityVo freeActivity = new FreeActivityVo();
                        freeActivity.setShowAdd(true);
                        scheduleItems.remove(item);
                        scheduleItems.add(index, freeActivity);
                    } else {
                        scheduleItems.remove(item);
                    }

                    // Regrouping drops every placeholder and recreates one for each empty slot,
                    // then the editing layout and the total are refreshed.
                    buildScheduleList();
                    displayItems.clear();
                    displayItems.addAll(scheduleItems);
                    adapter.notifyDataSetChanged();

                    updateTotalPrice();
                }

                @Override
                public void onAdd(int position) {
                    // Saved for the request code 3 result, which inserts at or after this index.
                    changePosition = position;

                    double _lat = 0;
                    double _lng = 0;
                    String _theme = "";
                    String _title = "";
                    if (scheduleItems.get(position) instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) scheduleItems.get(position);

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            _lat = Double.valueOf(item.getLatitude());
                            _lng = Double.valueOf(item.getLongitude());
                        }

                        _theme = item.getTheme();
                        _title = item.getTitle();
                    }

                    // Same upward search for coordinates as onReplace, stopping before index 0.
                    if (_lat == 0) {
                        for (int i = position - 1; i > 0; i--) {
                            if (scheduleItems.get(i) instanceof TravelItinerary.Item) {
                                TravelItinerary.Item _item = (TravelItinerary.Item) scheduleItems.get(i);
                                if (_item.getLatitude() != null && !"".equals(_item.getLatitude())
                                        && _item.getLongitude() != null && !"".equals(_item.getLongitude())) {
                                    _lat = Double.valueOf(_item.getLatitude());
                                    _lng = Double.valueOf(_item.getLongitude());
                                    break;
                                }
                            }
                        }
                    }

                    Intent intent = new Intent();
                    // A food-themed anchor item opens the food picker; anything else, including a
                    // placeholder whose theme stays an empty string, opens the general picker.
                    if (_theme != null && _theme.equals("food")) {
                        intent.setClass(context, ScenicSpotAddForFoodActivity.class);
                    } else {
                        intent.setClass(context, ScenicSpotChangeActivity.class);
                    }

                    if (hotelItem != null && hotelItem.getSku() != null) {
                        intent.putExtra("base_type_top", hotelItem.getSku().getBase_type());
                    }

                    if (_lat != 0) {
                        intent.putExtra("lat", _lat);
                        intent.putExtra("lng", _lng);
                    } else {
                        intent.putExtra("no_location", true);
                    }

                    intent.putExtra("distance", distance);
                    intent.putExtra("setupDate", setupDate);
                    intent.putExtra("tags", tags);
                    intent.putExtra("theme", _theme);
                    intent.putExtra("title", _title);
                    // Request code 3 routes the result to the insert path; timerText is settled
                    // below the same way as in onReplace.
                    startActivityForResult(intent, 3);

                    boolean hasTimer = false;
                    if (scheduleItems.get(position) instanceof TravelItinerary.Item) {
                        TravelItinerary.Item item = (TravelItinerary.Item) scheduleItems.get(position);
                        timerText = item.getTimer();
                        hasTimer = true;
                    }

                    if (!hasTimer) {
                        if (scheduleItems.get(position - 1) instanceof TimerVo) {
                            TimerVo timer = (TimerVo) scheduleItems.get(position - 1);
                            timerText = timer.getTimer();
                        }
                    }
                }

                @Override
                public void onNavigate(TravelItinerary.Item item) {
                    // Coordinates are forwarded as the item's raw strings, not parsed, together
                    // with an empty address and has_bottom false.
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra("lat", item.getLatitude());
                    intent.putExtra("lng", item.getLongitude());
                    intent.putExtra("address", "");
                    intent.putExtra("title", "导航");
                    intent.putExtra("has_bottom", false);
                    startActivity(intent);
                }
            });
        }

        //设置亮点
        if (data.getPoint_intro() != null && !"".equals(data.getPoint_intro())) {
            brightPointLayout.setVisibility(View.VISIBLE);
            pointIntroView.setText(data.getPoint_intro());
            allPointLayout.setTag(data.getPoint_desc());
            // Up to three points fill the three banner and title slots; a point with no banner URL
            // hides its image but still sets its title, and missing second or third points hide
            // their banners. Title views are never hidden here.
            if (data.getPoints() != null && data.getPoints().size() > 0) {
                //第一个
                TravelItinerary.Point bean = data.getPoints().get(0);
                String banner_rsurl = bean.getBanner_rsurl();

                if (banner_rsurl == null || "".equals(banner_rsurl)) {
                    banner1View.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(banner_rsurl), banner1View, options);
                }

                title1View.setText(bean.getTitle() != null ? bean.getTitle() : "");


                //第二个
                if (data.getPoints().size() > 1) {
                    bean = data.getPoints().get(1);
                    banner_rsurl = bean.getBanner_rsurl();
                    if (banner_rsurl == null || "".equals(banner_rsurl)) {
                        banner2View.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(banner_rsurl),
                                banner2View, options);
                    }

                    title2View.setText(bean.getTitle() != null ? bean.getTitle() : "");
                } else {
                    banner2View.setVisibility(View.GONE);
                }


                //第三个
                if (data.getPoints().size() > 2) {
                    bean = data.getPoints().get(2);
                    banner_rsurl = bean.getBanner_rsurl();
                    if (banner_rsurl == null || "".equals(banner_rsurl)) {
                        banner3View.setVisibility(View.GONE);
                    } else {
                        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(banner_rsurl),
                                banner3View, options);
                    }

                    title3View.setText(bean.getTitle() != null ? bean.getTitle() : "");
                } else {
                    banner3View.setVisibility(View.GONE);
                }


            } else {
                // With a null or empty point list all three banners are hidden.
                banner1View.setVisibility(View.GONE);
                banner2View.setVisibility(View.GONE);
                banner3View.setVisibility(View.GONE);
            }
        }

        // Attaches the adapter created above to the list view.
        bindAdapter();
    }

    // 按时间段重新构造编辑中的列表
    private void buildScheduleList() {

        // First pass regroups scheduleItems by day: each Travel header gets a fresh item list and
        // every item joins the nearest header above it, while slot headers and placeholders are
        // dropped. This rewrites the Travel objects' own items. Lists built here always start with
        // a header at index 0, so daySchedule is set before the first item.
        List<Object> items = new ArrayList<Object>();

        TravelItinerary.Travel daySchedule = null;

        if (scheduleItems != null) {

            for (int j = 0; j < scheduleItems.size(); j++) {

                Object object = scheduleItems.get(j);

                List<TravelItinerary.Item> temps = new ArrayList<TravelItinerary.Item>();

                if (object instanceof TravelItinerary.Travel) {
                    daySchedule = (TravelItinerary.Travel) object;
                    items.add(daySchedule);
                    temps.clear();
                    daySchedule.setItems(temps);

                } else if (object instanceof TravelItinerary.Item) {
                    TravelItinerary.Item item = (TravelItinerary.Item) object;
                    daySchedule.getItems().add(item);
                }
            }
        }

        // Second pass rebuilds the editing layout from the regrouped days: placeholders now show
        // the add control, items go in their list order under the slot named by their trimmed
        // timer, and a route or nearby lookup is started for each placed item.
        scheduleItems.clear();
        // lastItem spans day boundaries, so the first item of a day is measured from the last
        // recognized item of the day before.
        TravelItinerary.Item lastItem = null;

        for (int i = 0; i < items.size(); i++) {
            daySchedule = (TravelItinerary.Travel) items.get(i);

            List<TravelItinerary.Item> daySchedules = daySchedule.getItems();

            scheduleItems.add(daySchedule);

            TimerVo morningTime = new TimerVo();
            morningTime.setDay(i);
            morningTime.setTimer("上午");

            FreeActivityVo freeActivity = new FreeActivityVo();
            freeActivity.setDay(i);
            freeActivity.setShowAdd(true);
            freeActivity.setTimer("上午");

            TimerVo noonTime = new TimerVo();
            noonTime.setDay(i);
            noonTime.setTimer("中午");

            FreeActivityVo noonfreeActivity = new FreeActivityVo();
            noonfreeActivity.setDay(i);
            noonfreeActivity.setShowAdd(true);
            noonfreeActivity.setTimer("中午");

            TimerVo afternoonTime = new TimerVo();
            afternoonTime.setDay(i);
            afternoonTime.setTimer("下午");

            FreeActivityVo afternoonfreeActivity = new FreeActivityVo();
            afternoonfreeActivity.setDay(i);
            afternoonfreeActivity.setShowAdd(true);
            afternoonfreeActivity.setTimer("下午");

            TimerVo duskTime = new TimerVo();
            duskTime.setDay(i);
            duskTime.setTimer("傍晚");

            FreeActivityVo duskfreeActivity = new FreeActivityVo();
            duskfreeActivity.setDay(i);
            duskfreeActivity.setShowAdd(true);
            duskfreeActivity.setTimer("傍晚");

            TimerVo nightTime = new TimerVo();
            nightTime.setDay(i);
            nightTime.setTimer("晚上");

            FreeActivityVo nightfreeActivity = new FreeActivityVo();
            nightfreeActivity.setDay(i);
            nightfreeActivity.setShowAdd(true);
            nightfreeActivity.setTimer("晚上");

            scheduleItems.add(morningTime);
            scheduleItems.add(freeActivity);
            scheduleItems.add(noonTime);
            scheduleItems.add(noonfreeActivity);
            scheduleItems.add(afternoonTime);
            scheduleItems.add(afternoonfreeActivity);
            scheduleItems.add(duskTime);
            scheduleItems.add(duskfreeActivity);
            scheduleItems.add(nightTime);
            scheduleItems.add(nightfreeActivity);


            int m = 0;
            int n = 0;
            int o = 0;
            int p = 0;
            int q = 0;

            boolean morningEvent = true;
            boolean noonEvent = true;
            boolean afternoonEvent = true;
            boolean duskEvent = true;
            boolean nightEvent = true;

            for (TravelItinerary.Item item : daySchedules) {
                if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
                    // First morning item: the route from the previous item is stored on the
                    // morning slot header, and only from the second day on (day index above 0), so
                    // the first stop of the trip gets no leg.
                    if (morningEvent) {
                        int index = scheduleItems.indexOf(freeActivity);
                        scheduleItems.remove(freeActivity);
                        scheduleItems.add(index, item);

                        // After the swap, index minus 1 is still the morning slot header, since
                        // the placeholder sat directly below it.
                        Object obj = scheduleItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (timer.getDay() > 0) {
                                if (lastItem != null && lastItem.getLatitude() != null
                                        && !"".equals(lastItem.getLatitude()) && lastItem.getLongitude() != null
                                        && !"".equals(lastItem.getLongitude())
                                        && item.getLatitude() != null && !"".equals(item.getLatitude())
                                        && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                            Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                                }
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            // Items themed hotel with coordinates get a nearby attractions lookup,
                            // repeated on every rebuild.
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        morningEvent = false;
                        m = 1;
                    } else {
                        // Further items in a slot get the driving leg from the previous item
                        // stored on themselves. Example: morning A then B on day 0: A gets no leg,
                        // B gets A to B; a noon item C then puts B to C on the noon slot header.
                        int index = scheduleItems.indexOf(morningTime);
                        m += 1;
                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.add(index + m, item);
                    }
                } else if (item.getTimer().trim().equals("中午")) {
                    if (noonEvent) {
                        int index = scheduleItems.indexOf(noonfreeActivity);
                        // First item of the noon, afternoon, dusk and night slots: the leg goes on
                        // the slot header with no day check, so it can start in the previous slot
                        // or the previous day. The header is read before the placeholder is
                        // removed.
                        Object obj = scheduleItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        // The placeholder is removed only after the header lookup, and the item
                        // takes its index.
                        scheduleItems.remove(noonfreeActivity);
                        scheduleItems.add(index, item);
                        noonEvent = false;
                        n = 1;
                    } else {
                        int index = scheduleItems.indexOf(noonTime);
                        n += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }
                        scheduleItems.add(index + n, item);
                    }
                } else if (item.getTimer().trim().equals("下午")) {
                    if (afternoonEvent) {
                        int index = scheduleItems.indexOf(afternoonfreeActivity);
                        Object obj = scheduleItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.remove(afternoonfreeActivity);
                        scheduleItems.add(index, item);
                        o = 1;
                        afternoonEvent = false;
                    } else {
                        int index = scheduleItems.indexOf(afternoonTime);
                        o += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.add(index + o, item);
                    }
                } else if (item.getTimer().trim().equals("傍晚")) {
                    if (duskEvent) {
                        int index = scheduleItems.indexOf(duskfreeActivity);
                        Object obj = scheduleItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.remove(duskfreeActivity);
                        scheduleItems.add(index, item);
                        p = 1;
                        duskEvent = false;
                    } else {
                        int index = scheduleItems.indexOf(duskTime);
                        p += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.add(index + p, item);
                    }
                } else if (item.getTimer().trim().equals("晚上")) {
                    if (nightEvent) {
                        int index = scheduleItems.indexOf(nightfreeActivity);
                        Object obj = scheduleItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.remove(nightfreeActivity);
                        scheduleItems.add(index, item);
                        q = 1;
                        nightEvent = false;
                    } else {
                        int index = scheduleItems.indexOf(nightTime);
                        q += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        scheduleItems.add(index + q, item);
                    }
                } else {
                    // 无法识别的时间段不作为上一个点
                    item = lastItem;
                }
                // Items with unrecognized labels are also never added to the rebuilt list, so the
                // next regroup drops them from their day's items.
                lastItem = item;
            }
        }
    }

    // 构造将要显示的list
    private void buildDraftList(List<Object> scheduleItems) {

        // The parameter shadows the field of the same name; callers pass scheduleItems. As in
        // buildScheduleList, the first pass rewrites each Travel's items from the flat list, so
        // both builders leave the days in the same state.
        draftItems.clear();

        List<Object> items = new ArrayList<Object>();

        TravelItinerary.Travel daySchedule = null;

        if (scheduleItems != null) {
            for (int j = 0; j < scheduleItems.size(); j++) {

                Object object = scheduleItems.get(j);

                List<TravelItinerary.Item> temps = new ArrayList<TravelItinerary.Item>();

                if (object instanceof TravelItinerary.Travel) {
                    daySchedule = (TravelItinerary.Travel) object;
                    items.add(daySchedule);
                    temps.clear();
                    daySchedule.setItems(temps);

                } else if (object instanceof TravelItinerary.Item) {
                    TravelItinerary.Item item = (TravelItinerary.Item) object;
                    daySchedule.getItems().add(item);
                }
            }
        }

        // Second pass builds draftItems and trims empty slots: a day with no items keeps only its
        // header and morning pair; for other days, the empty slots before the first filled one are
        // removed as items arrive, some inner empty slots go too, and trailing empty slots are
        // removed at the end. Example: a day with only an afternoon item ends as header, afternoon
        // header, item.
        TravelItinerary.Item lastItem = null;

        for (int i = 0; i < items.size(); i++) {
            daySchedule = (TravelItinerary.Travel) items.get(i);

            List<TravelItinerary.Item> daySchedules = daySchedule.getItems();

            draftItems.add(daySchedule);

            TimerVo morningTime = new TimerVo();
            morningTime.setDay(i);
            morningTime.setTimer("上午");

            FreeActivityVo freeActivity = new FreeActivityVo();
            freeActivity.setDay(i);
            freeActivity.setTimer("上午");


            TimerVo noonTime = new TimerVo();
            noonTime.setDay(i);
            noonTime.setTimer("中午");

            FreeActivityVo noonfreeActivity = new FreeActivityVo();
            noonfreeActivity.setDay(i);
            noonfreeActivity.setTimer("中午");


            TimerVo afternoonTime = new TimerVo();
            afternoonTime.setDay(i);
            afternoonTime.setTimer("下午");

            FreeActivityVo afternoonfreeActivity = new FreeActivityVo();
            afternoonfreeActivity.setDay(i);
            afternoonfreeActivity.setTimer("下午");

            TimerVo duskTime = new TimerVo();
            duskTime.setDay(i);
            duskTime.setTimer("傍晚");

            FreeActivityVo duskfreeActivity = new FreeActivityVo();
            duskfreeActivity.setDay(i);
            duskfreeActivity.setTimer("傍晚");

            TimerVo nightTime = new TimerVo();
            nightTime.setDay(i);
            nightTime.setTimer("晚上");

            FreeActivityVo nightfreeActivity = new FreeActivityVo();
            nightfreeActivity.setDay(i);
            nightfreeActivity.setTimer("晚上");


            draftItems.add(morningTime);
            draftItems.add(freeActivity);

            // Only a day with items gets the four later slot pairs; an empty day shows just its
            // header, the morning header and the placeholder.
            if (daySchedules.size() > 0) {
                draftItems.add(noonTime);
                draftItems.add(noonfreeActivity);
                draftItems.add(afternoonTime);
                draftItems.add(afternoonfreeActivity);
                draftItems.add(duskTime);
                draftItems.add(duskfreeActivity);
                draftItems.add(nightTime);
                draftItems.add(nightfreeActivity);
            }


            int m = 0;
            int n = 0;
            int o = 0;
            int p = 0;
            int q = 0;

            boolean morningEvent = true;
            boolean noonEvent = true;
            boolean afternoonEvent = true;
            boolean duskEvent = true;
            boolean nightEvent = true;

            for (TravelItinerary.Item item : daySchedules) {
                if (item.getTimer().trim().equals("上午") || item.getTimer().trim().equals("早上")) {
                    // Route and nearby lookups mirror buildScheduleList, so leaving editing mode
                    // starts a new round of them.
                    if (morningEvent) {
                        int index = draftItems.indexOf(freeActivity);
                        draftItems.remove(freeActivity);
                        draftItems.add(index, item);

                        Object obj = draftItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (timer.getDay() > 0) {
                                if (lastItem != null && lastItem.getLatitude() != null
                                        && !"".equals(lastItem.getLatitude()) && lastItem.getLongitude() != null
                                        && !"".equals(lastItem.getLongitude())
                                        && item.getLatitude() != null && !"".equals(item.getLatitude())
                                        && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                    fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                            Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                                }
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        morningEvent = false;
                        m = 1;
                    } else {
                        int index = draftItems.indexOf(morningTime);
                        m += 1;
                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.add(index + m, item);
                    }
                } else if (item.getTimer().trim().equals("中午")) {
                    // A noon item while morning is still empty removes the morning header and
                    // placeholder, so the day starts at noon.
                    if (morningEvent) {
                        if (draftItems.contains(morningTime)) {
                            draftItems.remove(morningTime);
                        }

                        if (draftItems.contains(freeActivity)) {
                            draftItems.remove(freeActivity);
                        }
                    }

                    if (noonEvent) {
                        // The removals above run before this lookup, so the index already reflects
                        // the shorter list.
                        int index = draftItems.indexOf(noonfreeActivity);

                        Object obj = draftItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.remove(noonfreeActivity);
                        draftItems.add(index, item);
                        noonEvent = false;
                        n = 1;
                    } else {
                        int index = draftItems.indexOf(noonTime);
                        n += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.add(index + n, item);
                    }
                } else if (item.getTimer().trim().equals("下午")) {
                    // An afternoon item removes the morning pair when it is empty, and the noon
                    // pair too when both are empty; an empty noon after a filled morning stays.
                    if (morningEvent) {
                        if (draftItems.contains(morningTime)) {
                            draftItems.remove(morningTime);
                        }

                        if (draftItems.contains(freeActivity)) {
                            draftItems.remove(freeActivity);
                        }

                        if (noonEvent) {
                            if (draftItems.contains(noonTime)) {
                                draftItems.remove(noonTime);
                            }

                            if (draftItems.contains(noonfreeActivity)) {
                                draftItems.remove(noonfreeActivity);
                            }
                        }
                    }

                    if (afternoonEvent) {
                        int index = draftItems.indexOf(afternoonfreeActivity);

                        Object obj = draftItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.remove(afternoonfreeActivity);
                        draftItems.add(index, item);
                        o = 1;
                        afternoonEvent = false;
                    } else {
                        int index = draftItems.indexOf(afternoonTime);
                        o += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.add(index + o, item);
                    }
                } else if (item.getTimer().trim().equals("傍晚")) {
                    // When morning is empty, the run of empty slots from morning up to afternoon
                    // is removed. When morning has items, the afternoon pair alone is removed if
                    // noon and afternoon are both still empty, and the empty noon pair stays.
                    if (morningEvent) {
                        if (draftItems.contains(morningTime)) {
                            draftItems.remove(morningTime);
                        }

                        if (draftItems.contains(freeActivity)) {
                            draftItems.remove(freeActivity);
                        }

                        if (noonEvent) {
                            if (draftItems.contains(noonTime)) {
                                draftItems.remove(noonTime);
                            }

                            if (draftItems.contains(noonfreeActivity)) {
                                draftItems.remove(noonfreeActivity);
                            }

                            if (afternoonEvent) {
                                if (draftItems.contains(afternoonTime)) {
                                    draftItems.remove(afternoonTime);
                                }

                                if (draftItems.contains(afternoonfreeActivity)) {
                                    draftItems.remove(afternoonfreeActivity);
                                }
                            }
                        }
                    } else {
                        if (noonEvent) {
                            if (afternoonEvent) {
                                if (draftItems.contains(afternoonTime)) {
                                    draftItems.remove(afternoonTime);
                                }

                                if (draftItems.contains(afternoonfreeActivity)) {
                                    draftItems.remove(afternoonfreeActivity);
                                }
                            }
                        }
                    }

                    if (duskEvent) {
                        int index = draftItems.indexOf(duskfreeActivity);

                        Object obj = draftItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.remove(duskfreeActivity);
                        draftItems.add(index, item);
                        p = 1;
                        duskEvent = false;
                    } else {
                        int index = draftItems.indexOf(duskTime);
                        p += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.add(index + p, item);
                    }

                } else if (item.getTimer().trim().equals("晚上")) {
                    // When morning is empty: morning is removed, and if noon is empty too then
                    // afternoon and dusk follow while they are empty; if noon has items, dusk is
                    // removed when afternoon and dusk are both empty. When morning has items: an
                    // empty noon removes the afternoon pair if afternoon is empty, and a filled
                    // noon removes the dusk pair if afternoon and dusk are both empty.
                    if (morningEvent) {
                        if (draftItems.contains(morningTime)) {
                            draftItems.remove(morningTime);
                        }

                        if (draftItems.contains(freeActivity)) {
                            draftItems.remove(freeActivity);
                        }

                        if (noonEvent) {
                            if (draftItems.contains(noonTime)) {
                                draftItems.remove(noonTime);
                            }

                            if (draftItems.contains(noonfreeActivity)) {
                                draftItems.remove(noonfreeActivity);
                            }

                            if (afternoonEvent) {
                                if (draftItems.contains(afternoonTime)) {
                                    draftItems.remove(afternoonTime);
                                }

                                if (draftItems.contains(afternoonfreeActivity)) {
                                    draftItems.remove(afternoonfreeActivity);
                                }

                                if (duskEvent) {
                                    if (draftItems.contains(duskTime)) {
                                        draftItems.remove(duskTime);
                                    }

                                    if (draftItems.contains(duskfreeActivity)) {
                                        draftItems.remove(duskfreeActivity);
                                    }
                                }
                            }
                        } else {
                            if (afternoonEvent) {
                                if (duskEvent) {
                                    if (draftItems.contains(duskTime)) {
                                        draftItems.remove(duskTime);
                                    }

                                    if (draftItems.contains(duskfreeActivity)) {
                                        draftItems.remove(duskfreeActivity);
                                    }
                                }
                            }
                        }
                    } else {
                        if (noonEvent) {
                            if (afternoonEvent) {
                                if (draftItems.contains(afternoonTime)) {
                                    draftItems.remove(afternoonTime);
                                }

                                if (draftItems.contains(afternoonfreeActivity)) {
                                    draftItems.remove(afternoonfreeActivity);
                                }
                            }
                        } else {
                            if (afternoonEvent) {
                                if (duskEvent) {
                                    if (draftItems.contains(duskTime)) {
                                        draftItems.remove(duskTime);
                                    }

                                    if (draftItems.contains(duskfreeActivity)) {
                                        draftItems.remove(duskfreeActivity);
                                    }
                                }
                            }
                        }
                    }

                    if (nightEvent) {
                        int index = draftItems.indexOf(nightfreeActivity);

                        Object obj = draftItems.get(index - 1);
                        if (obj instanceof TimerVo) {
                            TimerVo timer = (TimerVo) obj;
                            if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                    && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                    && item.getLatitude() != null && !"".equals(item.getLatitude())
                                    && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                                fetchRouteInfo(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                        Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), timer);
                            }
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.remove(nightfreeActivity);
                        draftItems.add(index, item);
                        q = 1;
                        nightEvent = false;
                    } else {
                        int index = draftItems.indexOf(nightTime);
                        q += 1;

                        if (lastItem != null && lastItem.getLatitude() != null && !"".equals(lastItem.getLatitude())
                                && lastItem.getLongitude() != null && !"".equals(lastItem.getLongitude())
                                && item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())) {
                            planDrivingRoute(Double.parseDouble(lastItem.getLatitude()), Double.parseDouble(lastItem.getLongitude()),
                                    Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()), item);
                        }

                        if (item.getLatitude() != null && !"".equals(item.getLatitude())
                                && item.getLongitude() != null && !"".equals(item.getLongitude())
                                && "hotel".equals(item.getTheme())) {
                            searchNearbyPoi(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()),
                                    item);
                        }

                        draftItems.add(index + q, item);
                    }

                } else {
                    // 无法识别的时间段不作为上一个点
                    item = lastItem;
                }
                lastItem = item;
            }

            // After the day's items, trailing empty slots go: night if empty, then dusk, afternoon
            // and noon in turn while each is also empty. The morning pair is never removed here.
            // Example: a day with only a morning item ends as header, morning header, item.
            if (nightEvent) {
                if (draftItems.contains(nightTime)) {
                    draftItems.remove(nightTime);
                }

                if (draftItems.contains(nightfreeActivity)) {
                    draftItems.remove(nightfreeActivity);
                }

                if (duskEvent) {
                    if (draftItems.contains(duskTime)) {
                        draftItems.remove(duskTime);
                    }

                    if (draftItems.contains(duskfreeActivity)) {
                        draftItems.remove(duskfreeActivity);
                    }

                    if (afternoonEvent) {
                        if (draftItems.contains(afternoonTime)) {
                            draftItems.remove(afternoonTime);
                        }

                        if (draftItems.contains(afternoonfreeActivity)) {
                            draftItems.remove(afternoonfreeActivity);
                        }

                        if (noonEvent) {
                            if (draftItems.contains(noonTime)) {
                                draftItems.remove(noonTime);
                            }

                            if (draftItems.contains(noonfreeActivity)) {
                                draftItems.remove(noonfreeActivity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts an asynchronous driving search between two points on its own RoutePlanSearch, whose
     * callback writes distance and duration onto item; separate objects per call keep results for
     * different items apart.
     */
    private void planDrivingRoute(double startLat, double startLng, double endLat, double endLng, TravelItinerary.Item item) {
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new DrivingRouteCallback(item));
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
        PlanNode stNode = PlanNode.withLocation(new LatLng(startLat, startLng));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endLat, endLng));
        drivingRoutePlanOption.from(stNode);
        drivingRoutePlanOption.to(enNode);
        search.drivingSearch(drivingRoutePlanOption);
    }

    /**
     * Driving-result listener bound to one item; only the driving callback does anything, the
     * other route types are ignored.
     */
    class DrivingRouteCallback implements OnGetRoutePlanResultListener {

        private TravelItinerary.Item item;

        public DrivingRouteCallback(TravelItinerary.Item item) {
            this.item = item;
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            if (drivingRouteResult != null && drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            }

            // Only a result with NO_ERROR is used; the first route line supplies the distance in
            // metres and the duration in seconds.
            if (drivingRouteResult.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
                    && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                int distance = drivingRouteResult.getRouteLines().get(0).getDistance();
                int duration = drivingRouteResult.getRouteLines().get(0).getDuration();

                String _distance = "";
                // Under 1000 m the distance reads as N米; above it, kilometres with up to two
                // decimals, so 1500 gives 1.5公里; exactly 1000 matches neither branch and leaves an
                // empty string.
                if (distance < 1000) {
                    _distance = distance + "米";
                } else if (distance > 1000) {
                    DecimalFormat df = new DecimalFormat("#.##");
                    _distance = df.format(distance / 1000.0) + "公里";
                }

                item.setDistanceToAbove(_distance);

                // Splits seconds into days, hours and minutes. Example: 3900 gives 0 days, 1 hour,
                // 5 minutes, shown as 1小时5分钟; when minutes are 0 the total seconds are appended
                // instead, so 45 gives 45秒. Zero days or hours are omitted.
                long day = duration / (24 * 60 * 60);
                long hour = duration / (60 * 60) - day * 24;
                long min = duration / 60 - day * 24 * 60 - hour * 60;

                String _duration = (day != 0 ? (day + "天") : "") + (hour != 0 ? (hour + "小时") : "")
                        + (min != 0 ? (min + "分钟") : duration + "秒");
                item.setDurationToAbove(_duration);
                // Redraws the list so the new leg shows on the item's row.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    /**
     * Same driving search as planDrivingRoute, but the result is written onto the slot header,
     * marking the leg that leads into that slot.
     */
    private void fetchRouteInfo(double startLat, double startLng, double endLat, double endLng, final TimerVo timer) {
        RoutePlanSearch search = RoutePlanSearch.newInstance();
        search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult routeResult) {
                // Any result with route lines is used, whatever its error code; formatting follows
                // DrivingRouteCallback.
                if (routeResult.getRouteLines() != null) {
                    int distance = routeResult.getRouteLines().get(0).getDistance();
                    int duration = routeResult.getRouteLines().get(0).getDuration();

                    String _distance = "";
                    if (distance < 1000) {
                        _distance = distance + "米";
                    } else if (distance > 1000) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        _distance = df.format(distance / 1000.0) + "公里";
                    }

                    timer.setDistanceToAbove(_distance);

                    long day = duration / (24 * 60 * 60);
                    long hour = duration / (60 * 60) - day * 24;
                    long min = duration / 60 - day * 24 * 60 - hour * 60;

                    String _duration = (day != 0 ? (day + "天") : "") + (hour != 0 ? (hour + "小时") : "")
                            + (min != 0 ? (min + "分钟") : duration + "秒");
                    timer.setDurationToAbove(_duration);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        });
        DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
        PlanNode stNode = PlanNode.withLocation(new LatLng(startLat, startLng));
        PlanNode enNode = PlanNode.withLocation(new LatLng(endLat, endLng));
        drivingRoutePlanOption.from(stNode);
        drivingRoutePlanOption.to(enNode);
        search.drivingSearch(drivingRoutePlanOption);
    }


    /**
     * Looks up places matching 景点 within 5000 m of a hotel item and stores up to four of their
     * names on it.
     */
    private void searchNearbyPoi(double latitude, double longitude, final TravelItinerary.Item item) {
        poiSearch = PoiSearch.newInstance();

        final OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // The array always has four slots; with fewer results the remaining entries stay
                // null, and a null result list stores four nulls.
                String[] strs = new String[4];
                List<PoiInfo> infos = poiResult.getAllPoi();
                if (infos != null) {
                    if (infos.size() > 0) {
                        strs[0] = infos.get(0).name;
                    }

                    if (infos.size() > 1) {
                        strs[1] = infos.get(1).name;
                    }

                    if (infos.size() > 2) {
                        strs[2] = infos.get(2).name;
                    }

                    if (infos.size() > 3) {
                        strs[3] = infos.get(3).name;
                    }
                }

                // Stores the names on the item and redraws the list so they appear on its row.
                item.setNearbyPoi(strs);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };

        poiSearch.setOnGetPoiSearchResultListener(listener);

        PoiNearbySearchOption option = new PoiNearbySearchOption();
        // The radius is in metres; results arrive on the listener set above.
        option.location(new LatLng(latitude, longitude)).radius(5000).keyword("景点");

        poiSearch.searchNearby(option);
    }

    /**
     * Recomputes the total from every item in scheduleItems plus the hotel's sale price, skipping
     * missing SKUs or prices; headers and placeholders add nothing. Formatting matches
     * showItinerary, so 99.9 plus 200 shows as 299.9.
     */
    private void updateTotalPrice() {
        double totalPrice = 0;
        for (Object obj : scheduleItems) {
            if (obj instanceof TravelItinerary.Item) {
                TravelItinerary.Sku sku = ((TravelItinerary.Item) obj).getSku();
                if (sku != null) {
                    if (sku.getSale_price() != null) {
                        totalPrice += sku.getSale_price().doubleValue();
                    }
                }
            }
        }

        if (hotelItem != null && hotelItem.getSku() != null && hotelItem.getSku().getSale_price() != null) {
            totalPrice = totalPrice + hotelItem.getSku().getSale_price().doubleValue();
        }

        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double _totalPrice = Double.valueOf(df.format(totalPrice));

        totalPriceView.setText(_totalPrice + "");
    }

}
