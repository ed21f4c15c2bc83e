/*
 * Hosts four swipeable pages, each a MyBenefitListView showing one state filter of the user's
 * benefit bookings, under a row of four tabs and an underline indicator. A tab click moves the
 * pager, and the pager's page-change listener moves the tab highlight, so the two stay in step
 * through `currentPage`. Each list view starts loading as soon as `initViews` gives it its filter.
 * When a screen started for a result returns RESULT_OK, the affected lists are reloaded, and
 * `onDestroy` detaches every list from the event bus.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.OrderListView;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyBenefitActivity extends DetailActivity {

	private ViewPager viewPager;
	private UnderlinePageIndicator indicator;
	private ViewPagerAdapter2 adapter;
	/**
	 * Holds the same four objects as `listViews`, in the same order, so page index i, tab i and
	 * `listViews[i]` always refer to one filter.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Starts at 0, which matches the tab selected at the end of `initViews` before any page event
	 * arrives.
	 */
	private int currentPage;
	private MyBenefitListView[] listViews = new MyBenefitListView[4];
	private MyTextView[] tabViews = new MyTextView[4];
	/**
	 * Passed to list i as its filter; the empty string for the first tab means no `state`
	 * parameter is sent, so that list is unfiltered.
	 */
	String states[] = new String[]{"", "0", "50", "-50"};
	private String[] titles = new String[]{"全部订单", "已受理订单", "待出游订单", "已取消订单"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_benefit);
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		setTitle("我的专享权益");

		listViews[0] = new MyBenefitListView(this);
		listViews[1] = new MyBenefitListView(this);
		listViews[2] = new MyBenefitListView(this);
		listViews[3] = new MyBenefitListView(this);

		pageViews.add(listViews[0]);
		pageViews.add(listViews[1]);
		pageViews.add(listViews[2]);
		pageViews.add(listViews[3]);

		adapter = new ViewPagerAdapter2(pageViews);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Tab highlighting depends on this listener, so it is attached before the adapter puts
		// pages in place.
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(adapter);

		indicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
		indicator.setViewPager(viewPager);
		indicator.setFades(false);
		int[] ids = new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
		// Pairs `ids[i]`, `states[i]` and `titles[i]` by index; `setTabState` starts a request, so
		// all four lists fetch their first page during `onCreate`.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i] = (MyTextView) findViewById(ids[i]);
			tabViews[i].setOnClickListener(tabClickListener);
			listViews[i].setTabState(states[i], null, titles[i]);
		}
		tabViews[0].setSelected(true);
	}

	private String[] tags = new String[]{"my_order_list_all", "my_order_list_unused", "my_order_list_unpaid", "my_order_list_refund"};
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv1:
					// Jumps without animation; the resulting `onPageSelected` call updates the tab
					// highlight, so the click handler does not.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.tv2:
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.tv3:
					viewPager.setCurrentItem(2, false);
					break;
				case R.id.tv4:
					viewPager.setCurrentItem(3, false);
					break;
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Deselects the old tab before overwriting `currentPage`; reversing these steps would
			// leave two tabs highlighted.
			tabViews[currentPage].setSelected(false);
			currentPage = arg0;
			tabViews[currentPage].setSelected(true);
			// A tab's red dot is cleared the first time its page is shown.
			if (tabViews[currentPage].hasRedPoint()) {
				tabViews[currentPage].setRedPoint(false);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each list view registers itself with the bus in its constructor, and this loop is its
		// only unregistration.
		for (MyBenefitListView listView : listViews) {
			listView.unregisterBus();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave every list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			// Only the first two pages are refreshed for this request code.
			case 100:
				((MyBenefitListView) pageViews.get(0)).reload();
				((MyBenefitListView) pageViews.get(1)).reload();
				break;
			// `MyBenefitListView` starts the ticket screen with this code, and all four pages are
			// reloaded because a ticket action can change a booking's state under any filter.
			case 301:
				for (int i = 0; i < pageViews.size(); i++) {
					((MyBenefitListView) pageViews.get(i)).reload();
				}
				break;
		}
	}
}
