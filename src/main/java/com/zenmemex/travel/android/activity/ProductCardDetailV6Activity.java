/*
 * Shows one product's detail screen. onCreate reads the product id and a no-cache flag from the
 * launching intent, builds a cache key from a fixed tag and that id, and binds the views. The load
 * tries to rebuild the product from the stored row under that key, then always posts a fetch; the
 * cached copy is drawn when the request starts and is replaced by the network result on success.
 * The product, its first SKU and the count chosen in the counter are kept in fields that the buy,
 * tab and share click handlers read later. An unknown-host failure with nothing cached opens a
 * no-network screen and closes this one.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.AddAndSubView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCardDetailV6Activity extends ShareDetailActivity implements View.OnClickListener {
    private boolean initialized;
    /**
     * When true, from the no_cache extra, the stored response is neither read nor written back,
     * though old rows are still deleted on a successful fetch.
     */
    private boolean noCache;
    private CommonVoDao cache;
    /**
     * True only when a non-null product was decoded from the cache for this load; it decides
     * whether onStart draws early and whether a network failure may close the screen.
     */
    private boolean cached;
    // 参数和返回
    private long productId;
    // 页面控件
    private ImageView logoView;
    private TextView icoPriceView;
    private TextView priceView;
    private WebView detailWebView;
    private AddAndSubView amountView;
    private MyTextView marketPriceView;
    private TextView salePriceView;

    private RadioButton detailRadio;
    private RadioButton questionRadio;

    // 对象属性
    private ProductGetResult product;
    /**
     * First SKU of the last shown product; while it is null the buy intent carries no sku_id.
     */
    private ProductSku sku;
    /**
     * Column filter for this screen's cache rows: aty is a fixed tag and data_id the product id,
     * both filled in onCreate before any lookup or delete.
     */
    private Map<String, Object> cacheQuery = new HashMap<>();

    // 内部变量
    private int orderCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_card_detail_v6);
        initialized = true;

        // A missing extra gives 0, which is still sent to the server as the id "0".
        productId = getIntent().getLongExtra("productId", 0);
        noCache = getIntent().getBooleanExtra("no_cache", false);

        cache = new CommonVoDao(context);
        cacheQuery.put("aty", "product_detail_activity");
        // Must be filled before the next call, which ends by querying the cache with this key.
        cacheQuery.put("data_id", productId);

        // Sets the title and share button, binds the views and then starts the product load.
        initWeiboApi();
    }

    private void initWeiboApi() {
        setTitle("产品详情");

        setRight1Button(true);

        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        logoView = (ImageView) findViewById(R.id.iv_product_logo);

        icoPriceView = (TextView) findViewById(R.id.card_product_tv_ico_price);
        priceView = (TextView) findViewById(R.id.card_product_tv_price);
        detailWebView = (WebView) findViewById(R.id.tv_product_detail);
        detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        detailWebView.setHorizontalScrollBarEnabled(false);
        detailWebView.setVerticalScrollBarEnabled(false);

        // 控件
        amountView = (AddAndSubView) findViewById(R.id.aas_amount);
        amountView.setButtonTexts(context.getResources().getString(R.string.ico_add), context.getResources().getString(R.string.ico_minus));
        // Starts the counter at 1; later changes reach orderCount only through NumChangeListener.
        amountView.setNum(orderCount);
        amountView.setButtonClickInterface(new NumChangeListener());

        marketPriceView = (MyTextView) findViewById(R.id.tv_market_price);
        marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
        findViewById(R.id.btn_buy).setOnClickListener(this);

        // 服务和咨询
        detailRadio = (RadioButton) findViewById(R.id.rb_detail);
        questionRadio = (RadioButton) findViewById(R.id.rb_question);
        detailRadio.setOnClickListener(this);
        questionRadio.setOnClickListener(this);
        // Only marks the detail tab; the description itself is loaded by showProduct.
        detailRadio.setChecked(true);

        salePriceView = (TextView) findViewById(R.id.tv_price);

        // Called last so every view that showProduct touches is already bound.
        saveIconToCache();

    }

    private void saveIconToCache() {
        // Reset so a missing or unreadable cache row leaves the network as the only source.
        cached = false;
        // 从缓存中获取对象
        if (!noCache) {
            List<CommonVo> list = cache.findByColumns(cacheQuery);
            // Only the first matching row is used; it holds a whole response body saved by an
            // earlier fetch, so it is parsed with the same RestResult type as a live reply.
            if (list != null && list.size() > 0) {
                // json转对象
                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> ser = JsonHelper.fromJson(list.get(0).getData(), type);
                // Unlike the network path, the stored result's success flag is not checked; a
                // non-null data object is enough.
                if (ser != null) {
                    product = ser.getData();
                    if (product != null) {
                        cached = true;
                    }
                }
            }
        }
        // 调用接口获取产品
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(productId));
        if (ApplicationWeekend.isLoggedIn(this)) {
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
        HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @Override
            public void onStart() {
                super.onStart();
                // 显示缓存中的product
                if (cached) {
                    // Draws the cached copy as soon as the request begins, before any reply
                    // arrives.
                    showProduct(product);
                }

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Old rows are removed before parsing, so a reply that fails to parse or reports
                // failure leaves no cached copy for the next visit.
                cache.deleteByColumns(cacheQuery);

                Type type = new TypeToken<RestResult<ProductGetResult>>() {
                }.getType();
                RestResult<ProductGetResult> ser = JsonHelper.fromJson(content, type);
                if (ser != null && ser.isSucceed()) {
                    // 响应结果
                    product = ser.getData();
                    if (product != null) {
                        showProduct(product);

                        if (!noCache) {
                            CommonVo commonVo = new CommonVo();
                            commonVo.setData_id(productId);
                            // The full reply string is stored, not the product alone, which is why
                            // the cache read decodes a RestResult.
                            commonVo.setData(content);
                            commonVo.setAty("product_detail_activity");
                            cache.save(commonVo);
                        }

                    } else {
                        showNoProduct();
                    }

                } else {
                    // Fields already filled from a cached copy stay on screen; only the title and
                    // share button change.
                    showNoProduct();

                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                super.onFailure(error, msg);
                // 如果是无网络则跳转到无网络页面
                if (error != null && error.getCause() instanceof UnknownHostException) {
                    if (!cached) {
                        Intent intent = new Intent(context, NoNetActivity.class);
                        // The launching intent is handed over under the extra name intent.
                        intent.putExtra("intent", getIntent());
                        startActivity(intent);
                        finish();
                    }
                }
            }

        });
    }

    private void showProduct(ProductGetResult product) {

        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(product.getBanner_rsurl()), logoView, options);
        ((TextView) findViewById(R.id.tv_product_name)).setText(product.getProduct_name() == null ? "" : product.getProduct_name());
        // A product without SKUs keeps whatever sku was set before, which is null on the first
        // show.
        if (product.getSkus() != null && product.getSkus().size() > 0) {
            sku = product.getSkus().get(0);
        }

        if (product.getSale_price() != null) {
            salePriceView.setText(product.getSale_price().toString());
        } else {
            salePriceView.setText("");
        }
        // Loaded with a null base URL and UTF-8; the rb_detail click reloads this same text.
        detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{product.getProduct_desc()}), "text/html; charset=UTF-8", "UTF-8", null);

    }

    private void showNoProduct() {
        setTitle("无产品");
        // Hiding the share button keeps the share branch of onClick from being reached.
        setRight1Button(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buy:
                // 购买，跳入下单页面
                Intent intent = new Intent();
                intent.setClass(context, ProductCardOrderActivity.class);
                // sku_id is left out when no SKU is known, for example before the first load ends.
                if (this.sku != null) {
                    intent.putExtra("sku_id", this.sku.getId());
                }
                // The count last reported by the counter, or 1 if it was never changed.
                intent.putExtra("order_count", orderCount);
                startActivity(intent);
                break;
            case R.id.rb_detail:
                if (product != null) {
                    detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{product.getProduct_desc()}), "text/html; charset=UTF-8", "UTF-8", null);
                }
                break;
            case R.id.rb_question:
                if (product != null && product.getSkus() != null && product.getSkus().size() > 0) {
                    // The FAQ comes from the first SKU only; with none, an empty page is loaded so
                    // the previous tab's text is cleared.
                    detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{product.getSkus().get(0).getFaq()}), "text/html; charset=UTF-8", "UTF-8", null);
                } else {
                    detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[]{""}), "text/html; charset=UTF-8", "UTF-8", null);
                }
                break;
            case R.id.btn_right1:
                if (product != null) {
                    // detailUrl is filled with base type then id; the share menu also gets name,
                    // feature text and logo URL.
                    showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(), product.getId()), product.getProduct_name(), product.getProduct_feature(), product.getLogo_rsurl());
                }
                break;
        }
    }

    /**
     * 数量变化
     */
    class NumChangeListener implements AddAndSubView.NumChangeListener {

        @Override
        public void onButtonClick(int num, boolean flag) {
            // Only the new count is kept; the flag is not used.
            orderCount = num;
        }
    }

}
