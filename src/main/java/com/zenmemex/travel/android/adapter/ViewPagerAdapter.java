/*
 * Adds nothing to ViewPagerAdapter2; it only passes the page views to its constructor.
 */
package com.zenmemex.travel.android.adapter;

import android.view.View;

import java.util.List;

/**
 * The name the detail screens use for ViewPagerAdapter2 (pages are the given views).
 */
public class ViewPagerAdapter extends ViewPagerAdapter2 {

    public ViewPagerAdapter(List<View> views) {
        super(views);
    }
}
