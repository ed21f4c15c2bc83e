/*
 * Two-tab screen of scenic listings, ticket and hotel, each a HalfScenicListView shown in a
 * ViewPager below a scaled banner and a city label. Tab clicks move the pager; the page-change
 * listener keeps the tab selection, the red dot and the ScrollableLayout's current scrollable
 * container in step with the page shown. The city starts from a stored preference and is changed
 * by a bus event, which updates the label and reloads both lists. The intent's "type" extra
 * chooses the starting tab: 0 opens the hotel page, and any other value opens the ticket page.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.HalfScenicListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ScrollableLayout;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;

import java.util.ArrayList;
import java.util.List;

public class HalfPriceScenicActivity extends DetailActivity {

    private ScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    private List<HalfScenicListView> scenicLists = new ArrayList<>();
    private ScenicPagerAdapter pagerAdapter;
    /**
     * Indexed like scenicLists: 0 is the ticket tab and 1 the hotel tab.
     */
    private MyTextView[] tabViews = new MyTextView[2];
    private MyTextView cityText;

    private String cityName ;
    /**
     * The page whose tab is currently marked selected; onPageSelected uses it to clear the old tab
     * before marking the new one.
     */
    private int currentPage;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            tabViews[currentPage].setSelected(false);
            currentPage = position;
            tabViews[position].setSelected(true);
            if (tabViews[position].hasRedPoint()){
                tabViews[position].setRedPoint(false);
            }
            // Points the ScrollableLayout's helper at the list now shown, so it follows that page
            // rather than the hidden one.
            scrollableLayout.getHelper().setCurrentScrollableContainer(scenicLists.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1:
                    // Switches without animation; the change reaches onPageSelected, which does
                    // the tab bookkeeping.
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.tv2:
                    viewPager.setCurrentItem(1, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_half_scenic);
        initViews();
        // Registered here and unregistered in onDestroy, so city events reach only a live
        // activity. It comes after initViews: the bus hands a sticky city event over at once.
        Bus.getDefault().register(this);
    }

    @SuppressLint({"InflateParams", "NewApi"})
    private void initViews() {
        setTitle("十大景区");
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        View headerView = findViewById(R.id.layout_header);
        // Only the second value of the computed size is used, as the banner height; the width
        // keeps whatever the layout gives it.
        int[] s = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 134);
        ImageView ivBanner = (ImageView) headerView.findViewById(R.id.iv_banner);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBanner.getLayoutParams();
        params.height = s[1];
        ivBanner.setLayoutParams(params);
        ivBanner.setImageResource(R.drawable.vip_sdjq);
        ClickListener listener = new ClickListener();
        ivBanner.setOnClickListener(listener);
        //选择城市
        cityText = (MyTextView) headerView.findViewById(R.id.tv_city);
        setRightDrawable(R.string.ico_arrows_right, cityText, 14, R.color.black);
        cityText.setOnClickListener(listener);
        // If no city is stored, the label keeps its layout text and cityName stays empty, which is
        // also what the city picker receives.
        cityName = (String) PreferencesHelper.getPreference(context, "city_name");
        if (!StringUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
        // Defaults to 1 when the extra is missing, which opens the ticket tab.
        int type = getIntent().getIntExtra("type", 1);
        final HalfScenicListView viewTicket = new HalfScenicListView(this);
        final HalfScenicListView viewHotel = new HalfScenicListView(this);
        scenicLists.add(viewTicket);
        scenicLists.add(viewHotel);

        pagerAdapter = new ScenicPagerAdapter(scenicLists);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The listener is attached before the adapter, so page changes from the start, including
        // the initial setCurrentItem below, reach it.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        UnderlinePageIndicator vpIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
        vpIndicator.setViewPager(viewPager);
        vpIndicator.setFades(false);

        int[] tabIds = {R.id.tv1, R.id.tv2};
        // tabIds order matches the page order, so tab i controls page i.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (MyTextView) findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(tabClickListener);
        }

        viewTicket.setup(ImageLoader.getInstance(), options, "ticket");
        viewHotel.setup(ImageLoader.getInstance(), options, "hotel");
        // Hotel start: both the tab mark and the scroll container are set to page 1 along with the
        // pager.
        if(type==0){
            tabViews[1].setSelected(true);
            viewPager.setCurrentItem(1, false);
            scrollableLayout.getHelper().setCurrentScrollableContainer(scenicLists.get(1));
        }else {
            tabViews[0].setSelected(true);
            scrollableLayout.getHelper().setCurrentScrollableContainer(scenicLists.get(0));
        }
    }

    /**
     * Delivered through the bus registration made in onCreate; the new city updates the label and
     * both lists reload for it.
     */
    @BusReceiver
    public void onSecnicEvent(BusEvent.SecnicEvent event) {
        cityName = event.getCityName();
        cityText.setText(cityName);
        for (HalfScenicListView v : scenicLists) {
            v.reloadForCity(cityName);
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_city:
                    Intent intent = new Intent(context, VipSelectCityActivity.class);
                    // The picker receives the current city, so it can show what is already chosen.
                    intent.putExtra("selectedCity", cityName);
                    startActivity(intent);
                    break;
                case R.id.iv_banner:
                    // The banner opens GuiZeActivity with this screen's rule texts from the string
                    // resources.
                    Intent intent1 = new Intent(context, GuiZeActivity.class);
                    Resources res = context.getResources();
                    intent1.putExtra("title", res.getString(R.string.senice_half_title));
                    intent1.putExtra("head", res.getString(R.string.senice_half_head));
                    intent1.putExtra("content", res.getString(R.string.senice_half_content));
                    startActivity(intent1);
                    break;
            }
        }
    }

    /**
     * Pages are the two list views themselves: instantiateItem adds a view and returns that same
     * view as its key, so isViewFromObject is an identity check.
     */
    class ScenicPagerAdapter extends PagerAdapter {

        private List<HalfScenicListView> views;

        public ScenicPagerAdapter(List<HalfScenicListView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserted at index 0 of the container; the returned object is the key later handed to
            // destroyItem and isViewFromObject.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getDefault().unregister(this);
    }
}
