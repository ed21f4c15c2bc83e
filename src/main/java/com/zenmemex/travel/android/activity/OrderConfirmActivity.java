/*
 * Shows the outcome after an order is placed, with one button to view the order and one to return
 * to the main screen; each starts its screen and finishes this one. The launching Intent supplies
 * trade_id, is_diy and from. A from value naming the booking screen switches the page to a
 * pending-booking message and hides both buttons.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;

/**
 * 支付结果界面
 */
public class OrderConfirmActivity extends DetailActivity {

    private long tradeId;

    private Button lookButton, continueButton;

    private ClickListener clickListener;

    /**
     * Read in onCreate before initViews runs; false when the extra is absent.
     */
    private boolean isDiy;// true：查看订单时跳转到订单列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);

        isDiy = getIntent().getBooleanExtra("is_diy", false);
        initViews();
    }

    private void initViews() {
        setTitle("交易详情");

        Intent intent = getIntent();
        // 0 when the extra is missing; it is passed on as text under "id" to the order detail
        // screen.
        tradeId = intent.getLongExtra("trade_id", 0);
        String from = intent.getStringExtra("from");

        clickListener = new ClickListener();
        lookButton = (Button) findViewById(R.id.btn_look);
        lookButton.setOnClickListener(clickListener);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(clickListener);

        if (from != null) {
            // Compared against the booking screen's simple class name, so the caller must put
            // exactly that string in "from".
            if (from.equals(ProductBookingOrderActivity.class.getSimpleName())) {// 产品预约
                TextView textView = (TextView) findViewById(R.id.tv_pay_text);
                textView.setText("预约处理中");
                ImageView imageView = (ImageView) findViewById(R.id.iv_pay);
                imageView.setImageResource(R.drawable.yuyue);
                continueButton.setVisibility(View.GONE);
                lookButton.setVisibility(View.GONE);
            }
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_look:
                    // Without is_diy, the detail screen for this trade opens; with it, the member
                    // order list opens with no id.
                    if (!isDiy) {
                        intent.setClass(context, OrderDetailsNewActivity.class);
                        intent.putExtra("id", Long.toString(tradeId));
                    } else {
                        intent.setClass(context, MemberOrderNewActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    break;

                case R.id.btn_continue:
                    intent.setClass(context, MainV6Activity.class);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
