/*
 * Four-tab feed: each tab shows a HeadlineListView set to one channel id, paged in a ViewPager
 * with an underline indicator under a replaced top bar. Tab clicks switch pages without animation,
 * and page changes move the selected state to the new tab and clear its red dot. The list views,
 * tabs and channel ids share the indices 0 to 3.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HeadlineActivity extends DetailActivity {
    private ViewPager viewPager;
    private UnderlinePageIndicator indicator;
    private ViewPagerAdapter2 pagerAdapter;
    private List<View> pages = new ArrayList<>();
    /**
     * Index i is page i, tab i and channelIds[i].
     */
    private HeadlineListView[] listViews= new HeadlineListView[4];
    private MyTextView[] tabViews = new MyTextView[4];
    /**
     * Assigned by index in initViews; for example, the second tab's list gets "3100000".
     */
    String[] channelIds = new String[]{"ALL","3100000","5820000",
            "5830000"};
    private String[] titles = new String[]{"推荐","游记","心情","旅知"};
    private int currentPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline);
        initViews();
    }

    private void initViews() {
        // Swaps in a custom top bar, so the back button is recolored black for it.
        replaceTop(R.layout.view_headline_top);
        setLeftButtonColor(R.color.black);
        listViews[0] = new HeadlineListView(this);
        listViews[1] = new HeadlineListView(this);
        listViews[2] = new HeadlineListView(this);
        listViews[3] = new HeadlineListView(this);
        pages.add(listViews[0]);
        pages.add(listViews[1]);
        pages.add(listViews[2]);
        pages.add(listViews[3]);

        pagerAdapter = new ViewPagerAdapter2(pages);
        viewPager = (ViewPager) findViewById(R.id.activity_headline_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        //标签栏
        indicator = (UnderlinePageIndicator) findViewById(R.id.activity_headline_vp_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        int[] tabIds = new int[]{R.id.activity_headline_tv_1,R.id.activity_headline_tv_2,R.id.activity_headline_tv_3,
                R.id.activity_headline_tv_4};
        for(int i=0;i<tabViews.length;i++){
            tabViews[i] = (MyTextView) findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(tabClickListener);
            // Each list is told its channel as its tab is wired up.
            listViews[i].setColumn(channelIds[i]);
        }
        // Page 0 is shown first and currentPage starts at 0, so the first tab is marked to match.
        tabViews[0].setSelected(true);
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears the previously selected tab before marking the new one, so only one tab is
            // marked at a time.
            tabViews[currentPage].setSelected(false);
            currentPage = position;
            tabViews[position].setSelected(true);
            if(tabViews[position].hasRedPoint()){
                tabViews[position].setRedPoint(false);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_headline_tv_1:
                    // Switching without animation still fires onPageSelected, which moves the tab
                    // mark.
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.activity_headline_tv_2:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.activity_headline_tv_3:
                    viewPager.setCurrentItem(2, false);
                    break;
                case R.id.activity_headline_tv_4:
                    viewPager.setCurrentItem(3, false);
                    break;
            }
        }
    };

}
