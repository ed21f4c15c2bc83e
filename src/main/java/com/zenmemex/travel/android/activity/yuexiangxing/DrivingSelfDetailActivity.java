/*
 * Shows a product's detail page, filling it first from a locally cached response and then from a
 * fresh server response. onCreate reads two display extras and the URL mappings. The first
 * onResume starts LoadTask, which reads the remaining extras and builds the cache query off the UI
 * thread. On the UI thread it then finds the views, posts the product request and posts the
 * recommendation request. The product field, cacheDao, cacheQuery and hasCache are shared by the
 * cache read, the response handlers, binding, booking, sharing, navigation and favourite toggling.
 */
package com.zenmemex.travel.android.activity.yuexiangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.RecommendAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * context, options, showShareMenu and the setRight1Button overloads are not declared here, so they
 * come from ShareDetailActivity or its parents.
 */
public class DrivingSelfDetailActivity extends ShareDetailActivity implements View.OnClickListener {
    /**
     * Set at the start of LoadTask's background work, so later onResume calls do not start a
     * second load.
     */
    private boolean loaded;

    /**
     * Read from the "productId" extra; it is sent as the request "id" and stored as the cache
     * row's data_id.
     */
    private long productId;
    private long activityId;
    private long itemId;
    /**
     * When true, the cache is neither read nor written, but onSuccess still deletes any matching
     * cache row.
     */
    private boolean noCache;

    private CommonVoDao cacheDao;
    /**
     * Column-to-value filter filled in loadInBackground with "aty" and "data_id". The same keys
     * are set on the CommonVo saved in onSuccess, so lookup, delete and ProductCacheUpdateTask all
     * address that one row.
     */
    private Map<String, Object> cacheQuery = new HashMap<>();
    /**
     * True only when a cached response parsed to a non-null product. It decides whether onStart
     * binds early and whether an unknown-host failure opens NoNetActivity.
     */
    private boolean hasCache;

    /**
     * subTitle and firstSalableDate come from onCreate's extras and are shown unchanged, or as ""
     * when null.
     */
    private String subTitle;
    private String firstSalableDate;

    //banner图片
    private ImageView bannerImage;
    //产品详情
    private FrameLayout productDetailLayout;
    //购买须知
    private FrameLayout buyKnowLayout;
    //温馨提示
    private FrameLayout warmPromptLayout;
    //费用包含
    private FrameLayout costExplainLayout;
    //可能感兴趣
    private MyListView recommendListView;
    //产品
    private ProductGetResult product;
    private LinearLayout productDetailInfo;
    private LinearLayout buyKnowInfo;
    private LinearLayout warmPromptInfo;
    private LinearLayout costExplainInfo;

    private WebView descWebView;
    private WebView buyKnowWebView;
    private WebView warmPromptWebView;
    private WebView costExplainWebView;

    private ProductCommentListViewV6 commentListView;

    /**
     * Sent as "sku_ids" only when non-empty. partnerId is sent only when it is not -1.
     */
    private String skuIds;
    private int partnerId;

    private Button bookingButton;
    private MyTextView navigationTextView;
    private MyTextView favoriteIcon;
    private TextView favorCountText;

    //可能感兴趣
    private RecommendAdapter contentAdapter;
    /**
     * The same list instance is handed to contentAdapter, so appending to it and calling
     * notifyDataSetChanged refreshes the list view.
     */
    private List<ContentVo> contentList;

    /**
     * Read on the UI thread in onCreate and passed to AppUtils.openUrl when a recommended item is
     * tapped.
     */
    private List<UrlMappingVo> urlMappings;
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        // The navigation branch needs both coordinates non-null and non-empty; otherwise the tap
        // does nothing. The share branch does nothing until a product has been bound.
        switch (v.getId()) {
            case R.id.mtv_navigation:
                if(product!=null && product.getLatitude()!=null && !"".equals(product.getLatitude())
                        && product.getLongitude()!=null && !"".equals(product.getLongitude())) {
                    // LocationActivity gets the product's coordinates, an empty address, a fixed
                    // title and has_bottom=false.
                    Intent intent = new Intent();
                    intent.setClass(this, LocationActivity.class);
                    intent.putExtra("lat", product.getLatitude());
                    intent.putExtra("lng", product.getLongitude());
                    intent.putExtra("address", "");
                    intent.putExtra("title", "导航");
                    intent.putExtra("has_bottom", false);
                    startActivity(intent);
                }
                break;
            case R.id.ll_favorite:
                // 收藏
                toggleFavorite();
                break;
            case R.id.btn_right1:
                if(product != null) {
                    // Fills AppConfig.detailUrl's format arguments with the base type first and
                    // then the product id, in that order.
                    String url = String.format(AppConfig.detailUrl, product.getBase_type(), product.getId());
                    showShareMenu(url, product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_self_detail);
        subTitle = getIntent().getStringExtra("subTitle");
        firstSalableDate = getIntent().getStringExtra("firstSalableDate");
        // Reads every URL mapping row from the database on the UI thread before any view is set
        // up.
        urlMappings = new UrlMappingDao(this).findAll(); //加载了url映射
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume starts loading, because loadInBackground sets loaded to true.
        if (!loaded) {
            new LoadTask().execute();
        }

    }

    private void initViews() {
        setTitle("活动产品详情");
        // Shows the right title-bar button, routes its clicks to onClick's btn_right1 case, and
        // sets its label from a string resource.
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        //根据屏幕的宽动态调整高
        int[] bannerSize = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        // The cast requires the banner's parent to be a RelativeLayout; any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        params.height = bannerSize[1];
        bannerImage.setLayoutParams(params);

        productDetailLayout = (FrameLayout) findViewById(R.id.fl_product_detail);
        buyKnowLayout = (FrameLayout) findViewById(R.id.fl_product_buy_know);
        warmPromptLayout = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
        costExplainLayout = (FrameLayout) findViewById(R.id.fl_product_cost_explain);

        recommendListView = (MyListView) findViewById(R.id.lv_product_recommend);
        // The list is created before loadRecommend runs, because loadRecommend appends to it
        // without creating one.
        contentList = new ArrayList<>();
        contentAdapter = new RecommendAdapter(context, contentList);
        recommendListView.setAdapter(contentAdapter);
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come back from the adapter as ContentVo, and only their url is used to
                // open the target through the mappings.
                ContentVo cvo = (ContentVo) parent.getAdapter().getItem(position);
                String url = cvo.getUrl();
                AppUtils.openUrl(DrivingSelfDetailActivity.this, url, urlMappings);
            }
        });
        //预约按钮
        bookingButton = (Button) findViewById(R.id.btn_booking);
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking needs a loaded product with at least one SKU; nothing happens otherwise.
                if (product != null && product.getSkus() != null && product.getSkus().size() > 0) {
                    String product_type_code = product.getBase_type();
                    Intent intent = new Intent();
                    // The target screen is chosen by base type. "set", "journey" and "travel" go
                    // to the package order screen, and "route" goes to the tour order screen. Any
                    // other type goes to the single order screen; for example, "hotel" opens
                    // ProductSingleOrderActivty with is_hotel=true.
                    if ("set".equals(product_type_code) || "journey".equals(product_type_code) || "travel".equals(product_type_code)) {
                        // 如果是套系、旅程、自由搭套餐
                        intent.setClass(context, ProductPackageOrderActivity.class);

                    } else if("route".equals(product_type_code)){
                        // 线路，跳转到线路订单页
                        intent.setClass(context, ProductPTourOrderActivity.class);
                    }else{
                        // 如果是门票或其他
                        if("hotel".equals(product_type_code)){
                            //酒店产品
                            intent.putExtra("is_hotel",true);
                        }

                        //如果是门票或其他产品，跳转到简单下单页
                        intent.setClass(context, ProductSingleOrderActivty.class);
                    }
                    // Only the first SKU's id is passed, whichever order screen is chosen.
                    intent.putExtra("sku_id", product.getSkus().get(0).getId());
                    startActivity(intent);

                }
            }
        });
        // 导航

        navigationTextView = (MyTextView) findViewById(R.id.mtv_navigation);
        navigationTextView.setOnClickListener(this);

    }

    /**
     * 先显示缓存的产品详情，再请求最新详情
     */
    private void loadProduct() {
        // hasCache is reset on every call, so a cache result from an earlier call cannot carry
        // over.
        hasCache = false;
        if (!noCache) {
            // 加载缓存
            List<CommonVo> commonVoList = cacheDao.findByColumns(cacheQuery);
            if (commonVoList != null && commonVoList.size() > 0) {
                String json = commonVoList.get(0).getData();
                // The cached text is the whole raw response body saved by onSuccess, so it is
                // parsed with the same RestResult type. Unlike the network path, only non-null
                // data is required here; the success flag is not checked.
                RestResult<ProductGetResult> result = JsonHelper.fromJson(json, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                if (result != null) {
                    product = result.getData();
                    if (product != null) {
                        hasCache = true;
                    }
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        // The session id is added only for a logged-in user. activity_id is added only when it is
        // positive.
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

                // Binding cached data here fills the page before the response arrives; onSuccess
                // then binds again with fresh data.
                if (hasCache) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                //成功后先删除缓存
                cacheDao.deleteByColumns(cacheQuery);

                RestResult<ProductGetResult> result = JsonHelper.fromJson(content, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                // The assignment runs whenever result is non-null and successful, so a success
                // carrying null data sets product to null and falls through to showNoProduct. A
                // null or unsuccessful result leaves product as the cached value.
                if (result != null && result.isSucceed() && (product = result.getData()) != null) {
                    bindProduct(product);
                    if (!noCache) {
                        //保存缓存
                        CommonVo cacheVo = new CommonVo();
                        cacheVo.setData_id(productId);
                        cacheVo.setData(content);
                        cacheVo.setAty("product_detail_activity_" + activityId);
                        cacheDao.save(cacheVo);
                    }
                } else {
                    //门票下架。停止销售
                    showNoProduct();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only an UnknownHostException cause with no cached product replaces this screen
                // with NoNetActivity. That activity receives this activity's launch intent under
                // "intent". Other failures leave the page as it is.
                if (error != null && (error.getCause() instanceof UnknownHostException)) {
                    if (!hasCache) {
                        Intent intent = new Intent(context, NoNetActivity.class);
                        intent.putExtra("intent", getIntent());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }

    private void bindProduct(ProductGetResult product) {
        // 滚动到顶部
        bannerImage.setFocusable(true);
        bannerImage.setFocusableInTouchMode(true);
        bannerImage.requestFocus();
        // Requests the banner at 720×405, the same reference size used to compute the banner
        // height in initViews.
        String url = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720, 405);
        ImageLoader.getInstance().displayImage(url, bannerImage, options);

        TextView text = (TextView) findViewById(R.id.tv_sub_title);
        // Every text field falls back to "" when its source value is null, because setText(null)
        // is avoided.
        text.setText(subTitle==null?"":subTitle);

        text = (TextView) findViewById(R.id.tv_address);
        text.setText(product.getMerchant_address()==null?"":product.getMerchant_address());

        text = (TextView) findViewById(R.id.tv_date);
        text.setText(firstSalableDate==null?"":firstSalableDate);

        text = (TextView) findViewById(R.id.tv_product_name);
        text.setText(product.getProduct_name()==null?"":product.getProduct_name());

        text = (TextView) findViewById(R.id.tv_price);
        // The sale price is shown in two places, the header and the bottom bar, both through
        // toString().
        text.setText(product.getSale_price()==null?"":product.getSale_price().toString());
        text = (TextView) findViewById(R.id.tv_bottom_price);
        text.setText(product.getSale_price()==null?"":product.getSale_price().toString());

        showProductDesc(product);
        showBuyKnow(product);
        showWarmPrompt(product);
        showCostExplain(product);
        // Only the first SKU's salable flag sets the button. With null or empty SKUs, the button
        // keeps whatever state an earlier bind gave it.
        if (product.getSkus() != null && product.getSkus().size() > 0) {
            if (product.getSkus().get(0).isSalable()) {
                bookingButton.setEnabled(true);
            } else {
                bookingButton.setEnabled(false);
            }
        }
    }

    /**
     * 活动详情
     */
    private void showProductDesc(ProductGetResult product) {
        // bindProduct(product) can run twice per load, once from cache and once from the network.
        // The section is therefore built only once, and later calls just reload its HTML.
        if (productDetailInfo == null) {
            // Inflating with attachToRoot=false and then calling addView lets the frame's layout
            // parameters apply to the inflated section.
            productDetailInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, productDetailLayout, false);
            ((TextView) productDetailInfo.findViewById(R.id.tv_info_text)).setText("活动详情");
            productDetailLayout.addView(productDetailInfo);

            LinearLayout contentLay = (LinearLayout) productDetailInfo.findViewById(R.id.ll_content);
            // The WebView is created in code with WRAP_CONTENT height and no scroll bars, so it
            // grows with its content and the page scrolls it as a whole.
            descWebView = new WebView(this);
            descWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            descWebView.setHorizontalScrollBarEnabled(false);
            descWebView.setVerticalScrollBarEnabled(false);
            contentLay.addView(descWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        String desc = product.getProduct_desc();
        if (TextUtils.isEmpty(desc)) {
            // Hiding productDetailLayout removes the whole section, header included, when the
            // description is null or empty.
            productDetailLayout.setVisibility(View.GONE);
        } else {
            productDetailLayout.setVisibility(View.VISIBLE);
            // The charset is given in the MIME type and as the encoding argument.
            descWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc),"text/html; charset=UTF-8","UTF-8",null);
        }
    }

    /**
     * 产品购买须知
     */
    private void showBuyKnow(ProductGetResult product) {
        // Built once on the same pattern as the description section, keyed on buyKnowInfo being
        // null.
        if (buyKnowInfo == null) {
            buyKnowInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, buyKnowLayout, false);
            ((TextView) buyKnowInfo.findViewById(R.id.tv_info_text)).setText("购买须知");
            buyKnowLayout.addView(buyKnowInfo);

            LinearLayout contentLay = (LinearLayout) buyKnowInfo.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            contentLay.addView(buyKnowWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        String desc = product.getBuy_know();

        // A null or empty buy_know hides the frame; a later bind with text shows it again.
        if (TextUtils.isEmpty(desc)) {
            buyKnowLayout.setVisibility(View.GONE);
        } else {
            buyKnowLayout.setVisibility(View.VISIBLE);
            buyKnowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc),"text/html; charset=UTF-8","UTF-8",null);

        }
    }

    /**
     * 温馨提示
     */
    private void showWarmPrompt(ProductGetResult product) {
        // Built once, keyed on warmPromptInfo being null, so a second bind only reloads the HTML.
        if (warmPromptInfo == null) {
            warmPromptInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, warmPromptLayout, false);
            ((TextView) warmPromptInfo.findViewById(R.id.tv_info_text)).setText("温馨提示");
            warmPromptLayout.addView(warmPromptInfo);

            LinearLayout contentLay = (LinearLayout) warmPromptInfo.findViewById(R.id.ll_content);
            warmPromptWebView = new WebView(this);
            warmPromptWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWebView.setHorizontalScrollBarEnabled(false);
            warmPromptWebView.setVerticalScrollBarEnabled(false);
            contentLay.addView(warmPromptWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        String desc = product.getWarm_prompt();

        // A null or empty warm_prompt hides the frame; otherwise the wrapped HTML is loaded with
        // UTF-8.
        if (TextUtils.isEmpty(desc)) {
            warmPromptLayout.setVisibility(View.GONE);
        } else {
            warmPromptLayout.setVisibility(View.VISIBLE);
            warmPromptWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc),"text/html; charset=UTF-8","UTF-8",null);

        }
    }

    /**
     * 费用包含
     */
    private void showCostExplain(ProductGetResult product) {
        // Built once, keyed on costExplainInfo being null.
        if (costExplainInfo == null) {
            costExplainInfo = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, costExplainLayout, false);
            ((TextView) costExplainInfo.findViewById(R.id.tv_info_text)).setText("费用包含");
            costExplainLayout.addView(costExplainInfo);

            LinearLayout contentLay = (LinearLayout) costExplainInfo.findViewById(R.id.ll_content);
            costExplainWebView = new WebView(this);
            costExplainWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            costExplainWebView.setHorizontalScrollBarEnabled(false);
            costExplainWebView.setVerticalScrollBarEnabled(false);
            contentLay.addView(costExplainWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        String desc = product.getCost_explain();

        // A null or empty cost_explain hides the frame, so toggling visibility is all a re-bind
        // changes for this layout.
        if (TextUtils.isEmpty(desc)) {
            costExplainLayout.setVisibility(View.GONE);
        } else {
            costExplainLayout.setVisibility(View.VISIBLE);
            costExplainWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc),"text/html; charset=UTF-8","UTF-8",null);

        }
    }

    /**
     * 可能感兴趣
     */
    private void loadRecommend() {
        // This asks for the first page of up to 100 items from a fixed column. Results are
        // appended without clearing contentList, and one load runs loadRecommend() once.
        Request_Params p = new Request_Params(false);
        p.put("page_no", 1);
        p.put("page_size", 100);
        p.put("column_id", "7100000");
        HttpHelper.post(this, AppConfig.contentListUrl, p, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<List<ContentVo>> result = JsonHelper.fromJson(content, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                // Items are appended only for a parsed, non-failed result with a non-empty list.
                // Anything else leaves the list unchanged.
                if (result != null && !result.isFailed() && result.getData() != null && result.getData().size() > 0) {
                    contentList.addAll((Collection<ContentVo>) result.getData());
                    contentAdapter.notifyDataSetChanged();
                }
            }

            // These overrides only delegate to the base handler, so a failure adds nothing to the
            // recommendation list.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 显示无产品的缺省页面
     */
    private void showNoProduct() {
        // Reached only from onSuccess. It removes the share button, hides the rl_content container
        // and shows the off-sale placeholder view.
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        View v = findViewById(R.id.product_ticket_ll_xiajia);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Lazy load
     */
    class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The work is delegated to loadInBackground and onLoadFinished.
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            onLoadFinished(v);
        }

        /**
         * These are the default values used when an extra is missing. productId, activityId and
         * itemId default to 0, and partnerId defaults to -1, which loadProduct() reads as "no partner".
         */
        protected Void loadInBackground(Void... p) {
            // Set before anything else, so the flag is already true while the extras are still
            // being read.
            loaded = true;

            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            activityId = getIntent().getLongExtra("activity_id", 0);
            skuIds = getIntent().getStringExtra("sku_ids");
            // A missing partner_id gives -1, which loadProduct skips.
            partnerId = getIntent().getIntExtra("partner_id", -1);
            itemId = getIntent().getLongExtra("itemId", 0);

            // Prepare cache
            cacheDao = new CommonVoDao(context);
            cacheQuery.put("aty", "product_detail_activity_" + activityId);
            cacheQuery.put("data_id", productId);
            return null;
        }

        protected void onLoadFinished(Void v) {
            super.onPostExecute(v);

            // initViews() has to run before loadProduct(), because loadProduct() can call
            // bindProduct(product) from onStart, and that uses bannerImage, bookingButton and the
            // section frames that initViews() looks up.
            initViews();
            loadProduct();
            loadRecommend();
        }

    }

    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent RecIntent) {
        super.onActivityResult(RequestCode, ResultCode, RecIntent);

        // Request code 105 with RESULT_OK refreshes the comments. Code 111 with RESULT_OK and a
        // non-null intent passes that intent to the comment view's image handler.
        switch (RequestCode) {
            case 105:
                if (ResultCode == RESULT_OK) {
                    commentListView.refreshComments();
                }
                break;
            case 111:
                if (ResultCode == RESULT_OK) {
                    if (RecIntent != null) {
                        commentListView.handleImageResult(RecIntent);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void toggleFavorite() {
        // A logged-out user is sent to LoginActivity with trunFlag 200, and the favourite state is
        // left unchanged.
        if (!ApplicationWeekend.isLoggedIn(context)) {
            Intent i = new Intent();
            i.setClass(context, LoginActivity.class);
            i.putExtra("trunFlag", 200);
            startActivity(i);
        } else {
            //真正的动作执行
                FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
                    @Override
                    public void onFavoriteChanged(boolean success, boolean add) {
                        if (success) {
                            if (add) {
                                favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
                                // The new count comes from the text on screen, not from the
                                // product. For example, "7" becomes 8 on add and 6 on remove. The
                                // text must parse as an integer, or Integer.parseInt throws.
                                int _count = Integer.parseInt(favorCountText.getText().toString()) + 1;
                                product.setFavor_count(_count);
                                favorCountText.setText(String.valueOf(_count));
                            } else {
                                favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
                                int _count = Integer.parseInt(favorCountText.getText().toString()) - 1;
                                product.setFavor_count(_count);
                                favorCountText.setText(String.valueOf(_count));
                            }
                            // Storing the new state makes the next toggle send the opposite
                            // request.
                            product.setIs_favored(add ? 1 : 0);
                            BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                            event.setAdd(add);
                            event.setProductId(productId);
                            // Broadcasts the change with the product id on the default Bus.
                            Bus.getDefault().post(event);
                            // Hands the updated product, cacheDao and cacheQuery to
                            // ProductCacheUpdateTask on a new thread, so this work runs off the UI
                            // thread.
                            new Thread(new ProductCacheUpdateTask(product, cacheDao, cacheQuery)).start();

                        }
                    }
                });


        }
    }

}
