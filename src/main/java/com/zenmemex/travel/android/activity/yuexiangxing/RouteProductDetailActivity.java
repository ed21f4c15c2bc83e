/*
 * Shows a route product's details. On the first resume, a background task reads the product id,
 * activity id, partner id and cache flag from the launching intent and builds the cache key; the
 * UI thread then sets up views and requests the product and a recommendation list. A cached
 * product response, if any, is bound when the product request starts, and a successful fresh
 * response is bound and replaces it in the cache. Binding fills the banner, texts, SKU list and
 * HTML sections, shows eight consecutive dates and asks the server which SKUs are salable on the
 * chosen day. Booking from a SKU row or the ticket dialog opens an order screen chosen by the
 * product's base type.
 */
package com.zenmemex.travel.android.activity.yuexiangxing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LocationActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.activity.OnlySelectDateActivity;
import com.zenmemex.travel.android.activity.ProductPTourOrderActivity;
import com.zenmemex.travel.android.activity.ProductPackageOrderActivity;
import com.zenmemex.travel.android.activity.ProductSingleOrderActivty;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.RecommendAdapter;
import com.zenmemex.travel.android.adapter.ProductSkuAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuSalable;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路类产品详情
 */
public class RouteProductDetailActivity extends ShareDetailActivity implements View.OnClickListener {

    private String subTitle;

    private String firstSalableDate;

    /**
     * Column values identifying this screen's cache rows: "aty" is "product_detail_activity_" plus
     * activityId and "data_id" is productId. The same map is used to find and delete rows, so it
     * must match what onSuccess in loadProduct saves.
     */
    private Map<String, Object> queryParams = new HashMap<String, Object>();

    /**
     * Both default to 0 when the intent has no such extra; activityId is sent to the server only
     * when it is above 0.
     */
    private long productId, activityId;
    /**
     * When true the cache is neither read nor written, but loadProduct still deletes matching rows
     * when a response arrives.
     */
    private boolean noCache;
    private CommonVoDao cacheDao;
    /**
     * True only when a cached response parsed into a non-null product. It decides whether onStart
     * binds the cached copy and whether a host lookup failure sends the user to NoNetActivity.
     */
    private boolean hasCache;
    /**
     * Set first from the cache, then overwritten by the fresh response. The booking, navigation
     * and share handlers return early while it is null.
     */
    private ProductGetResult product;

    private FrameLayout productDetailFrame, buyKnowFrame, warmPromptFrame, commentFrame;

    private LinearLayout productInfoLayout, buyKnowLayout, warmPromptLayout, commentLayout;

    private WebView productDescView, buyKnowView, warmPromptView;

    private ProductCommentListViewV6 commentListView;

    private ImageView bannerImage;

    private LinearLayout choiceLayout;
    private HorizontalScrollView dateScrollView;
    private RadioGroup dateRadioGroup;
    /**
     * Parallel to dateButtons: dateButtons[i] is the view with id rbIds[i], and its tag holds the
     * Date that showDates gave it. Both hold eight entries, matching the loop in showDates.
     */
    private int[] rbIds = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8};
    private RadioButton[] dateButtons = new RadioButton[8];
    /**
     * First day of the date row. It defaults to the moment the activity is created and is replaced
     * by the first SKU's first salable date in bindProduct when that date is present.
     */
    private Date selectedDate = new Date();


    private MyListView skuListView, recommendListView;
    private ProductSkuAdapter skuAdapter;
    private RecommendAdapter recommendAdapter;
    /**
     * The list the SKU adapter displays. bindProduct clears and refills it in place so the adapter
     * keeps the same reference. loadSalable joins its ids and sets salable flags on its elements.
     */
    private List<ProductSku> skus;
    private List<ContentVo> recommendList;

    /**
     * Loaded once in onCreate and handed to AppUtils.openUrl when a recommendation is tapped.
     */
    private List<UrlMappingVo> urlMappings;

    private ScrollView scrollView;
    private LinearLayout bannerAndTitleLayout;
    private MyTextView navigationView;

    private Button bookingButton;

    /**
     * -1 marks "no partner"; the parameter is sent only for other values.
     */
    private int partnerId;

    /**
     * Set by InitTask, so onResume starts the task only once and coming back to this screen does
     * not reload.
     */
    private boolean loaded; // 防止重复加载

    /**
     * Holds the most recently built dialog; showTicketDialog creates a new one on each call, and
     * the close button dismisses the one held here.
     */
    private Dialog ticketDialog; // 表示门票内容的弹出层

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_product_detail);
        subTitle = getIntent().getStringExtra("subTitle");
        firstSalableDate = getIntent().getStringExtra("firstSalableDate");
        // Read synchronously on the main thread before any view is set up.
        urlMappings = new UrlMappingDao(this).findAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this guard, every return to the screen would request the product and append
        // another copy of the recommendations.
        if (!loaded)
            new InitTask().execute();
    }

    /**
     * Reads the intent extras and prepares the cache DAO and key, then on the UI thread calls
     * initViews, loadProduct and loadRecommend in that order. initViews must run first because the
     * product callbacks bind into views and lists it creates.
     */
    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Set as soon as the task runs, so a later onResume does not start a second task.
            loaded = true;
            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            activityId = getIntent().getLongExtra("activity_id", 0);
            partnerId = getIntent().getIntExtra("partner_id", -1);
            cacheDao = new CommonVoDao(context);
            // With no activity_id extra, activityId is 0 and the key is
            // "product_detail_activity_0". onSuccess in loadProduct builds the same string when
            // saving.
            queryParams.put("aty", "product_detail_activity_" + activityId);
            queryParams.put("data_id", productId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            initViews();
            loadProduct();
            loadRecommend();
        }
    }

    /**
     * Finds and configures every view that later bindings use. The booking button listener reads
     * scrollView and bannerAndTitleLayout, which are assigned near the end of this method; this
     * works because the listener only runs after the method has finished.
     */
    private void initViews() {
        setTitle("线路产品详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        // 计算尺寸
        int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        params.height = scaledSize[1];
        bannerImage.setLayoutParams(params);
        // 日期选择
        dateScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        dateRadioGroup = (RadioGroup) findViewById(R.id.rg_date);
        for (int i = 0; i < rbIds.length; i++) {
            dateButtons[i] = (RadioButton) findViewById(rbIds[i]);
        }
        // 跳转到日期选择
        choiceLayout = (LinearLayout) findViewById(R.id.ll_choice);
        choiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouteProductDetailActivity.this, OnlySelectDateActivity.class);
                // Request code 102 is handled in onActivityResult, which redraws the date row from
                // the picked day.
                startActivityForResult(intent, 102);
            }
        });
        skuListView = (MyListView) findViewById(R.id.lv_sku);
        skus = new ArrayList<>();
        // Booking routes by base type. "set", "journey" and "travel" open the package order
        // screen, "route" opens the PTour order screen, and "hotel" opens the single order screen
        // with is_hotel true. Any other type, including null, opens the single order screen
        // without that flag. sku_id is passed in each case. The ticket dialog repeats this logic,
        // so the two must be changed together.
        skuAdapter = new ProductSkuAdapter(skus, this, new ProductSkuAdapter.ProductSkuCallback() {
            @Override
            public void onBookClick(ProductSku sku) {
                // Booking is ignored until a product, cached or fresh, has been bound.
                if (null == product || null == sku)
                    return;
                String base_type = product.getBase_type(); // 区分商品类型
                Intent intent = new Intent();
                if ("set".equals(base_type) || "journey".equals(base_type)
                        || "travel".equals(base_type))
                    intent.setClass(context, ProductPackageOrderActivity.class);
                else if ("route".equals(base_type)){
                    intent.setClass(context, ProductPTourOrderActivity.class);
                }else if("hotel".equals(base_type)){
                    intent.putExtra("is_hotel",true);
                    intent.setClass(context, ProductSingleOrderActivty.class);
                }
                else
                    intent.setClass(context, ProductSingleOrderActivty.class);
                intent.putExtra("sku_id", sku.getId());
                startActivity(intent);
            }

            @Override
            public void onExplainClick(final ProductSku sku) {
                showTicketDialog(sku);
            }
        });
        skuListView.setAdapter(skuAdapter);
        // 产品详情
        productDetailFrame = (FrameLayout) findViewById(R.id.fl_product_detail);
        // 购买须知
        buyKnowFrame = (FrameLayout) findViewById(R.id.fl_product_buy_know);
        // 温馨提示
        warmPromptFrame = (FrameLayout) findViewById(R.id.fl_product_warm_prompt);
        // 用户评论
        commentFrame = (FrameLayout) findViewById(R.id.fl_product_comment);
        // 预订按钮
        bookingButton = (Button) findViewById(R.id.btn_booking);
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 滚动到广告图和标题下方
                scrollView.scrollTo(0, bannerAndTitleLayout.getHeight());
            }
        });
        // Maps the checked button to its index and reads the Date tag set by showDates. A null
        // date skips the request; this happens when showDates has not run yet or the id matches no
        // button, such as -1 after the check is cleared. Because showDates checks the first
        // button, this listener also fires and queries salability whenever that button was not
        // already checked.
        dateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                Date date = null;
                switch (checkedId) {
                    case R.id.rb_1:
                        date = (Date) dateButtons[0].getTag();
                        break;
                    case R.id.rb_2:
                        date = (Date) dateButtons[1].getTag();
                        break;
                    case R.id.rb_3:
                        date = (Date) dateButtons[2].getTag();
                        break;
                    case R.id.rb_4:
                        date = (Date) dateButtons[3].getTag();
                        break;
                    case R.id.rb_5:
                        date = (Date) dateButtons[4].getTag();
                        break;
                    case R.id.rb_6:
                        date = (Date) dateButtons[5].getTag();
                        break;
                    case R.id.rb_7:
                        date = (Date) dateButtons[6].getTag();
                        break;
                    case R.id.rb_8:
                        date = (Date) dateButtons[7].getTag();
                        break;
                }
                if (null != date)
                    loadSalable(date);
            }
        });
        // 相关产品推荐
        recommendListView = (MyListView) findViewById(R.id.lv_product_recommend);
        recommendList = new ArrayList<>();
        recommendAdapter = new RecommendAdapter(context, recommendList);
        recommendListView.setAdapter(recommendAdapter);
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the list's own adapter, and its URL is opened through
                // AppUtils.openUrl together with urlMappings.
                ContentVo content = (ContentVo) parent.getAdapter().getItem(position);
                String url = content.getUrl();
                AppUtils.openUrl(RouteProductDetailActivity.this, url, urlMappings);
            }
        });
        // 主要是scrollView的引用
        scrollView = (ScrollView) findViewById(R.id.sv);
        bannerAndTitleLayout = (LinearLayout) findViewById(R.id.ll_banner_and_title);
        navigationView = (MyTextView) findViewById(R.id.mtv_navigation);
        // The activity's onClick handles both this view and the right title button, which
        // setRight1Button(this) points at it.
        navigationView.setOnClickListener(this);
    }

    /**
     * 显示门票的内容，以弹出层的形式
     *
     * @param sku
     */
    private void showTicketDialog(final ProductSku sku) {
        // Builds a new dialog for the given SKU. Its sku_desc HTML goes in a WebView, its sale
        // price goes at the bottom, and its booking button is enabled only when the SKU is
        // salable. Only the close button and back dismiss it, because outside touches are turned
        // off.
        ticketDialog = new Dialog(context, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_ticket_explain_dialog, null);
        WebView contentView = (WebView) view.findViewById(R.id.wv_content);
        contentView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 内容高度为屏幕的一半
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.screenHeight / 2);
        contentView.setLayoutParams(contentParams);
        contentView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(sku.getSku_desc()), "text/html; charset=UTF-8", "UTF-8", null);
        MyTextView closeView = (MyTextView) view.findViewById(R.id.mtv_del);
        TextView priceView = (TextView) view.findViewById(R.id.tv_bottom_price);
        Button bookingView = (Button) view.findViewById(R.id.btn_booking);
        // A null sale price shows as empty text instead of "null".
        priceView.setText(null == sku.getSale_price() ? "" : sku.getSale_price().toString());
        // Uses the same base-type routing as onBookClick in initViews.
        bookingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下单
                if (null == product || null == sku)
                    return;
                String base_type = product.getBase_type(); // 区分商品类型
                Intent intent = new Intent();
                if ("set".equals(base_type) || "journey".equals(base_type)
                        || "travel".equals(base_type))
                    intent.setClass(context, ProductPackageOrderActivity.class);
                else if ("route".equals(base_type)){
                    intent.setClass(context, ProductPTourOrderActivity.class);
                }else if("hotel".equals(base_type)){
                    intent.putExtra("is_hotel",true);
                    intent.setClass(context, ProductSingleOrderActivty.class);
                }
                else
                    intent.setClass(context, ProductSingleOrderActivty.class);
                intent.putExtra("sku_id", sku.getId());
                startActivity(intent);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketDialog.isShowing()) {
                    ticketDialog.dismiss();
                }
            }
        });

        // Reads the flag held by the SKU object, which loadSalable updates in place for the SKUs
        // in the skus list.
        if (sku.isSalable()) {
            bookingView.setEnabled(true);
        } else {
            bookingView.setEnabled(false);
        }

        ticketDialog.setContentView(view);
        // Back still cancels the dialog; only taps outside it are ignored.
        ticketDialog.setCanceledOnTouchOutside(false);
        // 调整dialog位置
        Window window = ticketDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog wraps its content and is centred both ways.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        ticketDialog.show();
    }

    /**
     * 从指定日期开始展示连续的8天
     *
     * @param begin
     */
    private void showDates(Date begin) {
        for (int i = 0; i < rbIds.length; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(begin);
            calendar.add(Calendar.DATE, i);
            Date date = calendar.getTime();
            calendar.setTime(date);
            dateButtons[i].setText(AppUtils.formatDate(date, "MM月dd日")
                    + "\n" + AppUtils.getWeekdayName(calendar));
            dateButtons[i].setTag(date);
        }
        // 设置第一个选择
        dateButtons[0].setChecked(true);
    }

    /**
     * Asks the server, for a single day, which SKUs are salable. The ids of every SKU in skus are
     * sent comma-joined, with the same start and end date. The session id is added when the user
     * is logged in. A response entry whose sku_id matches a SKU sets that SKU's flag; SKUs with no
     * match keep their old flag.
     */
    private void loadSalable(Date date) {
        Request_Params params = new Request_Params(false);
        if (ApplicationWeekend.isLoggedIn(this))
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        // For SKU ids 11, 12 and 13 the loop builds "11,12,13"; with no SKUs an empty string is
        // sent.
        String sku_ids = "";
        if (skus.size() > 0) {
            for (int i = 0; i < skus.size(); i++) {
                if (i == 0) {
                    sku_ids = skus.get(i).getId() + "";
                }
                if (i > 0) {
                    sku_ids = sku_ids + "," + skus.get(i).getId();
                }
            }
        }
        params.put("sku_ids", sku_ids);
        // Start and end are the same formatted day, for example "2024-05-01" twice, so the query
        // covers one date.
        params.put("start_date", AppUtils.formatDate(date, "yyyy-MM-dd"));
        params.put("end_date", AppUtils.formatDate(date, "yyyy-MM-dd"));
        HttpHelper.post(context, AppConfig.skuSalableUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<List<SkuSalable>> result = (RestResult<List<SkuSalable>>) JsonHelper.fromJson(response, new TypeToken<RestResult<List<SkuSalable>>>() {
                }.getType());
                // If the response does not parse, no flags change, but the adapter is still
                // refreshed below.
                List<SkuSalable> skuSalables = result != null ? result.getData() : null;

                if (skus.size() > 0) {
                    for (int i = 0; i < skus.size(); i++) {
                        ProductSku productSku = skus.get(i);
                        if (skuSalables != null) {
                            // Every response entry is scanned for every SKU; if a sku_id appears
                            // twice, the last entry wins.
                            for (int j = 0; j < skuSalables.size(); j++) {
                                if (productSku.getId() == skuSalables.get(j).getSku_id()) {
                                    productSku.setSalable(skuSalables.get(j).isSalable());
                                }
                            }
                        }
                    }

                    // After bindProduct, product.getSkus() holds the same objects that were copied
                    // into skus, so the first SKU's flag set just above drives the bottom booking
                    // button.
                    if (product.getSkus().get(0).isSalable()) {
                        bookingButton.setEnabled(true);
                    } else {
                        bookingButton.setEnabled(false);
                    }

                }

                skuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 先展示缓存数据，再加载获取的新数据并将此新数据缓存
     */
    private void loadProduct() {
        // Reset on each call so a stale flag from an earlier load cannot cause cached data to be
        // bound.
        hasCache = false;
        if (!noCache) {
            // The cache is read on the calling thread before the request starts, and the first
            // matching row wins.
            List<CommonVo> caches = cacheDao.findByColumns(queryParams);
            if (null != caches && caches.size() > 0) {
                // 查询缓存，以第一条为准
                RestResult<ProductGetResult> result = (RestResult<ProductGetResult>) JsonHelper.fromJson(caches.get(0).getData(),
                        new TypeToken<RestResult<ProductGetResult>>() {
                        }.getType());
                if (null != result) {
                    product = result.getData();
                    if (null != product)
                        hasCache = true;
                }
            }
        }

        // Sends id, plus the session id when logged in, activity_id when above 0 and partner_id
        // when not -1.
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLoggedIn(this))
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        if (activityId > 0)
            params.put("activity_id", activityId);
        if (-1 != partnerId)
            params.put("partner_id", partnerId);
        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();
                // The cached product is shown while the network request runs, and the fresh one
                // replaces it in onSuccess.
                if (hasCache) { // 展示缓存过的数据
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                // 删除老的缓存的数据
                cacheDao.deleteByColumns(queryParams);
                RestResult<ProductGetResult> result = (RestResult<ProductGetResult>) JsonHelper.fromJson(response, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());
                if (null != result && result.isSucceed()) {
                    product = result.getData();
                    if (null != product) {
                        bindProduct(product);
                        // 缓存结果
                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            // The raw response string is stored, and the cache path parses it with
                            // the same RestResult<ProductGetResult> type.
                            commonVo.setData(response);
                            commonVo.setAty("product_detail_activity_" + activityId);
                            cacheDao.save(commonVo);
                        }
                    } else {
                        // A successful result with no data and a failed result both switch the
                        // screen to the no-product layout.
                        showNoProduct();
                    }
                } else {
                    showNoProduct();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only a failure whose cause is UnknownHostException, with nothing cached, leaves
                // the screen. Other failures, or any failure while cached data is shown, keep the
                // current view.
                if (error != null && error.getCause() instanceof UnknownHostException && !hasCache) {
                    Intent intent = new Intent(context, NoNetActivity.class);
                    // The launching intent is passed on under the "intent" extra before this
                    // activity finishes.
                    intent.putExtra("intent", getIntent());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Can run twice per load, once with cached data and once with fresh data, so each step either
     * replaces content or reuses views created on the first pass. It ends by redrawing the date
     * row and querying salability for selectedDate.
     */
    private void bindProduct(ProductGetResult product) {
        // 广告图
        String imgUrl = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720, 405);
        ImageLoader.getInstance().displayImage(imgUrl, bannerImage, options);
        ((TextView) findViewById(R.id.tv_address)).setText(null == product.getMerchant_address() ? "" : product.getMerchant_address()); // 地址
        ((TextView) findViewById(R.id.tv_product_name)).setText(null == product.getProduct_name() ? "" : product.getProduct_name()); // 产品名称
        ((TextView) findViewById(R.id.tv_bottom_price)).setText(null == product.getSale_price() ? "" : product.getSale_price().toString()); // 底部价格
        // 刷新sku列表
        skus.clear();
        if (product.getSkus() != null)
            skus.addAll(product.getSkus());
        skuAdapter.notifyDataSetChanged();
        showProductDesc(product);
        showBuyKnow(product);
        showWarmPrompt(product);
        showComments();

        if (product.getSkus() != null && product.getSkus().size() > 0) {
            ProductSku sku = product.getSkus().get(0);
            if (sku.isSalable()) {
                bookingButton.setEnabled(true);
            } else {
                bookingButton.setEnabled(false);
            }
            // When the first SKU has no first salable date, selectedDate keeps its previous value,
            // which is the creation time on the first bind.
            Date date = sku.getFirst_salable_date();
            if (date != null) {
                selectedDate = date;
            }
        }

        // showDates may already trigger a salability query through the radio listener before this
        // explicit call.
        showDates(selectedDate);
        loadSalable(selectedDate);
    }

    /**
     * Creates the "产品详情" section and its WebView on the first call only, then reuses them. The
     * section is hidden when the description is null or empty; otherwise the description is loaded
     * as a wrapped HTML document.
     */
    private void showProductDesc(ProductGetResult product) {
        if (null == productInfoLayout) {
            productInfoLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, productDetailFrame, false);
            TextView titleText = ((TextView) productInfoLayout.findViewById(R.id.tv_info_text));
            titleText.setText("产品详情");
            productDetailFrame.addView(productInfoLayout);
            LinearLayout contentLayout = (LinearLayout) productInfoLayout.findViewById(R.id.ll_content);
            productDescView = new WebView(this);
            WebSettings settings = productDescView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            productDescView.setHorizontalScrollBarEnabled(false);//水平不显示
            productDescView.setVerticalScrollBarEnabled(false); //垂直不显示
            contentLayout.addView(productDescView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String desc = product.getProduct_desc();
        if (TextUtils.isEmpty(desc)) {
            productDetailFrame.setVisibility(View.GONE);
        } else {
            productDetailFrame.setVisibility(View.VISIBLE);
            productDescView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Same pattern as showProductDesc, for the buy_know text under the "购买须知" title.
     */
    private void showBuyKnow(ProductGetResult product) {
        if (null == buyKnowLayout) {
            buyKnowLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, buyKnowFrame, false);
            TextView titleText = ((TextView) buyKnowLayout.findViewById(R.id.tv_info_text));
            titleText.setText("购买须知");
            buyKnowFrame.addView(buyKnowLayout);
            LinearLayout contentLayout = (LinearLayout) buyKnowLayout.findViewById(R.id.ll_content);
            buyKnowView = new WebView(this);
            WebSettings settings = buyKnowView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            buyKnowView.setHorizontalScrollBarEnabled(false);//水平不显示
            buyKnowView.setVerticalScrollBarEnabled(false); //垂直不显示
            contentLayout.addView(buyKnowView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String desc = product.getBuy_know();
        if (TextUtils.isEmpty(desc)) {
            buyKnowFrame.setVisibility(View.GONE);
        } else {
            buyKnowFrame.setVisibility(View.VISIBLE);
            buyKnowView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * Same pattern as showProductDesc, for the warm_prompt text under the "温馨提示" title.
     */
    private void showWarmPrompt(ProductGetResult product) {
        if (null == warmPromptLayout) {
            warmPromptLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, warmPromptFrame, false);
            TextView titleText = ((TextView) warmPromptLayout.findViewById(R.id.tv_info_text));
            titleText.setText("温馨提示");
            warmPromptFrame.addView(warmPromptLayout);
            LinearLayout contentLayout = (LinearLayout) warmPromptLayout.findViewById(R.id.ll_content);
            warmPromptView = new WebView(this);
            WebSettings settings = warmPromptView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            warmPromptView.setHorizontalScrollBarEnabled(false);//水平不显示
            warmPromptView.setVerticalScrollBarEnabled(false); //垂直不显示
            contentLayout.addView(warmPromptView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        String desc = product.getWarm_prompt();
        if (TextUtils.isEmpty(desc)) {
            warmPromptFrame.setVisibility(View.GONE);
        } else {
            warmPromptFrame.setVisibility(View.VISIBLE);
            warmPromptView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(desc), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * The comment list is created and loaded only on the first bind; later binds do nothing here.
     * Refreshes come through onActivityResult with request code 105.
     */
    private void showComments() {
        if (null == commentLayout) {
            commentLayout = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.view_product_common_info_v6, commentFrame, false);
            TextView titleText = ((TextView) commentLayout.findViewById(R.id.tv_info_text));
            titleText.setText("用户评论");
            commentFrame.addView(commentLayout);
            LinearLayout contentLayout = (LinearLayout) commentLayout.findViewById(R.id.ll_content);
            commentListView = new ProductCommentListViewV6(this);
            // The product id is set before getComment, which runs right after the view is added.
            commentListView.setProductId(productId);
            commentListView.setOptions(options);
            contentLayout.addView(commentListView);
            commentListView.getComment();
        }
    }

    /**
     * 获取推荐
     */
    private void loadRecommend() {
        // Requests page 1 with up to 100 items for a fixed column id. Results are appended without
        // clearing the list, which fits the single call from InitTask. A null, failed or empty
        // result is dropped without a message.
        Request_Params params = new Request_Params(false);
        params.put("page_no", 1);
        params.put("page_size", 100);
        params.put("column_id", "7100000");
        HttpHelper.post(this, AppConfig.contentListUrl, params, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String response) {
                RestResult<List<ContentVo>> result = (RestResult<List<ContentVo>>) JsonHelper.fromJson(response, new TypeToken<RestResult<List<ContentVo>>>() {
                }.getType());
                if (null == result || result.isFailed() || null == result.getData() || result.getData().size() <= 0)
                    return;
                recommendList.addAll(result.getData());
                recommendAdapter.notifyDataSetChanged();
            }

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
     * 加载商品错误
     */
    private void showNoProduct() {
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                if (-1 == resultCode || null != data) {
                    // This local string shadows the field of the same name; the selectedDate field
                    // is left unchanged, so a later bindProduct starts the row from the product's
                    // date again.
                    String selectedDate = data.getStringExtra("select_date");
                    if (!TextUtils.isEmpty(selectedDate)) {
                        Calendar calendar = AppUtils.parseCalendarDate(selectedDate);
                        showDates(calendar.getTime());
                        // Scrolls the row back to its start, where showDates has checked the first
                        // button.
                        dateScrollView.scrollTo(0, 0);
                        loadSalable(calendar.getTime());
                    }
                }
                break;
            case 105:
                if (-1 == resultCode) {
                    commentListView.refreshComments();
                }
                break;
            case 111:
                if (-1 == resultCode && null != data) {
                    commentListView.handleImageResult(data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mtv_navigation:
                if (null == product || null == product.getLatitude()
                        || "".equals(product.getLatitude()) || null == product.getLongitude()
                        || "".equals(product.getLongitude()))
                    return;
                Intent intent = new Intent();
                intent.setClass(this, LocationActivity.class);
                intent.putExtra("lat", product.getLatitude());
                intent.putExtra("lng", product.getLongitude());
                intent.putExtra("address", ""); // 地址设置为空
                intent.putExtra("title", "导航");
                intent.putExtra("has_bottom", false);
                startActivity(intent);
                break;
            case R.id.btn_right1:
                if (null != product) {
                    // The product's base type and id fill AppConfig.detailUrl, in that order.
                    String url = String.format(AppConfig.detailUrl, product.getBase_type(), product.getId());
                    showShareMenu(url, product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
                }
                break;
        }
    }
}
