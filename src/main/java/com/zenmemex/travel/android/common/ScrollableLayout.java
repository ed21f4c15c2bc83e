/*
 * Measures its children in a space taller than itself by the header's height, then scrolls itself
 * between 0 and that height. On each drag the intercept method decides whether to take the
 * gesture. It takes upward moves while the header still shows, and downward moves while the header
 * is partly hidden and the helper reports the inner view at its top. Taken moves then change the
 * scroll position in onTouchEvent.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it:
 * dragging up first hides the header, and dragging down shows it again once the current inner
 * list (see getHelper()) is back at its top. The content gets the layout's full height.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper helper = new ScrollableHelper();
    private final int touchSlop;
    private float lastY;
    private boolean dragging;
    private int maxScrollY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // An UNSPECIFIED height lets the header report its natural height, which becomes the
        // scroll range.
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        maxScrollY = header.getMeasuredHeight();
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Taller by the header, so the content fills the view once the header is scrolled away.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScrollY, MeasureSpec.EXACTLY));
        // Reports the given size back. Example: with 800 px given and a 200 px header, children
        // are laid out in 1000 px, and scrolling 200 px reveals 800 px of content.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // lastY stays at the down point until the move passes the touch slop, so dy is the
                // total travel since the touch began.
                if (Math.abs(dy) > touchSlop) {
                    boolean collapse = dy < 0 && getScrollY() < maxScrollY;
                    boolean expand = dy > 0 && getScrollY() > 0 && helper.isTop();
                    if (collapse || expand) {
                        dragging = true;
                        // Restarting from here keeps the slop distance from being applied as a
                        // jump.
                        lastY = event.getY();
                    }
                }
                break;
            default:
                dragging = false;
        }
        // Returning true takes the rest of the gesture away from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            // Moving the finger up scrolls the content up. Example: scrollY is 180 and the finger
            // moves 30 px higher, so the target is 210, which is clamped to a maxScrollY of 200.
            int target = (int) (getScrollY() - (event.getY() - lastY));
            scrollTo(0, Math.max(0, Math.min(target, maxScrollY)));
            lastY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return dragging || super.onTouchEvent(event);
    }
}
