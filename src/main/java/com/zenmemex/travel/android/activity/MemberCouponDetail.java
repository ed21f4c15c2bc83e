/*
 * Loads one coupon by the item_id extra and fills the detail views with it. initViews runs first,
 * because the response callback writes straight into the view fields. A parsed success fills the
 * labels, a parsed failure shows the server message as a toast, and an unparseable response
 * changes nothing.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CouponDetail;

import cz.msebera.android.httpclient.Header;

public class MemberCouponDetail extends BaseActivity {

	private TextView typeText, amountDescText, usageDetailText, useTimeText, amountText, descText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_coupon_detail);
		initViews();

		// getLongExtra returns 0 when item_id is absent, and that 0 is still sent to the server.
		long itemId = getIntent().getLongExtra("item_id", 0);
		loadCouponDetail(itemId);
	}

	private void loadCouponDetail(long itemId) {
		Request_Params param = new Request_Params(true);
		param.put("item_id", String.valueOf(itemId));
		param.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		HttpHelper.post(this, AppConfig.couponGetUrl, param, new LoadingResponseHandler(this, true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				RestResult<CouponDetail> rr = JsonHelper.fromJson(response, new TypeToken<RestResult<CouponDetail>>() {
				}.getType());
				if (rr != null && rr.isSucceed()) {
					CouponDetail cd = rr.getData();
					// item_form 1 shows the amount through the coupon_amount format string, and 2
					// shows the item number instead; any other form leaves the type and
					// amount-description labels at their layout text.
					if (cd.getItem_form() == 1) { // 优惠券
						typeText.setText("优游周末");
						amountDescText.setText(String.format(getResources().getString(R.string.coupon_amount), String.valueOf(cd.getAmount())));
					} else if (cd.getItem_form() == 2) { // 优码
						typeText.setText("优码");
						amountDescText.setText(cd.getItem_no());
					}
					// The plain amount is shown for every form, apart from the formatted
					// description above.
					amountText.setText(String.valueOf(cd.getAmount()));
					// Start and end times are both formatted as yyyy.MM.dd and placed into the
					// coupon_use_time format string.
					useTimeText.setText(String.format(
							getResources().getString(R.string.coupon_use_time), 
							AppUtils.formatDate(cd.getStart_time(), "yyyy.MM.dd"),
							AppUtils.formatDate(cd.getEnd_time(), "yyyy.MM.dd")));
					// A null state label or description is shown as empty text.
					descText.setText(cd.getState_label() == null ? "" : cd.getState_label());
					usageDetailText.setText(cd.getDescription() == null ? "" : cd.getDescription());
				} else if (rr != null && rr.isFailed()) {
					ToastUtils.showToast(MemberCouponDetail.this.context, rr.getRet_msg());
				}
			}
		});
	}

	private void initViews() {
		setTitle("优券详情");
		// 优惠券详细信息
		typeText = (TextView) findViewById(R.id.tv_type); // 优惠券 or 优码
		amountDescText = (TextView) findViewById(R.id.tv_amount_desc);
		usageDetailText = (TextView) findViewById(R.id.tv_usage_detail); // 使用详情
		useTimeText = (TextView) findViewById(R.id.tv_use_time); // 有效期
		amountText = (TextView) findViewById(R.id.tv_amount);
		descText = (TextView) findViewById(R.id.tv_desc);
	}
}
