/*
 * Horizontal scroll container whose constructors all hide the horizontal scrollbar, while
 * measuring and touch handling are passed straight to HorizontalScrollView unchanged.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ViewPagerMy extends HorizontalScrollView {
    public ViewPagerMy(Context context) {
        super(context);
        disableScrollBar();
    }

    public ViewPagerMy(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableScrollBar();
    }
    public ViewPagerMy(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        disableScrollBar();
    }

    /**
     * All three constructors share this method, so the scrollbar stays hidden however the view is
     * created, whether from code or XML.
     */
    private void disableScrollBar(){
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
