/*
 * Adds two things to BaseBottomView: a way to switch a tab's tip dot on or off, and a click
 * listener typed for this class. That listener is bridged to the base class listener, passing this
 * view and the dot flag through unchanged.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's bottom tab bar: a BaseBottomView whose tabs can each show a tip dot.
 */
public class NewBaseBottomView extends BaseBottomView {

    public interface OnItemClickListener {
        /** updateTip is true when the tapped tab shows its tip dot. */
        void onItemClick(NewBaseBottomView view, int position, boolean updateTip);
    }

    public NewBaseBottomView(Context context) {
        super(context);
    }

    public NewBaseBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipVisible(int position, boolean visible) {
        // position indexes the inherited dotVisible array, so it must be a valid tab index. The
        // view is redrawn to show the change.
        dotVisible[position] = visible;
        invalidate();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseBottomView bottomView, int position, boolean showDot) {
                listener.onItemClick(NewBaseBottomView.this, position, showDot);
            }
        });
    }
}
