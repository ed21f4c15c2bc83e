/*
 * Shows the detail screen for a packaged product. The first resume reads the product, activity and
 * sku ids from the launching intent on a worker thread. Back on the main thread it finds the
 * views, then loads the product, travel notes and comments. Each network load first renders any
 * copy cached in CommonVoDao, then posts to the server and, on success, replaces both the screen
 * and the cached row. Binding a product builds one pager page and one title per sku; a debouncing
 * thread later selects the sku whose title settled last, and that selection feeds the order bar,
 * the seckill view and the price calendar. The order bar then opens the order screen with the
 * selected sku and date.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenmemex.travel.android.adapter.PackageDetailAdapter;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.CalendarView;
import com.zenmemex.travel.android.common.CustomViewpager;
import com.zenmemex.travel.android.common.MyListView;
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
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * 打包未必出发的产品详情页
 */
public class ProductPackageNoTravelDetailV6Activity extends ShareDetailActivity implements View.OnClickListener{

    /**
     * Read from the intent extra "productId", 0 when absent. It keys the product cache row and the
     * product request, and is handed to the comment list, the seckill view and the favorite
     * toggle.
     */
    private long productId;
    /**
     * Read from the intent extra "activity_id", 0 when absent. It is part of the cache aty key, so
     * the same product under different activity ids is cached in separate rows. The request sends
     * it only when it is greater than 0.
     */
    private long activityId;
    /**
     * Last product parsed from the cache or the server; null until one arrives. The month buttons
     * and the share button do nothing while it is null.
     */
    private ProductGetResult productResult;
    /**
     * hasCache is set by loadProduct when a cached row parses to a product. initialized is set by
     * prepareArgs, so onResume starts InitTask only until that has run.
     */
    private boolean hasCache,initialized;
    private WebView productInfoWebView,buyKnowWebView,warmPromptWebView,trafficWebView;
    private LinearLayout productInfoView,buyKnowView,warmPromptView,trafficView,commentView,nearView,travelNoteView;
    private ProductCommentListViewV6 commentList;
    private FrameLayout travelNoteContainer,nearContainer;
    private FrameLayout productInfoContainer,buyKnowContainer,warmPromptContainer,trafficContainer,commentContainer;
    private MagicIndicator magicIndicator;
    private MyTextView prevMonthButton,nextMonthButton;
    private CalendarView calendarView;
    private CustomViewpager viewPager;
    private CommonNavigator commonNavigator;
    private CommonNavigatorAdapter navigatorAdapter;
    private TextView favorCountText,monthText;
    /**
     * Column filter for the cached product row, holding aty and data_id, filled in prepareArgs. It
     * is also given to ProductCacheUpdateTask so a favorite change rewrites the same row.
     */
    private Map<String,Object> cacheParams = new HashMap<String,Object>();
    /**
     * Month whose prices are requested; starts at the current time. Month buttons replace it with
     * the calendar view's own Calendar, moved to day 1.
     */
    private Calendar calendar = Calendar.getInstance();
    private ProductSeckillViewV6 seckillView;
    private ProductOrderBottomView orderBottomView;
    private CommonVoDao cacheDb;
    private MyTextView favoriteIcon;
    private WebView featureWebView;
    /**
     * Debounce thread, created on the first full title entry and interrupted in onDestroy.
     */
    private ProductPackageNoTravelDetailV6Activity.SkuSelectThread skuUpdater;
    /**
     * Filter for the cached nearby-products row; its keys match the fields saved in loadNearby's
     * success handler.
     */
    private Map<String,Object> nearByParams = new HashMap<String,Object>();
    /**
     * Raw sku_ids extra; it is forwarded to the product request only when non-empty.
     */
    private String skuIds;
    /**
     * Filter for the cached travel-note row; loadTravelNotes adds data_page_no 1 before querying.
     */
    private Map<String,Object> travelNoteParams = new HashMap<>();
    /**
     * Travel date sent as select_date to the order screen, in yyyy-MM-dd form. selectSku clears
     * it; a calendar tap or the first salable date in a price load sets it.
     */
    private String selectedDate;
    /**
     * Shared by reference with PackageTitleAdapter. bindSkus clears and refills this same list, so
     * the adapter sees new skus after notifyDataSetChanged.
     */
    private List<ProductSku> skuList = new ArrayList<>();
    private ImageView bannerImage;
    private FrameLayout featureContainer;
    /**
     * Set only by selectSku, from the debounce thread's runnable; null before that. The order
     * click handler and the seckill listener read it.
     */
    private ProductSku selectedSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_package_no_travel_detail_v6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup is deferred to the first resume. Later resumes skip it once prepareArgs has set
        // initialized.
        if(!initialized)new ProductPackageNoTravelDetailV6Activity.InitTask().execute();
    }

    @Override
    protected void onDestroy() {
        if (skuUpdater != null) {
            // Interrupting makes the debounce thread's sleep throw, and its run loop returns on
            // that.
            skuUpdater.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Runs prepareArgs off the main thread, then touches views in onPostExecute. The loads need
     * cacheDb and the param maps that prepareArgs builds, and loadProduct needs the views from
     * initViews, because its onStart may bind a cached product right away.
     */
    class InitTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            onLoadComplete(param);
        }

        protected void onLoadComplete(Void param) {
            // Views must exist before the loads, since cached data is bound to them synchronously.
            initViews();
            loadProduct();
            loadTravelNotes();
            initCommentView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareArgs(params);
        }

        protected Void prepareArgs(Void... params) {
            // Set here, on the worker thread, rather than in onResume.
            initialized = true;
            productId = getIntent().getLongExtra("productId", 0);
            activityId = getIntent().getLongExtra("activity_id", 0);
            skuIds = getIntent().getStringExtra("sku_ids");


            cacheDb = new CommonVoDao(context);
            // The key embeds activityId; for example, id 7 gives product_detail_activity_7. This
            // matches the aty written by loadProduct when it saves a fresh response.
            cacheParams.put("aty", "product_detail_activity_" + activityId);
            cacheParams.put("data_id", productId);



            nearByParams.put("aty", "product_detail_activity");
            // The map key is spelled refrence_id, matching the column the success handler fills
            // via setRefrence_id.
            nearByParams.put("refrence_id", productId);
            nearByParams.put("data_type", "product_near_by");

            travelNoteParams.put("aty", "travel_list_activity");
            travelNoteParams.put("data_type", "travel_list");
            travelNoteParams.put("refrence_id", productId);
            return null;
        }
    }

    /**
     * 加载产品详情
     */
    private void loadProduct() {
        // Reset on every call, so a flag from an earlier load cannot make onStart bind an old
        // product.
        hasCache = false;
        // Only the first matching row is used; a row whose JSON yields no data leaves hasCache
        // false.
        List<CommonVo> cts = cacheDb.findByColumns(cacheParams);
        if(cts!=null&&cts.size()>0){
            CommonVo ct = cts.get(0);
            String json = ct.getData();
            RestResult<ProductGetResult> result = JsonHelper.fromJson(json, new TypeToken<RestResult<ProductGetResult>>(){}.getType());
            if(result!=null){
                productResult = result.getData();
                if(productResult!=null){
                    hasCache = true;
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("id", productId);
        // The session id is attached only for a logged-in user.
        if(ApplicationWeekend.isLoggedIn(this)){
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        if(activityId>0) params.put("activity_id", activityId);
        // Extra request fields are added only when present, so a missing activity or sku filter is
        // simply omitted.
        if(!TextUtils.isEmpty(skuIds))params.put("sku_ids", skuIds);
        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);


                // The old cache row is deleted before the response is parsed, so even a failed or
                // empty response removes the cached copy.
                cacheDb.deleteByColumns(cacheParams);

                RestResult<ProductGetResult> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    productResult = result.getData();
                    // A successful response with null data shows the off-shelf view instead of the
                    // detail, and nothing is cached.
                    if (productResult != null) {
                        bindProduct(productResult);
                        CommonVo ct = new CommonVo();
                        ct.setData_id(productId);
                        ct.setData(responseString);
                        ct.setAty("product_detail_activity_" + activityId);
                        cacheDb.save(ct);
                    } else {
                        showOffShelf();
                    }
                } else {
                    showOffShelf();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Binds the cached product as soon as the request starts, so the screen fills
                // before the network answers. onSuccess then binds a second time with fresh data.
                if (hasCache) {
                    bindProduct(productResult);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                //显示网络失败
                if (error != null && error.getCause() instanceof UnknownHostException && !hasCache) {
                    Intent i = new Intent(context, NoNetActivity.class);
                    i.putExtra("intent", getIntent());
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    /**
     * Coordinates come from the product as strings. The cached list is shown first, and a request
     * is sent only when both coordinates are non-empty.
     */
    private void loadNearby(String longitude,String latitude){
        List<CommonVo> cts = cacheDb.findByColumns(nearByParams);
        if(cts!=null&&cts.size()>0){
            CommonVo ct = cts.get(0);
            String json = ct.getData();
            if(json!=null){
                RestResult<List<ProductsResult>> result = JsonHelper.fromJson(json,new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
                if(result!=null&&result.isSucceed()){
                    List<ProductsResult> products = result.getData();
                    // The cached list is rendered regardless of the current coordinates.
                    showNearby(products);
                }
            }
        }
        // Without coordinates only the cached nearby list, if any, stays on screen.
        if(TextUtils.isEmpty(longitude)||TextUtils.isEmpty(latitude))return;
        Request_Params params = new Request_Params(true);
        params.put("page_no", "1");
        // Asks for the first page of two products near the given point.
        params.put("page_size", 2);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {

                    @Override
                    public void onSuccess(String responseString) {
                        super.onSuccess(responseString);
                        // The previous nearby row is removed on every success callback, before the
                        // new response is checked.
                        cacheDb.deleteByColumns(nearByParams);
                        RestResult<List<ProductsResult>> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());
                        if (result != null && result.isSucceed()) {
                            List<ProductsResult> products = result.getData();
                            showNearby(products);
                            //存参数到数据库
                            CommonVo ct = new CommonVo();
                            ct.setAty("product_detail_activity");
                            ct.setData(responseString);
                            ct.setRefrence_id(productId);
                            ct.setData_type("product_near_by");
                            // Saved with the same aty, refrence_id and data_type as nearByParams,
                            // so the next findByColumns finds this row.
                            cacheDb.save(ct);
                        }
                    }
                }
        );
    }

    private void loadTravelNotes() {
        // At most three notes are requested.
        int limit = 3;
        // Adds the page number to the filter so it matches the row saved with setData_page_no(1L)
        // below.
        travelNoteParams.put("data_page_no", 1);
        List<CommonVo> cts = cacheDb.findByColumns(travelNoteParams);
        if(cts!=null&&cts.size()>0){
            CommonVo ct = cts.get(0);
            String json = ct.getData();
            if(json!=null){
                RestResult<List<TravelNoteListResult>> result = JsonHelper.fromJson(json,new TypeToken<RestResult<List<TravelNoteListResult>>>(){}.getType());
                if(result!=null&&result.isSucceed()){
                    List<TravelNoteListResult> travelNotes = result.getData();
                    showTravelNotes(travelNotes);
                }
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("page_size", limit);
        params.put("page_no", 1);
        params.put("product_id", productId);
        HttpHelper.post(this, AppConfig.travelNotesListUrl, params, new LoadingResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                // The cached row goes on any success callback, even if the new body then fails to
                // parse.
                cacheDb.deleteByColumns(travelNoteParams);
                RestResult<List<TravelNoteListResult>> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<TravelNoteListResult> travelNotes = result.getData();
                    showTravelNotes(travelNotes);
                    //存参数到数据库
                    CommonVo ct = new CommonVo();

                    // The saved fields mirror every key in travelNoteParams, which is what lets
                    // the cache lookup at the top of this method find it.
                    ct.setData_page_no(1L);
                    ct.setAty("travel_list_activity");
                    ct.setData(responseString);
                    ct.setData_type("travel_list");
                    ct.setRefrence_id(productId);
                    cacheDb.save(ct);
                }
            }
        });
    }

    /**
     * 显示产品已经下架
     */
    private void showOffShelf(){
        // Hides the whole content area and shows the off-shelf layout; the share button is
        // disabled too.
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
    }


    /**
     * 绑定单个产品到界面显示
     */
    private void bindProduct(final ProductGetResult pg) {

        // Bound twice when a cache exists, once from onStart and once from onSuccess, so every
        // step below has to tolerate repeats.
        calendarView.setHasPrice(true);

        // Rebuilds the sku pages and titles before the rest of the page is filled.
        bindSkus(pg.getSkus());

       // The nearby section is loaded from this product's own coordinates each time the product is
       // bound.
       loadNearby(pg.getLongitude(), pg.getLatitude());

        TextView merchantAddressText = (TextView)findViewById(R.id.tv_merchant_address);
        // Shows the merchant city with every 市 character removed, or an empty string when the city
        // is empty.
        merchantAddressText.setText(TextUtils.isEmpty(pg.getMerchant_city())?"":pg.getMerchant_city().replaceAll("市",""));

        // Requests a banner sized 720 by 405, the same ratio initViews uses for the banner height.
        String banner = AppUtils.resizeImageUrl(pg.getBanner_rsurl(), 720f, 405f);
        ImageLoader.getInstance().displayImage(banner, bannerImage, options);


        //产品名称，编码,销售量
        TextView productNameText = (TextView)findViewById(R.id.tv_product_name);
        productNameText.setText(pg.getProduct_name()==null?"":pg.getProduct_name());

        TextView productNoText = (TextView)findViewById(R.id.tv_product_no);
        // The label prefix is added only when a product number exists; otherwise the field is
        // blank.
        productNoText.setText(pg.getProduct_no()==null?"":"产品编号 "+pg.getProduct_no());

        TextView saleCountText = (TextView)findViewById(R.id.tv_sale_count);
        saleCountText.setText("已售"+pg.getSale_count()+"份");

        //距离
        BDLocation location = ApplicationWeekend.getInstance().getLocation();
        // With no current location, the distance row's visibility is left as it was.
        if(location!=null&&pg!=null){
            double distance = 0D;
            try{
                LatLng from = new LatLng(location.getLatitude(),location.getLongitude());
                if(pg!=null&&pg.getLatitude()!=null&&pg.getLongitude()!=null){
                    // DistanceUtil returns meters, divided here into kilometers. For example, 1500
                    // m becomes 1.5, shown as 1.5km through the #.## pattern.
                    distance = DistanceUtil.getDistance(from, new LatLng(Double.parseDouble(pg.getLatitude()),Double.parseDouble(pg.getLongitude())))/1000.0;
                }
            }catch(Exception e){e.printStackTrace();}
            // A zero distance, from missing coordinates or a parse failure, hides the row instead
            // of showing 0km.
            if(distance>0){
                findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_distance)).setText(new DecimalFormat("#.##").format(distance) + "km");
            }else{
                findViewById(R.id.ll_distance).setVisibility(View.GONE);
            }
        }


        //是否收藏
        favorCountText.setText("" + pg.getFavor_count());
        // Only the value 1 counts as favored; toggleFavorite writes 1 or 0 back after a change.
        if(pg.getIs_favored()==1){
            favoriteIcon.setText(getResources().getString(R.string.ico_favorites_sel));
        }else{
            favoriteIcon.setText(getResources().getString(R.string.ico_favorites));
        }

        //产品特性
        String productFeature = pg.getProduct_feature();
        // The feature WebView is created and attached once; later binds only reload its HTML.
        if(featureWebView == null){
            featureWebView = new WebView(context);
            featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            featureWebView.setHorizontalScrollBarEnabled(false);
            featureWebView.setVerticalScrollBarEnabled(false);
            featureWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
            featureContainer.addView(featureWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The feature HTML is wrapped into a full document and loaded with a null base URL as
        // UTF-8.
        featureWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(productFeature),"text/html; charset=UTF-8","UTF-8",null);


        //产品信息
        showProductInfo(pg);

        //买前须知
        showBuyKnow(pg);

        //温馨提示
        showWarmPrompt(pg);

        //交通信息
        showTrafficInfo(pg);
    }


    /**
     * 绑定套餐信息到界面
     */
    private void bindSkus(List<ProductSku> skus){
        // One page per sku, showing its name and two lists, one from getDetails and one from
        // getVirtuals.
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < skus.size(); i++) {
            ProductSku sku = skus.get(i);
            // Inflated with attachToRoot false, because the page is handed to the pager through
            // addPageView and the adapter instead.
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_package_detail_in_detail,viewPager,false);
            TextView skuNameText = (TextView)view.findViewById(R.id.tv_sku_name);
            skuNameText.setText(sku.getSku_name()==null?"":sku.getSku_name());

            MyListView packageDetailList = (MyListView)view.findViewById(R.id.lv_package_details);
            PackageDetailAdapter pdadapter = new PackageDetailAdapter(sku.getDetails());
            packageDetailList.setAdapter(pdadapter);

            MyListView virtualDetailList = (MyListView)view.findViewById(R.id.lv_virtual_details);
            PackageDetailAdapter vdadapter = new PackageDetailAdapter(sku.getVirtuals());
            virtualDetailList.setAdapter(vdadapter);
            views.add(view);
            viewPager.addPageView(view,i);
        }

        // A new adapter is set on every bind, so the pages from a previous bind are replaced.
        viewPager.setAdapter(new ViewPagerAdapter(views));
        // The navigator and its title adapter are created once and reused. Later binds only notify
        // the adapter, which reads the refilled skuList.
        if(commonNavigator==null)commonNavigator = new CommonNavigator(this);
        skuList.clear();
        skuList.addAll(skus);
        if(navigatorAdapter==null)navigatorAdapter = new PackageTitleAdapter(skuList);
        if(commonNavigator.getAdapter()==null){
            commonNavigator.setAdapter(navigatorAdapter);
        }else{
            commonNavigator.getAdapter().notifyDataSetChanged();
        }
        // The navigator is attached to the indicator only the first time.
        if(magicIndicator.getNavigator()==null)magicIndicator.setNavigator(commonNavigator);
        // Clears listeners first, so repeated binds do not stack several forwarding listeners on
        // the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                magicIndicator.onPageScrolled(i, v, i2);
            }

            @Override
            public void onPageSelected(int i) {
                // Forwards pager events to the indicator so the title strip follows swipes. The
                // titles' onEnter callbacks then queue the sku for selection.
                viewPager.setCurrentPosition(i);
                magicIndicator.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }
        });
    }

    /**
     * 选中某个套餐，设置各个控件为当前套餐
     */
    private void selectSku(ProductSku sku){
        // The date is cleared first, so a date chosen for the previous sku is never ordered with
        // the new one.
        this.selectedDate = null;
        this.selectedSku = sku;
        orderBottomView.setSku(sku);
        calendarView.setHasPrice(true);
        // selectedSku is already assigned here, which matters because the seckill listener reads
        // selectedSku when it reloads prices.
        seckillView.setSku(selectedSku);
    }

    private void showTravelNotes(List<TravelNoteListResult> travelNotes){
        // The section frame is inflated and added only once; later calls reuse it.
        if(travelNoteView==null){
            travelNoteView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,travelNoteContainer,false);
            TextView tv_info_text = (TextView)travelNoteView.findViewById(R.id.tv_info_text);
            tv_info_text.setText("推荐游记");
            travelNoteContainer.addView(travelNoteView);
        }

        LinearLayout contentView = (LinearLayout)travelNoteView.findViewById(R.id.ll_content);
        // Cleared on every call, since the cached list and then the network list are both rendered
        // through here.
        contentView.removeAllViews();

        int margin = 10;
        int[] scaledSize = null;
        if(travelNotes!=null&&travelNotes.size()>0){
            travelNoteContainer.setVisibility(View.VISIBLE);
            // Tile width is the screen width minus two 10dp margins, split three ways. For
            // example, on a 1080px screen where 20dp is 60px: (1080 - 60) / 3 = 340px. The 16:9
            // call yields the width and height used for each image.
            int rw = AppUtils.screenWidth;
            int word = AppUtils.screenWidth;
            word = (word - AppUtils.dpToPx(this, 2 * margin))/3;
            scaledSize = AppUtils.computeScaledSize(rw,word,16,9);
        }else{
            travelNoteContainer.setVisibility(View.GONE);
        }

        // scaledSize is computed only when the list is non-empty, and this loop runs only in that
        // case too.
        for(int i=0;travelNotes!=null&&i<travelNotes.size();i++){
            final TravelNoteListResult travelNote = travelNotes.get(i);
            LinearLayout itemView = (LinearLayout)getLayoutInflater().inflate(R.layout.item_product_travel_note_v6, contentView,false);
            ImageView bannerView = (ImageView)itemView.findViewById(R.id.iv_banner);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bannerView.getLayoutParams();
            params.width = scaledSize[0];
            params.height = scaledSize[1];
            bannerView.setLayoutParams(params);

            TextView titleView = (TextView)itemView.findViewById(R.id.tv_note_title);
            String banner  = "";
            // The image comes from the note's logo if present, else from its first image URL, else
            // it stays an empty string.
            if(travelNote.getLogo_rsurl()!=null){
                banner = AppUtils.resizeImageUrl(travelNote.getLogo_rsurl(), scaledSize[0], scaledSize[1]);
            }else if(travelNote.getImages()!=null&&travelNote.getImages().size()>0){
                banner = AppUtils.resizeImageUrl(travelNote.getImages().get(0).getUrl(),scaledSize[0],scaledSize[1]);
            }
            ImageLoader.getInstance().displayImage(banner, bannerView, options);
            titleView.setText(travelNote.getTitle()==null?"":travelNote.getTitle());
            contentView.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // Opens TravelDetailActivity for the tapped note, passing its id as
                    // travel_note_id.
                    i.putExtra("travel_note_id", travelNote.getId());
                    i.setClass(ProductPackageNoTravelDetailV6Activity.this,TravelDetailActivity.class);
                    startActivity(i);
                }
            });
        }
    }

    private void showNearby(List<ProductsResult> products){
        if(nearView==null){
            nearView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,nearContainer,false);
            TextView tv_info_text = (TextView)nearView.findViewById(R.id.tv_info_text);
            tv_info_text.setText("周边推荐");
            nearContainer.addView(nearView);
        }
        // An empty or null list hides the whole section; the frame itself stays attached for the
        // next call.
        if(products!=null&&products.size()>0){
            nearContainer.setVisibility(View.VISIBLE);
        }else{
            nearContainer.setVisibility(View.GONE);
        }
        LinearLayout contentView = (LinearLayout)nearView.findViewById(R.id.ll_content);
        contentView.removeAllViews();


        for(int i=0;products!=null&&i<products.size();i++){
            final ProductsResult product = products.get(i);
            LinearLayout itemView = (LinearLayout)getLayoutInflater().inflate(R.layout.item_product_near_v6,contentView,false);
            ImageView bannerView = (ImageView)itemView.findViewById(R.id.iv_banner);
            TextView productNameView = (TextView)itemView.findViewById(R.id.tv_product_name);
            TextView productPriceView = (TextView)itemView.findViewById(R.id.tv_product_price);
            TextView productType = (TextView)itemView.findViewById(R.id.tv_product_type);
            String banner  = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720f, 405f);
            ImageLoader.getInstance().displayImage(banner, bannerView, options);
            productNameView.setText(product.getProduct_name()==null?"":product.getProduct_name());
            // A null sale price shows the product_no_price string instead of a number.
            productPriceView.setText(product.getSale_price()==null? getResources().getString(R.string.product_no_price):product.getSale_price().toString());
            productType.setText(AppUtils.getProductTypeName(product.getBase_type()));
            contentView.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening the detail for a nearby product is left to
                    // AppUtils.openProductDetail.
                    AppUtils.openProductDetail(ProductPackageNoTravelDetailV6Activity.this, product);
                }
            });
        }
    }

    private void initCommentView(){
        // The comment section is built only once; ProductCommentListViewV6 loads its own data
        // through getComment.
        if(commentView==null){
            commentView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,commentContainer,false);
            TextView textView = (TextView)commentView.findViewById(R.id.tv_info_text);
            textView.setText("用户评论");
            commentContainer.addView(commentView);

            LinearLayout contentView = (LinearLayout)commentView.findViewById(R.id.ll_content);
            commentList = new ProductCommentListViewV6(this);
            commentList.setProductId(productId);
            commentList.setOptions(options);
            contentView.addView(commentList);
            commentList.getComment();
        }
    }

    /**
     * Supplies one title per sku, marks selection by recoloring the title itself, and sends fully
     * entered titles to the debounce thread.
     */
    class PackageTitleAdapter extends CommonNavigatorAdapter{
        private List<ProductSku> skus;

        public PackageTitleAdapter(List<ProductSku> skus){this.skus = skus;}
        @Override
        public int getCount() {
            // Counts the shared skuList, so the count follows bindSkus refills.
            return skus.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            final CommonPagerTitleView pagerTitle = new CommonPagerTitleView(ProductPackageNoTravelDetailV6Activity.this);
            pagerTitle.setContentView(R.layout.item_packagev6_indicator);
            final TextView titleText = (TextView)pagerTitle.findViewById(R.id.tv_title);
            final TextView priceText = (TextView)pagerTitle.findViewById(R.id.tv_price);
            final View lineView = pagerTitle.findViewById(R.id.v_line);
            final ProductSku sku = skus.get(index);
            // Titles are lettered by position: index 0 shows 套餐A and index 2 shows 套餐C.
            titleText.setText("套餐"+(char)('A'+index));
            // Empty when the sku has no sale price. Otherwise it is the renminbi string, the
            // price, a slash, then the adult plus child count. For example, price 199 with 2
            // adults and 1 child gives the symbol followed by 199/3人.
            priceText.setText(sku.getSale_price()==null?"":getResources().getString(R.string.renminbi)+sku.getSale_price().toString()+"/"+(sku.getUsable_adult_count()+sku.getUsable_child_count())+"人");
            pagerTitle.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                @Override
                public void onSelected(int i, int i1) {
                    // A selected title turns green with white text and hides its divider line;
                    // onDeselected reverses all three changes.
                    pagerTitle.setBackgroundColor(getResources().getColor(R.color.green));
                    titleText.setTextColor(getResources().getColor(R.color.white));
                    priceText.setTextColor(getResources().getColor(R.color.white));
                    lineView.setVisibility(View.GONE);
                }

                @Override
                public void onDeselected(int i, int i1) {
                    pagerTitle.setBackgroundColor(getResources().getColor(R.color.white));
                    titleText.setTextColor(getResources().getColor(R.color.black));
                    priceText.setTextColor(getResources().getColor(R.color.black));
                    lineView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLeave(int i, int i1, float v, boolean b) {

                }

                @Override
                public void onEnter(int i, int i1, float v, boolean b) {
                    // 标题完全进入时，交给防抖线程切换套餐
                    if(v==1.0f){
                        // Locks on the class object, so creating the thread and appending to its
                        // two lists happen as one step per event.
                        synchronized (ProductPackageNoTravelDetailV6Activity.class){
                            Logger.logError("i: "+i+" i1: "+i1+" v: "+v+" b: "+b);
                            if(skuUpdater==null){
                                skuUpdater = new SkuSelectThread();
                                skuUpdater.start();
                            }
                            // The sku and its time are appended together; the thread looks only at
                            // the last entry of each list.
                            skuUpdater.addSku(sku);
                            skuUpdater.addTimestamp(System.currentTimeMillis());
                        }
                    }
                }
            });
            pagerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the page without animation; the pager listener then
                    // updates the indicator.
                    viewPager.setCurrentItem(index, false);
                }
            });
            return pagerTitle;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No moving indicator is drawn; selection is shown by the title colors set above.
            return null;
        }

    }


    /**
     * 套餐切换防抖：最后一次切换超过500ms后，在主线程选中最后切换到的套餐
     */
    class SkuSelectThread extends Thread{

        /**
         * True from when a selection is posted to the UI thread until that runnable finishes. This
         * keeps the polling loop from posting the same sku again while the UI thread is still
         * busy.
         */
        private volatile boolean pending;
        /**
         * Written by titles under the class lock and cleared only inside the UI runnable.
         */
        public volatile List<ProductSku> skus = Collections.synchronizedList(new ArrayList<ProductSku>());
        public volatile List<Long> timestamps = Collections.synchronizedList(new ArrayList<Long>());

        @Override
        public void run() {
            super.run();
            // The loop ends when the thread is interrupted, which onDestroy does.
            while (true){
                // Selects once the newest timestamp is more than 500 ms old. For example, with a
                // last entry at t=1000, a check at 1300 waits and a check at 1800 selects. Because
                // checks are 500 ms apart, selection lands 500 to 1000 ms after the last entry.
                if(pending==false&&skus.size()>0&&timestamps.size()>0&&System.currentTimeMillis()-timestamps.get(timestamps.size()-1)>500){
                    pending=true;
                    // The most recently queued sku wins; earlier queued ones are discarded by the
                    // clear below.
                    final ProductSku sku = skus.get(skus.size()-1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The lists are cleared on the UI thread just before selecting, so
                            // entries queued after the poll are dropped as well.
                            skus.clear();
                            timestamps.clear();
                            selectSku(sku);
                            pending=false;
                        }
                    });
                }

                try {
                    // This sleep sets the polling interval, and it is also where interruption from
                    // onDestroy ends the thread.
                    sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void addSku(ProductSku sku) {
            skus.add(sku);
        }

        public void addTimestamp(long timestamp) {
            this.timestamps.add(timestamp);
        }
    }

    /**
     * The section and its WebView are built once. An empty traffic text hides the container and
     * returns before anything is loaded.
     */
    private void showTrafficInfo(ProductGetResult pg){
        if(trafficView==null){
            trafficView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,trafficContainer,false);
            TextView textView = (TextView)trafficView.findViewById(R.id.tv_info_text);
            textView.setText("交通位置");
            trafficContainer.addView(trafficView);

            LinearLayout contentView = (LinearLayout)trafficView.findViewById(R.id.ll_content);
            trafficWebView = new WebView(this);
            trafficWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            trafficWebView.setHorizontalScrollBarEnabled(false);
            trafficWebView.setVerticalScrollBarEnabled(false);
            contentView.addView(trafficWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String trafficInfo = pg.getTraffic_info();
        // Because of the early return, an empty value leaves the previous HTML in the hidden
        // WebView.
        if(TextUtils.isEmpty(trafficInfo)){
            trafficContainer.setVisibility(View.GONE);
            return;
        }else{
            trafficContainer.setVisibility(View.VISIBLE);
        }
        trafficWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(trafficInfo),"text/html; charset=UTF-8","UTF-8",null);
    }

    /**
     * Same build-once-then-fill pattern, here for the warm-prompt text.
     */
    private void showWarmPrompt(ProductGetResult pg){
        if(warmPromptView==null){
            warmPromptView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,warmPromptContainer,false);
            TextView textView = (TextView)warmPromptView.findViewById(R.id.tv_info_text);
            textView.setText("温馨提示");
            warmPromptContainer.addView(warmPromptView);

            LinearLayout contentView = (LinearLayout)warmPromptView.findViewById(R.id.ll_content);
            warmPromptWebView = new WebView(this);
            warmPromptWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWebView.setHorizontalScrollBarEnabled(false);
            warmPromptWebView.setVerticalScrollBarEnabled(false);
            contentView.addView(warmPromptWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String warmPrompt = pg.getWarm_prompt();
        if(TextUtils.isEmpty(warmPrompt)){
            warmPromptContainer.setVisibility(View.GONE);
            return;
        }else{
            warmPromptContainer.setVisibility(View.VISIBLE);
        }
        warmPromptWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(warmPrompt),"text/html; charset=UTF-8","UTF-8",null);
    }

    /**
     * Same pattern for the buy-notice text; its container hides when that text is empty.
     */
    private void showBuyKnow(ProductGetResult pg){
        if(buyKnowView==null){
            buyKnowView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,buyKnowContainer,false);
            TextView textView = (TextView)buyKnowView.findViewById(R.id.tv_info_text);
            textView.setText("须知");
            buyKnowContainer.addView(buyKnowView);

            LinearLayout contentView = (LinearLayout)buyKnowView.findViewById(R.id.ll_content);
            buyKnowWebView = new WebView(this);
            buyKnowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWebView.setHorizontalScrollBarEnabled(false);
            buyKnowWebView.setVerticalScrollBarEnabled(false);
            contentView.addView(buyKnowWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String buyKnow = pg.getBuy_know();
        if(TextUtils.isEmpty(buyKnow)){
            buyKnowContainer.setVisibility(View.GONE);
            return;
        }else{
            buyKnowContainer.setVisibility(View.VISIBLE);
        }
        buyKnowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(buyKnow),"text/html; charset=UTF-8","UTF-8",null);
    }

    /**
     * Same pattern for the product description, which fills the product-info section.
     */
    private void showProductInfo(ProductGetResult pg){
        if(productInfoView==null){
            productInfoView = (LinearLayout)getLayoutInflater().inflate(R.layout.view_product_common_info_v6,productInfoContainer,false);
            TextView textView = (TextView)productInfoView.findViewById(R.id.tv_info_text);
            textView.setText("产品信息");
            productInfoContainer.addView(productInfoView);

            LinearLayout contentView = (LinearLayout)productInfoView.findViewById(R.id.ll_content);
            productInfoWebView = new WebView(this);
            productInfoWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            productInfoWebView.setHorizontalScrollBarEnabled(false);
            productInfoWebView.setVerticalScrollBarEnabled(false);
            contentView.addView(productInfoWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String productDesc = pg.getProduct_desc();
        if(TextUtils.isEmpty(productDesc)){
            productInfoContainer.setVisibility(View.GONE);
            return;
        }else{
            productInfoContainer.setVisibility(View.VISIBLE);
        }
        productInfoWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(productDesc),"text/html; charset=UTF-8","UTF-8",null);

    }

    private void initViews(){
        setTitle("产品详情");
        setRight1Button(true);
        setRight1Button(this);
        // The right title button becomes a share icon handled by onClick under btn_right1.
        setRight1Button(getResources().getString(R.string.ico_share));

        bannerImage = (ImageView)findViewById(R.id.iv_banner);
        // Banner height is the screen width scaled to 720:405; only the height is overwritten on
        // the layout params.
        int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth,AppUtils.screenWidth,720,405);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bannerImage.getLayoutParams();
        params.height = size[1];
        bannerImage.setLayoutParams(params);

        //收藏信息
        favorCountText = (TextView)findViewById(R.id.tv_favorite_count);
        favoriteIcon = (MyTextView)findViewById(R.id.mtv_favorite);

        findViewById(R.id.ll_favorite).setOnClickListener(this);
        //产品特性
        featureContainer = (FrameLayout)findViewById(R.id.fl_feature);

        //价格日历选择控件
        prevMonthButton = (MyTextView) findViewById(R.id.img_select_last_month);
        nextMonthButton = (MyTextView)findViewById(R.id.img_select_next_month);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        monthText = (TextView) findViewById(R.id.txt_select_month);
        // The calendar opens on the current month, and its label comes from calendarView.getDate.
        calendarView.showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), DateUtils2.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
        monthText.setText(calendarView.getDate());
        calendarView.setOnClickDate(new CalendarView.OnClickListener() {
            @Override
            public void onClickDateListener(PriceListResult priceListResult, int year, int month, int day) {
                // A tapped date becomes the order date, and its price entry goes to the order bar.
                selectedDate = AppUtils.formatDate(priceListResult.getDate(),"yyyy-MM-dd");
                orderBottomView.setPrice(priceListResult);
            }
        });

        //产品详情信息
        productInfoContainer = (FrameLayout)findViewById(R.id.fl_product_info);
        buyKnowContainer = (FrameLayout)findViewById(R.id.fl_product_buy_know);
        warmPromptContainer = (FrameLayout)findViewById(R.id.fl_product_warm_prompt);
        trafficContainer = (FrameLayout)findViewById(R.id.fl_product_traffic_info);
        commentContainer = (FrameLayout)findViewById(R.id.fl_product_comment);
        //周边推荐
        nearContainer = (FrameLayout)findViewById(R.id.fl_product_near);
        //推荐游记
        travelNoteContainer = (FrameLayout)findViewById(R.id.fl_product_travel_note);
        //tab
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (CustomViewpager)findViewById(R.id.package_view_pager);
        //购买
        orderBottomView = (ProductOrderBottomView)findViewById(R.id.pobv_order);
        // The order click needs productResult and selectedSku set, and passes the access check for
        // the product's sales occasion first.
        orderBottomView.setOnClickListener(new ProductOrderBottomView.OnClickListener() {
            @Override
            public void onClick(String activity_id) {
                int salesOccasionId = productResult.getSales_occasion_id();
                if(DialogHelper.checkReservationAccess(ProductPackageNoTravelDetailV6Activity.this,salesOccasionId)){
                    Intent i = new Intent();
                    i.putExtra("sku_id", selectedSku.getId());
                    i.setClass(context, ProductPackageOrderActivity.class);
                    // select_date may be null when no date has been chosen or loaded for the
                    // current sku.
                    i.putExtra("select_date", selectedDate);
                    if(!TextUtils.isEmpty(activity_id)){
                        // The activity id comes back as a string and is parsed to a long only when
                        // non-empty.
                        i.putExtra("activity_id",Long.parseLong(activity_id));
                    }
                    startActivity(i);
                }
            }
        });

        //秒杀
        seckillView = (ProductSeckillViewV6)findViewById(R.id.psv_seckill);
        seckillView.setProductId(productId);
        seckillView.setOnSeckillViewListener(new ProductSeckillViewV6.SeckillStateListener() {
            @Override
            public void onSeckillStateChanged(int state) {
                // State 1 turns the calendar's price display off; any other state turns it on.
                // Each state change reloads prices for the selected sku and the current month.
                calendarView.setHasPrice(state != 1);
                loadPrices(selectedSku.getId(),calendar);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_select_last_month:
                // Month buttons do nothing until a product and a sku exist, since loadPrices needs
                // the sku id.
                if(productResult==null||selectedSku==null)break;
                calendarView.showPreviousMonth();
                monthText.setText(calendarView.getDate());
                // The field takes the view's Calendar and moves it to day 1, so a request for a
                // later month starts on its first day.
                calendar = calendarView.getCalendar();
                calendar.set(Calendar.DAY_OF_MONTH,1);
                Logger.logError("last calendar: "+AppUtils.formatCalendarDate(calendar));
                loadPrices(selectedSku.getId(),calendar);
                break;
            case R.id.img_select_next_month:
                if(productResult==null||selectedSku==null)break;
                calendarView.showNextMonth();
                monthText.setText(calendarView.getDate());
                calendar = calendarView.getCalendar();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Logger.logError("last calendar: "+AppUtils.formatCalendarDate(calendar));
                loadPrices(selectedSku.getId(),calendar);
                break;
            case R.id.ll_favorite:
                toggleFavorite();
                break;
            case R.id.btn_right1:
                if (productResult != null) {
                    // The share URL is built by formatting detailUrl with the base type and the
                    // product id.
                    String url = String.format(AppConfig.detailUrl, productResult.getBase_type(), productResult.getId());
                    String title = productResult.getProduct_name();
                    showShareMenu(url, title, productResult.getProduct_feature(), productResult.getLogo_rsurl());
                }
                break;
        }
    }

    /**
     * 获取价格
     */
    private void loadPrices(final long skuId,final Calendar calendar) {
        // Starts with the full number of days in the requested month.
        int limit = DateUtils2.daysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        String tourDate = null;
        Calendar c = Calendar.getInstance();
        // For the current month, the start date is today and the day count shrinks by today's day.
        // For example, a 31-day month on the 10th asks for 21 days.
        if (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            tourDate = AppUtils.formatCalendarDate(c);
            limit = limit - c.get(Calendar.DAY_OF_MONTH);
        } else if (c.get(Calendar.YEAR) < calendar.get(Calendar.YEAR) || c.get(Calendar.MONTH) <= calendar.get(Calendar.MONTH)) {
            tourDate = AppUtils.formatCalendarDate(calendar);
        } else {
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("sku_id", skuId);
        params.put("tour_date", tourDate);
        params.put("day_limit", limit);
        HttpHelper.post(ProductPackageNoTravelDetailV6Activity.this, AppConfig.orderPriceListUrl, params, new LoadingResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                RestResult<List<PriceListResult>> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<List<PriceListResult>>>() {
                }.getType());
                // A failed or unparsed result clears the price and both date sets in the calendar.
                if (result == null || result.isFailed()) {
                    orderBottomView.setPrice(null);
                    calendarView.setSelectedDates(new ArrayList<PriceListResult>());
                    calendarView.setOptionalDate(new ArrayList<PriceListResult>());
                } else {
                    List<PriceListResult> plList = new ArrayList<>();
                    for (PriceListResult plr : result.getData()) {
                        // The first date that is salable and has a count above 0 becomes the only
                        // selected date, and it also sets the order bar price and selectedDate.
                        if (plr.isSalable() && plr.getCount() > 0) {
                            plList.add(plr);
                            orderBottomView.setPrice(plr);
                            selectedDate = AppUtils.formatDate(plr.getDate(),"yyyy-MM-dd");
                            break;
                        }
                    }
                    // With no salable date, the order bar price is cleared, but selectedDate keeps
                    // its earlier value.
                    if(plList.size()==0){
                        orderBottomView.setPrice(null);
                    }
                    calendarView.setSelectedDates(plList);
                    // Every returned date, salable or not, is handed to the calendar as optional.
                    calendarView.setOptionalDate(result.getData());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                orderBottomView.setPrice(null);
                calendarView.setSelectedDates(new ArrayList<PriceListResult>());
                calendarView.setOptionalDate(new ArrayList<PriceListResult>());
            }
        });
    }

    private void toggleFavorite(){
        // A guest is sent to LoginActivity with trunFlag 200, and nothing is toggled.
        if (!ApplicationWeekend.isLoggedIn(context)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("trunFlag", 200);
            startActivity(intent);
        } else if (productResult != null) {
            // Passes the current state (is_favored equal to 1) so the toggler knows which way to
            // switch.
            boolean favored = true;
            if(productResult.getIs_favored()!=1){
                favored = false;
            }
            FavoriteToggler.toggleFavorite(favored, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
                @Override
                public void onFavoriteChanged(boolean succeed, boolean toState) {
                    if (!succeed) {
                        return;
                    }
                    if(toState) {
                        favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
                        // The new count is the number currently displayed plus one; the branch
                        // below subtracts one. For example, 12 becomes 13 on favor and 11 on
                        // unfavor.
                        int count = Integer.parseInt(favorCountText.getText().toString()) + 1;
                        productResult.setFavor_count(count);
                        favorCountText.setText(String.valueOf(count));

                    } else {
                        favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
                        int count = Integer.parseInt(favorCountText.getText().toString()) - 1;
                        productResult.setFavor_count(count);
                        favorCountText.setText(String.valueOf(count));

                    }
                    // The model is updated too, so the next toggle starts from the new state.
                    productResult.setIs_favored(toState ? 1 : 0);


                    //收藏状态改变，发出通知
                    BusEvent.FavorEvent favorEvent = new BusEvent.FavorEvent();
                    favorEvent.setAdd(toState);
                    favorEvent.setProductId(productId);
                    // Other screens learn of the change through the default Bus, with the product
                    // id and the direction.
                    Bus.getDefault().post(favorEvent);

                    //更新缓存中的收藏状态
                    new Thread(new ProductCacheUpdateTask(productResult, cacheDb, cacheParams)).start();
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 105 and 111 are forwarded to the comment list; 111 also needs non-null
        // data. commentList exists once initCommentView has run.
        switch (requestCode) {
            case 105:
                if (resultCode == RESULT_OK) {
                    commentList.refreshUserInfo();
                }
                break;
            case 111:
                if (resultCode == RESULT_OK && data != null) {
                    commentList.handleImageResult(data);
                }
                break;
            default:
                break;
        }

    }

}
