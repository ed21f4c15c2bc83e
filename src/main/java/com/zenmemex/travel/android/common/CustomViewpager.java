/*
 * A ViewPager whose height follows one registered page. Pages are registered by position.
 * onMeasure sizes the pager exactly to the current page's natural height, and setCurrentPosition
 * also writes that height into the layout params. Touch scrolling can be switched off.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomViewpager extends ViewPager {

	private int currentPosition;
	private int pageHeight = 0;
	/**
	 * A repeated position replaces the earlier view.
	 */
	private HashMap<Integer, View> pageViews = new LinkedHashMap<Integer, View>();

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewpager(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The guard compares the map size with the position; for example, pages at 0 to 2 with
		// position 2 pass. When the guard fails, the last measured height is reused.
		if (pageViews.size() > currentPosition) {
			View view = pageViews.get(currentPosition);
			// An unspecified height makes the page report its full content height rather than the
			// pager's.
			view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			pageHeight = view.getMeasuredHeight();
		}
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		// Uses pageHeight from the latest measure pass. The cast requires the pager to sit in a
		// LinearLayout.
		if (pageViews.size() > currentPosition) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this
					.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
			} else {
				params.height = pageHeight;
			}
			this.setLayoutParams(params);
		}
	}

	public void addPageView(View view, int position) {
		pageViews.put(position, view);
	}

	private boolean scrollable = true;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes the touch without passing it to the pager, so swipes do nothing
		// while scrolling is off.
		if (!scrollable) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	public void setScrollble(boolean scrollable) {
		this.scrollable = scrollable;
	}
}
