/*
 * Shows one travel product: on the first resume a task reads the launch intent's product,
 * activity, SKU, partner and item ids off the main thread. Back on the main thread it finds the
 * views, shows any cached copy of the product, requests a fresh copy and separately requests the
 * itinerary item's HTML. Product data from either the local CommonVoDao cache or the server goes
 * through bindProduct into the banner, text fields, distance, favorite state, SKU choices and
 * three HTML sections. The product field is shared state: the share button and the favorite toggle
 * read it, and a favorite change writes it back to the cache. Tapping a hotel SKU returns that SKU
 * to the caller as this screen's result.
 */
package com.zenmemex.travel.android.activity.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.HotelSkuAdapter2;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.HotelSkuItem;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends ShareDetailActivity implements View.OnClickListener {
    /**
     * Read from the "productId" extra and 0 when absent; used as the request id, the cache
     * data_id, the favorite id and the bus event id.
     */
    private long productId;
    /**
     * Read from "activity_id" and 0 when absent; sent to the server only when positive, but always
     * part of the cache key, so each activity id keeps its own cached copy.
     */
    private long activityId;
    /**
     * Null when the extra is missing; sent as "sku_ids" only when non-empty.
     */
    private String skuIds;
    /**
     * -1 is the default when the extra is absent and means "partner_id" is left out of both
     * requests.
     */
    private int partnerId;
    private CommonVoDao cacheDao;
    /**
     * Latest product from the cache or the server; null until one is loaded, which the share
     * button and the favorite toggle check before use.
     */
    private ProductGetResult product;
    /**
     * Cache filter for this screen's row: aty "product_detail_activity_<activityId>" plus data_id
     * productId, used for reading, deleting and the favorite cache update.
     */
    private Map<String, Object> cacheCondition = new HashMap<String, Object>();
    private Map<String, Object> nearbyCondition = new HashMap<String, Object>();
    private Map<String, Object> ticketHotelCondition = new HashMap<String, Object>();
    private Map<String, Object> travelListCondition = new HashMap<String, Object>();
    private FrameLayout productDetailFrame;
    private FrameLayout buyKnowFrame, warmPromptFrame, trafficInfoFrame;
    private LinearLayout buyKnowLayout, warmPromptLayout, trafficInfoLayout;
    private WebView itineraryWebView, buyKnowWebView, warmPromptWebView, trafficInfoWebView;
    /**
     * noCache skips both reading and writing the cache; hasCachedData is true only when a cached
     * product parsed and decides whether a network failure closes the screen; dataLoaded stops
     * onResume from starting another load.
     */
    private boolean noCache, hasCachedData, dataLoaded;
    private RadioGroup ticketRadioGroup;
    private LinearLayout ticketHotelLayout, ticketHotelLayoutRoot;
    private long itemId;
    /**
     * Comes from the "travel_item" extra; when present, the navigation button opens its
     * coordinates.
     */
    private TravelItinerary.Item travelItem;
    private ImageView bannerView;
    private MyTextView favorIconView;
    private TextView favorCountView;
    private MyListView skuListView;
    private ProductCommentListViewV6 commentListView;
    private HotelSkuAdapter2 skuAdapter;

    /**
     * Only sets the layout; views are looked up later in initWeiboApi, once LoadProductTask has
     * finished its background step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_product_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task sets dataLoaded, so only the first resume loads; coming back to this screen
        // keeps what is already shown.
        if (!dataLoaded) {
            new LoadProductTask().execute();
        }
    }

    /**
     * Sets the title and share button and finds the views that bindProduct and bindSkus use, so it
     * must run before either; it is called from LoadProductTask.onPostExecute.
     */
    private void initWeiboApi() {
        setTitle("详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));
        bannerView = (ImageView) findViewById(R.id.iv_banner);
        // Banner height follows the 720:405 shape at full screen width, the same size the banner
        // image URL asks for in bindProduct; only the height from the result is applied.
        int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        bannerParams.height = size[1];
        bannerView.setLayoutParams(bannerParams);
        favorCountView = (TextView) findViewById(R.id.tv_favorite_count);
        favorIconView = (MyTextView) findViewById(R.id.mtv_favorite);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        skuListView = (MyListView) findViewById(R.id.lv_sku);
        ticketRadioGroup = (RadioGroup) findViewById(R.id.ticket_radio_group);
        ticketHotelLayout = (LinearLayout) findViewById(R.id.ll_ticket_hotel);
        ticketHotelLayoutRoot = (LinearLayout) findViewById(R.id.ticket_hotel_layout_root);
        // The itinerary WebView is created here but joins the layout only when the itinerary
        // request succeeds.
        itineraryWebView = new WebView(this);
        itineraryWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        itineraryWebView.setHorizontalScrollBarEnabled(false);
        itineraryWebView.setVerticalScrollBarEnabled(false);
        buyKnowFrame = (FrameLayout) findViewById(R.id.fl_ticket_product_buy_know);
        warmPromptFrame = (FrameLayout) findViewById(R.id.fl_ticket_product_warm_prompt);
        trafficInfoFrame = (FrameLayout) findViewById(R.id.fl_ticket_product_traffic_info);
        productDetailFrame = (FrameLayout) findViewById(R.id.fl_product_detail);
        travelItem = (TravelItinerary.Item) getIntent().getSerializableExtra("travel_item");
        // The navigation button gets a listener only when a travel item came with the intent;
        // otherwise taps on it do nothing.
        if (travelItem != null) {
            ImageView locationBtn = (ImageView) findViewById(R.id.btn_navigation);
            locationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null or empty latitude or longitude makes the tap a no-op rather than
                    // opening a map without coordinates.
                    if (travelItem.getLatitude() == null || "".equals(travelItem.getLatitude())
                            || travelItem.getLongitude() == null || "".equals(travelItem.getLongitude()))
                        return;
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.putExtra("lat", travelItem.getLatitude());
                    intent.putExtra("lng", travelItem.getLongitude());
                    intent.putExtra("address", "");
                    intent.putExtra("title", "导航");
                    intent.putExtra("has_bottom", false);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads the intent extras and builds the cache filters off the main thread, then on the main
     * thread sets up views and starts both network requests.
     */
    class LoadProductTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Set at the start so onResume will not queue another task for this activity.
            dataLoaded = true;
            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            activityId = getIntent().getLongExtra("activity_id", 0);
            skuIds = getIntent().getStringExtra("sku_ids");
            partnerId = getIntent().getIntExtra("partner_id", -1);
            itemId = getIntent().getLongExtra("itemId", 0);
            // cacheDao is null until this runs; both the product request and the favorite update
            // use it afterwards.
            cacheDao = new CommonVoDao(context);
            // With no activity id the key ends in "_0", so products opened without an activity
            // share one cache row per product id.
            cacheCondition.put("aty", "product_detail_activity_" + activityId);
            cacheCondition.put("data_id", productId);
            nearbyCondition.put("aty", "product_detail_activity");
            nearbyCondition.put("refrence_id", productId);
            nearbyCondition.put("data_type", "product_near_by");
            ticketHotelCondition.put("aty", "product_detail_activity");
            ticketHotelCondition.put("refrence_id", productId);
            ticketHotelCondition.put("data_type", "product_ticket_hotel");
            travelListCondition.put("aty", "travel_list_activity");
            travelListCondition.put("data_type", "travel_list");
            travelListCondition.put("refrence_id", productId);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Order matters: the views must be found before saveIconToCache can bind a cached
            // product in the request's onStart, and loadItinerary needs the itinerary WebView
            // created there.
            initWeiboApi();
            saveIconToCache();
            loadItinerary();
        }
    }

    /**
     * 加载产品详情（先显示缓存，再请求网络）
     */
    private void saveIconToCache() {
        // Reset each call; it becomes true only when a cached response parses to a non-null
        // product, and it stays false whenever noCache is set.
        hasCachedData = false;
        if (!noCache) {
            // Only the first matching row is read; each successful load deletes the old rows
            // before saving one.
            List<CommonVo> cacheList = cacheDao.findByColumns(cacheCondition);
            if (cacheList != null && cacheList.size() > 0) {
                CommonVo cvo = cacheList.get(0);
                String json = cvo.getData();
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                // The cache holds the raw server response, so it is parsed with the same
                // RestResult type as a live reply; its succeed flag is not checked here.
                RestResult<ProductGetResult> result = JsonHelper.fromJson(json, type);
                if (result != null) {
                    product = result.getData();
                    if (product != null) {
                        hasCachedData = true;
                    }
                }
            }
        }
        // Same parameters as the itinerary request except item_id; the session id is sent only for
        // a logged-in user.
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        if (!TextUtils.isEmpty(skuIds)) {
            params.put("sku_ids", skuIds);
        }
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }

        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
                // The cached product is bound as the request starts, so the user sees it while the
                // fresh copy loads.
                if (hasCachedData) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // The cached row is deleted on every successful HTTP reply before parsing; if the
                // reply is not a success or has no product, nothing is saved back and the cache
                // ends up empty.
                cacheDao.deleteByColumns(cacheCondition);
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> result = JsonHelper.fromJson(content, type);
                if (result != null && result.isSucceed()) {
                    product = result.getData();
                    if (product != null) {
                        bindProduct(product);
                        // With no_cache the fresh product is shown but not stored.
                        if (!noCache) {
                            CommonVo cvo = new CommonVo();
                            cvo.setData_id(productId);
                            // The whole response string is stored, which is why the read path
                            // parses it as a RestResult.
                            cvo.setData(content);
                            cvo.setAty("product_detail_activity_" + activityId);
                            cacheDao.save(cvo);
                        }
                    } else {
                        // A success reply with no product data is treated like a failed reply: the
                        // content is hidden and the off-shelf view shown, even over a cached
                        // product bound in onStart.
                        showProductOffShelf();
                    }
                } else {
                    showProductOffShelf();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only an unknown host counts as "no network". Other failures leave the screen as
                // it is. With cached data the user keeps the cached view. Without it,
                // NoNetActivity gets this screen's intent and this screen closes, once for both
                // requests.
                if (error != null && (error.getCause() instanceof UnknownHostException)) {
                    if (!hasCachedData && !isFinishing()) {
                        Intent it = new Intent(context, NoNetActivity.class);
                        it.putExtra("intent", getIntent());
                        startActivity(it);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 行程
     */
    private void loadItinerary() {
        // Fetches the itinerary item for productId and itemId; itemId is 0 when the intent had
        // none.
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        if (!TextUtils.isEmpty(skuIds)) {
            params.put("sku_ids", skuIds);
        }
        if (partnerId != -1) {
            params.put("partner_id", partnerId);
        }
        // item_id is the only parameter not also sent with the product request.
        params.put("item_id", itemId);
        HttpHelper.post(context, AppConfig.travelItemDetailSearchUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                Type type = new TypeToken<RestResult<TravelItinerary.Item>>() {
                }.getType();
                RestResult<TravelItinerary.Item> result = JsonHelper.fromJson(content, type);
                if (result != null && result.isSucceed()) {
                    TravelItinerary.Item travelItineraryItem = result.getData();
                    if (null != travelItineraryItem) {
                        // The item's HTML content is wrapped into a full document before loading,
                        // like the three info sections.
                        String wrapHtml = AppUtils.wrapHtmlDocument(travelItineraryItem.getContent());
                        itineraryWebView.loadDataWithBaseURL(null, wrapHtml, "text/html; charset=UTF-8", "UTF-8", null);
                        LinearLayout.LayoutParams itineraryContentWebLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The WebView is added only here, so on failure or empty data
                        // productDetailFrame stays empty.
                        productDetailFrame.addView(itineraryWebView, itineraryContentWebLp);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Same rule as the product request: only an unknown-host failure with no cached
                // data opens NoNetActivity, and isFinishing stops the second failing request from
                // opening it again.
                if (error != null && (error.getCause() instanceof UnknownHostException)) {
                    if (!hasCachedData && !isFinishing()) {
                        Intent it = new Intent(context, NoNetActivity.class);
                        it.putExtra("intent", getIntent());
                        startActivity(it);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param product
     */
    private void bindProduct(ProductGetResult product) {
        // Fills every product view; it runs from onStart with the cached copy and again from
        // onSuccess with the fresh one, so each step replaces what the first bind set. The banner
        // URL asks for a 720x405 image to match the banner height.
        String url = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720f, 405f);
        ImageLoader.getInstance().displayImage(url, bannerView, options);
        ((TextView) findViewById(R.id.tv_product_name))
                .setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        ((TextView) findViewById(R.id.tv_sale_count)).setText("已售" + product.getSale_count() + "份");
        ((TextView) findViewById(R.id.tv_product_num)).setText("编号  " +
                (product.getProduct_no() != null ? product.getProduct_no() : ""));
        ((TextView) findViewById(R.id.tv_tel))
                .setText("电话  " + (product.getMerchant_mobile() == null ? "" : product.getMerchant_mobile()));
        ((TextView) findViewById(R.id.tv_address))
                .setText("地址  " + (product.getMerchant_address() == null ? "" : product.getMerchant_address()));
        ((TextView) findViewById(R.id.tv_merchant_address)).setText(TextUtils
                .isEmpty(product.getMerchant_city()) ? "" : product.getMerchant_city().replaceAll("市", ""));
        // 显示距离
        BDLocation location = ApplicationWeekend.getInstance().getLocation();
        // Distance is handled only when the app has a location; with no location the distance row
        // keeps whatever visibility it had.
        if (location != null && product != null) {
            LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng destLatLng;
            // Stays 0 when the product has no coordinates or they fail to parse, and 0 hides the
            // row, as does a product exactly at the user's position.
            double distance = 0;
            try {
                if (product != null && product.getLatitude() != null && product.getLongitude() != null) {
                    destLatLng = new LatLng(Double.parseDouble(product.getLatitude()), Double
                            .parseDouble(product.getLongitude()));
                    // DistanceUtil returns metres; dividing by 1000 gives km, so 2345.6 m becomes
                    // 2.3456 and shows as "2.35km" with the #.## format.
                    distance = DistanceUtil.getDistance(locationLatLng, destLatLng) / 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (distance > 0) {
                findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("#.##");
                ((TextView) findViewById(R.id.tv_distance)).setText(df.format(distance) + "km");
            } else {
                findViewById(R.id.ll_distance).setVisibility(View.GONE);
            }
        }
        // The view holds only the number, which toggleFavorite parses back as an int.
        favorCountView.setText(product.getFavor_count() + "");
        // is_favored 1 shows the selected icon; any other value shows the plain icon.
        if (product.getIs_favored() == 1) {
            favorIconView.setText(getResources().getString(R.string.ico_favorites_sel));
        } else {
            favorIconView.setText(getResources().getString(R.string.ico_favorites));
        }
        // sku
        bindSkus(product);
        // 须知，温馨提示，交通信息
        bindBuyKnow(product);
        bindWarmPrompt(product);
        bindTrafficInfo(product);
    }

    /**
     * 绑定sku
     *
     * @param product
     */
    private void bindSkus(ProductGetResult product) {
        // Picks the SKU widget by base_type: "ticket" shows radio buttons, "hotel" a list, and any
        // other type changes neither; getBase_type is called on the value, so it must not be null.
        List<ProductSku> skuList = product.getSkus();
        if (product.getBase_type().equals("ticket")) {
            skuListView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_sku_title)).setText("景点门票");
            ticketRadioGroup.setVisibility(View.VISIBLE);
            // Cleared first because bindProduct runs twice when a cached copy exists, which would
            // otherwise add every button again.
            ticketRadioGroup.removeAllViews();
            for (int i = 0; i < skuList.size(); i++) {
                ProductSku sku = skuList.get(i);
                if (sku != null) {
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout
                            .item_product_ticket_radiobutton_v6, ticketRadioGroup, false);
                    // Ids start at 100 so each button gets a distinct id inside the group; the SKU
                    // itself travels in the tag.
                    radioButton.setId(i + 100);
                    radioButton.setTag(sku);
                    RadioGroup.LayoutParams itemlp = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    itemlp.topMargin = AppUtils.dpToPx(this, 16);
                    radioButton.setLayoutParams(itemlp);
                    radioButton.setText(sku.getSku_name());
                    radioButton.setTextColor(ContextCompat.getColorStateList(context, R.color
                            .text_color_product_detail_ticket_radiobtn));
                    // The first SKU starts checked; null SKUs are skipped but still use up their
                    // index, so if index 0 is null no button starts checked.
                    if (i == 0) {
                        radioButton.setChecked(true);
                    }
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ProductSku sku = (ProductSku) buttonView.getTag();
                            }
                        }
                    });
                    ticketRadioGroup.addView(radioButton);
                }
            }
        } else if (product.getBase_type().equals("hotel")) {
            ((TextView) findViewById(R.id.tv_sku_title)).setText("酒店房型");
            skuListView.setVisibility(View.VISIBLE);
            skuListView.setFocusable(false);
            ticketRadioGroup.setVisibility(View.GONE);
            List<HotelSkuItem> items = new ArrayList<>();
            for (int i = 0; i < skuList.size(); i++) {
                ProductSku sku = skuList.get(i);
                if (null != sku) {
                    HotelSkuItem item = new HotelSkuItem(sku);
                    // Same first-index rule as tickets: only the SKU at index 0 is preselected,
                    // and none is when that entry is null.
                    if (i == 0) {
                        item.setSelect(true);
                    }
                    items.add(item);
                }
            }
            // A new adapter is built on every bind, so the fresh list replaces the cached one.
            skuAdapter = new HotelSkuAdapter2(items, context, new HotelSkuAdapter2.SkuClickListener() {
                @Override
                public void onSkuClick(ProductSku sku) {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sku", sku);
                    resultIntent.putExtras(bundle);
                    // The chosen SKU goes back to the caller under the "sku" key with RESULT_OK,
                    // and this screen closes.
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            });
            skuListView.setAdapter(skuAdapter);
        }
    }

    /**
     * 绑定须知
     *
     * @param product
     */
    private void bindBuyKnow(ProductGetResult product) {
        // The section layout and its WebView are built on the first bind only; later binds just
        // reload the HTML or hide the frame.
        if (null == buyKnowLayout) {
            buyKnowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout
                    .view_product_common_info_v6, buyKnowFrame, false);
            TextView buyKnowTextView = (TextView) buyKnowLayout.findViewById(R.id.tv_info_text);
            buyKnowTextView.setText("须知");
            buyKnowFrame.addView(buyKnowLayout);
            LinearLayout buyKnowContentLayout = (LinearLayout) buyKnowLayout.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            LinearLayout.LayoutParams buyKnowContentWebLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buyKnowContentLayout.addView(buyKnowWebView, buyKnowContentWebLp);
        }
        String buyKnow = product.getBuy_know();
        // Null or empty text hides the whole section, title included; a later bind with text shows
        // it again.
        if (TextUtils.isEmpty(buyKnow)) {
            buyKnowFrame.setVisibility(View.GONE);
        } else {
            buyKnowFrame.setVisibility(View.VISIBLE);
            buyKnow = AppUtils.wrapHtmlDocument(buyKnow);
            buyKnowWebView.loadDataWithBaseURL(null, buyKnow, "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * 绑定温馨提示
     *
     * @param product
     */
    private void bindWarmPrompt(ProductGetResult product) {
        // Same pattern as bindBuyKnow: built on first use, then reloaded or hidden on each bind.
        if (null == warmPromptLayout) {
            warmPromptLayout = (LinearLayout) getLayoutInflater().inflate(R.layout
                    .view_product_common_info_v6, warmPromptFrame, false);
            TextView warmPromptTextView = (TextView) warmPromptLayout.findViewById(R.id.tv_info_text);
            warmPromptTextView.setText("温馨提示");
            warmPromptFrame.addView(warmPromptLayout);
            LinearLayout warmPromptContentLayout = (LinearLayout) warmPromptLayout.findViewById(R.id.ll_content);
            warmPromptWebView = new WebView(this);
            warmPromptWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWebView.setHorizontalScrollBarEnabled(false);
            warmPromptWebView.setVerticalScrollBarEnabled(false);
            LinearLayout.LayoutParams warmPromptWebLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            warmPromptContentLayout.addView(warmPromptWebView, warmPromptWebLp);
        }
        String warmPrompt = product.getWarm_prompt();
        // Empty or null text hides the section, including its title.
        if (TextUtils.isEmpty(warmPrompt)) {
            warmPromptFrame.setVisibility(View.GONE);
        } else {
            warmPromptFrame.setVisibility(View.VISIBLE);
            warmPrompt = AppUtils.wrapHtmlDocument(warmPrompt);
            warmPromptWebView.loadDataWithBaseURL(null, warmPrompt, "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * 绑定交通位置
     *
     * @param product
     */
    private void bindTrafficInfo(ProductGetResult product) {
        // Same pattern as the other two sections, with its own frame and WebView.
        if (null == trafficInfoLayout) {
            trafficInfoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    trafficInfoFrame, false);
            TextView trafficInfoTextView = (TextView) trafficInfoLayout.findViewById(R.id.tv_info_text);
            trafficInfoTextView.setText("交通位置");
            trafficInfoFrame.addView(trafficInfoLayout);
            LinearLayout trafficInfoContentLayout = (LinearLayout) trafficInfoLayout.findViewById(R.id.ll_content);
            trafficInfoWebView = new WebView(this);
            trafficInfoWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            trafficInfoWebView.setHorizontalScrollBarEnabled(false);
            trafficInfoWebView.setVerticalScrollBarEnabled(false);
            LinearLayout.LayoutParams trafficInfoWebLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            trafficInfoContentLayout.addView(trafficInfoWebView, trafficInfoWebLp);
        }
        String trafficInfo = product.getTraffic_info();
        // Empty or null text hides the section, including its title.
        if (TextUtils.isEmpty(trafficInfo)) {
            trafficInfoFrame.setVisibility(View.GONE);
        } else {
            trafficInfoFrame.setVisibility(View.VISIBLE);
            trafficInfo = AppUtils.wrapHtmlDocument(trafficInfo);
            trafficInfoWebView.loadDataWithBaseURL(null, trafficInfo, "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * 显示商品已下架
     */
    private void showProductOffShelf() {
        // Hides the product content and shows the off-shelf view, and turns off the share button
        // so no share is offered.
        setTitle("无产品");
        setRight1Button(false);

        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 105 refreshes the comment list's user info after an OK result, 111 passes
        // returned image data to it, and other codes are ignored.
        switch (requestCode) {
            case 105:
                if (resultCode == RESULT_OK) {
                    commentListView.refreshUserInfo();
                }
                break;
            case 111:
                if (resultCode == RESULT_OK && null != data) {
                    commentListView.handleImageResult(data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_favorite:
                toggleFavorite();
                break;
            case R.id.btn_right1:
                // Share waits until a product is loaded; the link fills AppConfig.detailUrl with
                // the base type and product id.
                if (product != null) {
                    String url = String.format(AppConfig.detailUrl, product.getBase_type(), product.getId());
                    showShareMenu(url, product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
                }
                break;
        }
    }

    /**
     * 商品收藏
     */
    private void toggleFavorite() {
        // A user who is not logged in is sent to LoginActivity with trunFlag 200, and nothing is
        // toggled.
        if (!ApplicationWeekend.isLoggedIn(context)) {
            Intent it = new Intent();
            it.setClass(context, LoginActivity.class);
            it.putExtra("trunFlag", 200);
            startActivity(it);
        } else {
            // The current state is taken from product.is_favored, so that field must match what is
            // on screen. Before the product loads there is nothing to toggle.
            if (product == null) {
                return;
            }
            // The id sent is the intent's productId, and the current state comes from is_favored,
            // where 1 means favored.
            FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
                @Override
                public void onFavoriteChanged(boolean requestSuccess, boolean isFavored) {
                    if (requestSuccess) {
                        // change ui
                        if (isFavored) {
                            favorIconView.setText(context.getResources().getString(R.string.ico_favorites_sel));
                            // The new count is parsed from the view and moved by one, e.g. "12"
                            // becomes 13 when favored, then written to both the product and the
                            // view so later binds and the cache agree.
                            int favorCount = Integer.parseInt(favorCountView.getText().toString()) + 1;
                            product.setFavor_count(favorCount);
                            favorCountView.setText(String.valueOf(favorCount));
                        } else {
                            favorIconView.setText(context.getResources().getString(R.string.ico_favorites));
                            int favorCount = Integer.parseInt(favorCountView.getText().toString()) - 1;
                            product.setFavor_count(favorCount);
                            favorCountView.setText(String.valueOf(favorCount));
                        }
                        // Recorded so the next toggle starts from the new state.
                        product.setIs_favored(isFavored ? 1 : 0);
                        // event bus
                        BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                        event.setAdd(isFavored);
                        event.setProductId(productId);
                        // Posted on the default bus with the add flag and product id, for any
                        // subscriber to FavorEvent.
                        Bus.getDefault().post(event);
                        // save cache
                        new Thread(new ProductCacheUpdateTask(product, cacheDao, cacheCondition)).start();
                    }
                }
            });

        }
    }
}
