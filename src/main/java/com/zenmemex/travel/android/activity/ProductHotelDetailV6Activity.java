/*
 * Shows one hotel product: rooms, same-merchant ticket packages, HTML info sections, comments,
 * nearby products and travel notes. On the first onResume, ProductDetailLoadTask reads the intent
 * extras, opens the CommonVoDao cache and fills the four query maps that key cached responses. Its
 * onPostExecute then binds views and calls saveIconToCache, which loads the detail. Detail,
 * tickets, nearby and travel notes all follow the same cycle: render any cached response at once,
 * request fresh data, then on success delete the old row, render the new data and save the raw
 * response. A rendered detail fans out, through showProductDetail, to every section loader.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses context, options and the title and right-button helpers inherited from its superclass; it
 * implements OnClickListener only for the favorite row.
 */
public class ProductHotelDetailV6Activity extends ShareDetailActivity implements View.OnClickListener {
    private ImageView bannerImage;
    private TextView favoriteCountView;
    private MyTextView favoriteIconView;

    /**
     * Read from the "productId" extra, 0 when absent; sent as "id" and "product_id" in requests,
     * and stored as data_id or refrence_id in cache keys.
     */
    private long productId;
    /**
     * Holds the cached detail first and is overwritten by the network result, so it always
     * reflects the last detail rendered.
     */
    private ProductGetResult productResult;
    private ScrollView contentScroll;

    /**
     * Set as the task's first step so later onResume calls, for example after returning from an
     * order screen, do not reload the whole page.
     */
    private boolean dataLoaded;
    /**
     * Reset at the start of each detail load; true only when the cached detail parsed to non-null
     * data. It decides whether onStart renders early and whether a host-lookup failure leaves the
     * screen.
     */
    private boolean hasCachedDetail;

    private CommonVoDao cacheDb;
    /**
     * From the "no_cache" extra; it skips only the detail cache read and save, while the ticket,
     * nearby and travel-note loaders still read and write their cache.
     */
    private boolean noCache;

    /**
     * Column-to-value filters passed to cacheDb.findByColumns and deleteByColumns; each picks out
     * one kind of cached response for this product, and each save in this class sets the same
     * columns so the next lookup finds it.
     */
    private Map<String, Object> detailQueryParams = new HashMap<>();
    private Map<String, Object> ticketQueryParams = new HashMap<>();
    private Map<String, Object> nearQueryParams = new HashMap<>();
    private Map<String, Object> travelNoteQueryParams = new HashMap<>();

    private LinearLayout hotelLayoutRoot;

    private LinearLayout ticketContainer;
    private LinearLayout ticketLayoutRoot;

    /**
     * Outer frames whose visibility each render method toggles. The section views inside them are
     * inflated lazily, once per activity.
     */
    private FrameLayout productInfoContainer;
    private FrameLayout buyKnowContainer;
    private FrameLayout warmPromptContainer;
    private FrameLayout trafficInfoContainer;
    private FrameLayout commentContainer;
    private FrameLayout nearContainer;
    private FrameLayout travelNoteContainer;

    private LinearLayout productInfoView;
    private LinearLayout buyKnowView;
    private LinearLayout warmPromptView;
    private LinearLayout trafficInfoView;
    private LinearLayout commentView;
    private LinearLayout nearView;
    private LinearLayout travelNoteView;

    /**
     * Created together with their section view, then reused on every later render by reloading new
     * HTML into them.
     */
    private WebView productInfoWeb;
    private WebView buyKnowWeb;
    private WebView warmPromptWeb;
    private WebView trafficInfoWeb;

    /**
     * Created only in renderComments and used by onActivityResult.
     */
    private ProductCommentListViewV6 commentListView;

    /**
     * Only sets the layout; views are bound later in ProductDetailLoadTask.onPostExecute, so view
     * fields stay null until that task finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_hotel_detail_v6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dataLoaded is set by the task, so this starts the load only on the first resume of this
        // instance.
        if (!dataLoaded) {
            new ProductDetailLoadTask().execute();
        }
    }

    //=======常规内容====================
    private void initWeiboApi() {
        // Binds the views and title bar, and must run before any render call because every render
        // method writes into these fields.
        setTitle("产品详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));
        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        // Only the second element of the computed size is applied, as the banner height; the width
        // keeps its layout value.
        int imageHeight = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405)[1];
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        rlp.height = imageHeight;
        bannerImage.setLayoutParams(rlp);

        favoriteCountView = (TextView) findViewById(R.id.tv_favorite_count);
        favoriteIconView = (MyTextView) findViewById(R.id.mtv_favorite);
        findViewById(R.id.ll_favorite).setOnClickListener(this);

        contentScroll = (ScrollView) findViewById(R.id.sv_content);
        hotelLayoutRoot = (LinearLayout) findViewById(R.id.hotel_layout_root);
        ticketContainer = (LinearLayout) findViewById(R.id.ll_hotel_ticket);
        ticketLayoutRoot = (LinearLayout) findViewById(R.id.hotel_ticket_layout_root);

        productInfoContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_info);
        buyKnowContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_buy_know);
        warmPromptContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_warm_prompt);
        trafficInfoContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_traffic_info);
        commentContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_comment);
        nearContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_near);
        travelNoteContainer = (FrameLayout) findViewById(R.id.fl_hotel_product_travel_note);

    }

    //加载产品信息
    private void saveIconToCache() {
        // Cleared first so a reload never acts on a cache hit from a previous call.
        hasCachedDetail = false;

        // With noCache the cache is neither read here nor written in onSuccess, so the screen
        // waits for the network.
        if (!noCache) {
            // Only the first matching row is used; each success deletes the old rows before
            // saving, which normally keeps one.
            List<CommonVo> list = cacheDb.findByColumns(detailQueryParams);
            if (list != null && list.size() > 0) {
                final String data = list.get(0).getData();
                Type t = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> restJson = JsonHelper.fromJson(data, t);
                // The cached payload is not checked with isSucceed, because onSuccess saves only
                // responses that passed that check. The assignment inside the condition stores the
                // cached detail in productResult.
                if (restJson != null && (productResult = restJson.getData()) != null) {
                    hasCachedDetail = true;
                }
            }
        }

        Request_Params param = new Request_Params(true);
        param.put("id", String.valueOf(productId));
        // The session id is sent only for a logged-in user, which is what lets the server report
        // is_favored for that user.
        if (ApplicationWeekend.isLoggedIn(this)) {
            param.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.post(context, AppConfig.productGetUrl, param, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
                if (hasCachedDetail) {
                    showProductDetail(productResult);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // The old row is removed before the response is parsed, so a response that fails
                // to parse still leaves no cached detail for the next visit.
                cacheDb.deleteByColumns(detailQueryParams);

                RestResult<ProductGetResult> restResult = JsonHelper.fromJson(content, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // A null body, a failed status or null data all fall to showNoProduct, which hides
                // the page even when a cached copy was shown.
                if (restResult != null && restResult.isSucceed() && (productResult = restResult.getData()) != null) {
                    showProductDetail(productResult);

                    // data_id and aty here match detailQueryParams, so the next lookup finds this
                    // row.
                    if (!noCache) {
                        CommonVo commonVo = new CommonVo();
                        commonVo.setData_id(productId);
                        commonVo.setData(content);
                        commonVo.setAty("product_detail_activity");
                        cacheDb.save(commonVo);
                    }
                } else {
                    showNoProduct();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only an UnknownHostException cause is handled, and only without a cached detail.
                // In that case NoNetActivity receives this activity's intent as the "intent" extra
                // and this screen finishes. With a cache, or for other errors, the cached page
                // stays as it is.
                super.onFailure(error, content);
                if (null != error) {
                    Throwable cause = error.getCause();
                    if (cause instanceof UnknownHostException) { //网络不可用
                        if (!hasCachedDetail) {
                            Intent i = new Intent(context, NoNetActivity.class);
                            i.putExtra("intent", getIntent());
                            startActivity(i);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * May run twice per load, once from cache and once from the network. It fills the header,
     * distance and favorite state, then triggers each section, some of which start their own
     * requests.
     */
    private void showProductDetail(ProductGetResult result) {
        String imgurl = AppUtils.resizeImageUrl(result.getBanner_rsurl(), 720, 405);
        ImageLoader.getInstance().displayImage(imgurl, bannerImage, options);
        ((TextView) findViewById(R.id.tv_product_name)).setText(result.getProduct_name() == null ? "" : result.getProduct_name());
        ((TextView) findViewById(R.id.tv_product_no)).setText(result.getProduct_no() == null ? "" : "产品编号 " + result.getProduct_no());
        ((TextView) findViewById(R.id.tv_sale_count)).setText("已售" + result.getSale_count() + "份");
        ((TextView) findViewById(R.id.tv_merchant_address)).setText(result.getMerchant_city() == null ? "" : result.getMerchant_city().replaceAll("市", ""));

        //计算距离，如果获取的到坐标的话
        BDLocation bdLocation = ApplicationWeekend.getInstance().getLocation();
        // Without a known device location the distance row's visibility is left untouched.
        if (bdLocation != null && result != null) {
            double distance = 0.0d;
            try {
                LatLng start = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                LatLng end = null;
                if (result != null
                        && result.getLatitude() != null
                        && result.getLongitude() != null) {
                    // Coordinates arrive as strings. A parse failure is caught and leaves distance
                    // at 0, which hides the row. DistanceUtil returns metres, so 12345.6 m becomes
                    // 12.3456, which "#.##" formats as "12.35km".
                    end = new LatLng(Double.parseDouble(result.getLatitude()), Double.parseDouble(result.getLongitude()));
                    distance = DistanceUtil.getDistance(start, end) / 1000.0d;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Zero also covers identical coordinates and a product without coordinates, so all of
            // those hide the row.
            if (distance > 0) {
                findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_distance)).setText(new DecimalFormat("#.##").format(distance) + "km");
            } else {
                findViewById(R.id.ll_distance).setVisibility(View.GONE);
            }
        }
        favoriteCountView.setText("" + result.getFavor_count());
        // Only a value of exactly 1 shows the selected icon; any other value shows the plain one.
        if (result.getIs_favored() == 1) {
            favoriteIconView.setText(getResources().getString(R.string.ico_favorites_sel));
        } else {
            favoriteIconView.setText(getResources().getString(R.string.ico_favorites));
        }
        // All sections are rendered from the same result; the comment list is built only on the
        // first call, and the three loaders issue a new request on each call.
        renderSkus(result);
        loadTickets(result.getMerchant_id());
        renderProductInfo(result);
        renderBuyKnow(result);
        renderWarmPrompt(result);
        renderTrafficInfo(result);
        renderComments();
        loadNearby(result.getLongitude(), result.getLatitude());
        loadTravelNotes();
    }

    //房型
    private void renderSkus(final ProductGetResult product) {
        // Cleared so the second render, after cache then network, does not duplicate room rows.
        hotelLayoutRoot.removeAllViews();
        List<ProductSku> skus = product.getSkus();
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (int i = 0; i < skus.size(); i++) {
            final ProductSku sku = skus.get(i);

            // Null entries are skipped without a row. Because the divider check compares against
            // the list's last index, a null final entry leaves the previous row's divider visible.
            if (sku != null) {
                View hotelItem = LayoutInflater.from(context).inflate(R.layout.item_product_hotel_v6, null);
                ((TextView) hotelItem.findViewById(R.id.tv_name)).setText(sku.getSku_name());
                ImageView imageView = (ImageView) hotelItem.findViewById(R.id.iv_logo);
                String url = AppUtils.toHttpUrl(sku.getLogo_rsurl());
                imageLoader.displayImage(url, imageView, options);
                TextView priceView = (TextView) hotelItem.findViewById(R.id.tv_price);
                BigDecimal price = sku.getSale_price();
                // A missing price hides the currency icon and shows the product_no_price text
                // instead of a number.
                if (price != null) {
                    hotelItem.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
                    priceView.setText(price.toString());
                } else {
                    hotelItem.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                    priceView.setText(getResources().getString(R.string.product_no_price));
                }
                ((Button) hotelItem.findViewById(R.id.btn_buy)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int occasionId = product.getSales_occasion_id();
                        // The order screen opens only when DialogHelper.checkReservationAccess
                        // approves the product's sales occasion id.
                        if (DialogHelper.checkReservationAccess(ProductHotelDetailV6Activity.this, occasionId)) {
                            Intent i = new Intent();
                            i.setClass(context, ProductSingleOrderActivty.class);
                            i.putExtra("occasion_id", occasionId);
                            i.putExtra("sku_id", sku.getId());
                            // is_hotel is true only when the room's first detail has base_type
                            // "hotel"; the order screen receives the occasion, the room's sku id
                            // and this flag.
                            i.putExtra("is_hotel", "hotel".equals(sku.getDetails().get(0).getBase_type()));
                            startActivity(i);
                        }
                    }
                });
                if (i == skus.size() - 1) {
                    hotelItem.findViewById(R.id.line).setVisibility(View.GONE);
                }
                hotelLayoutRoot.addView(hotelItem);
            }
        }
    }

    //可选票
    private void loadTickets(long merchantId) {
        // The cached list is rendered synchronously before the request. The row is keyed by this
        // product's id while the request asks by merchant id.
        List<CommonVo> list = cacheDb.findByColumns(ticketQueryParams);
        if (list != null && list.size() > 0) {
            final String data = list.get(0).getData();
            if (data != null) {
                Type t = new TypeToken<RestResult<List<ProductGetResult>>>() {
                }.getType();
                RestResult<List<ProductGetResult>> restJson = JsonHelper.fromJson(data, t);
                if (restJson != null && restJson.isSucceed()) {
                    renderTickets(restJson.getData());
                }
            }
        }

        // Asks for up to 10 products of base_type "set" from the same merchant; the response
        // replaces the cached rendering.
        Request_Params param = new Request_Params(false);
        param.put("page_size", "10");
        param.put("merchant_id", String.valueOf(merchantId));
        param.put("base_type", "set");
        HttpHelper.post(context, AppConfig.productListUrl, param, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // Deleted before parsing, as with the detail cache, so a bad response also drops
                // the cached list.
                cacheDb.deleteByColumns(ticketQueryParams);
                Type t = new TypeToken<RestResult<List<ProductGetResult>>>() {
                }.getType();
                RestResult<List<ProductGetResult>> restJson = JsonHelper.fromJson(content, t);
                if (restJson != null && restJson.isSucceed()) {
                    renderTickets(restJson.getData());

                    // aty, refrence_id and data_type match ticketQueryParams so the next
                    // loadTickets finds this row.
                    CommonVo c = new CommonVo();
                    c.setAty("product_detail_activity");
                    c.setData(content);
                    c.setRefrence_id(productId);
                    c.setData_type("product_ticket_hotel");
                    cacheDb.save(c);
                }
            }
        });
    }

    /**
     * Null and empty lists both hide the whole ticket block; sz stays 0 for null so the loop is
     * skipped.
     */
    private void renderTickets(List<ProductGetResult> data) {
        if (data != null && data.size() > 0) {
            ticketContainer.setVisibility(View.VISIBLE);
        } else {
            ticketContainer.setVisibility(View.GONE);
        }
        int sz = data == null ? 0 : data.size();
        // Rows are rebuilt from scratch each call, because the cached and network results both
        // pass through here.
        ticketLayoutRoot.removeAllViews();
        for (int i = 0; i < sz; i++) {
            final ProductGetResult pp = data.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_ticket_v6, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(pp.getProduct_name() == null ? "" : pp.getProduct_name());
            TextView priceView = (TextView) view.findViewById(R.id.tv_price);
            BigDecimal minPrice = pp.getSale_price();
            if (minPrice != null) {
                view.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
                priceView.setText(minPrice.toString());
            } else {
                view.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                priceView.setText(getResources().getString(R.string.product_no_price));
            }
            ((Button) view.findViewById(R.id.btn_buy)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, ProductPackageDetailV6Activity.class);
                    // Opens the package screen with the same "productId" extra key that this
                    // activity reads for its own product.
                    i.putExtra("productId", pp.getId());
                    startActivity(i);
                }
            });
            if (i == sz - 1) {
                //最后一个滑线去掉
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }
            ticketLayoutRoot.addView(view);
        }
    }

    //产品信息
    private void renderProductInfo(ProductGetResult result) {
        // The section view and its WebView are built once; later calls only reload content, so
        // repeated renders do not stack WebViews.
        if (productInfoView == null) {
            productInfoView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, productInfoContainer, false);
            ((TextView) productInfoView.findViewById(R.id.tv_info_text)).setText("产品信息");
            productInfoContainer.addView(productInfoView);

            LinearLayout productInfoLayout = (LinearLayout) productInfoView.findViewById(R.id.ll_content);
            //产品详情:产品描述
            productInfoWeb = new WebView(this);
            productInfoWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            productInfoWeb.setHorizontalScrollBarEnabled(false);
            productInfoWeb.setVerticalScrollBarEnabled(false);
            productInfoLayout.addView(productInfoWeb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String content = result.getProduct_desc();
        // An empty or null description hides the whole section, including its title.
        if (TextUtils.isEmpty(content)) {
            productInfoContainer.setVisibility(View.GONE);
        } else {
            productInfoContainer.setVisibility(View.VISIBLE);
            // The charset is given in the MIME type and as the encoding argument.
            productInfoWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Same lazy build-once pattern as renderProductInfo, for the buy_know text; empty content
     * hides the section.
     */
    private void renderBuyKnow(ProductGetResult result) {
        if (buyKnowView == null) {
            buyKnowView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, buyKnowContainer, false);
            ((TextView) buyKnowView.findViewById(R.id.tv_info_text)).setText("须知");
            buyKnowContainer.addView(buyKnowView);

            LinearLayout buyKnowLayout = (LinearLayout) buyKnowView.findViewById(R.id.ll_content);
            buyKnowWeb = new WebView(this);
            buyKnowWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWeb.setHorizontalScrollBarEnabled(false);
            buyKnowWeb.setVerticalScrollBarEnabled(false);
            buyKnowLayout.addView(buyKnowWeb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String content = result.getBuy_know();
        if (TextUtils.isEmpty(content)) {
            buyKnowContainer.setVisibility(View.GONE);
        } else {
            buyKnowContainer.setVisibility(View.VISIBLE);
            buyKnowWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Same pattern for warm_prompt: built once, reloaded on each render, hidden when empty.
     */
    private void renderWarmPrompt(ProductGetResult result) {
        if (warmPromptView == null) {
            warmPromptView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, warmPromptContainer, false);
            ((TextView) warmPromptView.findViewById(R.id.tv_info_text)).setText("温馨提示");
            warmPromptContainer.addView(warmPromptView);

            LinearLayout warmPromptLayout = (LinearLayout) warmPromptView.findViewById(R.id.ll_content);
            warmPromptWeb = new WebView(this);
            warmPromptWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWeb.setHorizontalScrollBarEnabled(false);
            warmPromptWeb.setVerticalScrollBarEnabled(false);
            warmPromptLayout.addView(warmPromptWeb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String content = result.getWarm_prompt();
        if (TextUtils.isEmpty(content)) {
            warmPromptContainer.setVisibility(View.GONE);
        } else {
            warmPromptContainer.setVisibility(View.VISIBLE);
            warmPromptWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Same pattern for traffic_info: built once, reloaded on each render, hidden when empty.
     */
    private void renderTrafficInfo(ProductGetResult result) {
        if (trafficInfoView == null) {
            trafficInfoView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, trafficInfoContainer, false);
            ((TextView) trafficInfoView.findViewById(R.id.tv_info_text)).setText("交通位置");
            trafficInfoContainer.addView(trafficInfoView);

            LinearLayout trafficInfoLayout = (LinearLayout) trafficInfoView.findViewById(R.id.ll_content);
            trafficInfoWeb = new WebView(this);
            trafficInfoWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            trafficInfoWeb.setHorizontalScrollBarEnabled(false);
            trafficInfoWeb.setVerticalScrollBarEnabled(false);
            trafficInfoLayout.addView(trafficInfoWeb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String content = result.getTraffic_info();
        if (TextUtils.isEmpty(content)) {
            trafficInfoContainer.setVisibility(View.GONE);
        } else {
            trafficInfoContainer.setVisibility(View.VISIBLE);
            trafficInfoWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    //用户评论
    private void renderComments() {
        // The whole section, including the comment fetch, happens only on the first call, so the
        // second detail render does not fetch comments again.
        if (commentView == null) {
            commentView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, commentContainer, false);
            ((TextView) commentView.findViewById(R.id.tv_info_text)).setText("用户评论");
            commentContainer.addView(commentView);

            LinearLayout commentsLayout = (LinearLayout) commentView.findViewById(R.id.ll_content);
            //评论
            commentListView = new ProductCommentListViewV6(this);
            // The product id must be set before getComment, which starts the list's own loading.
            commentListView.setProductId(productId);
            commentListView.setOptions(options);
            commentsLayout.addView(commentListView);

            commentListView.getComment();
        }
    }

    //周边
    private void renderNearby(List<ProductsResult> data) {
        // The section header is added once, while the item rows below are rebuilt on every call.
        if (nearView == null) {
            nearView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, nearContainer, false);
            ((TextView) nearView.findViewById(R.id.tv_info_text)).setText("周边推荐");
            nearContainer.addView(nearView);
        }
        // Null or empty data hides the section, but the header built above stays for later calls.
        if (data != null && data.size() > 0) {
            nearContainer.setVisibility(View.VISIBLE);
        } else {
            nearContainer.setVisibility(View.GONE);
        }
        LinearLayout nearbyLayout = (LinearLayout) nearView.findViewById(R.id.ll_content);
        nearbyLayout.removeAllViews();
        for (int i = 0; data != null && i < data.size(); i++) {
            ProductsResult pr = data.get(i);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_near_v6, nearbyLayout, false);

            ImageView bannerImg = (ImageView) layout.findViewById(R.id.iv_banner);
            TextView nameView = (TextView) layout.findViewById(R.id.tv_product_name);
            TextView priceView = (TextView) layout.findViewById(R.id.tv_product_price);
            TextView typeView = (TextView) layout.findViewById(R.id.tv_product_type);

            // Every banner is requested at the same 720 by 405 size the main banner uses.
            String imgurl = AppUtils.resizeImageUrl(pr.getBanner_rsurl(), 720, 405);
            ImageLoader.getInstance().displayImage(imgurl, bannerImg, options);

            nameView.setText(pr.getProduct_name() == null ? "" : pr.getProduct_name());
            // A missing sale price falls back to the product_no_price text.
            priceView.setText(pr.getSale_price() == null ? getResources().getString(R.string.product_no_price) : pr.getSale_price().toString());
            typeView.setText(AppUtils.getProductTypeName(pr.getBase_type()));

            nearbyLayout.addView(layout);
        }
    }

    private void loadNearby(String longitude, String latitude) {
        // Cached nearby products render first, whatever the product's coordinates.
        List<CommonVo> list = cacheDb.findByColumns(nearQueryParams);
        if (list != null && list.size() > 0) {
            final String data = list.get(0).getData();
            if (data != null) {
                Type t = new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType();
                RestResult<List<ProductsResult>> restJson = JsonHelper.fromJson(data, t);
                if (restJson != null && restJson.isSucceed()) {
                    List<ProductsResult> box = restJson.getData();
                    renderNearby(box);
                }
            }
        }

        // Without both coordinates no request is made, so only a cached list, if any, is shown.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            // Asks for the first page of 2 products near the given point; the query carries
            // coordinates only, no product or merchant id.
            Request_Params params = new Request_Params(true);
            params.put("page_no", "1");  //默认第一页
            params.put("page_size", 2);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    // Deleted before parsing, like the other loaders, so a bad response drops the
                    // cached list.
                    cacheDb.deleteByColumns(nearQueryParams);
                    Type t = new TypeToken<RestResult<List<ProductsResult>>>() {
                    }.getType();
                    RestResult<List<ProductsResult>> restJson = JsonHelper.fromJson(content, t);
                    if (restJson != null && restJson.isSucceed()) {
                        List<ProductsResult> box = restJson.getData();
                        renderNearby(box);

                        // These fields match nearQueryParams, so the next loadNearby finds this
                        // row.
                        CommonVo c = new CommonVo();
                        c.setAty("product_detail_activity");
                        c.setData(content);
                        c.setRefrence_id(productId);
                        c.setData_type("product_near_by");
                        cacheDb.save(c);
                    }
                }
            });
        }
    }

    //推荐游记
    private void renderTravelNotes(List<TravelNoteListResult> data) {
        // Header is inflated once; rows are rebuilt on each call from either the cached or the
        // network list.
        if (travelNoteView == null) {
            travelNoteView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, travelNoteContainer, false);
            ((TextView) travelNoteView.findViewById(R.id.tv_info_text)).setText("推荐游记");
            travelNoteContainer.addView(travelNoteView);
        }
        LinearLayout travelNoteLayout = (LinearLayout) travelNoteView.findViewById(R.id.ll_content);
        travelNoteLayout.removeAllViews();
        int[] wh = null;
        // wh is computed only for a non-empty list, and the loop below runs only then, so the
        // array is never read while null.
        if (data != null && data.size() > 0) {
            travelNoteContainer.setVisibility(View.VISIBLE);
            // Three thumbnails share the screen width minus 20 dp. If dpToPx returns 60 on a
            // 1080-wide screen, the width passed in is (1080 - 60) / 3 = 340, scaled at 16 by 9.
            wh = AppUtils.computeScaledSize(AppUtils.screenWidth,
                    (AppUtils.screenWidth - AppUtils.dpToPx(this, 20.0F)) / 3, 16, 9);
        } else {
            travelNoteContainer.setVisibility(View.GONE);
        }
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                TravelNoteListResult tn = data.get(i);
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_travel_note_v6, travelNoteLayout, false);

                ImageView bannerImg = (ImageView) layout.findViewById(R.id.iv_banner);
                // Each thumbnail is sized to wh before loading, so rows line up even while images
                // are still loading.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bannerImg.getLayoutParams();
                llp.width = wh[0];
                llp.height = wh[1];
                bannerImg.setLayoutParams(llp);

                TextView titleView = (TextView) layout.findViewById(R.id.tv_note_title);

                // Only the first image of a note is shown; a note without images keeps the
                // layout's default image.
                if (tn.getImages() != null && tn.getImages().size() > 0) {
                    String imgurl = AppUtils.resizeImageUrl(tn.getImages().get(0).getUrl(), wh[0], wh[1]);
                    ImageLoader.getInstance().displayImage(imgurl, bannerImg, options);
                }
                titleView.setText(tn.getTitle() == null ? "" : tn.getTitle());

                travelNoteLayout.addView(layout);
            }
        }
    }

    private void loadTravelNotes() {
        // Adds the page column to the cache key; repeated calls just overwrite the same entry.
        travelNoteQueryParams.put("data_page_no", 1);

        // Rendered from cache before the request, like the other sections.
        List<CommonVo> list = cacheDb.findByColumns(travelNoteQueryParams);
        if (list != null && list.size() > 0) {
            final String data = list.get(0).getData();
            if (data != null) {
                Type t = new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType();
                RestResult<List<TravelNoteListResult>> restJson = JsonHelper.fromJson(data, t);
                if (restJson != null && restJson.isSucceed()) {
                    List<TravelNoteListResult> box = restJson.getData();
                    renderTravelNotes(box);
                }
            }
        }

        Request_Params params = new Request_Params(true);
        // Asks for the first page of 3 notes linked to this product.
        params.put("page_size", 3);  //默认3条数据
        params.put("page_no", 1);
        params.put("product_id", productId);
        HttpHelper.post(this, AppConfig.travelNotesListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int pageNo, String content) {
                super.onSuccess(pageNo, content);
                // Deleted before parsing, so a bad response also drops the cached notes.
                cacheDb.deleteByColumns(travelNoteQueryParams);
                Type t = new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType();
                RestResult<List<TravelNoteListResult>> restJson = JsonHelper.fromJson(content, t);
                if (restJson != null && restJson.isSucceed()) {
                    List<TravelNoteListResult> box = restJson.getData();
                    renderTravelNotes(box);

                    CommonVo c = new CommonVo();
                    // Page 1 plus the aty, data_type and refrence_id values match
                    // travelNoteQueryParams, so the next lookup finds this row.
                    c.setData_page_no(1L);
                    c.setAty("travel_list_activity");
                    c.setData(content);
                    c.setData_type("travel_list");
                    c.setRefrence_id(productId);
                    cacheDb.save(c);
                }
            }
        });
    }

    //无产品
    private void showNoProduct() {
        // Replaces the title and turns the right button off, the counterpart of the
        // setRight1Button(true) call made while binding views.
        setTitle("无产品");
        setRight1Button(false);
        // Hides the whole scroll content and shows the product_hotel_ll_xiajia view in its place.
        contentScroll.setVisibility(View.GONE);
        findViewById(R.id.product_hotel_ll_xiajia).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 105 and 111 are forwarded to the comment list and other codes are ignored.
        // Code 111 also needs non-null data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 105:
                if (resultCode == RESULT_OK) {
                    // commentListView is assigned only in renderComments, so both branches rely on
                    // the comment section having been built.
                    commentListView.refreshUserInfo();
                }
                break;
            case 111:
                if (resultCode == RESULT_OK && data != null) {
                    commentListView.handleImageResult(data);
                }
                break;
            default:
                break;
        }
    }

    //异步加载数据
    class ProductDetailLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Set before anything else, so the guard in onResume treats the load as started.
            dataLoaded = true;

            // A missing extra gives 0, which is then used in every cache key and request.
            productId = getIntent().getLongExtra("productId", 0L);
            noCache = getIntent().getBooleanExtra("no_cache", false); //无缓存直接重新加载
            // The DAO is created here, before onPostExecute, because every loader reads and writes
            // through it.
            cacheDb = new CommonVoDao(context);

            // Detail rows are keyed by data_id, while the other sections use refrence_id with a
            // data_type; the save calls in each loader set the same columns.
            detailQueryParams.put("aty", "product_detail_activity");
            detailQueryParams.put("data_id", productId);

            ticketQueryParams.put("aty", "product_detail_activity");
            ticketQueryParams.put("refrence_id", productId);
            ticketQueryParams.put("data_type", "product_ticket_hotel");


            nearQueryParams.put("aty", "product_detail_activity");
            nearQueryParams.put("refrence_id", productId);
            nearQueryParams.put("data_type", "product_near_by");

            // Travel notes use their own aty value; loadTravelNotes adds data_page_no to this key.
            travelNoteQueryParams.put("aty", "travel_list_activity");
            travelNoteQueryParams.put("data_type", "travel_list");
            travelNoteQueryParams.put("refrence_id", productId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Views must be bound before saveIconToCache, because its onStart callback may render
            // the cached detail right away.
            initWeiboApi();
            saveIconToCache();
        }
    }
}
