/*
 * Shows one product's detail screen as three swipeable pages (product info, HTML description,
 * comments) switched by a custom top tab bar, plus nearby products and the same merchant's package
 * items. On the first resume a background task reads the intent extras and fills the cache-key
 * maps, and its onPostExecute then builds the views and starts the detail request. The detail,
 * nearby and ticket/hotel data each follow one pattern: render a cached JSON response from
 * CommonVoDao right away, then post to the server, replace the cached row on success and render
 * again. bindProduct fills the views from a ProductGetResult and also starts the nearby,
 * ticket/hotel and travel-note loads. One ClickListener instance handles every tap by checking the
 * view id.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter3;
import com.zenmemex.travel.android.adapter.TabPageChangeListener;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单品详情
 */
public class ProductSingleDetailActivty extends ShareDetailActivity {

    /**
     * Passed with productId to ProductCommentView.loadComments so the comment page asks for
     * comments on this product.
     */
    private static final long commentEntityType = StateConst.CommentEntityType.PRODUCT.getValue();

    private ImageView bannerImage;

    private Button serviceButton;
    private RelativeLayout knowToggle;
    private LinearLayout knowContent;
    private MyTextView knowArrow;
    private TextView productNoText;
    private WebView detailWebView;
    private WebView knowWebView;
    private View detailPage;
    private View productPage;
    private ViewPager viewPager;
    private ScrollView scrollView;
    private TextView topProductTab;
    private TextView topDetailTab;
    private TextView topCommentTab;
    private View topProductLine;
    private View topDetailLine;
    private View topCommentLine;
    private View commentPage;
    private MyTextView favoriteIcon;
    private MyListView nearbyListView;

    /**
     * Menu holding the share and favorite entries. It is built on the first tap of the top-right
     * button and reused after that, so favoriteIcon stays null until then.
     */
    private LTriangleWindow popupWindow;

    /**
     * Backing list owned by nearbyAdapter. It is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<ProductsResult> nearbyProducts = new ArrayList<ProductsResult>();
    private ProductAdapter3 nearbyAdapter;

    /**
     * True when the cached detail parsed to a non-null product. The request's onStart reads it to
     * decide whether to bind cached data before the server answers, and onFailure reads it to
     * decide whether to leave for the no-network screen.
     */
    private boolean hasCache;
    private long productId;
    /**
     * Set by ProductDetailLoadTask, so onResume starts the task only once for each activity
     * instance.
     */
    private boolean loaded;
    /**
     * Created in the load task before initWeiboApi runs, because initWeiboApi registers this
     * instance on every clickable view and the top-right button.
     */
    private ClickListener clickListener;

    /**
     * Comes from the "no_cache" extra. When true the detail cache is not read and no new detail
     * row is saved. The nearby and ticket/hotel caches are still used.
     */
    private boolean noCache;

    /**
     * Column filter (aty, data_id) that selects the cached detail row. It is filled by the load
     * task and also handed to ProductCacheUpdateTask when the favorite state changes.
     */
    private Map<String, Object> detailCacheKeys = new HashMap<String, Object>();

    /**
     * Column filter (aty, refrence_id, data_type "product_near_by") that matches the row saved in
     * loadNearbyProducts.
     */
    private Map<String, Object> nearbyCacheKeys = new HashMap<String, Object>();

    /**
     * Column filter (aty, refrence_id, data_type "product_ticket_hotel") that matches the row
     * saved in loadTicketHotels.
     */
    private Map<String, Object> ticketHotelCacheKeys = new HashMap<String, Object>();

    private CommonVoDao cacheDao;

    /**
     * Latest detail, from the cache or the server. It is null until one arrives, and the click
     * handlers check that before acting.
     */
    private ProductGetResult product;

    private TextView productName;
    private LinearLayout tagsContainer;
    private Button supplierAddressButton;
    private TextView coinMsgText;
    private Button phoneButton;
    private TextView typeText;
    private Button orderButton;
    private TextView coinNumText;
    private TextView baseTypeText;
    private TextView salePrice;
    private LinearLayout coinLayout;
    private LinearLayout nearByLayout;
    private TextView productTips;

    private LinearLayout ticketHotelContainer;
    private RelativeLayout ticketHotelToggle;
    private MyTextView ticketHotelTag;
    private LinearLayout hotelTicketLayout;
    private LinearLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_new);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without this guard, coming back from any screen would run the setup again and inflate
        // new pages.
        if (!loaded) {
            new ProductDetailLoadTask().execute();
        }
    }

    /**
     * Inflates the three pages, wires the tab clicks and page changes, and looks up every view
     * that bindProduct and the click handler later fill. It reads clickListener and productId, so
     * it has to run after the load task has set them.
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    private void initWeiboApi() {
        View topView = replaceTop(R.layout.view_product_top);
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_till));
        setRight1Button(clickListener);
        topProductTab = (TextView) topView.findViewById(R.id.tv_top_product);
        topDetailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
        topCommentTab = (TextView) topView.findViewById(R.id.tv_top_comment);
        topProductLine = topView.findViewById(R.id.v_top_product);
        topDetailLine = topView.findViewById(R.id.v_top_detail);
        topCommentLine = topView.findViewById(R.id.v_top_comment);
        topProductTab.setOnClickListener(clickListener);
        topDetailTab.setOnClickListener(clickListener);
        topCommentTab.setOnClickListener(clickListener);

        // Both lists are in page order (product, detail, comment), so TabPageChangeListener can
        // match a page position to its tab and underline.
        List<View> topLineList = new ArrayList<View>();
        topLineList.add(topProductLine);
        topLineList.add(topDetailLine);
        topLineList.add(topCommentLine);

        List<TextView> topTabsList = new ArrayList<TextView>();
        topTabsList.add(topProductTab);
        topTabsList.add(topDetailTab);
        topTabsList.add(topCommentTab);

        productPage = getLayoutInflater().inflate(R.layout.activity_product_single_detail, null);
        detailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
        // The comment page starts loading as soon as it is created, which is another reason
        // productId must already be set.
        commentPage = new ProductCommentView(this);
        ((ProductCommentView) commentPage).loadComments(productId, commentEntityType);

        detailWebView = (WebView) detailPage.findViewById(R.id.wv_product_detail);
        knowWebView = (WebView) productPage.findViewById(R.id.wv_product_know);
        knowToggle = (RelativeLayout) productPage.findViewById(R.id.rl_know);
        knowToggle.setOnClickListener(clickListener);

        knowContent = (LinearLayout) productPage.findViewById(R.id.ll_know);
        knowArrow = (MyTextView) productPage.findViewById(R.id.tv_ico_know);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<View> views = new ArrayList<View>();
        views.add(productPage);
        views.add(detailPage);
        views.add(commentPage);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        // There are only three pages, so a limit of 3 keeps every page alive and the web views and
        // comment view are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this, topLineList, topTabsList));

        orderButton = (Button) productPage.findViewById(R.id.btn_order);
        orderButton.setOnClickListener(clickListener);

        topLayout = (LinearLayout) productPage.findViewById(R.id.layout_product_top);
        bannerImage = (ImageView) topLayout.findViewById(R.id.iv_banner);
        // The banner height is set from size[1]. The same 720 by 405 pair is passed to
        // resizeImageUrl when the banner image is requested in bindProduct.
        final int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);

        RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        bannerLayoutParams.height = size[1];
        bannerImage.setLayoutParams(bannerLayoutParams);
        productName = (TextView) productPage.findViewById(R.id.tv_product_name);
        tagsContainer = (LinearLayout) productPage.findViewById(R.id.ll_tags);
        supplierAddressButton = (Button) productPage.findViewById(R.id.btn_supplier_address);
        setRightDrawable(R.string.ico_arrows_right, supplierAddressButton, 16, R.color.icon);
        supplierAddressButton.setOnClickListener(clickListener);
        phoneButton = (Button) productPage.findViewById(R.id.btn_phone_number);
        setRightDrawable(R.string.ico_arrows_right, phoneButton, 16, R.color.icon);
        phoneButton.setOnClickListener(clickListener);
        salePrice = (TextView) productPage.findViewById(R.id.tv_sale_price);
        baseTypeText = (TextView) productPage.findViewById(R.id.tv_base_type);
        typeText = (TextView) productPage.findViewById(R.id.tv_type);
        setLeftDrawable(R.string.ico_location_sel, productPage.findViewById(R.id.tv_address), 16, R.color.icon);
        setLeftDrawable(R.string.ico_telephone, productPage.findViewById(R.id.mtv_phone), 16, R.color.icon);
        coinNumText = (TextView) productPage.findViewById(R.id.tv_bi_num);
        coinMsgText = (TextView) productPage.findViewById(R.id.tv_bi_msg);
        coinLayout = (LinearLayout) productPage.findViewById(R.id.ll_can_use_coin);
        // This label gets a fixed value here, while typeText is set from the product's base_type
        // in bindProduct.
        baseTypeText.setText("自助游");
        serviceButton = (Button) productPage.findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(clickListener);
        productNoText = (TextView) topLayout.findViewById(R.id.tv_product_no);
        nearByLayout = (LinearLayout) productPage.findViewById(R.id.ll_near_by);
        nearbyListView = (MyListView) productPage.findViewById(R.id.lv_nearby_product);
        nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
        // The adapter gets the nearby section container as well as the list, the image loader and
        // the display options.
        nearbyAdapter = new ProductAdapter3(this,
                nearbyProducts, ImageLoader.getInstance(), options, nearByLayout);
        nearbyListView.setAdapter(nearbyAdapter);
        scrollView = (ScrollView) productPage.findViewById(R.id.sv_detail);

        hotelTicketLayout = (LinearLayout) productPage.findViewById(R.id.ll_hotel_ticket_layout);
        ticketHotelContainer = (LinearLayout) productPage.findViewById(R.id.ll_ticket_hotel);
        ticketHotelToggle = (RelativeLayout) productPage.findViewById(R.id.rl_ticket_hotel);
        ticketHotelToggle.setOnClickListener(clickListener);
        ticketHotelTag = (MyTextView) productPage.findViewById(R.id.tv_ticket_hotel_tag);
        productTips = (TextView) productPage.findViewById(R.id.tv_product_tips);
    }

    /**
     * Shows the cached nearby list first. Then, only when both coordinates are non-empty, it
     * requests page 1 with 4 items and replaces the list and the cache. If the product has no
     * coordinates, only cached results appear.
     */
    private void loadNearbyProducts(final String longitude, final String latitude) {
        List<CommonVo> nearbyCache = cacheDao.findByColumns(nearbyCacheKeys);

        if (nearbyCache != null && nearbyCache.size() > 0) {
            String data = nearbyCache.get(0).getData();

            if (data != null) {
                RestResult<List<ProductsResult>> r = JsonHelper.fromJson(data,
                        new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());

                if (r != null && r.isSucceed()) {
                    nearbyProducts.clear();
                    List<ProductsResult> pl = r.getData();

                    if (pl != null) {
                        nearbyProducts.addAll(pl);
                    }

                    nearbyAdapter.notifyDataSetChanged();
                    // Scrolls the product page back to the top after the list changes. onFinish
                    // does the same after a network refresh.
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        }

        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            Request_Params nearbyParams = new Request_Params(true);
            nearbyParams.put("page_no", "1");
            nearbyParams.put("page_size", "4");
            nearbyParams.put("longitude", longitude);
            nearbyParams.put("latitude", latitude);
            HttpHelper.post(this, AppConfig.productListUrl, nearbyParams, new LoadingResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);

                    // The old row is deleted on every success callback, before parsing. If the
                    // body does not parse or is not a success, the cache is left empty and the
                    // list shown stays as it was.
                    cacheDao.deleteByColumns(nearbyCacheKeys);

                    RestResult<List<ProductsResult>> t = JsonHelper.fromJson(response,
                            new TypeToken<RestResult<List<ProductsResult>>>() {
                            }.getType());

                    if (t != null && t.isSucceed()) {
                        nearbyProducts.clear();
                        List<ProductsResult> pl = t.getData();
                        if (pl != null) {
                            nearbyProducts.addAll(pl);
                        }

                        // The saved columns match nearbyCacheKeys, so the next findByColumns for
                        // this product finds this row.
                        CommonVo cache = new CommonVo();
                        cache.setAty("product_detail_activity");
                        cache.setData(response);
                        cache.setRefrence_id(productId);
                        cache.setData_type("product_near_by");
                        cacheDao.save(cache);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // Runs after success and after failure, so the adapter is refreshed either
                    // way.
                    nearbyAdapter.notifyDataSetChanged();
                    scrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Loads the product detail. Unless noCache is set it first parses the cached row, then posts
     * the id to the server. The cached product is bound when the request starts, and the server
     * product replaces it on success. A successful call with no usable product shows the off-shelf
     * view.
     */
    private void saveIconToCache() {
        hasCache = false;

        // 读取缓存信息
        if (!noCache) {
            List<CommonVo> cached = cacheDao.findByColumns(detailCacheKeys);

            if (cached != null && cached.size() > 0) {
                CommonVo cache = cached.get(0);
                RestResult<ProductGetResult> result = JsonHelper.fromJson(cache.getData(),
                        new TypeToken<RestResult<ProductGetResult>>() {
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
        // The session id is added only for a logged-in user. Guests send the product id alone.
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }

        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onStart() {
                super.onStart();

                // Binding the cached copy here fills the page before the response arrives. If
                // nothing was cached the page stays empty until onSuccess.
                if (hasCache) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                super.onSuccess(statusCode, data);

                // The detail row is removed even when noCache is set and before the body is
                // checked, so a bad response also clears the cache.
                cacheDao.deleteByColumns(detailCacheKeys);
                RestResult<ProductGetResult> t = JsonHelper.fromJson(data, new TypeToken<RestResult<ProductGetResult>>() {
                }.getType());

                if (t != null && t.isSucceed()) {
                    product = t.getData();

                    if (product != null) {
                        // bindProduct can run twice (cached copy, then server copy). Each run
                        // clears and rebuilds the tag and ticket/hotel views and starts the
                        // nearby, ticket/hotel and travel-note loads again.
                        bindProduct(product);

                        if (!noCache) {
                            // 更新缓存信息
                            CommonVo cache2 = new CommonVo();
                            // Only aty and data_id are set, which are the two columns
                            // detailCacheKeys searches on.
                            cache2.setData_id(productId);
                            cache2.setData(data);
                            cache2.setAty("product_detail_activity");
                            cacheDao.save(cache2);
                        }

                        // Reached only when the body parsed, reported success and carried a
                        // product. Every other case falls through to the off-shelf view.
                        return;
                    }
                }

                // 产品找不到,隐藏详情,及底部按钮区域 
                showProductOffShelf();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // Leaves for NoNetActivity only when the cause is an unknown host and nothing was
                // shown from the cache. It passes this activity's own intent as the "intent" extra
                // and finishes. Other failures leave the page as it is.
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
     * Loads up to 10 products of base type "set" from the same merchant. It follows the same
     * cache-first, then-network pattern as the nearby list, but keeps the result only in the
     * views, not in a field.
     */
    private void loadTicketHotels(final long merchantId) {
        // 查询缓存
        List<CommonVo> nearbyCache = cacheDao.findByColumns(ticketHotelCacheKeys);

        if (nearbyCache != null && nearbyCache.size() > 0) {
            String data = nearbyCache.get(0).getData();

            if (data != null) {
                RestResult<List<ProductGetResult>> r = JsonHelper.fromJson(data, new TypeToken<RestResult<List<ProductGetResult>>>() {
                }.getType());

                if (r != null && r.isSucceed()) {
                    showTicketHotels(r.getData());
                }
            }
        }

        Request_Params ticketHotelParams = new Request_Params(false);
        ticketHotelParams.put("page_size", "10");
        ticketHotelParams.put("merchant_id", String.valueOf(merchantId));
        ticketHotelParams.put("base_type", "set");

        HttpHelper.post(context, AppConfig.productListUrl, ticketHotelParams, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);

                // As with the nearby list, the cached row is dropped before the body is validated.
                cacheDao.deleteByColumns(ticketHotelCacheKeys);

                RestResult<List<ProductGetResult>> t = JsonHelper.fromJson(response,
                        new TypeToken<RestResult<List<ProductGetResult>>>() {
                        }.getType());

                if (t != null && t.isSucceed()) {
                    showTicketHotels(t.getData());

                    CommonVo cache = new CommonVo();
                    cache.setAty("product_detail_activity");
                    cache.setData(response);
                    cache.setRefrence_id(productId);
                    cache.setData_type("product_ticket_hotel");
                    cacheDao.save(cache);
                }
            }
        });
    }

    /**
     * Rebuilds the ticket/hotel rows. The section is hidden when the list is null or empty, and
     * the container is cleared first so a second call (cache, then network) does not duplicate
     * rows.
     */
    @SuppressLint("InflateParams")
    private void showTicketHotels(List<ProductGetResult> hotelTickets) {
        if (hotelTickets != null && hotelTickets.size() > 0) {
            hotelTicketLayout.setVisibility(View.VISIBLE);
        } else {
            hotelTicketLayout.setVisibility(View.GONE);
        }

        ticketHotelContainer.removeAllViews();

        // The 143 by 80 dp row logo converted to pixels, then passed to resizeImageUrl so the
        // requested image fits the row.
        int logoWidth = AppUtils.dpToPx(context, 143f);
        int logoHeight = AppUtils.dpToPx(context, 80f);

        for (int i = 0; hotelTickets != null && i < hotelTickets.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View v = inflater.inflate(R.layout.item_hotel_and_ticket, null);
            ImageView logo = (ImageView) v.findViewById(R.id.iv_logo);
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView price = (TextView) v.findViewById(R.id.tv_price);
            TextView discount = (TextView) v.findViewById(R.id.tv_coin);
            BigDecimal salePrice;
            int oCoin;
            v.findViewById(R.id.tv_price_tag).setVisibility(View.VISIBLE);
            final ProductGetResult p = hotelTickets.get(i);
            String url = AppUtils.resizeImageUrl(p.getBanner_rsurl(), (float) logoWidth, (float) logoHeight);
            ImageLoader.getInstance().displayImage(url, logo, options);
            String title = p.getProduct_name();

            // A null name is shown as an empty row title.
            if (title == null) {
                title = "";
            }

            name.setText(title);    // 名称
            salePrice = p.getSale_price();

            if (salePrice != null) {
                v.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
                price.setText(salePrice.toString());
            } else {
                v.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                price.setText(getResources().getString(R.string.product_no_price));
            }

            //优币信息
            oCoin = 0;

            // Coin limit rule: a logged-in VIP sees vip_coin_limit, a logged-in non-VIP sees
            // mem_coin_limit, and a guest sees vip_coin_limit. For example, with vip 20 and mem
            // 10, a logged-in non-VIP sees 10 and a guest sees 20.
            if (ApplicationWeekend.isLoggedIn(context)) {
                //判断登录会员是否是VIP
                if (ApplicationWeekend.isVipMember()) {
                    oCoin = p.getVip_coin_limit();
                } else {
                    oCoin = p.getMem_coin_limit();
                }
            } else {
                oCoin = p.getVip_coin_limit();
            }

            // The coin label appears only for a positive limit. Zero or a negative value hides it.
            if (oCoin > 0) {
                discount.setVisibility(View.VISIBLE);
                discount.setText("优币减" + oCoin);
            } else {
                discount.setVisibility(View.GONE);
            }

            // Each loop pass declares its own final p, so every row opens
            // ProductPackageDetailV6Activity with its own product id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, ProductPackageDetailV6Activity.class);
                    i.putExtra("productId", p.getId());
                    startActivity(i);
                }
            });

            ticketHotelContainer.addView(v);
        }
    }

    /**
     * Fills the product page from one ProductGetResult. The first SKU alone decides the book
     * button state and the price shown, and the order click handler also uses the first SKU.
     */
    private void bindProduct(ProductGetResult product) {
        ProductSku sku = product.getSkus().get(0);
        AppUtils.setBookButtonState(orderButton, sku.isSalable(), false, null);

        // The dependent loads start before the views are filled. Each one shows its own cached
        // rows right away.
        loadTicketHotels(product.getMerchant_id());
        ((ProductCommentView) commentPage).loadTravelNotes(product.getId());
        loadNearbyProducts(product.getLongitude(), product.getLatitude());

        String bannerUrl = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720, 405);
        ImageLoader.getInstance().displayImage(bannerUrl, bannerImage, options);
        String name = product.getProduct_name();

        if (name == null) {
            name = "";
        }

        productName.setText(name);
        String tags = product.getTags();

        if (tags == null) {
            tagsContainer.setVisibility(View.GONE);
        } else {
            tagsContainer.setVisibility(View.VISIBLE);
            tagsContainer.removeAllViews();
            // Tags are split on commas and at most three are shown. For example, "a,b,c,d" shows
            // a, b and c. An empty string splits into one empty tag.
            String[] tagsArr = tags.split(",");

            for (int i = 0; i < tagsArr.length && i < 3; i++) {
                TextView tagView = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Leaves a 10 pixel right margin between tag views.
                lp.setMargins(0, 0, 10, 0);
                tagView.setLayoutParams(lp);
                tagView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
                tagView.setText(tagsArr[i]);
                tagsContainer.addView(tagView);
            }
        }

        String address = product.getMerchant_address();

        if (address == null) {
            address = "";
        }

        supplierAddressButton.setText(address);
        String phoneNum = product.getMerchant_mobile();

        if (phoneNum == null) {
            phoneNum = "";
        }

        phoneButton.setText(phoneNum);
        // The price shown is the first SKU's sale price, not a product-level price. A null price
        // shows the no-price text and hides the currency icon.
        BigDecimal p = sku.getSale_price();

        if (p == null) {
            productPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
            salePrice.setText(getResources().getString(R.string.product_no_price));
        } else {
            productPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
            salePrice.setText(p.toString());
        }

        // The type name comes from StateConst.ProductType looked up by the product's base_type.
        typeText.setText(StateConst.ProductType.value(product.getBase_type()).getName());
        // 优币信息
        int oCoin = 0;

        // Same coin rule as the ticket/hotel rows: VIP or guest uses vip_coin_limit, and a
        // logged-in non-VIP uses mem_coin_limit.
        if (ApplicationWeekend.isLoggedIn(context)) {
            //判断登录会员是否是VIP
            if (ApplicationWeekend.isVipMember()) {
                oCoin = product.getVip_coin_limit();
            } else {
                oCoin = product.getMem_coin_limit();
            }
        } else {
            oCoin = product.getVip_coin_limit();
        }

        // The coin section is hidden only when the value is exactly 0.
        if (oCoin == 0) {
            coinLayout.setVisibility(View.GONE);
        } else {
            coinLayout.setVisibility(View.VISIBLE);
            // Both format strings receive the coin count as a string.
            coinNumText.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(oCoin)));
            coinMsgText.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(oCoin)));
        }

        productNoText.setText("产品编号：" + product.getProduct_no());
        // Raises the label above its siblings in topLayout, which include the banner image.
        productNoText.bringToFront();

        // A null description becomes an empty string, so wrapHtmlDocument always gets non-null
        // parts.
        String detailDesc = product.getProduct_desc() == null ? "" : product.getProduct_desc();
        detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The HTML is loaded from a string with a null base URL, with UTF-8 set both as the
        // WebView default and in the MIME type.
        detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{detailDesc}), "text/html; charset=UTF-8", "UTF-8", null);

        String costExplain = product.getCost_explain() == null ? "" : product.getCost_explain();
        String buyKnow = product.getBuy_know() == null ? "" : product.getBuy_know();
        String warmPrompt = product.getWarm_prompt() == null ? "" : product.getWarm_prompt();
        knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Cost explanation, purchase notice and warm prompt are joined in that order into one page
        // in the notice WebView. Each null part is replaced by an empty string.
        knowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{costExplain, buyKnow, warmPrompt}),
                "text/html; charset=UTF-8", "UTF-8", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 110 with RESULT_OK refreshes the comment page. Every other code,
        // including 105 from the seckill login, is ignored here.
        switch (requestCode) {
            // 评论
            case 110:
                if (resultCode == RESULT_OK) {
                    ((ProductCommentView) commentPage).refreshComments();
                }

                break;

            default:
                break;
        }
    }

    // 设置收藏图标
    public void setFavoriteIcon(boolean isFavored) {
        // Uses favoriteIcon, which exists only after the popup has been built. Its only caller in
        // this class runs from inside that popup or while building it.
        if (isFavored) {
            favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites_sel));
        } else {
            favoriteIcon.setText(context.getResources().getString(R.string.ico_favorites));
        }
    }

    /**
     * Shown when the server returns no product. It sets the title, hides the top-right button and
     * swaps the detail layout for the off-shelf layout. The other two pages are left unchanged.
     */
    private void showProductOffShelf() {
        setTitle("无产品");
        setRight1Button(false);
        productPage.findViewById(R.id.rl_product_single_detail).setVisibility(View.GONE);
        productPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground only sets fields and fills the cache-key maps. onPostExecute then runs on the
     * main thread and builds the views before starting the detail request, which needs those keys
     * and views.
     */
    class ProductDetailLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            loaded = true;
            clickListener = new ClickListener();
            // A missing "productId" extra leaves the id at 0.
            productId = getIntent().getLongExtra("productId", 0l);
            noCache = getIntent().getBooleanExtra("no_cache", false);
            cacheDao = new CommonVoDao(context);
            detailCacheKeys.put("aty", "product_detail_activity");
            detailCacheKeys.put("data_id", productId);
            nearbyCacheKeys.put("aty", "product_detail_activity");
            nearbyCacheKeys.put("refrence_id", productId);
            nearbyCacheKeys.put("data_type", "product_near_by");
            ticketHotelCacheKeys.put("aty", "product_detail_activity");
            ticketHotelCacheKeys.put("refrence_id", productId);
            ticketHotelCacheKeys.put("data_type", "product_ticket_hotel");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            initWeiboApi();
            saveIconToCache();
        }
    }

    // 点击事件监听
    class ClickListener implements View.OnClickListener {
        /**
         * Handles the tabs, the buttons, the section toggles and the two popup entries by view id.
         * Each click starts with a fresh Intent.
         */
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v) {
            Intent i = new Intent();

            switch (v.getId()) {
                // 预定
                case R.id.btn_order:
                    // Booking sends the first SKU's id, and whether that SKU's first detail has
                    // base_type "hotel", to ProductSingleOrderActivty.
                    if (product != null) {
                        i.setClass(context, ProductSingleOrderActivty.class);
                        i.putExtra("sku_id", product.getSkus().get(0).getId());
                        i.putExtra("is_hotel", "hotel".equals(product.getSkus().get(0).getDetails().get(0).getBase_type()));
                        startActivity(i);
                    } else {
                        ToastUtils.showToast(context, "未获取到产品详情");
                    }

                    break;

                // 分享
                case R.id.tv_share:
                    if (product != null) {
                        // The share link is built from AppConfig.detailUrl with the product's base
                        // type and id. The menu also gets the name, feature text and logo URL, and
                        // the popup closes afterwards.
                        rightButtonResId = R.string.ico_till;
                        showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(), product.getId()), product.getProduct_name(),
                                product.getProduct_feature(), product.getLogo_rsurl());

                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }

                    break;

                // 收藏
                case R.id.tv_favorites:
                    // 收藏
                    if (!ApplicationWeekend.isLoggedIn(context)) {
                        // 未登录
                        i.setClass(context, LoginActivity.class);
                        // A guest is sent to login with trunFlag 200 using plain startActivity, so
                        // nothing comes back to onActivityResult.
                        i.putExtra("trunFlag", 200);
                        startActivity(i);
                    } else {
                        // This entry is reachable only through the popup, and the popup is built
                        // only once product is non-null. Toggling starts from the current
                        // is_favored (1 means favored). On success the icon and the local flag are
                        // updated, a FavorEvent is posted on the default Bus, and
                        // ProductCacheUpdateTask rewrites the cached detail on a new thread.
                        FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(
                                productId), context, new FavoriteToggler.FavoriteCallback() {
                            @Override
                            public void onFavoriteChanged(boolean success, boolean isFavored) {
                                if (success) {
                                    setFavoriteIcon(isFavored);
                                    product.setIs_favored(isFavored ? 1 : 0);
                                    BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                                    event.setAdd(isFavored);
                                    event.setProductId(productId);
                                    Bus.getDefault().post(event);
                                    new Thread(new ProductCacheUpdateTask(product, cacheDao, detailCacheKeys)).start();
                                }
                            }
                        });
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // Resets the top-right button's icon text after any favorite tap, whether or
                    // not the user is logged in.
                    setRight1Button(getResources().getString(R.string.ico_till));
                    break;

                // 秒杀登录
                case R.id.tv_seckill_login:
                    if (!ApplicationWeekend.isLoggedIn(context)) {
                        i.setClass(context, LoginActivity.class);
                        i.putExtra("trunFlag", 105);
                        // Login is started for result with request code 105 and trunFlag 105.
                        startActivityForResult(i, 105);
                    } else {
                        ToastUtils.showToast(context, "您已登录！");
                    }

                    break;

                // 右上角菜单按钮
                case R.id.btn_right1:
                    // Taps before the product loads are ignored, which is what keeps product
                    // non-null in the popup's favorite and share entries.
                    if (product == null) {
                        break;
                    }
                    // Built once. The favorite and share entries reuse this same listener, and the
                    // favorite icon starts from the product's is_favored value.
                    if (popupWindow == null) {
                        popupWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow, null);
                        popupWindow.setRadio(5);
                        popupWindow.setPad(10);
                        favoriteIcon = (MyTextView) popupWindow.findViewById(R.id.tv_favorites);
                        favoriteIcon.setOnClickListener(this);
                        popupWindow.findViewById(R.id.tv_share).setOnClickListener(this);
                        setFavoriteIcon(product.getIs_favored() == 1 ? true : false);
                    }

                    popupWindow.show(v);
                    break;

                // 须知展开/收起
                case R.id.rl_know:
                    // The notice section starts from its layout visibility, and each tap flips it
                    // along with the arrow glyph.
                    if (knowContent.getVisibility() == View.GONE) {
                        knowContent.setVisibility(View.VISIBLE);
                        knowArrow.setText(getResources().getString(R.string.ico_arrows_up));
                    } else {
                        knowContent.setVisibility(View.GONE);
                        knowArrow.setText(getResources().getString(R.string.ico_arrows_down));
                    }

                    break;

                // 供应商地址
                case R.id.btn_supplier_address:
                    // The map screen opens only when both coordinates are non-null. It receives
                    // the latitude, longitude and merchant address.
                    if (product != null && product.getLongitude() != null && product.getLatitude() != null) {
                        i.setClass(context, LocationActivity.class);
                        i.putExtra("lat", product.getLatitude());
                        i.putExtra("lng", product.getLongitude());
                        i.putExtra("address", product.getMerchant_address());
                        startActivity(i);
                    }

                    break;

                // 供应商电话
                case R.id.btn_phone_number:
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. Blank or missing numbers do nothing.
                    if (product != null && !StringUtils.isBlank(product.getMerchant_mobile())) {
                        i.setAction("android.intent.action.DIAL");
                        i.setData(Uri.parse("tel:" + product.getMerchant_mobile()));
                        context.startActivity(i);
                    }

                    break;

                // 套票/酒店展开按钮
                case R.id.rl_ticket_hotel:
                    // The open or closed state is read from the arrow glyph itself. If the text
                    // matches neither arrow, the tag text becomes empty and the container
                    // visibility is left as it was.
                    String tag = ticketHotelTag.getText().toString();
                    String newToggleText = "";

                    if (getResources().getString(R.string.ico_arrows_down).equals(tag)) {
                        newToggleText = getResources().getString(R.string.ico_arrows_up);
                        ticketHotelContainer.setVisibility(View.VISIBLE);
                    } else if (getResources().getString(R.string.ico_arrows_up).equals(tag)) {
                        newToggleText = getResources().getString(R.string.ico_arrows_down);
                        ticketHotelContainer.setVisibility(View.GONE);
                    }

                    ticketHotelTag.setText(newToggleText);
                    break;

                // 客服电话
                case R.id.btn_service:
                    // Dials a fixed number that does not depend on the product, so it works before
                    // any data has loaded.
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction("android.intent.action.DIAL");
                    phoneIntent.setData(Uri.parse("tel:" + "4000000000"));
                    context.startActivity(phoneIntent);
                    break;

                // 标签页切换
                case R.id.tv_top_product:
                    // Tab indexes 0, 1 and 2 match the order of the pages list. The page change
                    // listener then updates the tab highlight.
                    viewPager.setCurrentItem(0);
                    break;

                case R.id.tv_top_detail:
                    viewPager.setCurrentItem(1);
                    break;

                case R.id.tv_top_comment:
                    viewPager.setCurrentItem(2);
                    break;

                default:
                    break;
            }
        }
    }
}
