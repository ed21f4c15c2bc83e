/*
 * Registers itself as the inner ListView's only OnScrollListener and forwards each event to the
 * caller's listener afterwards. onScroll records whether the last data row is in view, and
 * OnLastItemVisibleListener fires when the scroll state next becomes idle. isReadyForPullStart and
 * isReadyForPullEnd tell PullToRefreshBase whether the list sits flush at its top or bottom edge.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView: passes the list calls through and reports when
 * scrolling comes to rest with the last data row in view.
 */
abstract class ListRefreshBase<T extends ListView> extends PullToRefreshBase<T> implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Written by onScroll and read by onScrollStateChanged, so the callback sees the state of the
     * latest scroll event.
     */
    private boolean lastItemVisible;

    public ListRefreshBase(Context context) {
        this(context, null);
    }

    public ListRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting the list's scroll listener anywhere else would replace this one and stop the
        // last-item reports; setOnScrollListener below avoids that.
        getRefreshableView().setOnScrollListener(this);
        // The list's first row is the (empty) refresh header, as callers count it in click positions.
        getRefreshableView().addHeaderView(new View(context), null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        // Adapter positions in click callbacks are shifted by one because of the header added in
        // the constructor.
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** The list's own scroll listener stays in place; this one is called from it. */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only on the change to idle, so a fling past the end reports once when it stops,
        // not on every frame.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null) {
            lastItemVisibleListener.onLastItemVisible();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header and footer rows are not data: a list holding only them has no last item.
        ListView list = getRefreshableView();
        // With one header, no footer and 21 items, there are 20 data rows; a first visible
        // position of 15 plus 6 visible rows reaches 21, so the last row counts as visible.
        int dataCount = totalItemCount - list.getHeaderViewsCount() - list.getFooterViewsCount();
        // Reported when scrolling comes to rest with the last row in view.
        lastItemVisible = dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as being at the top; otherwise the first row must be position 0,
        // with its top not above the top padding.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        // The same test at the bottom: the last adapter position is visible, and its bottom
        // doesn't pass the bottom padding.
        return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
