/*
 * Supplies a plain ListView, built from the layout's attributes, as the wrapped view for the
 * pull-to-refresh list base.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView.
 */
public class PullToRefreshListView extends ListRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Gives the ListView the layout's attributes, so its list settings apply. The wrapper
        // resets its id, padding and visibility.
        return new ListView(context, attrs);
    }
}
