/*
 * Shows the detail screen for a card or coupon product as three swipeable pages (product info,
 * HTML detail, user comments) under a tab bar in the replaced top view. On first resume, InitTask
 * reads the product id and no_cache flag from the intent and builds the cache key map. Its
 * onPostExecute then builds every view in initWeiboApi before calling saveIconToCache, because
 * showProduct writes into those views. saveIconToCache shows a cached JSON response from
 * CommonVoDao when the request starts, then posts to the product endpoint and replaces both the
 * screen and the cached row on success. The shared product field feeds ClickListener, which
 * handles tabs, ordering, the service call, favoriting and the share popup.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.TabPageChangeListener;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡和代金券预订详情页
 */
public class ProductCardDetailActivity extends ShareDetailActivity {

    /**
     * Tab labels and their underline indicators; initWeiboApi puts them into lists in product,
     * detail, comment order, matching pager pages 0, 1 and 2.
     */
    private TextView productTab;
    private TextView detailTab;
    private TextView commentTab;
    private View productTabIndicator;
    private View detailTabIndicator;
    private View commentTabIndicator;
    private ViewPager viewPager;

    /**
     * 第一页
     */
    private View productPage;
    /**
     * Its height is set once in initWeiboApi from the screen width and a 720 by 405 reference
     * size.
     */
    private ImageView bannerImage;

    private TextView productNameText;
    private LinearLayout tagsLayout;

    private LinearLayout topLayout;

    /**
     * 可用币
     */
    private TextView biNumText;
    private TextView biMsgText;
    private LinearLayout coinLayout;

    private TextView salePriceText;
    private Button orderButton;
    private Button serviceButton;
    private WebView knowWebView;
    private WebView featureWebView;

    private TextView productNoText;
    private MyTextView flagText;
    private TextView baseTypeText;

    /**
     * 第二页 产品详情
     */
    private View detailPage;
    private WebView detailWebView;
    /**
     * 第三页 用户产品点评列表
     */
    private View commentPage;

    /**
     * Column filter for this product's cached row: aty is a fixed tag and data_id the product id.
     * Filled in InitTask and used to find, delete and, after a favorite change, rewrite the row.
     */
    private Map<String, Object> cacheKeys = new HashMap<String, Object>();

    /**
     * Comes from the productId intent extra and is 0 when that extra is absent.
     */
    private long productId;
    /**
     * Created in InitTask before initWeiboApi runs, so it is non-null when attached to the tabs,
     * buttons and right button.
     */
    private ClickListener clickListener;

    /**
     * 缓存
     */
    private CommonVoDao cacheDao;
    /**
     * True only when a cached row parsed into a non-null product. It decides whether onStart shows
     * cached data and whether a host lookup failure leaves the screen.
     */
    private boolean hasCache;
    /**
     * Latest product from cache or network; it stays null until one arrives, which the order and
     * right-button handlers check.
     */
    private ProductGetResult product;
    /**
     * 是否已加载过
     */
    private boolean loaded;
    /**
     * From the no_cache extra. When true the cache is neither read nor written, though a
     * successful response still deletes the old row.
     */
    private boolean noCache;

    /**
     * Inflated on the first right-button tap and reused afterwards; favoriteText lives inside it.
     */
    private LTriangleWindow popupWindow;
    private MyTextView favoriteText;

    private static final long productCommentType = StateConst.CommentEntityType.PRODUCT.getValue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_new);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loaded is set by InitTask, so initialisation runs once per instance even though onResume
        // fires on every return to the screen.
        if (!loaded) {
            new InitTask().execute();
        }
    }

    private void initWeiboApi() {

        // replaceTop swaps in the tab bar layout; the right button shows the ico_till icon and is
        // routed to clickListener, which opens the popup.
        View topView = replaceTop(R.layout.view_product_top);
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_till));
        setRight1Button(clickListener);

        productTab = (TextView) topView.findViewById(R.id.tv_top_product);
        detailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
        commentTab = (TextView) topView.findViewById(R.id.tv_top_comment);

        productTabIndicator = topView.findViewById(R.id.v_top_product);
        detailTabIndicator = topView.findViewById(R.id.v_top_detail);
        commentTabIndicator = topView.findViewById(R.id.v_top_comment);

        productTab.setOnClickListener(clickListener);
        detailTab.setOnClickListener(clickListener);
        commentTab.setOnClickListener(clickListener);

        // Both lists must keep the same order as viewList below so that TabPageChangeListener
        // highlights the tab of the current page.
        List<View> indicatorList = new ArrayList<View>();
        indicatorList.add(productTabIndicator);
        indicatorList.add(detailTabIndicator);
        indicatorList.add(commentTabIndicator);

        List<TextView> textList = new ArrayList<TextView>();
        textList.add(productTab);
        textList.add(detailTab);
        textList.add(commentTab);

        productPage = getLayoutInflater().inflate(R.layout.activity_product_card_detail, null);
        detailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
        // The comment page starts loading comments as soon as it is built, using the productId
        // that InitTask has already set.
        commentPage = new ProductCommentView(this);
        ((ProductCommentView) commentPage).loadComments(productId, productCommentType);

        detailWebView = (WebView) detailPage.findViewById(R.id.wv_product_detail);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<View> viewList = new ArrayList<View>();
        viewList.add(productPage);
        viewList.add(detailPage);
        viewList.add(commentPage);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewList);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 3 keeps all three pages attached, so the WebView contents and comment list
        // are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this, indicatorList, textList));

        orderButton = (Button) productPage.findViewById(R.id.btn_order);
        orderButton.setOnClickListener(clickListener);
        topLayout = (LinearLayout) productPage.findViewById(R.id.layout_product_top);
        bannerImage = (ImageView) topLayout.findViewById(R.id.iv_banner);
        // 设置图片高度按宽度的9:16缩放
        int[] sizeArr = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        params.height = sizeArr[1];
        bannerImage.setLayoutParams(params);
        productNameText = (TextView) productPage.findViewById(R.id.tv_product_name);

        tagsLayout = (LinearLayout) productPage.findViewById(R.id.ll_tags);
        salePriceText = (TextView) productPage.findViewById(R.id.tv_sale_price);
        biNumText = (TextView) productPage.findViewById(R.id.tv_bi_num);
        biMsgText = (TextView) productPage.findViewById(R.id.tv_bi_msg);
        coinLayout = (LinearLayout) productPage.findViewById(R.id.ll_can_use_coin);
        serviceButton = (Button) productPage.findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(clickListener);
        knowWebView = (WebView) productPage.findViewById(R.id.tv_know);
        View topViewLl2 = topLayout.findViewById(R.id.ll2);
        // The ll2 section of the shared top layout is hidden on this screen.
        topViewLl2.setVisibility(View.GONE);
        flagText = (MyTextView) topLayout.findViewById(R.id.tv_ico_flag);
        baseTypeText = (TextView) productPage.findViewById(R.id.tv_base_type);
        productNoText = (TextView) topLayout.findViewById(R.id.tv_product_no);
        // Draws the product number above its siblings in the top layout, such as the banner image.
        productNoText.bringToFront();

        LinearLayout featureLinearLayout = (LinearLayout) productPage.findViewById(R.id.ll_feature);
        // Built in code and added with match-parent width and wrap-content height so it grows with
        // its content; scrollbars are off so the page scrolls as a whole.
        featureWebView = new WebView(context);
        featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        featureWebView.setHorizontalScrollBarEnabled(false);
        featureWebView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        featureLinearLayout.addView(featureWebView, layParams);
    }

    /**
     * Runs in two phases: an optional synchronous cache read that sets hasCache and product, then
     * a network request whose callbacks show, cache or replace the product.
     */
    private void saveIconToCache() {
        hasCache = false;
        // With noCache set, hasCache stays false, so nothing is shown until the network answers.
        if (!noCache) {
            List<CommonVo> list = cacheDao.findByColumns(cacheKeys);
            if (list != null && list.size() > 0) {
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                // Only the first matching row is used; it holds the raw response string saved by
                // an earlier success.
                RestResult<ProductGetResult> result = (RestResult<ProductGetResult>) JsonHelper.fromJson(list.get(0).getData(), type);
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
        // The session id is sent only for a logged-in user.
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @Override
            public void onStart() {
                super.onStart();
                // Cached data appears when the request starts, so the page is filled while the
                // request runs; a successful response later overwrites it.
                if (hasCache) {
                    showProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);
                // The old row is deleted before parsing, so an off-shelf or failed-parse response
                // also clears the cache, and with noCache set nothing is saved in its place.
                cacheDao.deleteByColumns(cacheKeys);
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> result = (RestResult<ProductGetResult>) JsonHelper.fromJson(responseString, type);
                // A null result, a non-success result or null data all lead to the off-shelf view.
                if (result != null && result.isSucceed()) {
                    product = result.getData();
                    if (product != null) {
                        showProduct(product);
                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            // The whole response string is stored, so the cache read parses the
                            // same RestResult envelope as a live response.
                            commonVo.setData(responseString);
                            commonVo.setAty("product_detail_activity");
                            cacheDao.save(commonVo);
                        }
                    } else {
                        showProductOffShelf();
                    }
                } else {
                    showProductOffShelf();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only an unknown-host cause with no cached product leaves the screen:
                // NoNetActivity gets this screen's intent under the intent extra and this activity
                // finishes. Other failures leave the screen as it is.
                if (error != null && error.getCause() instanceof UnknownHostException) {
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

    /**
     * 显示卡和代金券信息
     */
    private void showProduct(ProductGetResult product) {
        
        // Only the first SKU is used, both for the price here and for the sku_id sent by the order
        // button.
        ProductSku productSku = product.getSkus().get(0);
        //默认按钮预定
        AppUtils.setBookButtonState(orderButton, true, false, null);
        ((ProductCommentView) commentPage).loadTravelNotes(product.getId());
        
        String url = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720, 405);
        ImageLoader.getInstance().displayImage(url, bannerImage, options);
        productNameText.setText(product.getProduct_name() == null ? "" : product.getProduct_name());

        // Tags are split on commas and at most three are shown, each with a 10-pixel right margin;
        // for "a,b,c,d" only a, b and c appear. removeAllViews prevents duplicates when
        // showProduct runs twice, once from cache and once from the network.
        if (product.getTags() == null) {
            tagsLayout.setVisibility(View.GONE);
        } else {
            tagsLayout.setVisibility(View.VISIBLE);
            tagsLayout.removeAllViews();
            String[] tags = product.getTags().split(",");
            for (int i = 0; i < tags.length && i < 3; i++) {
                TextView tagText = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 10, 0);
                tagText.setLayoutParams(params);
                tagText.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
                tagText.setText(tags[i]);
                tagsLayout.addView(tagText);
            }
        }
        BigDecimal salePrice = productSku.getSale_price();
        // A null price hides the currency icon and shows the no-price string instead.
        if (salePrice == null) {
            productPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
            salePriceText.setText(getResources().getString(R.string.product_no_price));
        } else {
            productPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
            salePriceText.setText(salePrice.toString());
        }

        // The coin limit comes from the VIP limit for a logged-in VIP or a logged-out user, and
        // from the member limit for a logged-in non-VIP. A result of 0 hides the coin row.
        int bi_num = 0;
        if (ApplicationWeekend.isLoggedIn(context)) {
            if (ApplicationWeekend.isVipMember()) {
                bi_num = product.getVip_coin_limit();
            } else {
                bi_num = product.getMem_coin_limit();
            }
        } else {
            bi_num = product.getVip_coin_limit();
        }

        if (bi_num == 0) {
            coinLayout.setVisibility(View.GONE);
        } else {
            coinLayout.setVisibility(View.VISIBLE);
            biNumText.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(bi_num)));
            biMsgText.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(bi_num)));
        }

        // Only card and coupon set the flag icon and type label; any other base type leaves
        // whatever they showed before.
        if ("card".equals(product.getBase_type())) {
            flagText.setText(getResources().getString(R.string.ico_vip2));
            baseTypeText.setText("VIP卡");
        } else if ("coupon".equals(product.getBase_type())) {
            flagText.setText(getResources().getString(R.string.ico_ticket));
            baseTypeText.setText("代金券");
        }
        productNoText.setText("产品编号：" + product.getProduct_no());
        String prodFea = product.getProduct_feature();
        // Each HTML fragment is wrapped into a full document and loaded with a null base URL and
        // UTF-8 encoding.
        String featureHtml = AppUtils.wrapHtmlDocument(new String[] { prodFea });
        featureWebView.loadDataWithBaseURL(null, featureHtml, "text/html; charset=UTF-8",
                "UTF-8", null);

        knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        String knowStr1 = (product.getCost_explain() == null ? "" : product.getCost_explain());
        String knowStr2 = (product.getBuy_know() == null ? "" : product.getBuy_know());
        String knowStr3 = (product.getWarm_prompt() == null ? "" : product.getWarm_prompt());

        // The three notice sections go into one document in the order cost explanation, purchase
        // notes, warm prompt, with null sections as empty strings.
        String knowText = AppUtils.wrapHtmlDocument(new String[] { knowStr1, knowStr2, knowStr3 });
        knowWebView.loadDataWithBaseURL(null, knowText, "text/html; charset=UTF-8", "UTF-8", null);

        String prodDet = product.getProduct_desc() == null ? "" : product.getProduct_desc();
        detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        String detailTetx = AppUtils.wrapHtmlDocument(new String[] { prodDet });
        detailWebView.loadDataWithBaseURL(null, detailTetx, "text/html; charset=UTF-8", "UTF-8", null);
    }

    /**
     * 显示产品不存在或已下架
     */
    private void showProductOffShelf() {
        // Hides the right button so the popup can't be opened, and swaps the product block for the
        // off-shelf block on the first page; the detail and comment pages are left as they are.
        setTitle("无产品");
        setRight1Button(false);
        productPage.findViewById(R.id.rl_product_single_detail).setVisibility(View.GONE);
        productPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
    }

    /**
     * One listener serves the tab labels, the page buttons, the right button and the popup items,
     * dispatching on the clicked view's id.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.tv_share:// 分享
                    if (product != null) {
                        // Resets the inherited rightButtonResId to the ico_till icon before
                        // building the share menu from the detail URL pattern filled with base
                        // type and id.
                        rightButtonResId = R.string.ico_till;
                        showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(), product.getId()), product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                    break;
                case R.id.btn_service:
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    intent.setData(Uri.parse("tel:4000000000"));
                    context.startActivity(intent);
                    break;
                case R.id.btn_order:
                    // Tapping before any product has loaded only shows a toast.
                    if (product == null) {
                        ToastUtils.showToast(context, "未获取到产品详情");
                    } else {
                        intent.setClass(context, ProductCardOrderActivity.class);
                        intent.putExtra("sku_id", product.getSkus().get(0).getId());
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_favorites:
                    // A logged-out user is sent to LoginActivity with trunFlag 200 instead of
                    // toggling.
                    if (!ApplicationWeekend.isLoggedIn(context)) {
                        intent.setClass(context, LoginActivity.class);
                        intent.putExtra("trunFlag", 200);
                        startActivity(intent);
                    } else {
                        // The current state comes from is_favored == 1. On success the callback
                        // updates the popup icon and the product flag, posts a FavorEvent on the
                        // bus and rewrites the cached row.
                        FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
                            @Override
                            public void onFavoriteChanged(boolean success, boolean isFavorite) {
                                if (!success)
                                    return;

                                favoriteText.setText(isFavorite
                                        ? context.getResources().getString(R.string.ico_favorites_sel)
                                        : context.getResources().getString(R.string.ico_favorites));
                                product.setIs_favored(isFavorite ? 1 : 0);

                                BusEvent.FavorEvent favorEvent = new BusEvent.FavorEvent();
                                favorEvent.setAdd(isFavorite);
                                favorEvent.setProductId(productId);
                                Bus.getDefault().post(favorEvent);
                                // The cache rewrite runs on its own thread, outside the main
                                // thread.
                                new Thread(new ProductCacheUpdateTask(product, cacheDao, cacheKeys)).start();
                            }
                        });
                    }
                    // The popup closes and the right icon resets at once, without waiting for the
                    // toggle's callback.
                    if (popupWindow != null) popupWindow.dismiss();
                    setRight1Button(getResources().getString(R.string.ico_till));
                    break;
                case R.id.btn_right1:

                    // The popup is never created before a product is available.
                    if (product == null) {
                        break;
                    }
                    // Built once and wired to this same listener; the favorite icon is set from
                    // the product at creation, and later changes reach it through the toggle
                    // callback.
                    if (popupWindow == null) {
                        popupWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
                        popupWindow.setRadio(5);
                        popupWindow.setPad(10);

                        favoriteText = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
                        favoriteText.setOnClickListener(this);
                        popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);

                        favoriteText.setText(product.getIs_favored() == 1
                                ? context.getResources().getString(R.string.ico_favorites_sel)
                                : context.getResources().getString(R.string.ico_favorites));
                    }
                    popupWindow.show(view);
                    break;
                // Tab taps only move the pager; the page-change listener then updates the
                // indicators and labels.
                case R.id.tv_top_product:// 产品页
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_top_detail:// 详情页
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_top_comment:// 点评
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the intent and cache setup off the main thread, then builds the views and starts
     * loading on it.
     */
    class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Set first, so a later onResume does not start a second task.
            loaded = true;
            clickListener = new ClickListener();
            productId = getIntent().getLongExtra("productId", 0);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            cacheDao = new CommonVoDao(context);
            // The same two keys drive the cache find, delete and update for this product.
            cacheKeys.put("aty", "product_detail_activity");
            cacheKeys.put("data_id", productId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Views must be built first because the cache read may call showProduct straight away
            // when the request starts.
            initWeiboApi();//初始化视图
            saveIconToCache(); //读取缓存并请求产品
        }

    }

}
