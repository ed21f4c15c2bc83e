/*
 * Hosts two login forms in a pager with a tab header, with the SMS-code form on page 0 and the
 * member password form on page 1. Clicking a tab jumps to its page, and each page selection moves
 * the tab highlight and clears the form that comes into view. The title's right button opens
 * registration, and onDestroy releases the SMS form's helper before the activity goes away.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends DetailActivity {

	private ViewPager viewPager;
	private ViewPagerAdapter2 pagerAdapter;
	/**
	 * Index of the highlighted tab; it starts at 0 and is read in onPageSelected to un-highlight
	 * the previous tab.
	 */
	private int currentPosition;

	private MyTextView[] tabTextViews = new MyTextView[2];
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Indexed like the pager and tabTextViews: slot 0 is the SMS form and slot 1 the password
	 * form.
	 */
	private View[] pageForms = new View[2];
	/**
	 * Shared by both tab containers and the title's right button, so each case is chosen by the
	 * clicked view's id.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.rl_tab1:
				// The false value switches pages without a smooth scroll.
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.rl_tab2:
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.btn_right1: //注册
				i = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(i);
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Example: moving from page 0 to page 1 un-highlights tab 0, stores 1, highlights tab 1
		// and clears the password form, so any input on the page being shown is wiped.
		public void onPageSelected(int position) {
			tabTextViews[currentPosition].setSelected(false);
			currentPosition = position;
			tabTextViews[position].setSelected(true);
			if(pageForms[position] instanceof LoginByMember) {
				((LoginByMember) pageForms[position]).clearForm();
			} else if(pageForms[position] instanceof LoginByQuick) {
				((LoginByQuick) pageForms[position]).clearForm();
			}
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		public void onPageScrollStateChanged(int arg0) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_and_pager);
		initViews();
	}

	private void initViews() {
		setTitle(R.string.text_member_login);

		setRight1Button(true);
		setRight1Button("注册");
		setRight1ButtonColor(R.color.icon);
		setRight1Button(tabClickListener);
		
		// add LoginByQuick and LoginByMember forms
		pageForms[0] = new LoginByQuick(this);
		// The order of these two assignments sets the page order and must match the tab text order
		// in ids below.
		pageForms[1] = new LoginByMember(this);
		pageViews.add(pageForms[0]);
		pageViews.add(pageForms[1]);
		
		// viewPager Adapter
		pagerAdapter = new ViewPagerAdapter2(pageViews);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The listener is attached before the adapter, so it is in place for every selection the
		// pager reports.
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(pagerAdapter);
		
		// set indicator's view pager
		UnderlinePageIndicator tabIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
		tabIndicator.setBackgroundColor(getResources().getColor(R.color.content_input_hint));
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setFades(false);
		
		((TextView) findViewById(R.id.tv1)).setText("手机号登录");
		((TextView) findViewById(R.id.tv2)).setText("账号登录");

		// bind tab layout events
		findViewById(R.id.rl_tab1).setOnClickListener(tabClickListener);
		findViewById(R.id.rl_tab2).setOnClickListener(tabClickListener);
		
		// Maps tab index to its text view, so tabTextViews[i] describes page i.
		int[] ids = new int[] { R.id.tv1, R.id.tv2 };
		for (int i = 0; i < tabTextViews.length; i++) {
			tabTextViews[i] = (MyTextView) findViewById(ids[i]);
		}
		// The shared layout has four tab slots, and only the first two are used here.
		findViewById(R.id.rl_tab3).setVisibility(View.GONE);
		findViewById(R.id.rl_tab4).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		((LoginByQuick) pageForms[0]).release();
		super.onDestroy();
	}
}
