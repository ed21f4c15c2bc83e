/*
 * Starts the payment for an order and then shows how it ended. initViews reads the extras and
 * either shows a result at once (the "UtilsPay" failure and "NoPayPrice" cases) or sends a
 * PayHelper request with the channel and order id. The helper's callback, a "pay_result" extra in
 * onActivityResult and the CcbPayReturnEvent bus event all end in onPaySuccess or onPayFailure.
 * When "pay_from" is "wap", those two only post a PayEvent and close; otherwise they update the
 * icon, text and buttons. The activity joins the bus in onCreate and leaves it in onDestroy.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.pay.PayHelper;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;

public class PaySuccessActivity extends DetailActivity {

    // 点击事件
    private Btn_Click btnClickListener;
    // 查看订单按钮
    private Button btnLook;
    // 继续订票
    private Button btnGoOn;

    // 图标-显示正确或者是错误的图标
    private ImageView payIcon;
    // 支付结果标志 - 字体
    private MyTextView payFlagView;
    // 支付结果标志
    private TextView payTextView;

    // 选择的支付渠道
    private String payChannel;
    // 支付渠道
    private String channel;
    // 订单id
    private String orderId;

    // 上次页面
    private String from;
    private long tradeId;
    //活动ID
    private long activityGroupOrderId;

    private boolean isDiy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // Registering before initViews means the CcbPayReturnEvent receiver is already listening
        // when the payment request starts.
        Bus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        setTitle("交易详情");
        // Defaults to 0; onPaySuccess opens the group detail page only for values above 0.
        activityGroupOrderId = getIntent().getLongExtra("activity_group_order_id",0);
        btnClickListener = new Btn_Click();

        btnLook = (Button) findViewById(R.id.btn_look);
        btnGoOn = (Button) findViewById(R.id.btn_go_on);
        payIcon = (ImageView) findViewById(R.id.iv_pay);
        payFlagView = (MyTextView) findViewById(R.id.mtv_pay_flag);
        payTextView = (TextView) findViewById(R.id.tv_pay_text);

        btnLook.setOnClickListener(btnClickListener);
        btnGoOn.setOnClickListener(btnClickListener);

        Intent intent = getIntent();

        payChannel = intent.getStringExtra(("payChannel"));

        channel = intent.getStringExtra("channel");

        from = intent.getStringExtra("from");

        tradeId = getIntent().getLongExtra("trade_id", 0);

        isDiy = getIntent().getBooleanExtra("is_diy", false);

        // 获取流水号失败
        if (from != null && from.equals("UtilsPay")) {
            // onPayFailure may hide both buttons, so they are made visible again after it. A
            // "UtilsPay" start always offers both buttons and shows the "failMsg" extra as a
            // toast.
            onPayFailure("（获取流水号失败）");
            btnGoOn.setVisibility(View.VISIBLE);
            btnLook.setVisibility(View.VISIBLE);
            ToastUtils.showToast(context, intent.getStringExtra("failMsg").toString());
            return;
        } else if (from != null && from.equals("NoPayPrice")) {
            onPaySuccess();
            // Set after onPaySuccess so that this icon replaces the success icon onPaySuccess
            // sets.
            payIcon.setImageResource(R.drawable.img_lingqu);
            return;
        }
        // There are two ways to start a payment. A "payChannel" extra uses the trade id as the
        // order id. Otherwise a "channel" extra uses the "oid" extra. If both are empty, no
        // payment is requested.
        if ((payChannel == null) || payChannel.equals("")) {
            if ((channel != null) && (!channel.equals(""))) {
                orderId = intent.getStringExtra("oid");
                PayHelper payHelper = new PayHelper(PaySuccessActivity.this);
                payHelper.setCallback(new PayResultListener());
                payHelper.requestPay(channel, orderId,isDiy);
            }
        } else {
            // A trade id of 1024 becomes the order id "1024".
            orderId = String.valueOf(tradeId);
            // 调用支付
            PayHelper payHelper = new PayHelper(PaySuccessActivity.this);
            payHelper.setCallback(new PayResultListener());
            payHelper.requestPay(payChannel, orderId,isDiy);
        }
    }


    @BusReceiver
    public void onCcbPayReturnEvent(final BusEvent.CcbPayReturnEvent event) {
        // A non-empty parameter counts as success. A null or empty one counts as a failure with no
        // extra text.
        if (!TextUtils.isEmpty(event.getParam())) {
            onPaySuccess();
        } else {
            onPayFailure("");
        }
    }

    /**
     * 支付成功后返回为成功的页面显示
     */
    public void onPaySuccess() {
        // 更改订单的支付状态
        BusEvent.TradeStateChangeEvent tradeStateChangeEvent = new BusEvent.TradeStateChangeEvent();
        // Every success, including the "wap" case, first posts a state change for this trade, with
        // state 5 and the label "已付款".
        tradeStateChangeEvent.setTradeId(tradeId);
        tradeStateChangeEvent.setState(5);
        tradeStateChangeEvent.setStateLabel("已付款");
        Bus.getDefault().post(tradeStateChangeEvent);

        // For a "wap" start, a PayEvent with success flag 1 is posted and the screen closes. The
        // group detail page and the result view are skipped.
        if ("wap".equals(getIntent().getStringExtra("pay_from"))) {
            BusEvent.PayEvent payEvent = new BusEvent.PayEvent();
            payEvent.setMsg("success");
            payEvent.setTradeId(tradeId);
            payEvent.setIsSuccess(1);
            Bus.getDefault().post(payEvent);

            finish();
            return;
        }
        //有活动订单时打开活动详情
        if(activityGroupOrderId > 0){
            Intent intent = new Intent(this,PackageTourDetailActivity.class);
            intent.putExtra("id",String.valueOf(activityGroupOrderId));
            startActivity(intent);

        }
        // Uncertified members see a prompt ending in a clickable "立即验证" link. LinkMovementMethod
        // is what lets the span receive taps.
        if(ApplicationWeekend.getCurrentMember().getIs_certified() == 0){
            findViewById(R.id.ll_no_real_name).setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("立即验证");
            spannableString.setSpan(new SpanClickRealName(), 0, "立即验证".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView textView = (TextView)findViewById(R.id.tv_real_name);
            textView.setText("认证后可以享受更多特权优惠,");
            textView.append(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The buttons appear only for payments started with "payChannel" and a positive trade id.
        // A payment started through "channel"/"oid" hides them.
        if ((!TextUtils.isEmpty(payChannel)) && tradeId > 0) {
            btnGoOn.setVisibility(View.VISIBLE);
            btnLook.setVisibility(View.VISIBLE);
        } else {
            btnGoOn.setVisibility(View.GONE);
            btnLook.setVisibility(View.GONE);
        }

        payIcon.setImageResource(R.drawable.chenggong);
        payFlagView.setText(getResources().getString(R.string.ico_successful));
        payTextView.setText("购买成功");
    }

    /**
     * 支付失败后的页面显示
     */
    public void onPayFailure(String mark) {
        if ("wap".equals(getIntent().getStringExtra("pay_from"))) {
            BusEvent.PayEvent payEvent = new BusEvent.PayEvent();
            payEvent.setMsg("failure");
            payEvent.setTradeId(tradeId);
            payEvent.setIsSuccess(0);
            Bus.getDefault().post(payEvent);

            finish();
            return;
        }
        // Same button rule as on success: they show only with a channel and a positive trade id.
        if ((!TextUtils.isEmpty(payChannel)) && tradeId > 0) {
            btnGoOn.setVisibility(View.VISIBLE);
            btnLook.setVisibility(View.VISIBLE);
        } else {
            btnGoOn.setVisibility(View.GONE);
            btnLook.setVisibility(View.GONE);
        }
        payIcon.setImageResource(R.drawable.zhifushibai);
        payFlagView.setText(getResources().getString(R.string.ico_shibai));
        // The mark is appended after the text, for example "支付失败（用户取消）"; an empty mark leaves just
        // "支付失败".
        payTextView.setText("支付失败" + mark);
        payTextView.setTextColor(Color.BLACK);
        btnGoOn.setText("继续购买");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the "pay_result" extra is checked. "success", "fail" and "cancel" match in any
        // letter case, and any other value leaves the page unchanged. super is always called at
        // the end.
        String payResult = null;
        if (data != null) {
            if (data.getExtras() == null) {
                payResult = null;
            } else {
                payResult = data.getExtras().getString("pay_result");
            }
            if ((payResult != null) && !payResult.equals("")) {
                Intent mIntent = new Intent();
                if (payResult.equalsIgnoreCase("success")) {
                    // 支付过程成功
                    onPaySuccess();
                    // Umeng
                    MobclickAgent.onEvent(context, "PAY_SUCCESS_UNIONPAY");

                } else if (payResult.equalsIgnoreCase("fail")) {
                    // 支付失败
                    onPayFailure("");
                    // Umeng
                    MobclickAgent.onEvent(context, "PAY_FAIL");
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    // 用户中途取消
                    onPayFailure("（用户取消）");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class PayResultListener implements PayHelper.PayCallback {
        @Override
        public void onPayResult(String resultCode) {
            // A null or empty code is ignored.
            if (resultCode == null || resultCode.equals("")) {
                return;
            }
            // "9000" is treated as success. "8000" only shows the "支付结果确认中" toast and leaves the
            // page as it is. Any other code logs a failure, and "6001" adds the user-cancelled
            // mark.
            if (TextUtils.equals(resultCode, "9000")) {
                ToastUtils.showToast(context, "支付成功");
                onPaySuccess();
                // Umeng
                MobclickAgent.onEvent(context, "PAY_SUCCESS_ALIPAY");
            } else {
                if (TextUtils.equals(resultCode, "8000")) {
                    ToastUtils.showToast(context, "支付结果确认中");
                } else {
                    MobclickAgent.onEvent(context, "PAY_FAIL");
                    ToastUtils.showToast(context, "支付失败");
                    if (TextUtils.equals(resultCode, "6001")) {
                        onPayFailure("（用户取消）");
                    } else {
                        onPayFailure("");
                    }

                    if (TextUtils.equals(resultCode, "4000")) {

                    }

                }
            }

        }
    }

    class Btn_Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Both buttons start the chosen screen and close this one. A non-DIY order opens its
            // detail page by trade id; a DIY order opens the member order list.
            switch (v.getId()) {
                case R.id.btn_look: // 查看订票
                    if (!isDiy) {
                        intent.setClass(context, OrderDetailsNewActivity.class);
                        intent.putExtra("id", String.valueOf(tradeId));
                    } else {
                        intent.setClass(context, MemberOrderNewActivity.class);
                    }
                    break;
                case R.id.btn_go_on: // 继续购票
                    intent.setClass(context, MainV6Activity.class);
                    break;
                default: // 其它情况
                    break;
            }
            startActivity(intent);
            finish();
        }

    }

    /**
     * A link span that opens the real-name verification screen.
     */
    private class SpanClickRealName extends ClickableSpan{

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PaySuccessActivity.this,MemberRealnameVerifyActivity.class);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.red));
            // setFlags replaces all paint flags, so the link is drawn red with underline as the
            // only flag.
            ds.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the bus that onCreate joined, so no later events reach this finished activity.
        Bus.getDefault().unregister(this);
    }
}
