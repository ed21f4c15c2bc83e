/*
 * Highlights the tab matching the selected ViewPager page: the selected tab's underline and title
 * turn green, and every other tab gets a transparent underline and the default column text colour.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

import java.util.List;

public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private Context context;
    private List<View> tabViews;//标签下划线
    private List<TextView> tabTitles;//标签标题

    public TabPageChangeListener(Context context, List<View> tabViews, List<TextView> tabTitles) {
        this.tabViews = tabViews;
        this.tabTitles = tabTitles;
        this.context = context;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Loops over tabViews by index and reads tabTitles at the same index, so both lists must
        // be in matching order and tabTitles at least as long. A position outside the lists leaves
        // every tab unhighlighted.
        for (int i = 0; i < tabViews.size(); i++) {
            if (i != position) {
                tabViews.get(i).setBackgroundResource(R.color.transparent);
                tabTitles.get(i).setTextColor(context.getResources().getColorStateList(R.color.column_content_text));
            } else {
                tabViews.get(i).setBackgroundResource(R.color.green);
                tabTitles.get(i).setTextColor(context.getResources().getColorStateList(R.color.green));
            }
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
