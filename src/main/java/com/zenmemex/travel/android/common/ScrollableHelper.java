/*
 * Tells ScrollableLayout whether the current container's inner view is scrolled to its top, so the
 * header may be pulled back down.
 */
package com.zenmemex.travel.android.common;

import android.view.View;
import android.widget.AbsListView;

/**
 * Knows which inner list a ScrollableLayout currently follows and whether it shows its top.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        currentContainer = container;
    }

    /** True when the current inner view is scrolled to its top (or there is none). */
    boolean isTop() {
        View view = currentContainer == null ? null : currentContainer.getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // A list counts as at its top when it has no rows shown, or when its first row is
            // shown and not pushed above the top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view.getScrollY() <= 0;
    }
}
