/*
 * Lists five VIP membership options and opens a separate activity for whichever one is tapped.
 * initViews looks up the five layouts and gives all of them one shared ClickListener, which builds
 * an Intent by matching the tapped view's id to its target activity class.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;

public class JoinVipActivity extends DetailActivity {

	private LinearLayout telecomLayout;
	private LinearLayout piccLayout;
	private LinearLayout guangfaLayout;
	private LinearLayout mobileLayout;
	/**
	 * A single instance shared by all five layouts; it tells them apart only by view id.
	 */
	private ClickListener listener;
	private LinearLayout guangxiLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_vip);
		initViews();
	}

	private void initViews() {

		setTitle("加入VIP会员");

		telecomLayout = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinatelecom);
		piccLayout = (LinearLayout) findViewById(R.id.activity_join_vip_ll_picc);
		guangfaLayout = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangfa);
		mobileLayout = (LinearLayout) findViewById(R.id.activity_join_vip_ll_chinamobile);
		guangxiLayout = (LinearLayout) findViewById(R.id.activity_join_vip_ll_guangxi);

		listener = new ClickListener();

		telecomLayout.setOnClickListener(listener);
		piccLayout.setOnClickListener(listener);
		guangfaLayout.setOnClickListener(listener);
		mobileLayout.setOnClickListener(listener);
		guangxiLayout.setOnClickListener(listener);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Each of the five layout ids registered in initViews has its own case, so a tapped
			// layout opens its matching activity.
			switch (v.getId()) {
			case R.id.activity_join_vip_ll_chinatelecom:
				intent.setClass(JoinVipActivity.this, VipDianxinActivity.class);
				break;
			case R.id.activity_join_vip_ll_picc:// 人保
				intent.setClass(JoinVipActivity.this, VipRenbaoActivity.class);
				break;
			case R.id.activity_join_vip_ll_guangfa:// 广发
				intent.setClass(JoinVipActivity.this, VipGuangfaActivity.class);
				break;
			case R.id.activity_join_vip_ll_chinamobile:
				intent.setClass(JoinVipActivity.this, VipYidongActivity.class);
				break;
			case R.id.activity_join_vip_ll_guangxi:
				intent.setClass(JoinVipActivity.this, VipGuangxiActivity.class);
				break;
			}
			// One new activity is started per tap, and this screen stays underneath it.
			startActivity(intent);
		}
	}
}
