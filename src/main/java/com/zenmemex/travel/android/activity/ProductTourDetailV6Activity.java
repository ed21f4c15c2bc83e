/*
 * Shows one tour product's detail screen: banner, favorites, a month price calendar with an order
 * bar, HTML sections, departure points, comments, nearby products and travel notes. On the first
 * resume, a background task reads the intent extras and builds cache keys. Then, on the main
 * thread, initViews wires the widgets before initWeiboApi, saveIconToCache and initComments start
 * loading, so every view exists before any bind runs. Each remote list follows one pattern: rows
 * found in the CommonVoDao cache are bound at once, then a POST refreshes the screen and replaces
 * the cached row. bindProduct can run twice per load (cached copy, then server copy), so each
 * section panel is inflated only once and later calls just refill it. The product and sku fields
 * it sets feed price loading, month paging, sharing, favoriting and the order button.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.CalendarView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.common.ProductOrderBottomView;
import com.zenmemex.travel.android.common.ProductSeckillViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DateUtils2;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult;
import com.zenmemex.travel.android.vo.product.ProductDepart;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for month paging, the date panel toggle, the favorite row
 * and the right title button; the order bar, calendar and seckill view get their own listeners in
 * initViews.
 */
public class ProductTourDetailV6Activity extends ShareDetailActivity implements View.OnClickListener {
    /**
     * Read from the "productId" extra, defaulting to 0; it serves as the detail request id, the
     * cache data_id and reference id, and the target for favorites, comments and seckill.
     */
    private long productId;
    /**
     * Zero when the extra is absent. Only a positive value is sent to the server, but the value is
     * always part of the detail cache key, so one product opened under different activity ids gets
     * separate cached rows.
     */
    private long activityId;
    /**
     * Column filter that finds this product's cached detail response. It is filled in the load
     * task, used for lookup, delete and save, and also handed to ProductCacheUpdateTask after a
     * favorite change.
     */
    private Map<String, Object> detailCacheColumns = new HashMap<String, Object>();
    private CommonVoDao commonVoDao;
    private ImageView ivBanner;
    private TextView tvFavoriteCount;
    private MyTextView mtvFavorite;
    private FrameLayout flFeature;
    private WebView featureWebView;
    /**
     * True only when a cached detail decoded to non-null data; it lets onStart bind that copy
     * early and keeps the no-network screen from replacing cached content.
     */
    private boolean hasCachedProduct;
    private TextView tvSelectMonth;
    private MyTextView mtvLastMonth;
    private MyTextView mtvNextMonth;
    private CalendarView calendarView;
    /**
     * Month whose prices are requested. It starts at the current moment and, on each month change,
     * is replaced by the calendar view's calendar pinned to day 1.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Chosen day in yyyy-MM-dd form, set either by a calendar tap or by the first bookable day in
     * a price response, and passed as "select_date" to the order screen.
     */
    private String selectDate;
    private FrameLayout flProductInfo;
    private FrameLayout flProductDepart;
    private FrameLayout flBuyKnow;
    private FrameLayout flWarmPrompt;
    private FrameLayout flTrafficInfo;
    private FrameLayout flComment;
    private FrameLayout flNear;
    private FrameLayout flTravelNote;
    private LinearLayout productInfoView;
    private LinearLayout departView;
    private LinearLayout buyKnowView;
    private LinearLayout warmPromptView;
    private LinearLayout trafficView;
    private LinearLayout commentView;
    private LinearLayout nearView;
    private LinearLayout travelNoteView;
    private WebView productInfoWebView;
    private WebView buyKnowWebView;
    private WebView warmPromptWebView;
    private WebView trafficWebView;
    /**
     * Nearby lookups are keyed by reference id and data type rather than data_id, with one shared
     * aty value for all products.
     */
    private Map<String, Object> nearbyCacheColumns = new HashMap<String, Object>();
    /**
     * Keyed by product reference id; the page number column is added later, in saveIconToCache,
     * before the first lookup.
     */
    private Map<String, Object> travelNoteCacheColumns = new HashMap<String, Object>();
    private ProductCommentListViewV6 commentListView;
    /**
     * Last bound product, from cache or server; null until one arrives, which the paging, share
     * and favorite handlers check before using it.
     */
    private ProductGetResult product;
    /**
     * Set inside the load task so that later onResume calls, such as on returning from the order
     * or login screen, don't rebuild the screen or resend the requests.
     */
    private boolean initialized;
    private ProductOrderBottomView orderBottomView;
    /**
     * First SKU of the bound product; its id drives price loading and is sent to the order screen.
     */
    private ProductSku sku;
    /**
     * Optional "sku_ids" extra, forwarded to the detail request only when it is non-empty.
     */
    private String skuIds;
    private ProductSeckillViewV6 seckillView;
    private LinearLayout llSelectDate;
    private RelativeLayout rlSelectDate;
    private MyTextView mtvSelectDateIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tour_detail_v6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume before initialization starts loading; the flag is raised inside the task
        // itself.
        if (!initialized) {
            ProductDetailLoadTask task = new ProductDetailLoadTask();
            task.execute();
        }
    }

    /**
     * Splits setup in two. Intent extras and cache keys are handled off the main thread in
     * doInBackground. View wiring and the requests run in onPostExecute on the main thread, which
     * starts only after doInBackground returns, so the keys and the DAO are ready by then.
     */
    class ProductDetailLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            initialized = true;
            productId = getIntent().getLongExtra("productId", 0);
            activityId = getIntent().getLongExtra("activity_id", 0l);
            skuIds = getIntent().getStringExtra("sku_ids");
            commonVoDao = new CommonVoDao(context);
            // The detail key embeds activityId; for example, product 42 opened with activity 7 is
            // cached under aty product_detail_activity_7 with data_id 42, and without an activity
            // under product_detail_activity_0.
            detailCacheColumns.put("aty", "product_detail_activity_" + activityId);
            detailCacheColumns.put("data_id", productId);
            nearbyCacheColumns.put("aty", "product_detail_activity");
            nearbyCacheColumns.put("refrence_id", productId);
            nearbyCacheColumns.put("data_type", "product_near_by");

            // These values match the ones saveIconToCache writes with each saved row, so the
            // lookup there finds rows saved by an earlier visit.
            travelNoteCacheColumns.put("aty", "travel_list_activity");
            travelNoteCacheColumns.put("data_type", "travel_list");
            travelNoteCacheColumns.put("refrence_id", productId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // initViews must come first: the three loaders bind into views it looks up, and
            // bindProduct uses orderBottomView, calendarView and seckillView, which it assigns.
            super.onPostExecute(result);
            initViews();
            initWeiboApi();
            saveIconToCache();
            initComments();
        }
    }

    /**
     * Loads the product detail. The first cached row, if any, is decoded into product, and then
     * the detail request is POSTed. The handler's onStart shows the cached copy while the request
     * runs, and onSuccess rebinds from the server and re-caches the raw reply.
     */
    private void initWeiboApi() {
        // Reset first so that an earlier value can't hold back the no-network screen when the
        // cache turns out to be empty.
        hasCachedProduct = false;
        List<CommonVo> list = commonVoDao.findByColumns(detailCacheColumns);
        if (list != null && list.size() > 0) {
            RestResult<ProductGetResult> result = null;
            result = (RestResult<ProductGetResult>) JsonHelper.fromJson(list.get(0).getData(), new TypeToken<RestResult<ProductGetResult>>() {
            }.getType());
            // The assignment sits inside the condition, so product takes the cached data even when
            // that data is null; the flag is raised only for non-null data.
            if (result != null && (product = result.getData()) != null) {
                hasCachedProduct = true;
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("id", productId);
        // The session id is sent only for a logged-in user, presumably so the reply can carry
        // per-user fields such as is_favored.
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if (activityId > 0) {
            params.put("activity_id", activityId);
        }
        if (!TextUtils.isEmpty(skuIds)) {
            params.put("sku_ids", skuIds);
        }
        HttpHelper.post(this.context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                super.onSuccess(statusCode, headers, result);
                // The cached row is dropped before the reply is checked, so a failed or unparsable
                // reply also leaves no cached detail behind.
                commonVoDao.deleteByColumns(detailCacheColumns);
                RestResult<ProductGetResult> data = (RestResult<ProductGetResult>) JsonHelper.fromJson(result, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // A missing body, a failure flag or null data all lead to the off-shelf panel;
                // product is still assigned by the condition, possibly to null.
                if (data == null || !data.isSucceed() || (product = data.getData()) == null) {
                    showOffShelf();
                    return;
                }
                bindProduct(product);

                // bindProduct has just set sku, so this fetches prices for the month held in
                // calendar; the early cached bind in onStart fetches none.
                if (sku != null) {
                    loadPrices(sku.getId(), calendar);
                }

                // The raw reply text is cached rather than the decoded object, so the next launch
                // decodes it with the same type token as above.
                CommonVo commonVo = new CommonVo();
                commonVo.setData_id(productId);
                commonVo.setData(result);
                commonVo.setAty("product_detail_activity_" + activityId);
                commonVoDao.save(commonVo);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Runs as the request begins, so cached content appears before the network answers
                // and is then overwritten by onSuccess.
                if (hasCachedProduct) {
                    bindProduct(product);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only an unknown-host failure with nothing cached leaves the screen:
                // NoNetActivity starts with this activity's own intent as the "intent" extra, and
                // this activity finishes. Other failures keep whatever is shown.
                if (error != null && error.getCause() instanceof UnknownHostException
                        && !hasCachedProduct) {
                    Intent intent = new Intent(context, NoNetActivity.class);
                    intent.putExtra("intent", getIntent());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shows products near the given coordinates. The cached list is shown first, then a request
     * for page 1 with two items is sent. The request is skipped when either coordinate is empty,
     * in which case only the cached list, if any, is shown.
     */
    private void loadNearby(String longitude, String latitude) {
        List<CommonVo> list = commonVoDao.findByColumns(nearbyCacheColumns);
        if (list != null && list.size() > 0) {
            String data = list.get(0).getData();
            if (data != null) {
                RestResult<List<ProductsResult>> data2 = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(data, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                // A cached reply carrying a failure flag is ignored and leaves the section as it
                // is.
                if (data2 != null && data2.isSucceed()) {
                    List<ProductsResult> d = data2.getData();
                    bindNearby(d);
                }
            }
        }
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
            return;
        }
        Request_Params requestParams = new Request_Params(true);
        requestParams.put("page_no", "1");
        requestParams.put("page_size", 2);
        requestParams.put("longitude", longitude);
        requestParams.put("latitude", latitude);
        HttpHelper.post(this, AppConfig.productListUrl, requestParams, new LoadingResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The old row goes before the reply is checked, as in the detail request.
                commonVoDao.deleteByColumns(nearbyCacheColumns);
                RestResult<List<ProductsResult>> data = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(result, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                // On a failed reply the list already on screen, possibly the cached one, stays as
                // it is.
                if (data == null || !data.isSucceed()) {
                    return;
                }
                List<ProductsResult> d = data.getData();
                bindNearby(d);
                CommonVo commonVo = new CommonVo();
                commonVo.setAty("product_detail_activity");
                commonVo.setData(result);
                // The saved row carries the same aty, reference id and data type as
                // nearbyCacheColumns, so the next lookup and delete match it.
                commonVo.setRefrence_id(productId);
                commonVo.setData_type("product_near_by");
                commonVoDao.save(commonVo);
            }
        });
    }

    /**
     * Loads the first page of up to three travel notes for this product. It binds the cached page
     * first and then always sends the request, using the same delete-then-save cache pattern as
     * loadNearby.
     */
    private void saveIconToCache() {
        // The page column is added here, so the lookup and the delete in onSuccess both match only
        // page-1 rows.
        travelNoteCacheColumns.put("data_page_no", 1);
        List<CommonVo> list = commonVoDao.findByColumns(travelNoteCacheColumns);
        if (list != null && list.size() > 0) {
            String data = list.get(0).getData();
            if (data != null) {
                RestResult<List<TravelNoteListResult>> data2 = (RestResult<List<TravelNoteListResult>>) JsonHelper.fromJson(data, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType());
                if (data2 != null && data2.isSucceed()) {
                    List<TravelNoteListResult> d = data2.getData();
                    bindTravelNotes(d);
                }
            }
        }
        Request_Params requestParams = new Request_Params(true);
        requestParams.put("page_size", 3);
        requestParams.put("page_no", 1);
        requestParams.put("product_id", productId);
        HttpHelper.post(this, AppConfig.travelNotesListUrl, requestParams, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                // The delete uses the same map, now including data_page_no, so rows for other
                // pages are kept.
                commonVoDao.deleteByColumns(travelNoteCacheColumns);
                RestResult<List<TravelNoteListResult>> data = (RestResult<List<TravelNoteListResult>>) JsonHelper.fromJson(result, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType());
                if (data == null || !data.isSucceed()) {
                    return;
                }
                List<TravelNoteListResult> d = data.getData();
                bindTravelNotes(d);
                CommonVo commonVo = new CommonVo();
                // The row is saved with page 1 and the same columns as the filter, so the next
                // lookup finds it.
                commonVo.setData_page_no(1);
                commonVo.setAty("travel_list_activity");
                commonVo.setData(result);
                commonVo.setData_type("travel_list");
                commonVo.setRefrence_id(productId);
                commonVoDao.save(commonVo);
            }
        });
    }

    /**
     * Replaces the whole content area with the off-shelf panel and hides the share button; nothing
     * else on the screen is cleared.
     */
    private void showOffShelf() {
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);

    }

    /**
     * Fills every product-dependent view from one detail object. Each step overwrites earlier
     * content, so binding the cached copy and then the server copy leaves the server data on
     * screen.
     */
    private void bindProduct(ProductGetResult data) {

        // Only the first SKU is used, so the list must hold at least one entry or get(0) throws.
        sku = data.getSkus().get(0);
        orderBottomView.setSku(sku);

        calendarView.setHasPrice(true);
        seckillView.setSku(sku);
        // Nearby products depend on this product's coordinates, which is why they load from here
        // rather than from onPostExecute, and why they reload on every bind.
        loadNearby(data.getLongitude(), data.getLatitude());

        ((TextView) findViewById(R.id.tv_merchant_address)).setText(TextUtils.isEmpty(data.getMerchant_city()) ? "" : data.getMerchant_city().replaceAll("市", ""));

        // The banner URL is resized for 720 by 405 before display, the same size the nearby items
        // use.
        String imgUrl = AppUtils.resizeImageUrl(data.getBanner_rsurl(), 720f, 405f);
        ImageLoader.getInstance().displayImage(imgUrl, ivBanner, options);
        ((TextView) findViewById(R.id.tv_product_name)).setText(data.getProduct_name() == null ? "" : data.getProduct_name());
        ((TextView) findViewById(R.id.tv_product_no)).setText(
                data.getProduct_no() == null ? "" : "产品编号 " + data.getProduct_no());

        ((TextView) findViewById(R.id.tv_sale_count)).setText("已售" + data.getSale_count() + "份");

        // Distance is shown only when the app has a device location; without one, ll_distance
        // keeps whatever visibility it already had.
        BDLocation bdLocation = ApplicationWeekend.getInstance().getLocation();
        if (bdLocation != null && data != null) {
            double distance = 0;
            try {
                LatLng start = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                if (data != null && data.getLatitude() != null
                        && data.getLongitude() != null) {
                    // DistanceUtil returns meters, and dividing by 1000 gives km. For example,
                    // 2345.6 m becomes 2.3456, which the #.## pattern shows as 2.35km.
                    distance = DistanceUtil.getDistance(start, new LatLng(Double
                            .parseDouble(data.getLatitude()), Double.parseDouble(data
                            .getLongitude())));
                    distance = distance / 1000;
                }
            } catch (Exception e) {
                // A coordinate string that isn't a number throws NumberFormatException, which is
                // caught here; distance stays 0 and the row is hidden.
                e.printStackTrace();
            }
            // Zero also covers missing product coordinates and a device location that matches the
            // product's.
            if (distance > 0) {
                findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_distance)).setText(new DecimalFormat("#.##").format(distance)
                        + "km");
            } else {
                findViewById(R.id.ll_distance).setVisibility(View.GONE);
            }
        }

        tvFavoriteCount.setText("" + data.getFavor_count());
        // An is_favored value of 1 shows the selected icon; any other value shows the plain one.
        if (data.getIs_favored() == 1) {
            mtvFavorite.setText(getResources().getString(R.string.ico_favorites_sel));
        } else {
            mtvFavorite.setText(getResources().getString(R.string.ico_favorites));
        }
        String product_feature = data.getProduct_feature();
        // The feature WebView is created once and added to flFeature; later binds only reload its
        // HTML.
        if (featureWebView == null) {
            featureWebView = new WebView(context);
            featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            featureWebView.setHorizontalScrollBarEnabled(false);
            featureWebView.setVerticalScrollBarEnabled(false);
            featureWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
            flFeature.addView(featureWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // The fragment is wrapped by AppUtils.wrapHtmlDocument and loaded with a null base URL,
        // declared as UTF-8 both in the MIME type and in the encoding argument.
        featureWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(product_feature), "text/html; charset=UTF-8", "UTF-8", null);


        // Each of these sections hides its frame when its field is empty, so a product with no
        // traffic info, for example, shows no traffic panel.
        bindProductInfo(data);
        bindDeparts(data);
        bindBuyKnow(data);
        bindWarmPrompt(data);
        bindTraffic(data);


    }

    /**
     * Rebuilds the travel note list. The panel is inflated only once, its item container is
     * cleared on each call, and the frame is hidden when the list is null or empty.
     */
    private void bindTravelNotes(List<TravelNoteListResult> list) {
        if (travelNoteView == null) {
            travelNoteView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flTravelNote, false);
            ((TextView) travelNoteView.findViewById(R.id.tv_info_text)).setText("推荐游记");
            flTravelNote.addView(travelNoteView);
        }
        LinearLayout linearLayout = (LinearLayout) travelNoteView.findViewById(R.id.ll_content);
        linearLayout.removeAllViews();

        // size is computed only for a non-empty list; the empty case returns early, so the loop
        // always has it.
        int[] size = null;
        if (list != null && list.size() > 0) {
            flTravelNote.setVisibility(View.VISIBLE);
            // The image size comes from computeScaledSize, given the screen width, a third of that
            // width less 20dp, and the arguments 16 and 9. Element 0 is used as width and element
            // 1 as height, both for the layout and for the image URL.
            size = AppUtils.computeScaledSize(AppUtils.screenWidth,
                    (AppUtils.screenWidth - AppUtils.dpToPx(this, 20)) / 3, 16, 9);
        } else {
            flTravelNote.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; list != null && i < list.size(); i++) {
            final TravelNoteListResult p = list.get(i);
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.item_product_travel_note_v6, linearLayout, false);
            ImageView ivNoteBanner = (ImageView) item.findViewById(R.id.iv_banner);
            LinearLayout.LayoutParams iivparams = (LinearLayout.LayoutParams) ivNoteBanner
                    .getLayoutParams();
            iivparams.width = size[0];
            iivparams.height = size[1];
            ivNoteBanner.setLayoutParams(iivparams);

            TextView tvTitle = (TextView) item.findViewById(R.id.tv_note_title);

            // The banner falls back from the logo URL to the first image's URL, and stays an empty
            // string when neither exists.
            String bannerUrl = "";
            if (p.getLogo_rsurl() != null) {
                bannerUrl = AppUtils.resizeImageUrl(p.getLogo_rsurl(),
                        size[0], size[1]);
            } else if (p.getImages() != null && p.getImages().size() > 0) {
                bannerUrl = AppUtils.resizeImageUrl(p.getImages().get(0)
                        .getUrl(), size[0], size[1]);
            }

            ImageLoader.getInstance().displayImage(bannerUrl, ivNoteBanner, options);
            tvTitle.setText(p.getTitle() == null ? "" : p.getTitle());
            linearLayout.addView(item);
            // p is final and captured, so each item opens its own note by id in
            // TravelDetailActivity.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("travel_note_id", p.getId());
                    intent.setClass(ProductTourDetailV6Activity.this, TravelDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Rebuilds the nearby list. The panel is inflated once, the frame is hidden for a null or
     * empty list, and the item container is cleared on every call, so an empty list also removes
     * the old items.
     */
    private void bindNearby(List<ProductsResult> list) {
        if (nearView == null) {
            nearView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flNear, false);
            ((TextView) nearView.findViewById(R.id.tv_info_text)).setText("周边推荐");
            flNear.addView(nearView);
        }
        if (list == null || list.size() <= 0) {
            flNear.setVisibility(View.GONE);
        } else {
            flNear.setVisibility(View.VISIBLE);
        }
        LinearLayout linearLayout = (LinearLayout) nearView.findViewById(R.id.ll_content);
        linearLayout.removeAllViews();
        // The null test in the loop condition lets a null list fall through without error after
        // the frame is hidden.
        for (int i = 0; list != null && i < list.size(); i++) {
            final ProductsResult p = list.get(i);
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.item_product_near_v6, linearLayout, false);
            ImageView ivNearBanner = (ImageView) item.findViewById(R.id.iv_banner);
            TextView tvName = (TextView) item.findViewById(R.id.tv_product_name);
            TextView tvPrice = (TextView) item.findViewById(R.id.tv_product_price);
            TextView tvType = (TextView) item.findViewById(R.id.tv_product_type);

            // Nearby banners use the fixed 720 by 405 size rather than a computed one.
            String bannerUrl = AppUtils.resizeImageUrl(p.getBanner_rsurl(), 720f, 405f);

            ImageLoader.getInstance().displayImage(bannerUrl, ivNearBanner, options);
            tvName.setText(p.getProduct_name() == null ? "" : p.getProduct_name());
            // A null sale price shows the product_no_price string instead of a number.
            tvPrice.setText(p.getSale_price() == null ? getResources().getString(R.string.product_no_price) : p.getSale_price().toString());
            tvType.setText(AppUtils.getProductTypeName(p.getBase_type()));
            linearLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AppUtils.openProductDetail receives the whole list item, so the target
                    // screen is chosen from that object, not from this activity.
                    AppUtils.openProductDetail(ProductTourDetailV6Activity.this, p);
                }
            });
        }
    }

    /**
     * Builds the comment panel once and leaves loading to ProductCommentListViewV6, which is given
     * productId and the image options before getComment is called.
     */
    private void initComments() {
        if (commentView == null) {
            commentView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flComment, false);
            ((TextView) commentView.findViewById(R.id.tv_info_text)).setText("用户评论");
            flComment.addView(commentView);
            LinearLayout linearLayout = (LinearLayout) commentView.findViewById(R.id.ll_content);
            commentListView = new ProductCommentListViewV6(this);
            commentListView.setProductId(productId);
            commentListView.setOptions(options);
            linearLayout.addView(commentListView);
            commentListView.getComment();
        }
    }

    /**
     * Same lazy panel as the other HTML sections: the first call inflates the panel and adds a
     * WebView without scroll bars. Later calls only reload the HTML, or hide the frame when
     * traffic_info is empty.
     */
    private void bindTraffic(ProductGetResult d) {
        if (trafficView == null) {
            trafficView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flTrafficInfo, false);
            ((TextView) trafficView.findViewById(R.id.tv_info_text)).setText("交通位置");
            flTrafficInfo.addView(trafficView);
            LinearLayout linearLayout = (LinearLayout) trafficView.findViewById(R.id.ll_content);
            trafficWebView = new WebView(this);
            trafficWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            trafficWebView.setHorizontalScrollBarEnabled(false);
            trafficWebView.setVerticalScrollBarEnabled(false);
            linearLayout.addView(trafficWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String content = d.getTraffic_info();
        // An empty value hides the frame but leaves the old HTML in the WebView; a later non-empty
        // value replaces it.
        if (TextUtils.isEmpty(content)) {
            flTrafficInfo.setVisibility(View.GONE);
        } else {
            flTrafficInfo.setVisibility(View.VISIBLE);
            trafficWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Fills the warm prompt section from warm_prompt with the same create-once WebView pattern and
     * empty-hides rule.
     */
    private void bindWarmPrompt(ProductGetResult d) {
        if (warmPromptView == null) {
            warmPromptView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flWarmPrompt, false);
            ((TextView) warmPromptView.findViewById(R.id.tv_info_text)).setText("温馨提示");
            flWarmPrompt.addView(warmPromptView);
            LinearLayout linearLayout = (LinearLayout) warmPromptView.findViewById(R.id.ll_content);
            warmPromptWebView = new WebView(this);
            warmPromptWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWebView.setHorizontalScrollBarEnabled(false);
            warmPromptWebView.setVerticalScrollBarEnabled(false);
            linearLayout.addView(warmPromptWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String content = d.getWarm_prompt();
        if (TextUtils.isEmpty(content)) {
            flWarmPrompt.setVisibility(View.GONE);
        } else {
            flWarmPrompt.setVisibility(View.VISIBLE);
            warmPromptWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Fills the buy-know section from buy_know with the same create-once WebView pattern and
     * empty-hides rule.
     */
    private void bindBuyKnow(ProductGetResult d) {
        if (buyKnowView == null) {
            buyKnowView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flBuyKnow, false);
            ((TextView) buyKnowView.findViewById(R.id.tv_info_text)).setText("须知");
            flBuyKnow.addView(buyKnowView);
            LinearLayout linearLayout = (LinearLayout) buyKnowView.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            linearLayout.addView(buyKnowWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String content = d.getBuy_know();
        if (TextUtils.isEmpty(content)) {
            flBuyKnow.setVisibility(View.GONE);
        } else {
            flBuyKnow.setVisibility(View.VISIBLE);
            buyKnowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Lists one item per departure. Each of the six text fields hides its own row when it is
     * empty, and the last item hides its divider line.
     */
    private void bindDeparts(ProductGetResult d) {
        if (departView == null) {
            departView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flProductDepart, false);
            ((TextView) departView.findViewById(R.id.tv_info_text)).setText("发车信息");
            flProductDepart.addView(departView);
        }
        LinearLayout linearLayout = (LinearLayout) departView.findViewById(R.id.ll_content);
        // Cleared on each call so that the cached bind followed by the server bind doesn't
        // duplicate the departure items.
        linearLayout.removeAllViews();

        List<ProductDepart> departs = d.getDeparts();

        if (departs != null && departs.size() > 0) {
            flProductDepart.setVisibility(View.VISIBLE);
        } else {
            flProductDepart.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < departs.size(); i++) {
            ProductDepart depart = departs.get(i);
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_gather_v6, linearLayout, false);
            TextView cityNameTextView = (TextView) rootView.findViewById(R.id.tv_gather_city);
            TextView gatherTimeTextView = (TextView) rootView.findViewById(R.id.tv_gather_time);
            TextView gatherAddressTextView = (TextView) rootView.findViewById(R.id.tv_gather_address);
            TextView gobackAddressTextView = (TextView) rootView.findViewById(R.id.tv_goback_site);
            TextView gatherExplainTextView = (TextView) rootView.findViewById(R.id.tv_gather_explain);
            TextView gatherDescTextView = (TextView) rootView.findViewById(R.id.tv_gather_desc);

            String cityName = depart.getDepart_city_name();
            String gatherTime = depart.getGather_time();
            String gatherAddress = depart.getGather_address();
            String gobackAddress = depart.getGoback_address();
            String gatherExplain = depart.getGather_explain();
            String gatherDesc = depart.getRemarks();

            if (TextUtils.isEmpty(cityName)) {
                rootView.findViewById(R.id.rl_gather_city).setVisibility(View.GONE);
            } else {
                cityNameTextView.setText(cityName);
            }
            if (TextUtils.isEmpty(gatherTime)) {
                rootView.findViewById(R.id.rl_gather_time).setVisibility(View.GONE);
            } else {
                gatherTimeTextView.setText(gatherTime);
            }
            if (TextUtils.isEmpty(gatherAddress)) {
                rootView.findViewById(R.id.rl_gather_address).setVisibility(View.GONE);
            } else {
                gatherAddressTextView.setText(gatherAddress);
            }
            if (TextUtils.isEmpty(gobackAddress)) {
                rootView.findViewById(R.id.rl_goback_site).setVisibility(View.GONE);
            } else {
                gobackAddressTextView.setText(gobackAddress);
            }
            if (TextUtils.isEmpty(gatherExplain)) {
                rootView.findViewById(R.id.rl_gather_explain).setVisibility(View.GONE);
            } else {
                gatherExplainTextView.setText(gatherExplain);
            }
            if (TextUtils.isEmpty(gatherDesc)) {
                rootView.findViewById(R.id.rl_gather_desc).setVisibility(View.GONE);
            } else {
                gatherDescTextView.setText(gatherDesc);
            }

            // With three departures, for example, only the item at index 2 hides item_line, so no
            // divider follows the list.
            if (i == (departs.size() - 1)) {
                rootView.findViewById(R.id.item_line).setVisibility(View.GONE);
            }

            linearLayout.addView(rootView);
        }
    }

    /**
     * Fills the product info section from product_desc with the same create-once WebView pattern
     * and empty-hides rule.
     */
    private void bindProductInfo(ProductGetResult d) {
        if (productInfoView == null) {
            productInfoView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, flProductInfo, false);
            ((TextView) productInfoView.findViewById(R.id.tv_info_text)).setText("产品信息");
            flProductInfo.addView(productInfoView);
            LinearLayout linearLayout = (LinearLayout) productInfoView.findViewById(R.id.ll_content);
            productInfoWebView = new WebView(this);
            productInfoWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            productInfoWebView.setHorizontalScrollBarEnabled(false);
            productInfoWebView.setVerticalScrollBarEnabled(false);
            linearLayout.addView(productInfoWebView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String content = d.getProduct_desc();
        if (TextUtils.isEmpty(content)) {
            flProductInfo.setVisibility(View.GONE);
        } else {
            flProductInfo.setVisibility(View.VISIBLE);
            productInfoWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Looks up and wires the views and their listeners. It must run before any bind, because the
     * bind methods dereference the fields set here.
     */
    private void initViews() {
        setTitle("产品详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        // Only the height of the scaled size is applied; the banner's width comes from its layout.
        int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) ivBanner.getLayoutParams();
        headParams.height = size[1];
        ivBanner.setLayoutParams(headParams);

        tvFavoriteCount = (TextView) findViewById(R.id.tv_favorite_count);
        mtvFavorite = (MyTextView) findViewById(R.id.mtv_favorite);
        findViewById(R.id.ll_favorite).setOnClickListener(this);

        flFeature = (FrameLayout) findViewById(R.id.fl_feature);
        mtvLastMonth = (MyTextView) findViewById(R.id.img_select_last_month);
        mtvNextMonth = (MyTextView) findViewById(R.id.img_select_next_month);
        calendarView = (CalendarView) findViewById(R.id.calendarView);

        mtvLastMonth.setOnClickListener(this);
        mtvNextMonth.setOnClickListener(this);
        tvSelectMonth = (TextView) findViewById(R.id.txt_select_month);

        // Calendar.MONTH is zero-based, and the same value goes to both showMonth and daysInMonth.
        calendarView.showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), DateUtils2.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
        tvSelectMonth.setText(calendarView.getDate());
        // A tapped day becomes selectDate and sets the order bar's price, overriding the day that
        // loadPrices picked.
        calendarView.setOnClickDate(new CalendarView.OnClickListener() {
            public void onClickDateListener(PriceListResult date, int index,
                                            int state, int year) {
                selectDate = AppUtils.formatDate(date.getDate(), "yyyy-MM-dd");
                orderBottomView.setPrice(date);
            }
        });

        flProductInfo = (FrameLayout) findViewById(R.id.fl_product_info);
        flProductDepart = (FrameLayout) findViewById(R.id.fl_product_depart);
        flBuyKnow = (FrameLayout) findViewById(R.id.fl_product_buy_know);
        flWarmPrompt = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
        flTrafficInfo = (FrameLayout) findViewById(R.id.fl_product_traffic_info);
        flComment = (FrameLayout) findViewById(R.id.fl_product_comment);
        flNear = (FrameLayout) findViewById(R.id.fl_product_near);
        flTravelNote = (FrameLayout) findViewById(R.id.fl_product_travel_note);
        orderBottomView = (ProductOrderBottomView) findViewById(R.id.pobv_order);
        // Opens the order screen with the SKU id and selectDate once
        // DialogHelper.checkReservationAccess accepts the product's sales occasion; it relies on
        // product and sku set by bindProduct. The activityId here is the string given by the order
        // bar, which shadows the field, and it is parsed to a long only when it is non-empty.
        orderBottomView.setOnClickListener(new ProductOrderBottomView.OnClickListener() {
            @Override
            public void onClick(String activityId) {
                int orderType = product.getSales_occasion_id();
                if (DialogHelper.checkReservationAccess(ProductTourDetailV6Activity.this, orderType)) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductPTourOrderActivity.class);
                    intent.putExtra("sku_id", sku.getId());
                    intent.putExtra("select_date", selectDate);
                    if (!TextUtils.isEmpty(activityId)) {
                        intent.putExtra("activity_id", Long.parseLong(activityId));
                    }
                    startActivity(intent);
                }
            }
        });
        seckillView = (ProductSeckillViewV6) findViewById(R.id.psv_seckill);
        seckillView.setProductId(productId);
        // State 1 turns off price display on the calendar, and any other state turns it on. Every
        // state change refetches prices for the current calendar month with sku, which bindProduct
        // sets.
        seckillView.setOnSeckillViewListener(new ProductSeckillViewV6.SeckillStateListener() {
            @Override
            public void onSeckillStateChanged(int state) {
                calendarView.setHasPrice(state != 1);
                loadPrices(sku.getId(), calendar);
            }
        });
        rlSelectDate = (RelativeLayout) findViewById(R.id.rl_select_date);
        llSelectDate = (LinearLayout) findViewById(R.id.ll_select_date);
        rlSelectDate.setOnClickListener(this);
        mtvSelectDateIcon = (MyTextView) findViewById(R.id.tv_ico_select_date);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_select_last_month:
                // Paging is ignored until a product with at least one SKU is bound.
                if (product == null || product.getSkus().size() == 0) {
                    return;
                }
                calendarView.showPreviousMonth();
                tvSelectMonth.setText(calendarView.getDate());
                // calendar now follows the shown month, pinned to day 1, so loadPrices requests
                // that month from its first day.
                calendar = calendarView.getCalendar();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Logger.logError("last calendar: " + AppUtils.formatCalendarDate(calendar));
                if (sku != null) {
                    loadPrices(sku.getId(), calendar);
                }
                break;
            case R.id.img_select_next_month:
                if (product == null || product.getSkus().size() == 0) {
                    return;
                }
                calendarView.showNextMonth();
                tvSelectMonth.setText(calendarView.getDate());
                calendar = calendarView.getCalendar();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Logger.logError("last calendar: " + AppUtils.formatCalendarDate(calendar));
                if (sku != null) {
                    loadPrices(sku.getId(), calendar);
                }
                break;
            case R.id.rl_select_date:
                // Toggles the date panel and flips the arrow icon to match.
                if (llSelectDate.getVisibility() == View.VISIBLE) {
                    llSelectDate.setVisibility(View.GONE);
                    mtvSelectDateIcon.setText(getResources().getString(R.string.ico_arrows_down));
                } else {
                    llSelectDate.setVisibility(View.VISIBLE);
                    mtvSelectDateIcon.setText(getResources().getString(R.string.ico_arrows_up));
                }
                break;
            case R.id.ll_favorite:
                toggleFavor();
                break;
            case R.id.btn_right1:
                // The share URL is built by formatting AppConfig.detailUrl with the base type and
                // the product id; nothing happens before a product is bound.
                if (product != null)
                    showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(), product.getId()),
                            product.getProduct_name(), product.getProduct_feature(),
                            product.getLogo_rsurl());
                break;
        }
    }

    /**
     * Requests daily prices for one SKU. For the current month it starts from today and counts the
     * days left; for example, a 31-day month on the 20th sends today's date with day_limit 11. For
     * another accepted month it sends calendar's date with the full month length.
     */
    private void loadPrices(long skuId, Calendar calendar) {
        int limit = DateUtils2.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        String date;
        Calendar cale = Calendar.getInstance();
        if (cale.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && cale.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            limit -= cale.get(Calendar.DAY_OF_MONTH);
            date = AppUtils.formatCalendarDate(cale);
        } else if (cale.get(Calendar.YEAR) < calendar.get(Calendar.YEAR) || cale.get(Calendar.MONTH) <= calendar.get(Calendar.MONTH)) {
            date = AppUtils.formatCalendarDate(calendar);
        } else {
            return;
        }
        Request_Params requestParams = new Request_Params(true);
        requestParams.put("sku_id", skuId);
        requestParams.put("tour_date", date);
        requestParams.put("day_limit", limit);
        HttpHelper.post(this, AppConfig.orderPriceListUrl, requestParams, new LoadingResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                RestResult<List<PriceListResult>> data = (RestResult<List<PriceListResult>>) JsonHelper.fromJson(result, new TypeToken<RestResult<List<PriceListResult>>>() {
                }.getType());
                // On a failed or missing reply, the bottom price is cleared and the calendar gets
                // empty selected and optional lists.
                if (data == null || data.isFailed()) {
                    orderBottomView.setPrice(null);
                    calendarView.setSelectedDates(new ArrayList<PriceListResult>());
                    calendarView.setOptionalDate(new ArrayList<PriceListResult>());
                    return;
                }
                ArrayList<PriceListResult> selectDates = new ArrayList<PriceListResult>();
                // Only the first salable day with a positive count is preselected and priced, and
                // it also becomes selectDate; the loop stops there.
                for (PriceListResult p : data.getData()) {
                    if (p.isSalable() && p.getCount() > 0) {
                        selectDates.add(p);
                        orderBottomView.setPrice(p);
                        selectDate = AppUtils.formatDate(p.getDate(), "yyyy-MM-dd");
                        break;
                    }
                }
                // When no day qualifies, the bottom price is cleared while all days still appear
                // as options.
                if (selectDates.size() == 0) {
                    orderBottomView.setPrice(null);
                }
                calendarView.setSelectedDates(selectDates);
                // Every returned day, bookable or not, goes to the calendar as an option.
                calendarView.setOptionalDate(data.getData());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network failures clear the price and the calendar the same way a failed reply
                // does.
                orderBottomView.setPrice(null);
                calendarView.setSelectedDates(new ArrayList<PriceListResult>());
                calendarView.setOptionalDate(new ArrayList<PriceListResult>());
            }
        });
    }

    /*
     * 收藏
     */
    private void toggleFavor() {
        // Anonymous users are sent to LoginActivity with the "trunFlag" extra instead of toggling.
        if (!ApplicationWeekend.isLoggedIn(context)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("trunFlag", 200);
            startActivity(intent);
            return;
        }
        if (product == null) {
            return;
        }
        // The current state is passed in and the callback receives the new state; nothing changes
        // on screen when isSuccess is false.
        FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
            @Override
            public void onFavoriteChanged(boolean isSuccess, boolean newFavorFlag) {
                if (isSuccess) {
                    if (newFavorFlag) {
                        mtvFavorite.setText(context.getResources().getString(R.string.ico_favorites_sel));
                        // The count is taken from the shown text, which bindProduct set from
                        // favor_count; for example, 12 becomes 13 when a favorite is added and 11
                        // when it is removed.
                        int count = Integer.parseInt(tvFavoriteCount.getText().toString()) + 1;
                        product.setFavor_count(count);
                        tvFavoriteCount.setText(String.valueOf(count));
                    } else {
                        mtvFavorite.setText(context.getResources().getString(R.string.ico_favorites));
                        int count = Integer.parseInt(tvFavoriteCount.getText().toString()) - 1;
                        product.setFavor_count(count);
                        tvFavoriteCount.setText(String.valueOf(count));
                    }
                    // The product object is updated so that later toggles pass the right state,
                    // and a FavorEvent is posted on the default Bus.
                    product.setIs_favored(newFavorFlag ? 1 : 0);
                    BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                    event.setAdd(newFavorFlag);
                    event.setProductId(productId);
                    Bus.getDefault().post(event);
                    // The updated product goes to ProductCacheUpdateTask on a new thread, along
                    // with the same column filter used for the detail lookup.
                    new Thread(new ProductCacheUpdateTask(product, commonVoDao, detailCacheColumns)).start();
                }
            }
        });
    }


    /**
     * Results for the two handled request codes go to the comment list that initComments built.
     * Only RESULT_OK is forwarded, and the second case also needs a non-null data Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 105:
                if (resultCode == RESULT_OK) {
                    commentListView.refreshUserInfo();
                }
                break;
            case 111:
                if (resultCode == RESULT_OK && data != null)
                    commentListView.handleImageResult(data);
                break;
        }
    }

}
