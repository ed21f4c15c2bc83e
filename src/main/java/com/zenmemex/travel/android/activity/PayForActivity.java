/*
 * Shows an order's product name, count and price, lets the user pick one of four payment channels,
 * and passes the chosen channel and trade id on to the screen that runs the payment. onCreate
 * reads the intent extras and builds the views. It then fills them either from a server request
 * (loadOrder) or from an order result carried in the intent (showOrderResult). Both paths sort the
 * server's channel list into a fixed four-slot order and reveal those rows through showPayChannel.
 * The check-box listeners keep payChannel matched to the one checked box, and the confirm button
 * needs it non-empty before goToPayResult starts the next screen and finishes with result code 2.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.OrderGetResult;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

import java.lang.reflect.Type;

/**
 * 支付页面
 */
public class PayForActivity extends DetailActivity {

    private TextView productNameView, numView, totalPriceView;
    private Button confirmButton;
    // 支付方式选择框
    MyCheckBox weixinBox, zhifubaoBox, yinlianBox, ccbBox;

    // 选择的支付渠道
    String payChannel;
    // 点击事件
    private ClickListener clickListener;

    // 订单ID
    private long tradeId;
    // 活动ID
    private Long activityGroupOrderId;
    // 购票数量
    private int orderCount;
    /**
     * Read from the "is_diy" extra and only forwarded to the next screen; nothing else in this
     * class branches on it.
     */
    private boolean isDiy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // 获取订单ID
        tradeId = getIntent().getLongExtra("trade_id", 0);
        // Only showOrderResult uses this, and only when it is above 0.
        orderCount = getIntent().getIntExtra("order_count", 0);
        clickListener = new ClickListener();
        isDiy = getIntent().getBooleanExtra("is_diy", false);
        // 显示页面
        initViews();
        // initViews must run first, because both branches write into the views it looks up. When
        // "no_getOrderResult" is true, the caller has already supplied the order as the
        // "addResult" extra, so no request is made.
        if (!getIntent().getBooleanExtra("no_getOrderResult", false)) {
            loadOrder();   //加载订单信息
        } else {
            showOrderResult((OrderAddResult) getIntent().getSerializableExtra("addResult"));
        }
    }

    /**
     * 加载订单信息
     */
    private void loadOrder() {
        Request_Params request_params = new Request_Params(true);
        // The order is fetched by the session id and tradeId; only a successful response changes
        // the screen.
        request_params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        request_params.put("id", tradeId);
        HttpHelper.post(this, AppConfig.orderGetUrl, request_params, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                final Type type = new TypeToken<RestResult<OrderGetResult>>() {
                }.getType();
                // A null or unsuccessful result, or a null data object, leaves every view and
                // payChannel untouched.
                RestResult<OrderGetResult> result = JsonHelper.fromJson(content, type);
                if (result != null && result.isSucceed()) {
                    OrderGetResult order = result.getData();
                    if (order != null) {
                        activityGroupOrderId = order.getActivity_group_order_id();
                        productNameView.setText(order.getSku_name() == null ? "" : order.getSku_name());
                        // A count of 3 is shown as "X3"; a null count clears the text.
                        numView.setText(order.getOrder_count() == null ? "" : "X" + order.getOrder_count().toString());
                        // A price of 12.5 is shown as "12.5 元"; a null price clears the text.
                        totalPriceView.setText(order.getPay_price() == null ? "" : order.getPay_price().toString() + " 元");
                        //显示支付渠道
                        String[] arr = order.getPay_channels();
                        // Slot 0 is "wechatpay", 1 "alipay", 2 "chinapay" and 3 "ccbpay", whatever
                        // order the server used. Unknown strings are dropped and a repeated
                        // channel overwrites its own slot. For example, ["ccbpay","alipay"]
                        // becomes [null,"alipay",null,"ccbpay"].
                        String[] arrayString = new String[4];
                        //按固定顺序排列支付渠道
                        for (int i = 0; arr != null && i < arr.length; i++) {
                            if ("wechatpay".equals(arr[i])) {
                                arrayString[0] = arr[i];
                            } else if ("alipay".equals(arr[i])) {
                                arrayString[1] = arr[i];
                            } else if ("chinapay".equals(arr[i])) {
                                arrayString[2] = arr[i];
                            } else if ("ccbpay".equals(arr[i])) {
                                arrayString[3] = arr[i];
                            }
                        }
                        // The slot number is passed on as the row index, so only a "wechatpay"
                        // entry gets index 0, its box pre-checked and a zero top margin. For
                        // ["ccbpay","alipay"], both rows get a 1dp margin and nothing is selected
                        // until the user taps one.
                        for (int i = 0; i < arrayString.length; i++) {
                            if ("alipay".equals(arrayString[i])) {
                                showPayChannel(R.id.rl_alipay, i);
                            } else if ("chinapay".equals(arrayString[i])) {
                                showPayChannel(R.id.rl_unionpay, i);
                            } else if ("wechatpay".equals(arrayString[i])) {
                                showPayChannel(R.id.rl_wx, i);
                            } else if ("ccbpay".equals(arrayString[i])) {
                                showPayChannel(R.id.rl_ccb, i);
                            }
                        }
                    }
                }
            }
        });
    }

    //返回基本信息
    private void showOrderResult(OrderAddResult order) {
        // A null order changes nothing on the screen.
        if (order != null) {
            activityGroupOrderId = order.getActivity_group_order_id();
            // This path shows the trade name, where loadOrder shows the SKU name.
            productNameView.setText(order.getTrade_name() == null ? "" : order.getTrade_name());
            if (orderCount > 0) {
                // The count is shown as a bare number (3 gives "3"), without loadOrder's "X"
                // prefix. A count of 0 or less leaves the view as laid out.
                numView.setText(orderCount + "");
            }
            totalPriceView.setText(order.getPay_price() == null ? "" : order.getPay_price().toString() + " 元");
            //显示支付渠道
            String[] arr = order.getPay_channels();
            // The same fixed slot order and row reveal as in loadOrder, including the rule that
            // only a "wechatpay" entry is pre-checked.
            String[] arrayString = new String[4];
            //按固定顺序排列支付渠道
            for (int i = 0; arr != null && i < arr.length; i++) {
                if ("wechatpay".equals(arr[i])) {
                    arrayString[0] = arr[i];
                } else if ("alipay".equals(arr[i])) {
                    arrayString[1] = arr[i];
                } else if ("chinapay".equals(arr[i])) {
                    arrayString[2] = arr[i];
                } else if ("ccbpay".equals(arr[i])) {
                    arrayString[3] = arr[i];
                }
            }
            for (int i = 0; i < arrayString.length; i++) {
                if ("alipay".equals(arrayString[i])) {
                    showPayChannel(R.id.rl_alipay, i);
                } else if ("chinapay".equals(arrayString[i])) {
                    showPayChannel(R.id.rl_unionpay, i);
                } else if ("wechatpay".equals(arrayString[i])) {
                    showPayChannel(R.id.rl_wx, i);
                } else if ("ccbpay".equals(arrayString[i])) {
                    showPayChannel(R.id.rl_ccb, i);
                }
            }
        }
    }


    /**
     * 初始化页面控件
     */
    private void initViews() {
        // 设置标题
        setTitle("支付订单");

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // The confirm button shares the same listener as the four channel rows; ClickListener
        // tells them apart by view id.
        confirmButton.setOnClickListener(clickListener);

        // 活动信息
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        numView = (TextView) findViewById(R.id.tv_num);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        setRightDrawable(R.string.ico_arrows_right, productNameView, 16, R.color.icon);

        weixinBox = (MyCheckBox) findViewById(R.id.cb_weixin);
        zhifubaoBox = (MyCheckBox) findViewById(R.id.cb_zhifubao);
        yinlianBox = (MyCheckBox) findViewById(R.id.cb_yinlian);
        ccbBox = (MyCheckBox) findViewById(R.id.cb_ccb);
        // Each of the four listeners unchecks the other three boxes, so at most one box stays
        // checked and payChannel holds that box's channel constant.
        weixinBox.setOnCheckedChangeListener(weixinBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    zhifubaoBox.setChecked(false);
                    yinlianBox.setChecked(false);
                    ccbBox.setChecked(false);
                    // This is assigned after the other boxes are unchecked. Each uncheck of a
                    // checked box fires that box's listener, which sets payChannel to ""; an
                    // earlier assignment would be wiped out.
                    payChannel = AppConfig.payTypeWechat;
                } else {
                    // With no box checked, the channel is empty and the confirm button refuses to
                    // continue.
                    payChannel = "";
                }
            }
        });

        zhifubaoBox.setOnCheckedChangeListener(zhifubaoBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    weixinBox.setChecked(false);
                    yinlianBox.setChecked(false);
                    ccbBox.setChecked(false);
                    payChannel = AppConfig.payTypeAlipay;
                } else {
                    payChannel = "";
                }
            }
        });

        yinlianBox.setOnCheckedChangeListener(yinlianBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    zhifubaoBox.setChecked(false);
                    weixinBox.setChecked(false);
                    ccbBox.setChecked(false);
                    payChannel = AppConfig.payTypeChinaPay;
                } else {
                    payChannel = "";
                }
            }
        });

        ccbBox.setOnCheckedChangeListener(ccbBox.new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super.onCheckedChanged(buttonView, isChecked);
                if (isChecked) {
                    zhifubaoBox.setChecked(false);
                    weixinBox.setChecked(false);
                    yinlianBox.setChecked(false);
                    payChannel = AppConfig.payTypeCcb;
                } else {
                    payChannel = "";
                }
            }
        });

        // Tapping anywhere on a row only checks its box; the box listeners then apply the
        // one-choice rule and set payChannel.
        findViewById(R.id.rl_wx).setOnClickListener(clickListener);
        findViewById(R.id.rl_alipay).setOnClickListener(clickListener);
        findViewById(R.id.rl_unionpay).setOnClickListener(clickListener);
        findViewById(R.id.rl_ccb).setOnClickListener(clickListener);
    }

    /**
     * 如果从后台返回了支付渠道，则显示
     */
    private void showPayChannel(int id, int index) {
        // The row must sit directly in a LinearLayout, or the layout-params cast below fails.
        RelativeLayout rl = (RelativeLayout) findViewById(id);
        rl.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
        // Index 0 is only ever the "wechatpay" slot. It gets no top margin and becomes the default
        // choice by checking its box, which also sets payChannel.
        if (index == 0) {
            layoutParams.topMargin = 0;
            if (id == R.id.rl_alipay) {
                zhifubaoBox.setChecked(true);
            } else if (id == R.id.rl_wx) {
                weixinBox.setChecked(true);
            } else if (id == R.id.rl_unionpay) {
                yinlianBox.setChecked(true);
            } else if (id == R.id.rl_ccb) {
                ccbBox.setChecked(true);
            }
        } else {
            // Every later row is separated from the one above it by a 1dp top margin.
            layoutParams.topMargin = AppUtils.dpToPx(this, 1.0F);
        }
        // The edited params are set back so the margin change takes effect on the next layout.
        rl.setLayoutParams(layoutParams);
    }


    /**
     * 进入支付结果页面
     */

    private void goToPayResult() {
        // payChannel is non-empty here, because the confirm branch is the only caller. One
        // analytics event is logged for the chosen channel.
        if (payChannel.equals(AppConfig.payTypeWechat)) {
            MobclickAgent.onEvent(PayForActivity.this, "PAY_SUCCESS_WECHATPAY");
        } else if (payChannel.equals(AppConfig.payTypeAlipay)) {
            MobclickAgent.onEvent(PayForActivity.this, "PAY_SUCCESS_ALIPAY");
        } else if (payChannel.equals(AppConfig.payTypeChinaPay)) {
            MobclickAgent.onEvent(PayForActivity.this, "PAY_SUCCESS_UNIONPAY");
        } else if (payChannel.equals(AppConfig.payTypeCcb)) {
            MobclickAgent.onEvent(PayForActivity.this, "PAY_SUCCESS_CCB");
        }
        Intent intent = new Intent();
        intent.putExtra("payChannel", payChannel);
        intent.putExtra("trade_id", tradeId);
        intent.putExtra("is_diy", isDiy);
        // The group order id is forwarded only when it is present and positive; PaySuccessActivity
        // reads a missing value as 0.
        if ((activityGroupOrderId != null) && (activityGroupOrderId > 0)) {
            intent.putExtra("activity_group_order_id", activityGroupOrderId.longValue());
        }
        // The "wechatpay" channel goes to WXPayEntryActivity. Every other channel goes to
        // PaySuccessActivity, which starts the payment itself from the "payChannel" and "trade_id"
        // extras.
        if (payChannel.equals(AppConfig.payTypeWechat)) {
            intent.setClass(PayForActivity.this, WXPayEntryActivity.class);
        } else {
            intent.setClass(PayForActivity.this, PaySuccessActivity.class);
        }
        startActivity(intent);
        // Closing this screen goes through the overridden finish, so result code 2 is set.
        finish();
    }

    // 事件响应类
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_wx:    //选择微信
                    weixinBox.setChecked(true);
                    break;
                case R.id.rl_alipay:    //选择支付宝
                    zhifubaoBox.setChecked(true);
                    break;
                case R.id.rl_unionpay:    //选择银联
                    yinlianBox.setChecked(true);
                    break;
                case R.id.rl_ccb:    //选择建行
                    ccbBox.setChecked(true);
                    break;
                // 确认订单按钮
                case R.id.btn_confirm:
                    // payChannel is null before any box is ever checked and "" after the checked
                    // box is unchecked; both cases show a toast instead of continuing.
                    if (payChannel == null || payChannel.equals("")) {
                        ToastUtils.showToast(context, "请选择一种支付方式!");
                    } else {
                        goToPayResult();
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so every call to finish on this screen reports
        // code 2 to the caller.
        setResult(2);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
