/*
 * Shows one product's detail page, with its SKUs, HTML info sections, comments, nearby products
 * and travel notes. InitTask reads the intent extras and builds the cache lookup keys off the main
 * thread, then calls initViews and loadProduct on the main thread. Product, nearby list and travel
 * notes each follow the same pattern: bind any cached copy from CommonVoDao first, then request
 * fresh data, rebind it and replace the cached row. bindProduct fans out to every section and
 * selects the first SKU. selectedSku feeds the order bar and seckill view, and the order bar
 * routes either to a claim booking or to a normal order. Toggling the favorite updates the count
 * shown on screen, posts a bus event and rewrites the cached product.
 */
package com.zenmemex.travel.android.activity;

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
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.vip.FreeScenicSpotBookingActivity;
import com.zenmemex.travel.android.adapter.HotelSkuAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentListViewV6;
import com.zenmemex.travel.android.common.ProductOrderBottomView;
import com.zenmemex.travel.android.common.ProductSeckillViewV6;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.HotelSkuItem;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductTicketDetailV6Activity extends ShareDetailActivity implements View.OnClickListener {

    /**
     * Read from the "productId" extra in InitTask, defaulting to 0; it is used for the request,
     * the cache keys, the seckill view and comments.
     */
    private long productId;

    /**
     * Set from the "no_cache" extra; when true, the product is neither read from nor written to
     * the cache, though nearby products and travel notes still use theirs.
     */
    private boolean noCache;

    private ImageView bannerView;

    private CommonVoDao cache;

    /**
     * Column values used to look up the cached product row; they match the aty and data_id that
     * onSuccess writes, so a saved row can be found again on the next visit.
     */
    private Map<String, Object> productCacheKey = new HashMap<String, Object>();

    /**
     * Holds the cached copy first and then the network copy, and is mutated in place by the
     * favorite toggle.
     */
    private ProductGetResult product;

    private TextView favorCountView;

    private MyTextView favorView;

    /**
     * True only while a parsed cached product exists; it decides whether onStart binds early and
     * whether a host lookup failure sends the user to the no-network screen.
     */
    private boolean hasCachedProduct;

    private FrameLayout productInfoContainer;
    private FrameLayout buyKnowContainer;
    private FrameLayout warmPromptContainer;
    private FrameLayout trafficContainer;
    private FrameLayout commentContainer;
    private FrameLayout nearContainer;
    private FrameLayout travelNoteContainer;

    private LinearLayout productInfoView;
    private LinearLayout buyKnowView;
    private LinearLayout warmPromptView;
    private LinearLayout trafficView;
    private LinearLayout commentView;
    private LinearLayout nearView;
    private LinearLayout travelNoteView;

    private WebView productInfoWeb;
    private WebView buyKnowWeb;
    private WebView warmPromptWeb;
    private WebView trafficWeb;
    private ProductCommentListViewV6 commentList;

    private ProductSku selectedSku;
    private ProductOrderBottomView orderBottom;
    private ProductSeckillViewV6 seckillView;

    /**
     * Set inside InitTask so that later onResume calls do not repeat initialization.
     */
    private boolean initialized;
    private long activityId;
    /**
     * Optional comma-free value passed through as "sku_ids" only when it is non-empty.
     */
    private String skuIds;
    /**
     * Stays -1 when the "partner_id" extra is absent; -1 means no partner_id is sent in requests
     * or passed on to order screens.
     */
    private int partnerId;
    private RadioGroup skuRadioGroup;
    private HotelSkuAdapter hotelSkuAdapter;
    private MyGridView skuGrid;
    private LinearLayout hotelLayout;
    private LinearLayout hotelRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_ticket_detail_v6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // InitTask runs once per activity instance; views are only looked up after its background
        // step has filled productId and the cache keys.
        if (!initialized) {
            new InitTask().execute();
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        setTitle("产品详情");
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        bannerView = (ImageView) findViewById(R.id.iv_banner);
        // 720×405 is a 16:9 reference size, the same one used when resizing the banner image URL;
        // only element 1, the height, is applied to the banner.
        int[] wh = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        bannerLayoutParams.height = wh[1];
        bannerView.setLayoutParams(bannerLayoutParams);

        favorCountView = (TextView) findViewById(R.id.tv_favorite_count);
        favorView = (MyTextView) findViewById(R.id.mtv_favorite);
        // Clicks on the favorite row reach this activity's onClick, which dispatches on the view
        // id.
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        skuGrid = (MyGridView) findViewById(R.id.gv_sku);
        skuRadioGroup = (RadioGroup) findViewById(R.id.ticket_radio_group);
        hotelLayout = (LinearLayout) findViewById(R.id.ll_ticket_hotel);
        hotelRootLayout = (LinearLayout) findViewById(R.id.ticket_hotel_layout_root);

        productInfoContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_info);
        buyKnowContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_buy_know);
        warmPromptContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_warm_prompt);
        trafficContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_traffic_info);
        commentContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_comment);
        nearContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_near);
        travelNoteContainer = (FrameLayout) findViewById(R.id.fl_ticket_product_travel_note);

        orderBottom = (ProductOrderBottomView) findViewById(R.id.pobv_order);
        orderBottom.setOnClickListener(new ProductOrderBottomView.OnClickListener() {

            @Override
            public void onClick(String activityAddData) {
                // The sales occasion is checked first; when DialogHelper reports no access,
                // nothing is opened.
                final int salesOccasionId = product.getSales_occasion_id();
                boolean canReserve = DialogHelper.checkReservationAccess(ProductTicketDetailV6Activity.this, salesOccasionId);
                if (!canReserve) {
                    return;
                }

                // A null is_need_claim counts as 0, so only an explicit 1 takes the claim/booking
                // path.
                int isNeedClaim = selectedSku.getIs_need_claim() != null ? selectedSku.getIs_need_claim() : 0;
                if (isNeedClaim == 1) {
                    String sessionId = ApplicationWeekend.getSessionId(context);
                    // The claim path needs a session: without one the user is sent to login with
                    // flag 105 instead of booking.
                    if (StringUtils.isEmpty(sessionId)) {
                        // 未登录
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("trunFlag", 105);
                        context.startActivity(intent);
                    } else {
                        Integer ahead_days_claim = selectedSku.getAhead_days_claim();
                        Integer ahead_days_claim_done = selectedSku.getAhead_days_claim_done();
                        Intent intent = new Intent(context, FreeScenicSpotBookingActivity.class);
                        // The SKU id is passed as an Integer extra here, unlike the normal order
                        // path, which puts it with its own type.
                        intent.putExtra("sku_id", Integer.valueOf("" + selectedSku.getId()));
                        intent.putExtra("product_name", product.getProduct_name());
                        intent.putExtra("base_type", product.getBase_type());
                        intent.putExtra("from", "detail");
                        // A missing ahead-days value is sent as -1 so the booking screen always
                        // receives an int.
                        intent.putExtra("ahead_days_claim", ahead_days_claim != null ? ahead_days_claim : -1);
                        intent.putExtra("ahead_days_claim_done", ahead_days_claim_done != null ? ahead_days_claim_done : -1);
                        // partner_id is forwarded only when the intent supplied one.
                        if (partnerId != -1) {
                            intent.putExtra("partner_id", partnerId);
                        }
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductSingleOrderActivty.class);
                    intent.putExtra("sku_id", selectedSku.getId());
                    intent.putExtra("is_hotel", "hotel".equals(product.getBase_type()));
                    if (partnerId != -1) {
                        intent.putExtra("partner_id", partnerId);
                    }

                    // activityAddData comes from the order bar; when non-empty it must parse as a
                    // long or Long.parseLong throws.
                    if (!TextUtils.isEmpty(activityAddData)) {
                        intent.putExtra("activity_id", Long.parseLong(activityAddData));
                    }
                    // The occasion id checked above is forwarded so the order screen uses the same
                    // sales occasion.
                    intent.putExtra("occasion_id", salesOccasionId);
                    startActivity(intent);
                }
            }
        });

        seckillView = (ProductSeckillViewV6) findViewById(R.id.psv_seckill);
        // productId is already filled because initViews runs from onPostExecute, after
        // doInBackground has read the extras.
        seckillView.setProductId(productId);

    }

    private void loadProduct() {
        // Reset on each load so a stale flag from an earlier call cannot trigger early binding.
        hasCachedProduct = false;
        if (!noCache) {
            // The first matching row is used; the cached text is the full response body, so it is
            // parsed with the same RestResult type as the network reply.
            List<CommonVo> cachedProductRaw = cache.findByColumns(productCacheKey);
            if (cachedProductRaw != null && cachedProductRaw.size() > 0) {
                String json = cachedProductRaw.get(0).getData();
                RestResult<ProductGetResult> restProduct = JsonHelper.fromJson(json,
                        new TypeToken<RestResult<ProductGetResult>>() {
                        }.getType());
                // The assignment inside the condition stores the cached product into the field,
                // which onStart then binds.
                if (restProduct != null && (product = restProduct.getData()) != null) {
                    hasCachedProduct = true;
                }
            }
        }

        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        // The session id is added only for a logged-in user, so the response can reflect that
        // user's favorite state.
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        // activity_id goes out only when positive; 0 is the default when the extra is absent.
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
                // Binding the cached copy when the request starts lets the page fill before the
                // reply; onSuccess binds again over it.
                if (hasCachedProduct) {
                    bindProduct(product);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                super.onSuccess(statusCode, headers, body);
                // The old row is deleted before parsing, so a reply that fails to parse or is
                // unsuccessful leaves no cached product for the next visit.
                cache.deleteByColumns(productCacheKey);
                // 绑定产品基础数据
                RestResult<ProductGetResult> restProduct = JsonHelper.fromJson(body,
                        new TypeToken<RestResult<ProductGetResult>>() {
                        }.getType());
                // The product field is replaced only by a successful reply with data; anything
                // else shows the no-product state, even if a cached copy was bound.
                if (restProduct != null && restProduct.isSucceed() && (product = restProduct.getData()) != null) {
                    bindProduct(product);
                    if (!noCache) {
                        CommonVo productCache = new CommonVo();
                        productCache.setData_id(productId);
                        productCache.setData(body);
                        // The aty value includes activityId, so the same product opened under
                        // different activities is cached in separate rows.
                        productCache.setAty("product_detail_activity_" + activityId);
                        cache.save(productCache);
                    }
                } else {
                    showNoProduct();
                }
            }

            @Override
            public void onFailure(Throwable error, String body) {
                super.onFailure(error, body);
                // Only a failure caused by UnknownHostException is handled here, and only when no
                // cached copy is on screen; the original intent is handed to NoNetActivity and
                // this screen closes.
                if (error != null && error.getCause() instanceof UnknownHostException) {
                    if (!hasCachedProduct) {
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
     * Single place that changes the selected SKU, so the order bar and the seckill view always
     * show the same SKU.
     */
    private void selectSku(ProductSku sku) {
        selectedSku = sku;
        // Claim SKUs (is_need_claim 1) use the VIP variant of the order bar; a null flag counts as
        // 0.
        int isNeedClaim = selectedSku.getIs_need_claim() != null ? selectedSku.getIs_need_claim() : 0;
        if (isNeedClaim == 1) {
            orderBottom.setSkuForVIP(sku);
        } else {
            orderBottom.setSku(sku);
        }
        seckillView.setSku(selectedSku);
    }

    private void bindProduct(ProductGetResult product) {
        // 绑定sku信息
        if (product.getSkus().size() > 0) {
            selectSku(product.getSkus().get(0));
        }
        // 产品banner
        String url = AppUtils.resizeImageUrl(product.getBanner_rsurl(), 720, 405);
        ImageLoader.getInstance().displayImage(url, bannerView, options);

        // 产品名称
        ((TextView) findViewById(R.id.tv_product_name)).setText(product.getProduct_name() == null ? ""
                : product.getProduct_name());
        // 产品编号
        ((TextView) findViewById(R.id.tv_product_no)).setText(product.getProduct_no() == null ? "" : "产品编号 "
                + product.getProduct_no());

        ((TextView) findViewById(R.id.tv_sale_count)).setText("已售" + product.getSale_count() + "份");

        ((TextView) findViewById(R.id.tv_merchant_address)).setText(TextUtils.isEmpty(product.getMerchant_city()) ? ""
                : product.getMerchant_city().replaceAll("市", ""));

        // 距离
        BDLocation bdLoc = ApplicationWeekend.getInstance().getLocation();
        // Stays 0 when either side has no coordinates or parsing fails, which hides the distance
        // row below.
        double distance = 0;
        // With no device location the distance row's visibility is left as it was.
        if (bdLoc != null && product != null) {
            try {
                LatLng ll1 = new LatLng(bdLoc.getLatitude(), bdLoc.getLongitude());
                if (product != null && product.getLatitude() != null && product.getLongitude() != null) {
                    LatLng ll2 = new LatLng(Double.parseDouble(product.getLatitude()), Double.parseDouble(product
                            .getLongitude()));
                    // DistanceUtil returns metres; dividing by 1000 gives kilometres, e.g.
                    // 2345.678 m becomes 2.345678 and "#.##" shows "2.35km".
                    double dd = DistanceUtil.getDistance(ll1, ll2);
                    distance = dd / 1000;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (distance > 0) {
                findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                ((TextView) findViewById(R.id.tv_distance)).setText(decimalFormat.format(distance) + "km");
            } else {
                findViewById(R.id.ll_distance).setVisibility(View.GONE);
            }
        }
        // The count text is later parsed back as an int by the favorite toggle, so it must stay a
        // plain number.
        favorCountView.setText(product.getFavor_count() + "");
        // is_favored 1 shows the selected icon; any other value shows the plain one.
        if (product.getIs_favored() == 1) {
            favorView.setText(getResources().getString(R.string.ico_favorites_sel));
        } else {
            favorView.setText(getResources().getString(R.string.ico_favorites));
        }

        // 绑定sku信息
        bindSkus(product);
        // 绑定产品信息
        bindProductInfo(product);
        bindBuyKnow(product);
        bindWarmPrompt(product);
        bindTrafficInfo(product);
        bindComments();
        loadNearProducts(product.getLongitude(), product.getLatitude());
        loadTravelNotes();
    }

    /**
     * 绑定套餐
     * 
     * @param products
     */
    private void bindSkus(final ProductGetResult products) {
        List<ProductSku> skus = products.getSkus();
        // Tickets get a radio list and hotels get a grid; any other base type leaves both pickers'
        // visibility unchanged.
        if (products.getBase_type().equals("ticket")) {
            skuGrid.setVisibility(View.GONE);
            TextView skuDesc = (TextView) findViewById(R.id.tv_sku_title);
            skuDesc.setText("景点门票");
            skuRadioGroup.setVisibility(View.VISIBLE);
            // Old buttons are removed because bindProduct can run twice, once from cache and once
            // from the network.
            skuRadioGroup.removeAllViews();
            for (int i = 0; i < skus.size(); i++) {
                final ProductSku sku = skus.get(i);
                if (null != sku) {
                    RadioButton skuRadioButton = (RadioButton) LayoutInflater.from(context).inflate(
                            R.layout.item_product_ticket_radiobutton_v6, skuRadioGroup, false);
                    // RadioGroup keeps buttons mutually exclusive by view id, so each gets 100
                    // plus its index, e.g. the third SKU gets 102; a null SKU is skipped but still
                    // uses up its index.
                    skuRadioButton.setId(100 + i);
                    skuRadioButton.setTag(sku);
                    RadioGroup.LayoutParams radiobtnLayoutParams = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    radiobtnLayoutParams.topMargin = AppUtils.dpToPx(ProductTicketDetailV6Activity.this, 16);
                    skuRadioButton.setLayoutParams(radiobtnLayoutParams);
                    skuRadioButton.setText(sku.getSku_name());
                    skuRadioButton.setTextColor(ContextCompat.getColorStateList(context,
                            R.color.text_color_product_detail_ticket_radiobtn));
                    // The first button is checked before its listener is attached, so this check
                    // does not call selectSku a second time.
                    if (i == 0) {
                        skuRadioButton.setChecked(true);
                    }
                    skuRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                            // Unchecking the previous button also fires this listener; only the
                            // newly checked one changes the selection.
                            if (isChecked) {
                                ProductSku newProduct = (ProductSku) view.getTag();
                                selectSku(newProduct);
                            }
                        }
                    });
                    skuRadioGroup.addView(skuRadioButton);
                }
            }
        } else if (products.getBase_type().equals("hotel")) {
            TextView skuDesc = (TextView) findViewById(R.id.tv_sku_title);
            skuDesc.setText("酒店房型");
            skuGrid.setVisibility(View.VISIBLE);
            skuRadioGroup.setVisibility(View.GONE);
            // Each non-null SKU is wrapped for the grid adapter, and the first list index is
            // marked selected to match the SKU chosen in bindProduct.
            List<HotelSkuItem> hotelSkuItems = new ArrayList<HotelSkuItem>();
            for (int i = 0; i < skus.size(); i++) {
                ProductSku sku = skus.get(i);
                if (null != sku) {
                    HotelSkuItem hotelSkuItem = new HotelSkuItem(sku);
                    if (i == 0) {
                        hotelSkuItem.setSelect(true);
                    }
                    hotelSkuItems.add(hotelSkuItem);
                }
            }
            hotelSkuAdapter = new HotelSkuAdapter(hotelSkuItems, context, new HotelSkuAdapter.SkuSelectListener() {
                @Override
                public void onSkuSelected(HotelSkuItem finalValue) {
                    // 重新设置价格
                    if (!finalValue.isSelect()) {
                        // Only an item whose isSelect() is false when the callback runs replaces
                        // the selected SKU.
                        selectSku(finalValue.getProductSku());
                    }
                }
            });
            skuGrid.setAdapter(hotelSkuAdapter);
        }
    }

    /**
     * 绑定产品信息
     * 
     * @param product
     */
    private void bindProductInfo(ProductGetResult product) {
        // The section view and its WebView are built once and reused when the product is bound
        // again; only the content is reloaded.
        if (productInfoView == null) {
            productInfoView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    productInfoContainer, false);
            ((TextView) productInfoView.findViewById(R.id.tv_info_text)).setText("产品信息");
            productInfoContainer.addView(productInfoView);
            LinearLayout ll = (LinearLayout) productInfoView.findViewById(R.id.ll_content);
            productInfoWeb = new WebView(this);
            productInfoWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            productInfoWeb.setHorizontalScrollBarEnabled(false);
            productInfoWeb.setVerticalScrollBarEnabled(false);
            ll.addView(productInfoWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        final String content = product.getProduct_desc();
        if (TextUtils.isEmpty(content)) {
            productInfoContainer.setVisibility(View.GONE);
        } else {
            productInfoContainer.setVisibility(View.VISIBLE);
            // The charset goes in the MIME type so loadDataWithBaseURL decodes the wrapped HTML as UTF-8.
            // Empty content hides the whole section instead.
            productInfoWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * 绑定产品须知
     * 
     * @param product
     */
    private void bindBuyKnow(ProductGetResult product) {
        // Same lazy build-once and hide-when-empty pattern as bindProductInfo, for the buy-know
        // HTML.
        if (buyKnowView == null) {
            buyKnowView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    buyKnowContainer, false);
            ((TextView) buyKnowView.findViewById(R.id.tv_info_text)).setText("须知");
            buyKnowContainer.addView(buyKnowView);
            LinearLayout ll = (LinearLayout) buyKnowView.findViewById(R.id.ll_content);
            buyKnowWeb = new WebView(this);
            buyKnowWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            buyKnowWeb.setHorizontalScrollBarEnabled(false);
            buyKnowWeb.setVerticalScrollBarEnabled(false);
            ll.addView(buyKnowWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        final String content = product.getBuy_know();
        if (TextUtils.isEmpty(content)) {
            buyKnowContainer.setVisibility(View.GONE);
        } else {
            buyKnowContainer.setVisibility(View.VISIBLE);
            buyKnowWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * 绑定产品温馨提示
     * 
     * @param product
     */
    private void bindWarmPrompt(ProductGetResult product) {
        // Same pattern as bindProductInfo, for the warm-prompt HTML.
        if (warmPromptView == null) {
            warmPromptView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    warmPromptContainer, false);
            ((TextView) warmPromptView.findViewById(R.id.tv_info_text)).setText("温馨提示");
            warmPromptContainer.addView(warmPromptView);
            LinearLayout ll = (LinearLayout) warmPromptView.findViewById(R.id.ll_content);
            warmPromptWeb = new WebView(this);
            warmPromptWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            warmPromptWeb.setHorizontalScrollBarEnabled(false);
            warmPromptWeb.setVerticalScrollBarEnabled(false);
            ll.addView(warmPromptWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        final String content = product.getWarm_prompt();
        if (TextUtils.isEmpty(content)) {
            warmPromptContainer.setVisibility(View.GONE);
        } else {
            warmPromptContainer.setVisibility(View.VISIBLE);
            warmPromptWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    /**
     * 绑定产品交通位置
     * 
     * @param product
     */
    private void bindTrafficInfo(ProductGetResult product) {
        // Same pattern as bindProductInfo, for the traffic HTML.
        if (trafficView == null) {
            trafficView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    trafficContainer, false);
            ((TextView) trafficView.findViewById(R.id.tv_info_text)).setText("交通位置");
            trafficContainer.addView(trafficView);
            LinearLayout ll = (LinearLayout) trafficView.findViewById(R.id.ll_content);
            trafficWeb = new WebView(this);
            trafficWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            trafficWeb.setHorizontalScrollBarEnabled(false);
            trafficWeb.setVerticalScrollBarEnabled(false);
            ll.addView(trafficWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        final String content = product.getTraffic_info();
        if (TextUtils.isEmpty(content)) {
            trafficContainer.setVisibility(View.GONE);
        } else {
            trafficContainer.setVisibility(View.VISIBLE);
            trafficWeb.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
        }
    }

    private void bindComments() {
        // Unlike the HTML sections, the comment list is created and loaded only the first time;
        // rebinding the product does not reload comments.
        if (commentView == null) {
            commentView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    commentContainer, false);
            ((TextView) commentView.findViewById(R.id.tv_info_text)).setText("用户评论");
            commentContainer.addView(commentView);
            LinearLayout ll = (LinearLayout) commentView.findViewById(R.id.ll_content);
            commentList = new ProductCommentListViewV6(this);
            commentList.setProductId(productId);
            commentList.setOptions(options);
            ll.addView(commentList);
            commentList.getComment();
        }
    }

    private void bindNearProducts(List<ProductsResult> data) {
        if (nearView == null) {
            nearView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6, nearContainer,
                    false);
            ((TextView) nearView.findViewById(R.id.tv_info_text)).setText("周边推荐");
            nearContainer.addView(nearView);
        }
        // An empty or null list hides the whole section but still clears old items below.
        if (data != null && data.size() > 0) {
            nearContainer.setVisibility(View.VISIBLE);
        } else {
            nearContainer.setVisibility(View.GONE);
        }
        LinearLayout ll = (LinearLayout) nearView.findViewById(R.id.ll_content);
        // Cleared first so the network result replaces the cached items instead of adding to them.
        ll.removeAllViews();
        for (int i = 0; data != null && i < data.size(); i++) {
            final ProductsResult productsResult = data.get(i);
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_near_v6, ll, false);
            ImageView banner = (ImageView) item.findViewById(R.id.iv_banner);
            TextView productName = (TextView) item.findViewById(R.id.tv_product_name);
            TextView productPrice = (TextView) item.findViewById(R.id.tv_product_price);
            TextView productType = (TextView) item.findViewById(R.id.tv_product_type);

            String url = AppUtils.resizeImageUrl(productsResult.getBanner_rsurl(), 720, 405);
            ImageLoader.getInstance().displayImage(url, banner, options);

            productName.setText(productsResult.getProduct_name() == null ? "" : productsResult.getProduct_name());

            // A null sale price shows the string resource for no price instead of a number.
            productPrice.setText(productsResult.getSale_price() == null ? getResources().getString(
                    R.string.product_no_price) : productsResult.getSale_price().toString());
            productType.setText(AppUtils.getProductTypeName(productsResult.getBase_type()));

            ll.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openProductDetail(ProductTicketDetailV6Activity.this, productsResult);
                }
            });
        }
    }

    /**
     * Filled in InitTask with the same aty, refrence_id and data_type that a successful nearby
     * reply saves.
     */
    private Map<String, Object> nearCacheKey = new HashMap<String, Object>();

    private void loadNearProducts(String longi, String lati) {
        // Cached nearby items are shown before the coordinate check, so they appear even when the
        // product has no coordinates.
        List<CommonVo> cachedNearRaw = cache.findByColumns(nearCacheKey);
        if (cachedNearRaw != null && cachedNearRaw.size() > 0) {
            String json = cachedNearRaw.get(0).getData();
            if (json != null) {
                RestResult<List<ProductsResult>> cachedNear = JsonHelper.fromJson(json,
                        new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());
                if (cachedNear != null && cachedNear.isSucceed()) {
                    bindNearProducts(cachedNear.getData());
                }
            }
        }
        // Without both coordinates no nearby request is made.
        if (TextUtils.isEmpty(longi) || TextUtils.isEmpty(lati)) {
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("page_no", "1");
        // Only the first page of two items is requested.
        params.put("page_size", 2);
        params.put("longitude", longi);
        params.put("latitude", lati);
        HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                // The old row is removed on every success callback, before the body is checked.
                cache.deleteByColumns(nearCacheKey);
                RestResult<List<ProductsResult>> result = JsonHelper.fromJson(body,
                        new TypeToken<RestResult<List<ProductsResult>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    List<ProductsResult> data = result.getData();
                    bindNearProducts(data);
                    // 缓存
                    CommonVo cache2 = new CommonVo();
                    cache2.setAty("product_detail_activity");
                    cache2.setData(body);
                    // refrence_id ties the cached nearby list to this product so another product's
                    // list is not reused.
                    cache2.setRefrence_id(productId);
                    cache2.setData_type("product_near_by");
                    cache.save(cache2);
                }
            }
        });
    }

    /**
     * Filled in InitTask; loadTravelNotes adds data_page_no 1 so lookups match the page number
     * saved with the reply.
     */
    private Map<String, Object> travelCacheKey = new HashMap<String, Object>();

    private void bindTravelNotes(List<TravelNoteListResult> data) {
        if (travelNoteView == null) {
            travelNoteView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_product_common_info_v6,
                    travelNoteContainer, false);
            ((TextView) travelNoteView.findViewById(R.id.tv_info_text)).setText("推荐游记");
            travelNoteContainer.addView(travelNoteView);
        }
        LinearLayout ll = (LinearLayout) travelNoteView.findViewById(R.id.ll_content);
        ll.removeAllViews();
        // Item size is computed only when there is data; the loop below runs only in that case.
        int[] wh = null;
        if (data != null && data.size() > 0) {
            travelNoteContainer.setVisibility(View.VISIBLE);
            // Three notes share the screen width minus 20dp, e.g. (1080 − 60) / 3 = 340 px when
            // 20dp is 60 px, with a 16:9 ratio.
            wh = AppUtils.computeScaledSize(AppUtils.screenWidth, (AppUtils.screenWidth - AppUtils.dpToPx(this, 20)) / 3,
                    16, 9);
        } else {
            travelNoteContainer.setVisibility(View.GONE);
        }

        for (int i = 0; data != null && i < data.size(); i++) {
            final TravelNoteListResult result = data.get(i);
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.item_product_travel_note_v6, ll,
                    false);
            ImageView banner = (ImageView) item.findViewById(R.id.iv_banner);
            LinearLayout.LayoutParams bannerLayoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
            bannerLayoutParams.width = wh[0];
            bannerLayoutParams.height = wh[1];
            banner.setLayoutParams(bannerLayoutParams);

            TextView title = (TextView) item.findViewById(R.id.tv_note_title);

            // The logo is preferred, then the first image; with neither, an empty URL is passed to
            // the image loader.
            String url = "";
            if (result.getLogo_rsurl() != null) {
                url = AppUtils.resizeImageUrl(result.getLogo_rsurl(), wh[0], wh[1]);
            } else {
                if (result.getImages() != null && result.getImages().size() > 0) {
                    url = AppUtils.resizeImageUrl(result.getImages().get(0).getUrl(), wh[0], wh[1]);
                }
            }
            ImageLoader.getInstance().displayImage(url, banner, options);

            title.setText(result.getTitle() == null ? "" : result.getTitle());
            ll.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("travel_note_id", result.getId());
                    intent.setClass(ProductTicketDetailV6Activity.this, TravelDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void loadTravelNotes() {
        travelCacheKey.put("data_page_no", 1);
        // Cached notes are bound before the request so the section fills early; the network reply
        // replaces them.
        List<CommonVo> cachedNearRaw = cache.findByColumns(travelCacheKey);
        if (cachedNearRaw != null && cachedNearRaw.size() > 0) {
            String json = cachedNearRaw.get(0).getData();
            if (json != null) {
                RestResult<List<TravelNoteListResult>> cachedTNs = JsonHelper.fromJson(json,
                        new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                        }.getType());
                if (cachedTNs != null && cachedTNs.isSucceed()) {
                    bindTravelNotes(cachedTNs.getData());
                }
            }
        }
        Request_Params params = new Request_Params(true);
        // Requests page 1 with three notes, matching the three-per-row sizing above.
        params.put("page_size", 3);
        params.put("page_no", 1);
        params.put("product_id", productId);
        HttpHelper.post(this, AppConfig.travelNotesListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String body) {
                super.onSuccess(statusCode, body);
                // As with nearby products, the old row is removed on every success callback before
                // the body is checked.
                cache.deleteByColumns(travelCacheKey);
                RestResult<List<TravelNoteListResult>> result = JsonHelper.fromJson(body,
                        new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    List<TravelNoteListResult> data = result.getData();
                    bindTravelNotes(data);
                    // 缓存
                    CommonVo cache2 = new CommonVo();
                    // Page number 1 is saved so the key built in loadTravelNotes finds this row.
                    cache2.setData_page_no(1L);
                    cache2.setAty("travel_list_activity");
                    cache2.setData(body);
                    cache2.setData_type("travel_list");
                    cache2.setRefrence_id(productId);
                    cache.save(cache2);
                }
            }
        });
    }

    /**
     * Hides the content, shows the other panel in its place and hides the share button.
     */
    private void showNoProduct() {
        setTitle("无产品");
        setRight1Button(false);
        findViewById(R.id.rl_content).setVisibility(View.GONE);
        findViewById(R.id.product_ticket_ll_xiajia).setVisibility(View.VISIBLE);
    }

    /**
     * doInBackground only reads extras and fills fields; view work waits for onPostExecute on the
     * main thread.
     */
    class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Set at the start of the background step, before any field is filled.
            initialized = true;
            Intent intent = getIntent();
            // Missing extras fall back to 0, false, null and -1; those defaults are what the later
            // checks treat as absent.
            productId = intent.getLongExtra("productId", 0);
            noCache = intent.getBooleanExtra("no_cache", false);
            activityId = intent.getLongExtra("activity_id", 0);
            skuIds = intent.getStringExtra("sku_ids");
            partnerId = intent.getIntExtra("partner_id", -1);
            cache = new CommonVoDao(context);

            // The product key embeds activityId, matching the aty string written when a product
            // reply is cached.
            productCacheKey.put("aty", "product_detail_activity_" + activityId);
            productCacheKey.put("data_id", productId);

            nearCacheKey.put("aty", "product_detail_activity");
            nearCacheKey.put("refrence_id", productId);
            nearCacheKey.put("data_type", "product_near_by");

            hotelCacheKey.put("aty", "product_detail_activity");
            hotelCacheKey.put("refrence_id", productId);
            hotelCacheKey.put("data_type", "product_ticket_hotel");

            // The travel key uses the aty and data_type written in loadTravelNotes; the page
            // number is added there.
            travelCacheKey.put("aty", "travel_list_activity");
            travelCacheKey.put("data_type", "travel_list");
            travelCacheKey.put("refrence_id", productId);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            initViews();
            loadProduct();
        }
    }

    private Map<String, Object> hotelCacheKey = new HashMap<String, Object>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive by request code; the comment list handles both cases.
        switch (requestCode) {
            case 105:
                // A successful result for code 105 reloads the comments.
                if (resultCode == RESULT_OK) {
                    // 登陆后刷新最新评论
                    commentList.refreshComments();
                }
                break;
            case 111:
                // Code 111 needs both RESULT_OK and a data intent before the comment list gets the
                // image result.
                if (resultCode == RESULT_OK && data != null) {
                    commentList.handleImageResult(data);
                }
                break;
            default:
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
            // Sharing is ignored until a product has been loaded.
            if(product != null){
                // detailUrl takes two format arguments, the base type then the product id.
                String url = String.format(AppConfig.detailUrl, product.getBase_type(), product.getId());
                showShareMenu(url, product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
            }
            break;
        default:
            break;
        }

    }

    private void toggleFavorite() {
        // Without a login the user is sent to login with flag 200 and nothing is toggled.
        if (!ApplicationWeekend.isLoggedIn(context)) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("trunFlag", 200);
            startActivity(intent);
        } else if (product != null) {
            // A product already favored (is_favored 1) is un-favored; otherwise it is favored.
            boolean isCancelCollection = product.getIs_favored()==1;
            FavoriteToggler.toggleFavorite(isCancelCollection, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
                @Override
                public void onFavoriteChanged(boolean success, boolean isFavorite) {
                    if (success) {
                        if (isFavorite) {
                            favorView.setText(context.getResources().getString(R.string.ico_favorites_sel));
                            // The new count is derived from the displayed text, e.g. "12" becomes
                            // 13 when favoring and 11 when un-favoring.
                            int count = Integer.parseInt(favorCountView.getText().toString()) + 1;
                            product.setFavor_count(count);
                            favorCountView.setText(String.valueOf(count));
                        } else {
                            favorView.setText(context.getResources().getString(R.string.ico_favorites));
                            int count = Integer.parseInt(favorCountView.getText().toString()) - 1;
                            product.setFavor_count(count);
                            favorCountView.setText(String.valueOf(count));
                        }
                        // The product is updated so a later toggle reads the new state.
                        product.setIs_favored(isFavorite ? 1 : 0);
                        {
                            BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                            event.setAdd(isFavorite);
                            event.setProductId(productId);
                            // Other screens listening on the bus learn of the change through this
                            // event.
                            Bus.getDefault().post(event);
                        }
                        // The updated product is written back to its cache row on a separate
                        // thread, using the same key loadProduct reads.
                        new Thread(new ProductCacheUpdateTask(product, cache, productCacheKey)).start();
                    }
                }
            });
        }
    }
}
