/*
 * Shows the member's wallet as two swipeable pages, coins and coupons, under a title bar with a
 * back button and two tabs. initViews must run before setupPager, because it finds the ViewPager
 * and the indicator and builds the page-change listener that setupPager attaches. Tab clicks jump
 * the pager without animation. The page-change listener then moves the selected state and clears a
 * tab's red point once its page is seen. ScaleDepthPageTransformer animates swipes, and onResume
 * and onPause report the screen to the Umeng analytics agent.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.db.DataVersionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包
 */
public class MemberWalletActivity extends FragmentActivity {

	private MyTextView[] tabs = new MyTextView[2];
	// 红点标记的key，分别对应优币和优券
	private String[] tabKeys = { "my_coin_list", "my_ coupon_list" };
	private ViewPager viewPager;
	private UnderlinePageIndicator tabIndicator;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Index of the selected tab. It starts at 0 to match tabs[0] being selected and the pager
	 * opening on page 0.
	 */
	private int currentPage;
	private DataVersionDao cacheDb;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab_and_pager);
		cacheDb = new DataVersionDao(this);
		initViews();
		setupPager();
	}

	private void setupPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// 优币fragment
		FragmentZenmemexCoin zenmemexCoinFragment = FragmentZenmemexCoin.newInstance();
		FragmentZenmemexCoupons zenmemexCouponsFragment = FragmentZenmemexCoupons.newInstance(); 
		fragments.add(zenmemexCoinFragment);
		fragments.add(zenmemexCouponsFragment);

		WalletPagerAdapter adapter = new WalletPagerAdapter(getSupportFragmentManager(), fragments);
		// true draws pages in reverse order, as ViewPager's reverseDrawingOrder flag defines.
		viewPager.setPageTransformer(true, new ScaleDepthPageTransformer());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);

		tabIndicator.setViewPager(viewPager);
		tabIndicator.setFades(false);
	}

	class WalletPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public WalletPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * 初始化view
	 */
	@SuppressLint("CutPasteId")
	private void initViews() {
		OnClickListener clickListener = new OnClickListener();
		// 显示title区域
		View includeView = findViewById(R.id.top);
		includeView.setVisibility(View.VISIBLE);

		// 设置标题
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("我的钱包");

		// 设置返回按钮
		MyTextView left_btn = (MyTextView) findViewById(R.id.btn_left);
		left_btn.setText(getResources().getString(R.string.ico_arrows_left));
		left_btn.setTextSize(20);
		left_btn.setOnClickListener(clickListener);

		for (int i = 0; i < tabs.length; i++) {
			// Relies on the second tab's generated id being tv1 plus 1; clicks are then dispatched
			// by R.id.tv1 and R.id.tv2.
			tabs[i] = (MyTextView) findViewById(R.id.tv1 + i);
			if(cacheDb.hasNewVersion(tabKeys[i])
					&&i>0){//新的优币列表直接显示
				tabs[i].setRedPoint(true);
			}
			tabs[i].setOnClickListener(clickListener);
		}
		tabs[0].setSelected(true);
		tabs[0].setText("优币");
		tabs[1].setText("优券");
		// The shared layout has four tab slots, and the last two are hidden.
		findViewById(R.id.rl_tab3).setVisibility(View.GONE);
		findViewById(R.id.rl_tab4).setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);

		pageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The previous tab is unselected through currentPage before the new page is
				// recorded.
				tabs[currentPage].setSelected(false);
				currentPage = arg0;
				tabs[arg0].setSelected(true);
				//查看了之后，取消
				if(tabs[arg0].hasRedPoint()) {
					tabs[arg0].setRedPoint(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
	}

	public class ScaleDepthPageTransformer implements ViewPager.PageTransformer {

		@SuppressLint("NewApi")
		@Override
		public void transformPage(View view, float position) {

			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 1) { // [-1,1]
				// Scale shrinks with distance from center but stays at least 0.85. For example,
				// position 0.1 gives 0.9, and 0.5 gives 0.85.
				float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// Pages left of center shift right by the horizontal margin less half the
					// vertical one. For example, width 1000, height 1600 and position -0.1 give
					// scale 0.9, margins 50 and 80, and a shift of 10.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);

				}
				// Scale the page down (between 0.85 and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}

	}

	/**
	 * 监听器
	 */
	class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left: // 返回键
				MemberWalletActivity.this.finish();
				break;
			case R.id.tv1:
				// false skips the scroll animation; onPageSelected still updates the tab state.
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.tv2:
				viewPager.setCurrentItem(1, false);
				break;
			default:
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
