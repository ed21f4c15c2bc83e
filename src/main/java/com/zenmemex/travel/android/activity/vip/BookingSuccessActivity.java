/*
 * Confirmation screen shown after a free scenic spot booking, offering two exits. If a purchase
 * link was passed, btn_buy finishes this screen and opens the link through AppUtils.openUrl, using
 * URL mappings read from UrlMappingDao in onCreate. With no link, btn_buy finishes every activity
 * in AppConfig.activityStack and starts MainV6Activity. btn_browse returns RESULT_OK with
 * option_type 2 to the caller.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.List;

public class BookingSuccessActivity extends DetailActivity implements
		View.OnClickListener {

	/**
	 * Null when the booking response carried no purchase link, which selects the main-screen
	 * branch.
	 */
	private String outBuyLink;
	private List<UrlMappingVo> urlMappings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_success);
		outBuyLink = getIntent().getStringExtra("out_buy_link");
		urlMappings = new UrlMappingDao(this).findAll();
		initView();
	}

	private void initView() {
		setTitle("预约免费景区");
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_browse).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			if (outBuyLink != null) {
				finish();
				AppUtils.openUrl(this, outBuyLink, urlMappings);
			} else {
				if (AppConfig.activityStack != null && AppConfig.activityStack.size() > 0) {
					for (Activity activity : AppConfig.activityStack) {
						activity.finish();
					}
				}
				startActivity(new Intent(this, MainV6Activity.class));
			}
			break;
		case R.id.btn_browse:
			Intent intent = new Intent();
			// FreeScenicSpotBookingActivity reads option_type 2 in its request-200 result and
			// closes itself.
			intent.putExtra("option_type", 2);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

}
