/*
 * Booking form for a free scenic spot or hotel SKU: it shows the product name and the current
 * member's name and phone, lets the user pick a date, and submits the reservation. Intent extras
 * give the SKU, the product type and the advance-day rules. When no name was passed, or the caller
 * is "list", loadProduct fetches the SKU to fill in the name and the ahead-day values. The date
 * comes from SelectDateActivity under request code 100, whose result sets the date and a
 * ticket-claim tip; submitBooking then sends the reservation and, on success, opens
 * BookingSuccessActivity under request code 200, whose option_type decides where the user goes
 * next.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.MemberRealnameVerifyActivity;
import com.zenmemex.travel.android.activity.SelectDateActivity;
import com.zenmemex.travel.android.activity.VipV6Activity;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BenefitBookingResponse;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.product.ProductSku;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

public class FreeScenicSpotBookingActivity extends DetailActivity implements
		View.OnClickListener {

	private TextView productNameView;
	private TextView memberNameView, memberPhoneView;
	private LinearLayout dateLayout;
	private TextView dateTitleView, dateView, tipsView;
	private LinearLayout tipsLayout;
	private String productName, baseType;
	private String tourDate;
	/**
	 * -1 marks a value as not supplied. aheadDaysClaim sets the first date offered in the
	 * calendar, and aheadDaysClaimDone sets how many days before the tour the claim tip points to.
	 */
	private int skuId, aheadDaysClaim = -1, aheadDaysClaimDone = -1, partnerId;
	private Calendar calendar;
	/**
	 * Caller tag: "list" forces a product reload, and "detail" makes a browse result open
	 * MyBenefitActivity.
	 */
	private String from;

	public FreeScenicSpotBookingActivity() {
		calendar = Calendar.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freescenicspot_booking);
		productName = getIntent().getStringExtra("product_name");
		skuId = getIntent().getIntExtra("sku_id", -1);
		baseType = getIntent().getStringExtra("base_type");
		from = getIntent().getStringExtra("from");
		aheadDaysClaim = getIntent().getIntExtra("ahead_days_claim", -1);
		aheadDaysClaimDone = getIntent()
				.getIntExtra("ahead_days_claim_done", -1);
		partnerId = getIntent().getIntExtra("partner_id", -1);
		initView();
		// The network load fills in the name and advance-day rules after initView has shown
		// whatever the intent carried.
		if (productName == null
				|| (from != null && from.equals("list"))) {
			loadProduct(Long.valueOf(skuId + ""));
		}
	}

	private void initView() {
		setTitle("预约产品");
		productNameView = (TextView) findViewById(R.id.tv_product_name);
		memberNameView = (TextView) findViewById(R.id.et_member_name);
		memberPhoneView = (TextView) findViewById(R.id.tv_member_phone);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		dateLayout.setOnClickListener(this);
		dateTitleView = (TextView) findViewById(R.id.tv_date_title);
		dateView = (TextView) findViewById(R.id.tv_date);
		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		tipsView = (TextView) findViewById(R.id.tv_tips);

		productNameView.setText(productName);
		// A member whose name is known gets it filled in and locked; otherwise the field stays
		// editable and shows a hint.
		String name = ApplicationWeekend.getCurrentMember().getName();
		if (name != null && !"".equals(name)) {
			memberNameView.setText(name);
			memberNameView.setEnabled(false);
		} else {
			memberNameView.setHint("请输入会员姓名");
			memberNameView.setEnabled(true);
		}
		memberPhoneView.setText(ApplicationWeekend.getCurrentMember().getMobile());
		findViewById(R.id.btn_booking).setOnClickListener(this);
		// 针对不同类型产品选择不同的“出游日期”title
		if (baseType.equals("hotel")) {
			dateTitleView.setText("入住日期");
		} else {
			dateTitleView.setText("出游日期");
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_booking:
			String date = dateView.getText().toString();
			String name = memberNameView.getText().toString();
			// The date is checked before the name, so with both missing only the date toast
			// appears.
			if (!AppUtils.isValidDate(date)) {
				ToastUtils.showToast(this, "请选择日期");
			} else if (name == null || "".equals(name)) {
				ToastUtils.showToast(this, "请输入会员姓名");
			} else {
				submitBooking();
			}
			break;
		case R.id.ll_date:
			// Without a SKU id the calendar cannot be opened.
			if (skuId != -1) {
				// 跳转至日历界面
				Intent intent = new Intent();
				intent.setClass(this, SelectDateActivity.class);
				intent.putExtra("sku_id", Long.valueOf(skuId + ""));
				intent.putExtra("is_delay", true);
				// The calendar starts aheadDaysClaim - 1 days from today: with aheadDaysClaim 3 it
				// starts two days ahead, and without the rule it starts six days ahead.
				if (aheadDaysClaim != -1) {
					intent.putExtra(
							"current_date",
							AppUtils.addDaysFormatted(new Date(),
									aheadDaysClaim - 1));
				} else {
					intent.putExtra("current_date",
							AppUtils.addDaysFormatted(new Date(), 6));
				}

				startActivityForResult(intent, 100);
			}
			break;
		}
	}

	/**
	 * 返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					final PriceListResult date = (PriceListResult) data
							.getSerializableExtra("date");
					if (date != null) {
						// 选择好预约的日期之后，回到本页面，显示出游日期
						tourDate = date.getTour_date().substring(0, 10);
						dateView.setText(tourDate);
						tipsLayout.setVisibility(View.VISIBLE);

						// The tip date is the tour date moved back aheadDaysClaimDone days, for
						// example three days earlier for a value of 3. When no rule was given, it
						// is two days earlier.
						if (aheadDaysClaimDone != -1) {
							tipsView.setText("请在"
									+ AppUtils.addDaysFormatted(
											AppUtils.parseDate(tourDate,
													"yyyy-MM-dd"), 0
													- aheadDaysClaimDone) + "登录畅行网站/APP领票");
						} else {
							tipsView.setText("请在"
									+ AppUtils.addDaysFormatted(
											AppUtils.parseDate(tourDate,
													"yyyy-MM-dd"), -2)
									+ "登录畅行网站/APP领票");
						}
					}
				}
			}
			break;
		case 200:
			// Result from BookingSuccessActivity: option_type 2 closes this form, and option_type
			// 1 finishes the tracked activity stack and opens VipV6Activity.
			if (resultCode == RESULT_OK && data != null) {
				int optionType = data.getIntExtra("option_type", -1);
				if (optionType == 2) {
					finish();
					if (from != null
							&& from.equals("detail")) {
						startActivity(new Intent(context,
								MyBenefitActivity.class));
					}
				} else if (optionType == 1) {
					if (AppConfig.activityStack != null && AppConfig.activityStack.size() > 0) {
						for (Activity activity : AppConfig.activityStack) {
							activity.finish();
						}
					}
					startActivity(new Intent(this, VipV6Activity.class));
				}
			}
			break;
		}
	}

	/**
	 * 提交预约信息
	 */
	private void submitBooking() {
		Request_Params params = new Request_Params(true);
		if (partnerId != -1) {
			params.put("partner_id", partnerId);
		}
		// The session id is read from stored preferences rather than from the current member
		// object.
		params.put("zenmemex_sessid",
				(String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));
		params.put("sku_id", skuId);
		String date = dateView.getText().toString();
		// Checks the date again so that invalid text is left out of the request instead of being
		// sent.
		if (AppUtils.isValidDate(date)) {
			params.put("tour_date", date);
		}

		params.put("receiver_name", memberNameView.getText().toString());
		params.put("receiver_mobile", ApplicationWeekend.getCurrentMember()
				.getMobile());
		params.put("prerogative_type ", 1);

		// Sent as a GET; the handler's second argument is false here.
		HttpHelper.get(context, AppConfig.reserveAddUrl, params, new LoadingResponseHandler((Activity) context, false) {

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				Type type = new TypeToken<RestResult<BenefitBookingResponse>>() {
				}.getType();
				RestResult<BenefitBookingResponse> result = (RestResult<BenefitBookingResponse>) JsonHelper
						.fromJson(response, type);
				if (result != null && result.isSucceed()) {
					ToastUtils.showToast(FreeScenicSpotBookingActivity.this.context, "预约成功");
					Intent intent = new Intent(FreeScenicSpotBookingActivity.this,
							BookingSuccessActivity.class);
					// The link is passed on only when present, because BookingSuccessActivity uses
					// its absence to choose the return to the main screen.
					if (result.getData().getOut_buy_link() != null) {
						intent.putExtra("out_buy_link", result.getData().getOut_buy_link());
					}
					// Opened for result so that its button choice comes back through request code
					// 200.
					startActivityForResult(intent, 200);
				} else if (result == null) {
					ToastUtils.showToast(FreeScenicSpotBookingActivity.this.context, "预约失败");
				} else if (result.getError_code() != null
						&& result.getError_code().equals(
								"BIZ_ERR_BOOKING_NOT_REALNAME")) {
					// The BIZ_ERR_BOOKING_NOT_REALNAME error shows a real-name prompt instead of a
					// plain failure toast. Its cancel button is hidden below, leaving the confirm
					// button as the only action.
					final AlertDialog dialog = new AlertDialog.Builder(
							FreeScenicSpotBookingActivity.this.context).create();
					dialog.show();
					Window window = dialog.getWindow();
					window.setContentView(R.layout.view_dialog);
					window.findViewById(R.id.tv_update_title).setVisibility(
							View.GONE);
					((TextView) window.findViewById(R.id.tv_dlg_title))
							.setText(FreeScenicSpotBookingActivity.this.context.getResources().getString(
									R.string.dialog_warm_prompt));
					((TextView) window.findViewById(R.id.tv_dlg_content))
							.setText(FreeScenicSpotBookingActivity.this.context.getResources().getString(
									R.string.dialog_content_real_name));
					final TextView cancelButton = (TextView) window
							.findViewById(R.id.tv_dlg_cancel);
					cancelButton.setText(FreeScenicSpotBookingActivity.this.context.getResources().getString(
							R.string.dialog_cancel));
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					cancelButton.setVisibility(View.GONE);
					final TextView okButton = (TextView) window
							.findViewById(R.id.tv_dlg_sure);
					okButton.setText(FreeScenicSpotBookingActivity.this.context.getResources().getString(
							R.string.dialog_sure_real_name_now));
					okButton.setTextColor(ContextCompat.getColor(
							FreeScenicSpotBookingActivity.this.context, R.color.black));
					okButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MemberInfoMode userInfoMode = ApplicationWeekend
									.getCurrentMember();
							// A member who is not certified and whose real_state is 0 gets an
							// informational dialog and stays on this screen; every other member
							// goes on to MemberRealnameVerifyActivity.
							if (!(userInfoMode.getIs_certified() == 1)) {
								if (userInfoMode.getReal_state() != null
										&& userInfoMode.getReal_state() == 0) {
									// This dialog shadows the outer one, so its button dismisses
									// only itself.
									final AlertDialog dialog = new AlertDialog.Builder(
											FreeScenicSpotBookingActivity.this.context).create();
									dialog.setCanceledOnTouchOutside(false);
									Window window = dialog.getWindow();
									dialog.show();
									window.setContentView(R.layout.view_authentication_dialog);
									TextView sure = (TextView) window
											.findViewById(R.id.tv_sure);
									sure.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									return;
								}
							}
							Intent intent = new Intent();
							intent.setClass(FreeScenicSpotBookingActivity.this,
									MemberRealnameVerifyActivity.class);
							startActivity(intent);
						}
					});
				} else {
					ToastUtils.showToast(FreeScenicSpotBookingActivity.this.context,
							"预约失败：" + result.getRet_msg());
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

	/**
	 * Fetches the SKU and copies its product name and any non-null advance-day values into the
	 * fields used by the date picker and the tip. If the fetch fails, the intent values stay in
	 * place.
	 */
	private void loadProduct(Long skuId) {
		Request_Params params = new Request_Params(true);
		params.put("id", skuId);
		// The session id is added only for a logged-in member, and partner_id only when the intent
		// supplied one.
		if (ApplicationWeekend.isLoggedIn(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		if (partnerId != -1) {
			params.put("partner_id", partnerId);
		}
		HttpHelper.post(this, AppConfig.skuGetUrl, params,
				new LoadingResponseHandler(this, true) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Type type = new TypeToken<RestResult<ProductSku>>() {
						}.getType();
						RestResult<ProductSku> result = (RestResult<ProductSku>) JsonHelper
								.fromJson(response, type);
						if (result != null && result.isSucceed()) {
							ProductSku productSku = result.getData();
							if (productSku != null) {
								productName = productSku.getProduct_name();
								productNameView.setText(productName);
								if (productSku.getAhead_days_claim() != null) {
									aheadDaysClaim = productSku
											.getAhead_days_claim();
								}
								if (productSku.getAhead_days_claim_done() != null) {
									aheadDaysClaimDone = productSku
											.getAhead_days_claim_done();
								}
							}
						}
					}

				});
	}

}
