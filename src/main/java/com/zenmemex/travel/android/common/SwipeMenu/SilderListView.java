/*
 * Lets list rows be swiped sideways to reveal a menu. onTouchEvent records the pressed row on down
 * and hands mostly-horizontal moves to that row's SliderView instead of scrolling the list. On
 * release it asks that row to settle open or shut. Pressing a different row closes the slider
 * swiped last, and onMeasure makes the list take the full height of all its rows.
 */
package com.zenmemex.travel.android.common.SwipeMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可横向滑出菜单的列表
 *         <p>
 *         横向滑动时将触摸事件交给按下位置对应行的 SliderView
 */
public class SilderListView extends ListView {

    /**
     * Touch point of the current gesture's down event, in this view's pixels, compared against
     * every later move and the release.
     */
    float downX = 0;
    float downY = 0;

    /**
     * Adapter position under the last down event; INVALID_POSITION when the press missed every
     * row, and then moves are never forwarded.
     */
    private int pressedPosition = AdapterView.INVALID_POSITION;
    /**
     * Row swiped last; kept after release so that a later press on another row can close it.
     */
    private SliderView activeSlider;

    boolean swiping = false;

    public SilderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilderListView(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = x;
                downY = y;
                int tempPostion = pointToPosition((int) x, (int) y);
                // Only a press on a different row closes the open menu, so touching inside the
                // open row leaves it open.
                if (pressedPosition != tempPostion) {
                    pressedPosition = tempPostion;
                    if (activeSlider != null) {
                        activeSlider.closeMenu();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (AdapterView.INVALID_POSITION != pressedPosition) {
                    // Counts as a swipe while the finger stays within 30 px vertically and has
                    // gone over 20 px sideways; e.g. down at (300, 100) and a move to (270, 110)
                    // give 10 and 30, so the move goes to the row.
                    if (Math.abs(downY - y) < 30 && Math.abs(downX - x) > 20) {
                        // getChildAt counts from the first visible row, so the adapter position is
                        // shifted; every row view must be a SliderView or the cast fails.
                        int index = pressedPosition - getFirstVisiblePosition();
                        activeSlider = (SliderView) getChildAt(index);

                        activeSlider.onTouchEvent(ev);

                        swiping = true;

                        // Returning without calling super keeps the list from scrolling or
                        // clicking while a row is being swiped.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    if (activeSlider != null) {
                        // downX - x > 0 means the finger ended left of where it went down.
                        activeSlider.settleAfterRelease(downX - x > 0);
                        return true;
                    }
                }
                break;
        }
        result = super.onTouchEvent(ev);
        return result;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // stay in range; AT_MOST with this huge size lets the list measure every row at full
        // height rather than scroll itself.
        int maxHeight = Integer.MAX_VALUE >> 2;
        int expandSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
