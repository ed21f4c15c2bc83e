/*
 * Shows the member's group tours as four swipeable PackageTourListView pages, each with a status
 * code and title, under a row of tabs. Tabs and pager stay in step through currentIndex. A tab tap
 * moves the pager, and the page listener then moves the highlight and clears that tab's red point.
 * Setup runs once from onCreate via initWeiboApi, after the layout is set.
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

/**
 * 我的拼团
 */
public class PackageTourActivity extends ShareDetailActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter2 pagerAdapter;
    private UnderlinePageIndicator indicator;
    /**
     * Index of the highlighted tab; it starts at 0 to match the tab selected at the end of setup.
     */
    private int currentIndex;

    private List<View> pageViews = new ArrayList<View>();

    /**
     * Both arrays hold four entries matched by index with tabStatuses, tabTitles and the tab ids,
     * so adding a tab means growing all of them together.
     */
    private PackageTourListView[] listViews = new PackageTourListView[4];
    private MyTextView[] tabViews = new MyTextView[4];

    /**
     * Status codes handed to each page's setTourFilter, paired by index with tabTitles; e.g. the
     * fourth page gets -1 with the fourth title.
     */
    int[] tabStatuses = {0, 10, 50, -1};
    private String[] tabTitles = {"全部", "拼团中", "已成团", "拼团失败"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_tour);
        initWeiboApi();
    }

    private void initWeiboApi() {
        setTitle("我的拼团");

        listViews[0] = new PackageTourListView(this);
        listViews[1] = new PackageTourListView(this);
        listViews[2] = new PackageTourListView(this);
        listViews[3] = new PackageTourListView(this);

        pageViews.add(listViews[0]);
        pageViews.add(listViews[1]);
        pageViews.add(listViews[2]);
        pageViews.add(listViews[3]);

        pagerAdapter = new ViewPagerAdapter2(pageViews);
        viewPager = (ViewPager) findViewById(R.id.activity_package_tour_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        indicator = (UnderlinePageIndicator) findViewById(R.id.activity_package_tour_vp_indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);

        int[] ids = new int[]{R.id.activity_package_tour_tv_1,
                R.id.activity_package_tour_tv_2,
                R.id.activity_package_tour_tv_3,
                R.id.activity_package_tour_tv_4};

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (MyTextView) findViewById(ids[i]);
            tabViews[i].setOnClickListener(tabClickListener);
            // Each page gets its filter as soon as its tab is wired, so all four are set before
            // the first tab is selected.
            listViews[i].setTourFilter(tabStatuses[i], tabTitles[i]);
        }

        tabViews[0].setSelected(true);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // The old tab is deselected through currentIndex before that index is overwritten, so
            // exactly one tab stays highlighted.
            tabViews[currentIndex].setSelected(false);
            currentIndex = arg0;
            tabViews[arg0].setSelected(true);

            // 选中时消除小红点
            if (tabViews[arg0].hasRedPoint()) {
                tabViews[arg0].setRedPoint(false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_package_tour_tv_1:
                    // false turns off the scroll animation; the pager still reports the change
                    // through onPageSelected, which moves the tab highlight.
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.activity_package_tour_tv_2:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.activity_package_tour_tv_3:
                    viewPager.setCurrentItem(2, false);
                    break;
                case R.id.activity_package_tour_tv_4:
                    viewPager.setCurrentItem(3, false);
                    break;
            }
        }
    };
}
