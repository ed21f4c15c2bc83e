/*
 * Shows a card page whose open button, when tapped, shows a toast and then, one second later,
 * opens WebViewActivity on the joint card apply URL. The layout is inflated in onCreate before
 * initViews looks up the button and Q&A text, so those lookups find the inflated views.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.UrlConfig;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.utils.ToastUtils;

public class ClCardActivity extends DetailActivity implements View.OnClickListener {

	private TextView openButton;
	private TextView qaText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cl_card);
		initViews();
	}

	private void initViews() {
		setTitle("示例银行示例游示例园联名卡");
		openButton = (TextView) findViewById(R.id.activity_gf_card_tvOpen);
		openButton.setOnClickListener(this);
		qaText = (TextView) findViewById(R.id.tv_qa);
		qaText.setText("Q&A");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_gf_card_tvOpen: {
			ToastUtils.showToast(this, "即将离开示例游");
			// The Handler is built on the clicking thread's looper, so the toast appears first and
			// the callback starts WebViewActivity on that same thread after the 1000 ms delay.
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Intent intent = new Intent();
					intent.setClass(ClCardActivity.this, WebViewActivity.class);
					intent.putExtra("url", UrlConfig.JOINT_CARD_APPLY_URL);
					startActivity(intent);
					return false;
				}
			}).sendEmptyMessageDelayed(0, 1000);
			break;
		}
		default:
			break;
		}
	}

}
