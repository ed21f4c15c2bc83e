/*
 * Gives both directions of the two-callback listener empty bodies, so a caller overrides only the
 * direction it uses.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.view.View;

/**
 * Refresh listener that does nothing for either direction; subclasses override the direction they
 * handle.
 */
public class OnRefreshListener<V extends View> implements PullToRefreshBase.OnRefreshListener2<V> {

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
    }
}
