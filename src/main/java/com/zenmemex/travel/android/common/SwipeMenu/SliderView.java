/*
 * Builds a row whose content is dragged sideways by scrolling this whole layout, exposing a menu
 * on its right up to menuWidth pixels wide. SilderListView feeds it move events through
 * onTouchEvent, which scrolls by the finger's delta clamped to 0..menuWidth. On release it calls
 * settleAfterRelease to snap open or shut. closeMenu and settleAfterRelease animate through the
 * Scroller, whose positions are applied in computeScroll during drawing, while resetScroll jumps
 * at once.
 */
package com.zenmemex.travel.android.common.SwipeMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zenmemex.travel.android.R;

/**
 * 滑动列表子控件
 * <p>
 * 内容视图可横向滑动，露出宽度为 menuWidth 的菜单。
 */
public class SliderView extends LinearLayout {
    // 菜单宽度，初始化时由 dp 转为 px
    private int menuWidth = 100;

    private Scroller scroller;
    private Context context;

    private float lastX = 0;
    private float lastY = 0;
    private long lastDownTime = 0;

    private LinearLayout contentLayout;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SliderView(Context context) {
        super(context);
        initView();
    }


    private void initView() {
        setOrientation(HORIZONTAL);

        context = getContext();
        //创建一个滚动器
        scroller = new Scroller(context);

        // Inflates the merge layout straight into this horizontal layout; its view_content child
        // is where setContentView puts row content.
        View.inflate(context, R.layout.slide_view_merge, this);

        contentLayout = (LinearLayout) findViewById(R.id.view_content);

        //dip转Px
        menuWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                menuWidth, getResources().getDisplayMetrics()));
    }

    /**
     * 内容视图
     *
     * @param view
     */
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    /**
     * 收回菜单
     */
    public void resetScroll() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (getScrollX() != 0) {
            smoothScrollTo(0, 0);
        }
    }

    /**
     * When the touch/finger is released, determines whether the menu should be fully displayed or hidden.
     *
     * @param swipedToTheRight true when the finger moved toward the left of the screen since it went down
     */
    public void settleAfterRelease(boolean swipedToTheRight) {
        // Snaps to 0 or menuWidth with 20 px margins at each end; with menuWidth 200, scrollX 10
        // closes, 190 opens, and 100 follows the swipe direction.
        int scrollX = getScrollX();
        if (scrollX != 0) {

            if (scrollX < 20) {
                smoothScrollTo(0, 0);
            } else if (scrollX < menuWidth - 20) {
                if (swipedToTheRight) {
                    smoothScrollTo(menuWidth, 0);
                } else {
                    smoothScrollTo(0, 0);
                }
            } else {
                smoothScrollTo(menuWidth, 0);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // get diff
                float x = ev.getX();
                float y = ev.getY();

                // A new down time marks a new gesture, so the reference point resets and the first
                // move of each gesture gives a zero delta instead of a jump from the previous
                // gesture's finger position.
                if (ev.getDownTime() != lastDownTime) {
                    lastDownTime = ev.getDownTime();
                    lastX = x;
                    lastY = y;
                }

                float diffX = x - lastX;
                float diffY = y - lastY;

                lastX = x;
                lastY = y;

                // Moves less than twice as wide as tall are ignored, so near-vertical motion does
                // not scroll the row.
                if (Math.abs(diffX) < Math.abs(diffY) * 2) {
                    // scrolling vertically
                } else if (diffX != 0) {
                    // A finger moving left gives a negative diffX and so a larger scrollX, pulling
                    // the menu in; e.g. scrollX 50 with diffX -10 becomes 60.
                    diffX = getScrollX() - diffX;

                    if (diffX < 0) {
                        diffX = 0;
                    } else if (diffX > menuWidth) {
                        diffX = menuWidth;
                    }

                    scrollTo((int) diffX, 0);
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        // The delta is signed; closing from scrollX 200 gives -200 and a 600 ms animation at 3 ms
        // per pixel.
        int delta = destX - scrollX;
        // 滚动时长与滚动距离成正比
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        // The redraw calls computeScroll, which starts stepping the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the scroll has finished, which ends the redraw
        // loop; until then each frame moves to the current point and posts another redraw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

}
