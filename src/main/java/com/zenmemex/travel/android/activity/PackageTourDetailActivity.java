/*
 * Shows the detail of one group-buy order. Creation wires the share button and the views, then
 * reads "id" and "view_url" from the launching intent and posts the id, with the saved session, to
 * the group-order endpoint. A parsed reply is kept in tourResult and fills the countdown, logo,
 * name, group size, price and the "people still missing" hint. The share button does nothing until
 * tourResult is set.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.PackageTourResult;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 拼团详情
 */
public class PackageTourDetailActivity extends ShareDetailActivity{
	
	/**
	 * Null until a successful reply is parsed; the share listener checks it before use.
	 */
	private PackageTourResult tourResult;
	
	/**
	 * Link passed to the share menu, taken from the "view_url" intent extra; a missing extra is
	 * replaced by "" when sharing.
	 */
	private String viewUrl;
    
    private ClickListener shareClickListener;

    private TextView hintView;
    private TextView endView;
    private TimeDownV6 countDownView;
    
    private ImageView logoView;
    private TextView nameView;
    private TextView peopleView;
    private TextView priceView;
    private LinearLayout priceLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_tour_detail);
		
		// Must follow setContentView, because every findViewById lookup inside needs the inflated
		// layout.
		initWeiboApi();
	}
	
	private void initWeiboApi(){
		setTitle("拼团详情");

		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_share));
		setRight1ButtonColor(R.color.black);
		shareClickListener = new ClickListener();
		this.setRight1Button(shareClickListener);
		
		hintView = (TextView)findViewById(R.id.activity_package_tour_detail_tv_hint);
		endView = (TextView)findViewById(R.id.activity_package_tour_detail_tv_end);
		
		countDownView = (TimeDownV6) findViewById(R.id.td_time_down);
		countDownView.setLayout(R.layout.view_time_down_in_tour_detail);
		countDownView.setIsDoingMsg("还剩");
		countDownView.setIsDoingMsg2("结束");
		countDownView.setIsNotBeginMsg("距开始还有");
		// When the timer reports END, the timer view is hidden and the ended label is shown in its
		// place.
		countDownView.setOnStateListener(new TimeDownV6.StateChangeListener() {
			@Override
			public void onStateChanged(TimeDownV6.State state, View view) {
				if(state == TimeDownV6.State.END){
					countDownView.setVisibility(View.GONE);
					endView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		logoView = (ImageView)findViewById(R.id.activity_package_tour_detail_iv_logo);
		nameView = (TextView)findViewById(R.id.activity_package_tour_detail_tv_name);
		peopleView = (TextView)findViewById(R.id.activity_package_tour_detail_tv_people);
		priceView = (TextView)findViewById(R.id.activity_package_tour_detail_tv_price);
		priceLayout = (LinearLayout)findViewById(R.id.activity_package_tour_detail_ll_price);
		
		String orderId = getIntent().getStringExtra("id");
		viewUrl = getIntent().getStringExtra("view_url");
		
		loadTourDetail(orderId);
	}
	
	private void loadTourDetail(String orderId){
		Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));
        params.put("id", orderId);
        HttpHelper.post(this, AppConfig.activityGroupOrderGetUrl, params, new LoadingResponseHandler((Activity)context, false){
			@Override
			public void onSuccess(int statusCode, String content) {
				Type dataType = new TypeToken<RestResult<PackageTourResult>>(){}.getType();
				RestResult restResult = (RestResult) JsonHelper.fromJson(content, dataType);
				// Null means the body could not be parsed as a RestResult, so nothing on screen is
				// filled in.
				if(restResult == null){
					ToastUtils.showToast(PackageTourDetailActivity.this.context, "加载拼团详情失败，请稍后再试！");
					return;
				}
				
				if(restResult.isSucceed()){
					tourResult = (PackageTourResult)restResult.getData();
					if(tourResult != null){
						// A single "now" is used for every comparison below, so all bounds share
						// one reference time.
						Date currDate = new Date();
						currDate.setTime(System.currentTimeMillis());
						
						Date createDate = new Date();
						// A missing create time becomes one second before now. A create time in
						// the future is pulled back to now, so the start never lies after the
						// current time. For example, a create time of 10:00:05 seen at 10:00:00
						// becomes 10:00:00.
						if(tourResult.getCreate_time() != null){
							createDate = tourResult.getCreate_time();
						}else{
							createDate.setTime(currDate.getTime() - 1000);
						}
						createDate.after(currDate);
						if (createDate.after(currDate)) {
							createDate.setTime(currDate.getTime());
						}
						
						Date endDate = new Date();
						// A missing expiry becomes one second after now, so the countdown reaches
						// END almost at once and the ended label takes over.
						if(tourResult.getExpiry_time() != null){
							endDate = tourResult.getExpiry_time();
						}else{
							endDate.setTime(currDate.getTime() + 1000);
						}
						countDownView.updateCountdown(currDate, createDate, endDate);
						// run is called only after updateCountdown has set all three dates.
						countDownView.run();
						
						String logoRsurl = tourResult.getLogo_rsurl();
						// An empty path shows the bundled placeholder. Otherwise the path is
						// turned into an HTTP URL and loaded with the shared display options.
						if(StringUtils.isEmpty(logoRsurl)){
							logoView.setImageResource(R.drawable.none_img);
						}else{
							ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(logoRsurl), logoView, BaseActivity.options);
						}
						
						nameView.setText(tourResult.getProduct_name());
						// With no group size the people text is left as the layout set it.
						if(tourResult.getSetup_group_number() != null){
							peopleView.setText(tourResult.getSetup_group_number() + "人团");
						}
						
						// The whole price row is hidden when there is no group price, not just the
						// number.
						if(tourResult.getGroup_price() != null){
							priceLayout.setVisibility(View.VISIBLE);
							priceView.setText(tourResult.getGroup_price().toString());
						}else{
							priceLayout.setVisibility(View.GONE);
						}
						
						// Without a missing-people count the hint is hidden.
						Integer balanceNumber = tourResult.getBalance_number();
						if(balanceNumber != null){
							SpannableString hintSpan = new SpannableString("还差" + (balanceNumber == null ? "0" : String.valueOf(balanceNumber)) + "人，赶紧邀请小伙伴加入吧！");
							// Range 2..3 covers the character right after the two-character
							// prefix, the first character of the count. With a count of 3, the "3"
							// becomes red at 20dp, since true makes the size dip.
							hintSpan.setSpan(new ForegroundColorSpan(Color.RED), 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
							hintSpan.setSpan(new AbsoluteSizeSpan(20, true), 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);         
							hintView.setText(hintSpan);
							
						}else{
							hintView.setVisibility(View.GONE);
						}
					}
					
				}else{
					// The server's own message is shown unchanged.
					ToastUtils.showToast(PackageTourDetailActivity.this.context, restResult.getRet_msg());
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showToast(PackageTourDetailActivity.this.context, "加载拼团详情失败，" + error.getMessage());
			}
        	
        });
	}
	
	/**
	 * Handles only the right title button. It shares the view URL, the product name for both text
	 * arguments, the raw logo path (not converted the way the image is) and the order id as a
	 * string.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right1:
				if(tourResult != null){
					showShareMenuWithImage((viewUrl == null ? "" : viewUrl), (tourResult.getProduct_name() == null ? "" : tourResult.getProduct_name()), (tourResult.getProduct_name() == null ? "" : tourResult.getProduct_name()), (tourResult.getLogo_rsurl() == null ? "" : tourResult.getLogo_rsurl()), tourResult.getId().toString());
				}
				break;
			}
		}
		
	}
	
}
