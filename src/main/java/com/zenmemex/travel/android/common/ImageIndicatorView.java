/*
 * Builds its own ViewPager and dot row in code and pages over a plain list of views through an
 * inline PagerAdapter. show() is the single sync point: it rewires page clicks, makes the pager
 * rebuild every page, recreates one dot per page and resets to page 0. Page selection repaints the
 * dots. A user drag or a call to show() records refreshTime, which getRefreshTime exposes.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel: the added views are the pages of a ViewPager, with a row of dots at the bottom that
 * marks the current page. Add the pages with addViewItem, then call show().
 */
public class ImageIndicatorView extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;
    /**
     * The pages are added straight into the pager, so a view must not already have another parent.
     */
    private List<View> viewList = new ArrayList<View>();
    private OnItemClickListener itemClickListener;
    /**
     * Milliseconds since the epoch; 0 until the first show() or swipe.
     */
    private long refreshTime;

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view object itself is the page key, so isViewFromObject is a plain identity
            // check.
            View page = viewList.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached and stays in viewList for later reuse.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every show(), so none is kept.
            return POSITION_NONE;
        }
    };

    public ImageIndicatorView(Context context) {
        this(context, null);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dots repaint on every selection, whether it comes from a swipe or from
                // setCurrentItem.
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A user's swipe holds off automatic paging for a while (see getRefreshTime).
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    refreshTime = System.currentTimeMillis();
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotsLayout = new LinearLayout(context);
        dotsLayout.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The dots overlay the bottom of the pager, since both are children of this
        // RelativeLayout.
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        int margin = dp(8);
        dotsLayout.setPadding(0, margin, 0, margin);
        addView(dotsLayout, dotsParams);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addViewItem(View view) {
        viewList.add(view);
    }

    /** The live page list; changes show after the next show(). */
    public List<View> getViewList() {
        return viewList;
    }

    /** Replaces the pages at once; null leaves none. */
    public void setViewList(List<View> views) {
        // The given list is used directly, so later edits to it reach the adapter.
        viewList = views == null ? new ArrayList<View>() : views;
        show();
    }

    /** Builds the pager and dots from the page list and goes back to the first page. */
    public void show() {
        for (int i = 0; i < viewList.size(); i++) {
            final int position = i;
            // Listeners are set here, not in addViewItem, so pages added after show() get no click
            // until the next show(). The position is the list index at the time of this call.
            viewList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        // Because getItemPosition returns POSITION_NONE, this removes and re-creates every page.
        pagerAdapter.notifyDataSetChanged();
        dotsLayout.removeAllViews();
        // A single page gets no dots.
        if (viewList.size() > 1) {
            for (int i = 0; i < viewList.size(); i++) {
                View dot = new View(getContext());
                // Each dot is 6dp square with 3dp on each side; updateDots gives it its colour.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = params.rightMargin = dp(3);
                dotsLayout.addView(dot, params);
            }
        }
        // Jumps without animation. updateDots follows directly, because no selection event is
        // guaranteed when the pager is already at page 0.
        viewPager.setCurrentItem(0, false);
        updateDots();
        refreshTime = System.currentTimeMillis();
    }

    private void updateDots() {
        // Builds a fresh oval for each dot on every call: opaque white for the current page,
        // half-transparent white for the others.
        int current = viewPager.getCurrentItem();
        // With one page there are no dots, so the loop does nothing.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            dotsLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    public int getTotalCount() {
        return viewList.size();
    }

    /** Time of the last show() or user swipe, in ms. */
    public long getRefreshTime() {
        return refreshTime;
    }
}
