/*
 * Pages through a fixed list of prebuilt views. Each page object is the view itself, which is
 * added to the container when instantiated and removed when destroyed.
 */
package com.zenmemex.travel.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View列表为页面的ViewPager适配器
 *
 */
public class ViewPagerAdapter2 extends PagerAdapter {
	
	private List<View> views;

	public ViewPagerAdapter2(List<View> views){
		this.views = views;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Index 0 places the page first among the container's children; the returned view is the
		// key that isViewFromObject compares by identity.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
