/*
 * Starts a payment for the trade described by intent extras and shows its WeChat result. onCreate
 * registers with the event Bus and reads the extras. It asks PayHelper to pay, then hands the
 * intent to the WeChat API, whose pay response is mapped by onResp to onPaySuccess or
 * onPayFailure. When the extra pay_from is "wap", the result is posted as a PayEvent and the
 * screen closes; otherwise the screen shows the result and two navigation buttons. The Bus
 * registration is released in onDestroy.
 */
package com.zenmemex.travel.android.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mcxiaoke.bus.Bus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.MemberOrderNewActivity;
import com.zenmemex.travel.android.activity.OrderDetailsNewActivity;
import com.zenmemex.travel.android.activity.PackageTourDetailActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.pay.AppIds;
import com.zenmemex.travel.android.pay.PayHelper;
import com.zenmemex.travel.android.vo.BusEvent;

public class WXPayEntryActivity extends DetailActivity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	private Button lookButton, goOnButton;
	private ImageView payIcon;
	private MyTextView payFlag;
	private TextView payText;
	private String tradeIdText, payChannel;
	/**
	 * Both ids default to 0 when the extra is missing. A groupOrderId above 0 also opens the
	 * package tour detail on success.
	 */
	private long tradeId, groupOrderId;
	private boolean isDiy;
	private Btn_Click clickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		Bus.getDefault().register(this);
		initViews();
		wxApi = WXAPIFactory.createWXAPI(this, AppIds.appId);
		wxApi.handleIntent(getIntent(), this);
	}

	private void initViews() {
		setTitle("交易详情");
		groupOrderId = getIntent().getLongExtra("activity_group_order_id", 0);
		clickListener = new Btn_Click();
		tradeId = getIntent().getLongExtra("trade_id", 0l);
		payChannel = getIntent().getStringExtra("payChannel");
		isDiy = getIntent().getBooleanExtra("is_diy", false);
		// The trade id is sent as text, so a missing extra is sent as "0".
		tradeIdText = String.valueOf(tradeId);
		// The payment is requested before the views are found and before wxApi exists. It runs
		// each time onCreate runs.
		new PayHelper(this).requestPay(payChannel, tradeIdText, isDiy);
		lookButton = (Button) findViewById(R.id.btn_look);
		goOnButton = (Button) findViewById(R.id.btn_go_on);
		payIcon = (ImageView) findViewById(R.id.iv_pay);
		payFlag = (MyTextView) findViewById(R.id.mtv_pay_flag);
		payText = (TextView) findViewById(R.id.tv_pay_text);
		lookButton.setOnClickListener(clickListener);
		goOnButton.setOnClickListener(clickListener);
	}



	public void onPaySuccess(String msg) {
		BusEvent.TradeStateChangeEvent tradeEvent = new BusEvent.TradeStateChangeEvent();
		tradeEvent.setTradeId(tradeId);
		tradeEvent.setState(5);// 已付款
		tradeEvent.setStateLabel("已付款");
		// The trade-state event is posted on both the wap and the in-app paths.
		Bus.getDefault().post(tradeEvent);
		// Comparing from the constant means a missing pay_from extra counts as not "wap".
		if ( "wap".equals(getIntent().getStringExtra("pay_from")) ) {
			BusEvent.PayEvent payEvent = new BusEvent.PayEvent();
			payEvent.setMsg("success");
			payEvent.setTradeId(tradeId);
			payEvent.setIsSuccess(1);
			Bus.getDefault().post(payEvent);
			finish();
		} else{
			if(groupOrderId > 0){
				Intent intent = new Intent(this, PackageTourDetailActivity.class);
				intent.putExtra("id", String.valueOf(groupOrderId));
				this.startActivity(intent);
			}

			// Both buttons are shown, and the icon and text switch to the success state.
			goOnButton.setVisibility(View.VISIBLE);
			lookButton.setVisibility(View.VISIBLE);
			payIcon.setImageResource(R.drawable.chenggong);
			payFlag.setText(getResources().getString(R.string.ico_successful));
			payText.setText("购买成功");
		}
	}

	public void onPayFailure(String msg) {
		if ( "wap".equals(getIntent().getStringExtra("pay_from")) ) {
			BusEvent.PayEvent payEvent = new BusEvent.PayEvent();
			payEvent.setMsg("failure");
			payEvent.setTradeId(tradeId);
			payEvent.setIsSuccess(0);
			Bus.getDefault().post(payEvent);
			finish();
		} else{
			goOnButton.setVisibility(View.VISIBLE);
			lookButton.setVisibility(View.VISIBLE);
			payIcon.setImageResource(R.drawable.zhifushibai);
			payFlag.setText(getResources().getString(R.string.ico_shibai));
			// msg is appended to the text, for example "（用户取消）" when the user cancels, or an empty
			// string on other failures.
			payText.setText("支付失败"+msg);
			payText.setTextColor(Color.BLACK);
			// Only the label changes; a click still opens MainV6Activity through Btn_Click.
			goOnButton.setText("返回首页");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent reads, such as pay_from, use the new
		// intent's extras.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// All request types are accepted and ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are acted on. errCode 0 is success, and -2 is a user cancel, reported
		// as a failure without an analytics event. Any other code records PAY_FAIL and fails with
		// an empty message.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			if (resp.errCode == 0) {// 支付完成
				onPaySuccess("");
				// The analytics event is recorded after onPaySuccess, even when that call has
				// already finished the activity on the wap path.
				com.umeng.analytics.MobclickAgent.onEvent(context, "PAY_SUCCESS_WECHATPAY");
			} else if (resp.errCode == -2) {
				onPayFailure("（用户取消）");
			} else {// 失败
				com.umeng.analytics.MobclickAgent.onEvent(context, "PAY_FAIL");
				onPayFailure("");
			}
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the register call in onCreate, so the destroyed activity stops receiving
		// events.
		Bus.getDefault().unregister(this);
	}

	/**
	 * Shared by the two result buttons. btn_look opens the order details, passing the trade id as
	 * text, or MemberOrderNewActivity without extras for DIY orders. btn_go_on opens
	 * MainV6Activity.
	 */
	class Btn_Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.btn_look:
					if (!isDiy) {
						intent.setClass(context, OrderDetailsNewActivity.class);
						intent.putExtra("id", String.valueOf(tradeId));
					} else {
						intent.setClass(context, MemberOrderNewActivity.class);
					}
					break;
				case R.id.btn_go_on:
					intent.setClass(context, MainV6Activity.class);
					break;
				default:
					break;
			}
			startActivity(intent);
		}

	}
}
