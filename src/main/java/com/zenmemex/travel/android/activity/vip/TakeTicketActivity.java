/*
 * Shows the claim screen for a member benefit passed in the "obj" extra and submits the claim as
 * an order. onCreate reads the benefit, and initViews fills the labels from it, builds the
 * reminder text and then calls loadOrderPrice. That request fills the price labels and stores the
 * promotions that submitTicketOrder later sends. A tap on the claim button submits only while the
 * reminder box is ticked, and the order state in the reply picks the next screen, started with
 * request code 302. tourDate is set in initViews and read by both requests, so it has to be set
 * before either request is sent.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.OrderConfirmActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.OrderPriceResult;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 领票参数
 *
 */
public class TakeTicketActivity extends DetailActivity implements View.OnClickListener {

    /**
     * Benefit being claimed; it supplies the product, member, date, SKU and serial number used by
     * the labels and by both requests.
     */
    private BenefitResponse benefitResponse;
    private Button takeTicketButton;

    /**
     * productPriceView shows the market price struck through, and payPriceView shows the price
     * actually charged.
     */
    private TextView productNameView, memberNameView, memberPhoneView, dateTitleView, dateView, productPriceView,
            payPriceView;

    /**
     * Tour date as a "yyyy-MM-dd" string; it is sent as the tour or check-in date and is the base
     * for the checkout date and the reminder date.
     */
    private String tourDate;

    private MyCheckBox tipsCheckBox;
    private TextView tipsView;
    /**
     * Outside purchase link from the benefit, handed on to the success screen.
     */
    private String outBuyLink;

    /**
     * Promotion rules from the price reply; they stay null until that reply succeeds with data.
     */
    private List<OrderPriceResult.Promotion> promotions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_ticket);

        Intent intent = getIntent();
        benefitResponse = (BenefitResponse) intent.getSerializableExtra("obj");
        outBuyLink = benefitResponse.getOut_buy_link();

        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 302 is the request code that submitTicketOrder uses for every next screen, so an OK
        // result from any of them closes this screen and reports OK to its own caller.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 302:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {

        setTitle("我要领票");

        productNameView = (TextView) findViewById(R.id.tv_product_name);
        memberNameView = (TextView) findViewById(R.id.tv_member_name);
        memberPhoneView = (TextView) findViewById(R.id.tv_member_phone);
        dateTitleView = (TextView) findViewById(R.id.tv_date_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        productPriceView = (TextView) findViewById(R.id.tv_product_price);
        // The strike-through marks the market price as the crossed-out price next to the pay
        // price.
        productPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        payPriceView = (TextView) findViewById(R.id.tv_pay_price);
        tipsCheckBox = (MyCheckBox) findViewById(R.id.cb_tips);
        tipsView = (TextView) findViewById(R.id.tv_tips);

        if (benefitResponse != null) {
            productNameView.setText(benefitResponse.getProduct_name());

            // A base type of "hotel" labels the date as a check-in date, and any other type labels
            // it as a ticket date.
            if (benefitResponse.getBase_type().equals("hotel")) {
                dateTitleView.setText("入住日期");
            } else {
                dateTitleView.setText("门票日期");
            }

            // The benefit's tour date is turned into a Date and formatted, and this formatted
            // string is what the requests send.
            tourDate = AppUtils.formatDate(new Date(benefitResponse.getTour_date()), "yyyy-MM-dd");
            dateView.setText(tourDate);

            memberNameView.setText(benefitResponse.getMember_name());
            memberPhoneView.setText(benefitResponse.getMember_mobile());
        }

        takeTicketButton = (Button) findViewById(R.id.btn_take_ticket);
        takeTicketButton.setOnClickListener(this);

        // The reminder quotes the date one month after tourDate; if no date comes back, dateDesc
        // becomes empty and the sentence reads on without the bracketed date.
        Date d = AppUtils.addMonthsToDate(tourDate, 1);
        String dateDesc = null;
        if (d != null) {
            dateDesc = new SimpleDateFormat("yyyy年MM月dd日").format(d);
        }

        if (dateDesc != null) {
            dateDesc = "（即" + dateDesc + "）";
        } else {
            dateDesc = "";
        }

        tipsView.setText("领取该景区门票并使用，7天后方可预约下一个景区的会员权益门票" +
                "（指免费景区和生日有礼）。若已领取该景区的门票未使用且已过期，距离该景区游玩日一个月后" + dateDesc + "方可预约下一个景区的会员权益门票。");

        // The price is requested only after tourDate is set, because the request sends that date.
        loadOrderPrice();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_ticket:
                // The reminder box must be ticked first; otherwise a toast asks for it and nothing
                // is sent.
                if (tipsCheckBox.isChecked()) {
                    submitTicketOrder();
                } else {
                    ToastUtils.showToast(context, "我已阅读温馨提示必须勾选");
                }
                break;
        }
    }

    private void submitTicketOrder() {
        Request_Params params = new Request_Params(true);
        if (ApplicationWeekend.isLoggedIn(this))
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        // Each request carries a fresh random UUID as its nonce.
        params.put("nonce_str", UUID.randomUUID());
        params.put("trade_name", benefitResponse.getSku_name());
        params.put("sku_id", benefitResponse.getSku_id());
        params.put("tour_date", this.tourDate);
        // A hotel order also sends check-in as tourDate and checkout as the day after, from
        // addDaysToDate(tourDate, 1).
        if ("hotel".equals(benefitResponse.getBase_type())) {
            params.put("checkin_time", tourDate);

            String checkoutDate = AppUtils.addDaysToDate(tourDate, 1);

            params.put("checkout_time", checkoutDate);
        }
        params.put("receiver_name", benefitResponse.getMember_name());
        params.put("receiver_mobile", benefitResponse.getMember_mobile());
        // Each claim orders exactly one item.
        params.put("order_count", 1);

        // Promotions go out as indexed keys such as "promotions[0].rule_id" and
        // "promotions[1].rule_id"; if the price reply never arrived, none are sent.
        if(promotions != null){
            for(int i = 0;i < promotions.size();i++){
                params.put("promotions["+i+"].rule_id", promotions.get(i).getId());
            }
        }

        params.put("reserve_serial_no", benefitResponse.getSerial_no());


        HttpHelper.get(this, AppConfig.orderAddUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                // An empty or null body, or one that fails to parse, ends here with no screen
                // change; the button is still re-enabled by onFinish.
                if (responseString == null || responseString.equals(""))
                    return;

                RestResult<OrderAddResult> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<OrderAddResult>>() {
                }.getType());

                if (result == null)
                    return;

                // The state picks the next screen: 1 goes to confirmation, 2 goes to payment when
                // pay_price is above zero, and 2 with a null or zero pay_price goes to the success
                // screen, as do 3, 4 and 50. For example, state 2 with pay_price 0 opens the
                // success screen with out_buy_link.
                if (result.isSucceed()){
                    OrderAddResult orderResultResult = result.getData();

                    int state = orderResultResult.getState();

                    Intent intent = new Intent();
                    intent.putExtra("trade_id", orderResultResult.getId());

                    if (state == 1) {
                        intent.setClass(TakeTicketActivity.this, OrderConfirmActivity.class);
                    } else if (state == 2) {
                        if(orderResultResult.getPay_price() != null && orderResultResult.getPay_price().doubleValue() > 0){
                            intent.setClass(TakeTicketActivity.this, PayForActivity.class);
                        }  else {
                            intent.putExtra("out_buy_link", outBuyLink);
                            intent.setClass(TakeTicketActivity.this, TakeTicketSuccessActivity.class);
                        }

                    } else if (state == 3 || state == 4 || state == 50) {
                        intent.putExtra("out_buy_link", outBuyLink);
                        intent.setClass(TakeTicketActivity.this, TakeTicketSuccessActivity.class);
                    }

                    // Request code 302 is the one onActivityResult checks.
                    startActivityForResult(intent, 302);

                } else{
                    // If the order is refused, the server's message is shown and the user stays on
                    // this screen.
                    ToastUtils.showToast(TakeTicketActivity.this, result.getRet_msg());
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                // The button stays disabled while the order request runs so it cannot be sent
                // twice; onFinish turns it back on.
                takeTicketButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                takeTicketButton.setEnabled(true);
            }

        });
    }

    /**
     * The last successful price reply and its market price, both filled in by loadOrderPrice.
     */
    private OrderPriceResult orderPrice = null;
    private BigDecimal marketPrice;

    /**
     * Asks the server for the price of one unit of the benefit's SKU on tourDate, sent as the
     * check-in time for hotels and as the tour date otherwise.
     */
    private void loadOrderPrice() {
        Request_Params params = new Request_Params(true);

        if (ApplicationWeekend.isLoggedIn(this))
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        params.put("nonce_str", UUID.randomUUID());
        params.put("sku_id", benefitResponse.getSku_id());
        if ("hotel".equals(benefitResponse.getBase_type())) {
            params.put("checkin_time", tourDate);
        } else {
            params.put("tour_date", tourDate);
        }

        params.put("order_count", 1);

        // Any app_id already in params is removed and replaced with the benefit's own, but only
        // when the benefit has one; partner_id below is handled the same way.
        if(benefitResponse.getApp_id() != null){
            params.remove("app_id");
            params.put("app_id", benefitResponse.getApp_id());
        }

        if(benefitResponse.getPartner_id() != null){
            params.remove("partner_id");
            params.put("partner_id", benefitResponse.getPartner_id());
        }

        HttpHelper.get(this, AppConfig.orderPriceUrl, params, new LoadingResponseHandler(this, false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                RestResult<OrderPriceResult> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<OrderPriceResult>>() {
                }.getType());

                if (result == null)
                    return;

                // A failed result shows the server message; a successful one with data fills both
                // price labels and keeps the promotions for submitTicketOrder.
                if (result.isFailed()) {
                    ToastUtils.showToast(context, result.getRet_msg());
                } else if (result.isSucceed()) {
                    orderPrice = result.getData();
                    if (orderPrice != null) {
                        marketPrice = orderPrice.getMarket_price();
                        BigDecimal totalPrice = orderPrice.getTotal_price();
                        BigDecimal payPrice = orderPrice.getPay_price();

                        productPriceView.setText(String.valueOf(marketPrice) + "元");

                        payPriceView.setText(payPrice + "元");

                        promotions = orderPrice.getPromotions();
                    }
                }

            }

        });
    }
}
