/*
 * Runs the payment for an old-style trade and shows its outcome. initView picks a path from the
 * Intent. A "from" of UtilsPay shows a failure with the failMsg text, and NoPayPrice shows success
 * with a different image. Otherwise a non-empty payChannel pays the serialized trade's id and a
 * non-empty channel pays the given oid, both through UtilsPayOld with a Pay_result callback.
 * Results arrive through either Pay_result.reTurnMsg or the pay_result extra in onActivityResult,
 * and both end in paySuccess or payFail to redraw the screen. Either button opens the next screen
 * and closes this one.
 */
package com.zenmemex.travel.android.old_order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.ToastUtils;

public class PaySuccessOldActivity extends DetailActivity {
	private ImageView ivPay;
	private Button btnLook;
	private Button btnGoOn;
	private MyTextView mtvPayFlag;
	private TextView tvPayText;
	private Btn_Click click_;
	/**
	 * The order id given to UtilsPayOld: the trade id as a string on the payChannel path, or the
	 * oid extra on the channel path.
	 */
	private String oid_;
	private String payChannel_;
	private String channel_;
	/**
	 * Read from the "trade" extra; the payChannel path and the order-details button both take its
	 * trade id.
	 */
	private PlaceTradeResult trade_;
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success_old);
		initView();
	}
	
	private void initView() {
		setTitle("交易详情");
		click_ = new Btn_Click();
		btnLook = (Button) findViewById(R.id.btn_look);
		btnGoOn = (Button) findViewById(R.id.btn_go_on);
		ivPay = (ImageView) findViewById(R.id.iv_pay);
		mtvPayFlag = (MyTextView) findViewById(R.id.mtv_pay_flag);
		tvPayText = (TextView) findViewById(R.id.tv_pay_text);
		btnLook.setOnClickListener(click_);
		btnGoOn.setOnClickListener(click_);
		
		Intent intent = getIntent();
		payChannel_ = intent.getStringExtra("payChannel");
		channel_ = intent.getStringExtra("channel");
		from = intent.getStringExtra("from");

		trade_ = (PlaceTradeResult) intent.getSerializableExtra("trade");
		// from is checked before both channel extras. When from matches neither marker, payChannel
		// is checked before channel, so a payChannel extra wins if both are present.
		if (from != null && from.equals("UtilsPay")) {
			payFail("（获取流水号失败）");
			btnGoOn.setVisibility(View.VISIBLE);
			btnLook.setVisibility(View.VISIBLE);
			// This path needs the failMsg extra to be present.
			ToastUtils.showToast(context,intent.getStringExtra("failMsg").toString());
		} else if (from != null && from.equals("NoPayPrice")) {
			paySuccess();
			// Runs after paySuccess so that this image replaces the success image it set.
			ivPay.setImageResource(R.drawable.img_lingqu);
		} else {
			if (payChannel_ != null && !payChannel_.equals("")) {
				// trade_ and its trade id must be present on this path, because they are read
				// straight away.
				oid_ = String.valueOf(trade_.getTrade_id());
				//开始支付
				UtilsPayOld pay = new UtilsPayOld(this);
				pay.setPay_Result_(new Pay_result());
				pay.doPay(payChannel_, oid_);
			} else if (channel_ != null && !channel_.equals("")) {
				oid_ = intent.getStringExtra("oid");
				//开始支付
				UtilsPayOld pay = new UtilsPayOld(this);
				pay.setPay_Result_(new Pay_result());
				pay.doPay(channel_, oid_);
			}
		}
	}
	
	/**
	 * Both buttons are made visible here and in payFail, whatever the layout's default.
	 */
	public void paySuccess() {
		btnGoOn.setVisibility(View.VISIBLE);
		btnLook.setVisibility(View.VISIBLE);
		ivPay.setImageResource(R.drawable.chenggong);
		mtvPayFlag.setText(getResources().getString(R.string.ico_successful));
		tvPayText.setText("购买成功");
	}

	public void payFail(String str) {
		btnGoOn.setVisibility(View.VISIBLE);
		btnLook.setVisibility(View.VISIBLE);
		ivPay.setImageResource(R.drawable.zhifushibai);
		mtvPayFlag.setText(getResources().getString(R.string.ico_shibai));
		// str is either a reason in full-width parentheses or empty; a cancel, for example, shows
		// 支付失败（用户取消）.
		tvPayText.setText("支付失败" + str);
		tvPayText.setTextColor(Color.BLACK);
		// Only the failure view relabels the continue button; paySuccess leaves the layout's text.
		btnGoOn.setText("继续购买");
	}

	/**
	 * 点击按钮调转至指定页面
	 */
	class Btn_Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Each button starts its target and then closes this screen, so going back does not
			// return to the finished payment.
			switch (v.getId()) {
			case R.id.btn_look:
				intent.setClass(context, OrderDetailsActivity.class);
				// The trade id is passed as a string, which needs the trade and its id to be
				// non-null.
				intent.putExtra("trade_id",Long.toString(trade_.getTrade_id()));
				break;
			case R.id.btn_go_on:
				intent.setClass(context, MainV6Activity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
			finish();
		}
	}

	class Pay_result implements UtilsPayOld.Pay_Result {
		@Override
		public void reTurnMsg(String str) {
			// Null or empty results are ignored and leave the screen unchanged.
			if (str == null || str.equals("")) {
			} else if (TextUtils.equals(str, "9000")) {
				ToastUtils.showToast(context, "支付成功");
				paySuccess();
				MobclickAgent.onEvent(context, "PAY_SUCCESS_ALIPAY");
			} else if (TextUtils.equals(str, "8000")) {
				ToastUtils.showToast(context, "支付结果确认中");
			} else {
				MobclickAgent.onEvent(context, "PAY_FAIL");
				ToastUtils.showToast(context, "支付失败");
				if (TextUtils.equals(str, "6001")) {
					payFail("（用户取消）");
				} else {
					payFail("");
				}

				if (TextUtils.equals(str, "4000")) {
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result comes in the pay_result extra and is compared, ignoring case, with success,
		// fail and cancel. A missing extra or any other value leaves the screen as it is.
		String str = null;
		if (data != null) {
			if (data.getExtras() == null) {
				str = null;
			} else {
				str = data.getExtras().getString("pay_result");
			}
			if (str == null || str.equals("")) {
				str = null;
			} else {
				Intent intent = new Intent();
				if (str.equalsIgnoreCase("success")) {
					// 成功
					paySuccess();
					MobclickAgent.onEvent(context, "PAY_SUCCESS_UNIONPAY");
				} else if (str.equalsIgnoreCase("fail")) {
					// 失败
					payFail("");
					MobclickAgent.onEvent(context, "PAY_FAIL");
				} else if (str.equalsIgnoreCase("cancel")) {
					// 取消
					payFail("（用户取消）");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
