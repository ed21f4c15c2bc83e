/*
 * Shows a member's orders on four swipeable pages, each an OrderListView given its own status
 * filter, with a row of four tab labels above them. saveIconToCache builds the pages, connects the
 * ViewPager to its adapter, underline indicator and tabs, and filters each page from parallel
 * arrays indexed by tab position. Tab clicks only move the pager. Swipes and clicks both end in
 * onPageSelected, which moves the selected state and clears that tab's red point. Red points are
 * read from DataVersionDao once at startup, and onDestroy unregisters every page from its bus.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.TradeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的订单
 * 
 */
public class MemberOrderNewActivity extends     ShareDetailActivity {

	private List<View> pageViews = new ArrayList<View>();
	private ViewPagerAdapter2 orderPagerAdapter ;
	/**
	 * Both arrays hold four slots that must line up index for index with statusCodes, tabTitles,
	 * redPointKeys and the tab ids in saveIconToCache.
	 */
	private OrderListView[] orderListViews = new OrderListView[4];
	private MyTextView[] tabViews = new MyTextView[4];

	/**
	 * Index 0 has an empty status, so the first page is filtered by "" while the other three use
	 * "2", "1" and "3".
	 */
	String[] statusCodes = {"", "2", "1", "3"};
	private String[] tabTitles = {"订单", "待出行订单","待付款订单","退款单"};
	private String[] redPointKeys = {"my_order_list_all", "my_order_list_unused", "my_order_list_unpaid", "my_order_list_refund"};

	private ViewPager viewPager;
	private UnderlinePageIndicator tabIndicator;
	private TradeDao orderDbHelper;
	/**
	 * Starts at 0 to match tabViews[0] being marked selected at the end of saveIconToCache.
	 */
	private int selectedIndex;
	private DataVersionDao redPointStore;

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv1:
				// Passing false jumps straight to the page without a scroll animation. The pager
				// then calls onPageSelected, which updates the tabs.
				viewPager.setCurrentItem(0,false);
				break;
			case R.id.tv2:
				viewPager.setCurrentItem(1,false);
				break;
			case R.id.tv3:
				viewPager.setCurrentItem(2,false);
				break;
			case R.id.tv4:
				viewPager.setCurrentItem(3,false);
				break;
			default:
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The old tab is deselected before selectedIndex is overwritten; swapping these two
			// lines would leave the previous tab highlighted.
			tabViews[selectedIndex].setSelected(false);
			selectedIndex = position;
			tabViews[position].setSelected(true);
			if(tabViews[position].hasRedPoint()){
				tabViews[position].setRedPoint(false);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_and_pager);
		redPointStore = new DataVersionDao(this);
		// Must run after setContentView, because every view it looks up comes from that layout.
		saveIconToCache();
	}

	private void saveIconToCache() {

		setTitle("我的订单");
		orderListViews[0] = new OrderListView(this);
		orderListViews[1] = new OrderListView(this);
		orderListViews[2] = new OrderListView(this);
		orderListViews[3] = new OrderListView(this);
		pageViews.add(orderListViews[0]);
		pageViews.add(orderListViews[1]);
		pageViews.add(orderListViews[2]);
		pageViews.add(orderListViews[3]);
		
		orderPagerAdapter = new ViewPagerAdapter2(pageViews);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(orderPagerAdapter);
		tabIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setFades(false);

		orderDbHelper = new TradeDao(this);
		int[] tabIds = new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i] = (MyTextView) findViewById(tabIds[i]);
			boolean showRedPoint = redPointStore.hasNewVersion(redPointKeys[i]);
			// The first tab never shows a red point, even when the store reports a new version for
			// its key.
			if(showRedPoint && i>0){
				tabViews[i].setRedPoint(true);
			}
			tabViews[i].setOnClickListener(tabClickListener);
			orderListViews[i].setFilter(statusCodes[i], orderDbHelper, tabTitles[i]);
		}
		tabViews[0].setSelected(true);
	}

	/**
	 * Reapplies the same filter to each page. It needs saveIconToCache to have run first, since it
	 * uses the pages and orderDbHelper created there.
	 */
	public void initWeiboApi() {
		for (int i = 0; i < tabViews.length; i++) {
			orderListViews[i].setFilter(statusCodes[i], orderDbHelper, tabTitles[i]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each of the four pages was created in saveIconToCache, so every slot is filled by the
		// time this loop runs.
		for(OrderListView orderListView: orderListViews){
			orderListView.unregisterBus();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// -1 is RESULT_OK, so cancelled results change nothing. Request 100 marks the order
		// cancelled on the first two pages only.
		if(resultCode!=-1) return;
		switch (requestCode) {
		case 100:
			((OrderListView)pageViews.get(0)).markOrderCancelled();
			((OrderListView)pageViews.get(1)).markOrderCancelled();
			break;
		default:
			break;
		}
	}
}
