/*
 * Shows a flash-sale screen drawn under a translucent status bar, listing products from the sale
 * identified by AppConfig.panicActivityId. The loaded response's modules are flattened into one
 * product list, and one row is inflated per product. Each row's countdown view receives the server
 * time and the product's next sale start and end. A state listener then keeps the order button's
 * label, visibility and enabled state in step with the countdown. Tapping a row opens the product
 * detail, while the button goes straight to ordering when exactly one SKU id is present and to the
 * detail otherwise. The top bar's back and share icons are handled by onClick.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 限时抢购
 */
public class FlashSaleActivity extends ShareDetailActivity implements OnClickListener {
    private RelativeLayout topLayout;
    private LinearLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_sale);
        // 透明状态栏
        Window window = getWindow();
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Draw system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // With the content's first child no longer fitting system windows, the layout draws under
        // the status bar. The custom top bar is pushed down separately in initWeiboApi.
        ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
        initWeiboApi();
    }

    /**
     * Hides the base top bar, sets up sharing and the custom top bar, then starts loading.
     * containerLayout must be found before saveIconToCache, because its response fills that
     * container.
     */
    private void initWeiboApi() {
        setTop(false);
        //分享
        setRight1Button(true);
        setRight1Button(this);
        setRight1Button(getResources().getString(R.string.ico_share));

        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 48));
        // The status-bar-height top margin places the 48 dp bar below the status bar that the
        // window now draws under.
        params.setMargins(0, AppUtils.statusBarHeight, 0, 0);
        topLayout.setLayoutParams(params);

        ((MyTextView) findViewById(R.id.tv_back)).setOnClickListener(this);
        ((MyTextView) findViewById(R.id.tv_share)).setOnClickListener(this);
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        saveIconToCache();
    }

    private void saveIconToCache(){
        Request_Params params=new Request_Params(false);
        // The same configured id is sent as activity_id when opening the detail or ordering, which
        // ties those screens to this sale.
        params.put("id", AppConfig.panicActivityId);
        HttpHelper.post(this, AppConfig.activityGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Unlike other handlers here, this onSuccess never calls super.onSuccess.
                RestResult<ActivityDetailResult> restResult = (RestResult<ActivityDetailResult>) JsonHelper.fromJson(response,
                        new TypeToken<RestResult<ActivityDetailResult>>() {
                        }.getType());
                // A response that does not parse leaves the screen empty without any message.
                if (restResult == null) return;

                // For a failed result the server message is shown as a toast and no rows are
                // drawn.
                if (restResult.isFailed()) {
                    ToastUtils.showToast(FlashSaleActivity.this.context, restResult.getRet_msg());
                } else {
                    List<ActivityProductResult> mList1 = new ArrayList<ActivityProductResult>();
                    // Requires getData and getModules to be non-null. Modules whose product list
                    // is null or empty are skipped.
                    for (int i = 0; i < restResult.getData().getModules().size(); i++) {
                        List<ActivityProductResult> products = restResult.getData().getModules().get(i).getProducts();
                        if (products != null && products.size() > 0)
                            mList1.addAll(restResult.getData().getModules().get(i).getProducts());
                    }

                    showProducts(mList1);
                }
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

    private void showProducts(List<ActivityProductResult> psList){
        // Clearing first makes a repeated call replace the rows instead of appending to them.
        containerLayout.removeAllViews();
        new Date();
        for(int i=0;i<psList.size();i++){
            LinearLayout rootLayout = (LinearLayout) this.getLayoutInflater().inflate(
                    R.layout.item_flash_sale_product, containerLayout, false);
            containerLayout.addView(rootLayout);

            LinearLayout root = (LinearLayout) rootLayout.findViewById(R.id.ll_root);
            ImageView logo = (ImageView) rootLayout.findViewById(R.id.iv_product_logo);
            TextView productName = (TextView) rootLayout.findViewById(R.id.tv_product_name);
            TextView quotaCount = (TextView) rootLayout.findViewById(R.id.tv_quota_count);
            TextView productPrice = (TextView) rootLayout.findViewById(R.id.tv_product_price);
            final Button seckillOrder = (Button) rootLayout.findViewById(R.id.btn_seckill_order);

            final ActivityProductResult result = psList.get(i);
            final boolean salable = result.isSalable();
            final Date startTime = result.getNext_seckill_start_time();
            final Date endTime = result.getNext_seckill_end_time();
            final TimeDownV6 timeDown = (TimeDownV6)rootLayout.findViewById(R.id.td_time_down);
            timeDown.setLayout(R.layout.view_time_down_in_main);
            timeDown.setMessageSize(AppUtils.spToPx(context, 12));
            // These set the labels for the three countdown states: running, not yet started and
            // ended.
            timeDown.setIsDoingMsg("距结束");
            timeDown.setIsNotBeginMsg("距开始");
            timeDown.setIsEndMsg("本场已结束");

            //得到商品的LOGO
            String logo_url = result.getLogo_rsurl();
            // An empty logo URL falls back to a placeholder image. Otherwise the URL is passed
            // through toHttpUrl and loaded with the inherited options.
            if (StringUtils.isEmpty(logo_url)) {
                logo.setImageResource(R.drawable.none_img);
            } else {
                logo_url = AppUtils.toHttpUrl(logo_url);
                ImageLoader.getInstance().displayImage(logo_url, logo, options);
            }

            productName.setText(result.getProduct_name());
            productPrice.setText("" + result.getSale_price());

            // Without a next sale window, both the countdown and the button are hidden, and no
            // state listener is attached.
            if(result.getNext_seckill_start_time() == null || result.getNext_seckill_end_time() == null){

                timeDown.setVisibility(View.GONE);

                seckillOrder.setVisibility(View.GONE);
            }else{
                // Every comparison below uses this server time from the response, not the device
                // clock.
                final Date currentTime = result.getCurrent_system_time();
                timeDown.updateCountdown(currentTime, startTime, endTime);
                Calendar mCalendar1 = Calendar.getInstance();
                mCalendar1.setTime(currentTime);
                // Only the day of month is compared, so a start on the same date a month later
                // also counts as today: 10 May and 10 June both give 10.
                final int currentDay = mCalendar1.get(Calendar.DAY_OF_MONTH);
                mCalendar1.setTime(startTime);
                final int startDay = mCalendar1.get(Calendar.DAY_OF_MONTH);

                // Sets the initial state. Inside the window the button reads 立即抢购 and is enabled
                // unless the product is not salable. Before a same-day start it reads 即将开抢.
                // Otherwise both views are hidden, including exactly at start or end, because
                // after() and before() are strict.
                if(currentTime.after(startTime) && currentTime.before(endTime)){
                    timeDown.setVisibility(View.VISIBLE);

                    seckillOrder.setVisibility(View.VISIBLE);
                    seckillOrder.setEnabled(true);
                    seckillOrder.setText("立即抢购");
                    if(!salable){
                        seckillOrder.setEnabled(false);
                        seckillOrder.setText("已售罄");
                    }
                }else if(currentTime.before(startTime) && currentDay == startDay){
                    timeDown.setVisibility(View.VISIBLE);

                    seckillOrder.setVisibility(View.VISIBLE);
                    seckillOrder.setText("即将开抢");
                }else{
                    timeDown.setVisibility(View.GONE);

                    seckillOrder.setVisibility(View.GONE);
                }

                // A one-element array lets the anonymous listener update a flag captured from this
                // loop pass, giving each row its own flag.
                final boolean[] began = {false};
                timeDown.setOnStateListener(new TimeDownV6.StateChangeListener() {
                    @Override
                    public void onStateChanged(TimeDownV6.State state, View view) {
                        // Label, visibility and enabled state follow the countdown state. Once the
                        // sale has begun, a later non-doing state means the sale has ended.
                        seckillOrder.setEnabled(state == TimeDownV6.State.IS_DOING && salable);
                        // currentTime stays the server time from the response, so the before-start
                        // test keeps its first answer. Without began, a row whose sale has ended
                        // would show 即将开抢 again.
                        if(state == TimeDownV6.State.IS_DOING){
                            began[0] = true;
                        }

                        if(state == TimeDownV6.State.IS_DOING){
                            timeDown.setVisibility(View.VISIBLE);

                            seckillOrder.setVisibility(View.VISIBLE);
                            seckillOrder.setText("立即抢购");
                            if(!salable){
                                seckillOrder.setText("已售罄");
                            }
                        }else if(!began[0] && currentTime.before(startTime) && currentDay == startDay){
                            timeDown.setVisibility(View.VISIBLE);

                            seckillOrder.setVisibility(View.VISIBLE);
                            seckillOrder.setText("即将开抢");
                        }else{
                            timeDown.setVisibility(View.GONE);

                            seckillOrder.setVisibility(View.GONE);
                        }
                    }
                });
                // The countdown is started only if it is not already running.
                if(!timeDown.isRunning()){
                    timeDown.run();
                }

            }

            // Counts above 9999 hide the quota label; exactly 9999 still shows 仅限9999份.
            if(result.getTotal_count() > 9999){
                quotaCount.setVisibility(View.GONE);
            }else{
                quotaCount.setVisibility(View.VISIBLE);
                quotaCount.setText("仅限" + result.getTotal_count() + "份");
            }

            // A row tap opens the detail with sku_ids and activity_id, whatever the countdown
            // state.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result != null) {
                        String ids = result.getSku_ids();
                        long pId = result.getId();
                        String base_type = result.getBase_type();
                        ProductsResult pre = new ProductsResult();
                        pre.setId(pId);
                        pre.setBase_type(base_type);
                        Intent intent = new Intent();
                        intent.putExtra("sku_ids", ids);
                        intent.putExtra("activity_id", AppConfig.panicActivityId);
                        AppUtils.openProductDetailWithIntent(intent, context, pre);
                    }
                }
            });

            seckillOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result != null) {
                        String ids = result.getSku_ids();
                        // Counts the non-empty SKU ids and keeps the first. "12,,34" gives length
                        // 2 and opens the detail, while "12," splits to one id and orders SKU 12
                        // directly.
                        String[] arrays = ids.split(",");
                        int length = 0;
                        String sku_id = "";
                        for (int j = 0; j < arrays.length; j++) {
                            if (!arrays[j].equals("")) {
                                if (sku_id.equals(""))
                                    sku_id = arrays[j];
                                length++;
                            }
                        }

                        if (length == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ProductSingleOrderActivty.class);
                            // Long.valueOf throws NumberFormatException if that single id is not
                            // numeric.
                            intent.putExtra("sku_id", Long.valueOf(sku_id).longValue());
                            // is_hotel is true only when base_type equals "hotel"; a null
                            // base_type gives false.
                            intent.putExtra("is_hotel", "hotel".equals(result.getBase_type()));
                            intent.putExtra("activity_id", AppConfig.panicActivityId);
                            startActivity(intent);
                        } else {
                            long pId = result.getId();
                            String base_type = result.getBase_type();
                            ProductsResult pre = new ProductsResult();
                            pre.setId(pId);
                            pre.setBase_type(base_type);
                            Intent intent = new Intent();
                            intent.putExtra("sku_ids", ids);
                            intent.putExtra("activity_id", AppConfig.panicActivityId);
                            AppUtils.openProductDetailWithIntent(intent, context, pre);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // Shares AppConfig.flashSaleUrl with fixed title texts and an empty last argument.
            case R.id.tv_share:
                showShareMenu(AppConfig.flashSaleUrl, "限时抢购_示例旅行", "限时抢购", "");
                break;
        }
    }
}
