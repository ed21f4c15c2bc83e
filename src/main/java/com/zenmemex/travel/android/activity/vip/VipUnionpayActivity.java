/*
 * Shows the page for joining VIP by bank card, with a question link that has a right-arrow icon.
 * Tapping it opens VipQuestionActivity and passes StateConst.JoinVip.YL as "join_vip", which tells
 * that screen which joining channel the questions are for.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.VipQuestionActivity;
import com.zenmemex.travel.android.utils.StateConst;

/**
 * VIP会员银联页
 */
public class VipUnionpayActivity extends DetailActivity {

	private TextView questionView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_unionpay);
		setTitle("加入VIP会员");
		questionView = (TextView)findViewById(R.id.activity_vip_unionpay_tv_question);
		setRightDrawable(R.string.ico_arrows_right,questionView,12,R.color.icon);
		questionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VipQuestionActivity.class);
				// The "join_vip" extra carries the value that picks the question set for this
				// channel.
				intent.putExtra("join_vip", StateConst.JoinVip.YL);
				startActivity(intent);
			}
		});
	}
}
