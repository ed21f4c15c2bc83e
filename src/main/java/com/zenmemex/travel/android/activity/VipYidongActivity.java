/*
 * Shows a join-VIP page with two links: the question text opens VipQuestionActivity tagged with
 * StateConst.JoinVip.LT, and the buy text opens the VIP prerogative URL from AppConfig in
 * WebViewActivity.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.StateConst;

public class VipYidongActivity extends DetailActivity {

	private TextView questionView;
	private TextView buyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_yidong);
		setTitle("加入VIP会员");
		questionView = (TextView) findViewById(R.id.activity_vip_yidong_tv_question);
		// Adds a right-arrow icon at size 12 in the icon colour to the question text.
		setRightDrawable(R.string.ico_arrows_right, questionView, 12, R.color.icon);
		questionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iQuestion = new Intent(context, VipQuestionActivity.class);
				iQuestion.putExtra("join_vip", StateConst.JoinVip.LT);
				startActivity(iQuestion);
			}
		});
		buyView = (TextView) findViewById(R.id.activity_vip_yidong_tv_buy);
		buyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebViewActivity appends partner_id to this URL before loading it.
				Intent inWeb = new Intent(context, WebViewActivity.class);
				inWeb.putExtra("url", AppConfig.vipPrerogativeUrl);
				startActivity(inWeb);
			}
		});
	}
}
