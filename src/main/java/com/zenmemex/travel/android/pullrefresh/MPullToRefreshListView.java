/*
 * Supplies an MListView, built from the layout's attributes, as the wrapped view for the
 * pull-to-refresh list base.
 */
package com.zenmemex.travel.android.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.zenmemex.travel.android.common.MListView;

/**
 * Pull-to-refresh list whose refreshable view is an MListView.
 */
public class MPullToRefreshListView extends ListRefreshBase<MListView> {

    public MPullToRefreshListView(Context context) {
        super(context);
    }

    public MPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MListView createRefreshableView(Context context, AttributeSet attrs) {
        // The same attributes go to the MListView, so list settings given in the layout apply to
        // it.
        return new MListView(context, attrs);
    }
}
