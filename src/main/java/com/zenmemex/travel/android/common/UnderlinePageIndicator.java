/*
 * Draws a filled bar one page wide under a row of equal tabs and moves it with the attached
 * ViewPager. A listener added to the pager stores the page index, the scroll fraction and whether
 * the pager is moving, and each change triggers a redraw. onDraw turns these values into the bar's
 * position.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zenmemex.travel.android.R;

/**
 * Line under a row of equal-width tabs that follows the ViewPager's current page while it
 * scrolls. With fading on, the line shows only while the pager is being moved.
 */
public class UnderlinePageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int position;
    private float offset;
    private boolean fades = true;
    private boolean moving;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            UnderlinePageIndicator.this.position = position;
            // The fraction, from 0 to 1, of the way to the next page.
            offset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            UnderlinePageIndicator.this.position = position;
            // Snaps the bar to the chosen page.
            offset = 0;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // True while dragging or settling. With fading on, the bar hides as soon as the pager
            // is idle.
            moving = state != ViewPager.SCROLL_STATE_IDLE;
            invalidate();
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.green));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the previous pager so it no longer moves this bar.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // Added, not set, so the pager's own page change listener keeps working.
        viewPager.addOnPageChangeListener(pageListener);
        position = viewPager.getCurrentItem();
        offset = 0;
        invalidate();
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null || (fades && !moving)) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // With no pages there is nothing to draw, and returning here avoids dividing by zero
        // below.
        if (count == 0) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // Example: a view 300 px wide with no padding and 3 pages gives 100 px per page, so
        // position 1 with offset 0.5 draws from 150 to 250.
        float left = getPaddingLeft() + pageWidth * (position + offset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }
}
