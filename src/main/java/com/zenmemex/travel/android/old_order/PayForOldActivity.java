/*
 * Shows a checkout screen for an existing trade and passes it on to the payment step. initView
 * reads the trade, product name, count and total price from the launching Intent. It also wires
 * three checkboxes so that checking one clears the others and payChannel tracks the checked one.
 * Confirm requires a non-empty payChannel; pay() then logs a per-channel analytics event and
 * starts WXPayEntryActivity for WeChat or PaySuccessOldActivity for any other channel, passing
 * payChannel and the trade. The screen closes after that, and finish() reports result code 2 to
 * any caller.
 */
package com.zenmemex.travel.android.old_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.common.MyCheckBox;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

public class PayForOldActivity extends DetailActivity{
	private Button btnConfirm;
	private TextView tvProductName,tvTotalPrice,tvNum;
	
	/**
	 * Passed on unchanged from the incoming "trade" extra to the next screen; this screen does not
	 * read its fields.
	 */
	private PlaceTradeResult trade;
	private ClickListener clickListener;
	
	private MyCheckBox cbWeiXin,cbZhiFuBao,cbYinlian;
	/**
	 * Holds one of the AppConfig pay type values, or empty when the last checked box was
	 * unchecked; it stays null until a checkbox listener first runs.
	 */
	private String payChannel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_old);
		clickListener=new ClickListener();
		initView(getIntent());
	}
	
	private void initView(Intent intent){
		setTitle("支付订单");
		trade=(PlaceTradeResult) intent.getSerializableExtra("trade");
		btnConfirm=(Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(clickListener);
		
		tvProductName=(TextView) findViewById(R.id.tv_product_name);
		tvNum=(TextView) findViewById(R.id.tv_num);
		tvTotalPrice=(TextView) findViewById(R.id.tv_total_price);
		
		setRightDrawable(R.string.ico_arrows_right, tvProductName, 16, R.color.icon);
		
		cbWeiXin=(MyCheckBox) findViewById(R.id.cb_weixin);
		cbZhiFuBao=(MyCheckBox) findViewById(R.id.cb_zhifubao);
		cbYinlian=(MyCheckBox) findViewById(R.id.cb_yinlian);
		
		// Each listener clears the other two boxes before it assigns payChannel. Clearing a
		// checked box can run that box's own listener, which blanks payChannel, so the assignment
		// has to come last. For example, picking Alipay while WeChat is checked first blanks
		// payChannel through the WeChat listener, then stores the Alipay value.
		cbWeiXin.setOnCheckedChangeListener(cbWeiXin.new CheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if(isChecked){
					cbZhiFuBao.setChecked(false);
					cbYinlian.setChecked(false);
					payChannel=AppConfig.payTypeWechat;
				}else{
					payChannel="";
				}
			}
		});
		
		cbZhiFuBao.setOnCheckedChangeListener(cbZhiFuBao.new CheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if(isChecked){
					cbWeiXin.setChecked(false);
					cbYinlian.setChecked(false);
					payChannel=AppConfig.payTypeAlipay;
				}else{
					payChannel="";
				}
			}
		});
		
		cbYinlian.setOnCheckedChangeListener(cbYinlian.new CheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				if(isChecked){
					cbZhiFuBao.setChecked(false);
					cbWeiXin.setChecked(false);
					payChannel=AppConfig.payTypeChinaPay;
				}else{
					payChannel="";
				}
			}
		});
		// Preselects WeChat so that a channel is chosen before the user touches anything.
		cbWeiXin.setChecked(true);
		
		tvProductName.setText(intent.getStringExtra("product_name"));
		// A missing "num" extra is shown as X0.
		tvNum.setText("X"+intent.getIntExtra("num", 0));
		// The price string is shown as received, with the currency unit appended; no formatting
		// happens here.
		tvTotalPrice.setText(intent.getStringExtra("total_price")+" 元");
		
		// The UnionPay row is hidden, so only WeChat and Alipay can be picked on screen, even
		// though the UnionPay listener is still wired.
		findViewById(R.id.rl_unionpay).setVisibility(View.GONE);
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				// Null covers the case where no listener has run; empty covers unchecking the only
				// checked box.
				if(payChannel==null||payChannel.equals("")){
					ToastUtils.showToast(context, "请选择一种支付方式!");
				}else{
					pay();
				}
				break;
			}
		}
	}
	
	private void pay(){
		// Only the event name depends on the channel, and it is logged at hand-off, before any
		// payment result exists.
		if(payChannel.equals(AppConfig.payTypeWechat)){
			MobclickAgent.onEvent(this, "PAY_SUCCESS_WECHATPAY");
		} else if(payChannel.equals(AppConfig.payTypeAlipay)){
			MobclickAgent.onEvent(this, "PAY_SUCCESS_ALIPAY");
		} else if(payChannel.equals(AppConfig.payTypeChinaPay)){
			MobclickAgent.onEvent(this, "PAY_SUCCESS_UNIONPAY");
		}
		Intent intent=new Intent();
		intent.putExtra("payChannel", payChannel);
		intent.putExtra("trade", trade);
		// WeChat goes to its own entry screen. Every other channel goes to PaySuccessOldActivity,
		// which starts the payment itself from the payChannel and trade extras.
		if(payChannel.equals(AppConfig.payTypeWechat)){
			intent.setClass(this, WXPayEntryActivity.class);
		}else{
			intent.setClass(this, PaySuccessOldActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public void finish() {
		// Set on every finish() call, including the one at the end of pay().
		setResult(2);
		super.finish();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
