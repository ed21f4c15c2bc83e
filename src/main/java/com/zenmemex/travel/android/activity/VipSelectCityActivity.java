/*
 * Lets the user pick a city from two swipeable lists and reports the choice through a sticky bus
 * event before closing. initViews builds two ListViews, one over content items and one over
 * cities, and puts them in a ViewPager with an underline indicator and two tabs. It then starts
 * both network loads. Each load refills the list its adapter reads and notifies that adapter, and
 * the item click listeners read the same lists by position. Tab taps move the pager, and the page
 * listener keeps the tab highlight in step.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.adapter.ImageBaseAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CityVO;
import com.zenmemex.travel.android.vo.ContentVo;

import java.util.ArrayList;
import java.util.List;

public class VipSelectCityActivity extends BaseActivity {

    private TextView currentCityView;

    /**
     * Pager pages in order: index 0 is the content list and index 1 is the city list. The tab
     * array and currentPage use the same numbering.
     */
    private List<View> pageViews = new ArrayList<>();
    private ViewPagerAdapter2 pagerAdapter;

    private UnderlinePageIndicator indicator;
    private ListView[] listViews = new ListView[2];
    private ViewPager viewPager;
    /**
     * Index of the tab currently marked selected. It starts at 0 to match
     * tabViews[0].setSelected(true) in initViews.
     */
    private int currentPage;

    private MyTextView[] tabViews = new MyTextView[2];
    private ContentAdapter contentAdapter;
    private CityAdapter cityAdapter;
    private ContentItemClickListener contentClickListener;
    private CityItemClickListener cityClickListener;

    /**
     * Owned by the activity and handed to the adapters by reference, so clearing and refilling it
     * changes what the list shows once notifyDataSetChanged runs.
     */
    private List<ContentVo> contentList = new ArrayList<>();
    private List<CityVO> cityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_select_city);
        initViews();
    }

    private void initViews() {
        setTitle("选择城市");

        currentCityView = (TextView)findViewById(R.id.activity_vip_select_city_tv_current_city);
        //初始化本地按钮
        setLeftDrawable(R.string.ico_location,findViewById(R.id.activity_vip_select_city_mtv_local),16,R.color.icon);
        setRightDrawable(R.string.ico_ok,currentCityView,16,R.color.green);

        // An empty or missing selectedCity extra leaves the current-city text as laid out.
        String selectedCity = getIntent().getStringExtra("selectedCity");
        if(!StringUtils.isEmpty(selectedCity)){
            currentCityView.setText(selectedCity);
        }

        contentAdapter = new ContentAdapter(contentList);
        cityAdapter = new CityAdapter(cityList);
        contentClickListener = new ContentItemClickListener();
        cityClickListener = new CityItemClickListener();

        listViews[0] = new ListView(this);
        listViews[1] = new ListView(this);

        listViews[0].setAdapter(contentAdapter);
        listViews[1].setAdapter(cityAdapter);

        listViews[0].setOnItemClickListener(contentClickListener);
        listViews[1].setOnItemClickListener(cityClickListener);

        pageViews.add(listViews[0]);
        pageViews.add(listViews[1]);

        pagerAdapter = new ViewPagerAdapter2(pageViews);
        viewPager = (ViewPager) findViewById(R.id.activity_vip_select_city_vp);
        // The listener is attached before the adapter, so page changes from swipes and from tab
        // taps both update the tab highlight.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);

        indicator = (UnderlinePageIndicator) findViewById(R.id.activity_vip_select_city_ulpi);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);

        tabViews[0] = (MyTextView) findViewById(R.id.mtv_gd);
        tabViews[1] = (MyTextView) findViewById(R.id.mtv_other);

        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1].setOnClickListener(tabClickListener);

        tabViews[0].setSelected(true);


        // Both requests go out back to back without waiting. Each callback fills only its own
        // list, so the order in which they finish does not matter.
        loadContents();
        loadCities();
    }

    private void loadContents() {
        Request_Params params = new Request_Params(false);
        params.put("column_id", "5200000");
        params.put("page_size", "100");
        HttpHelper.post(
                this,
                AppConfig.contentListUrl,
                params,
                new LoadingResponseHandler((Activity)context,true){
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // The body is parsed into a typed RestResult. A null result skips the list
                        // update and still reaches super.onSuccess.
                        RestResult<List<ContentVo>> result = (RestResult<List<ContentVo>>) JsonHelper.fromJson(response, new TypeToken<RestResult<List<ContentVo>>>() {
                        }.getType());
                        if (result != null) {
                            // On a failed result only the message is logged, and the method
                            // returns before super.onSuccess, leaving the previous list in place.
                            if (result.isFailed()) {
                                Logger.logInfo("失败： " + result.getRet_msg());
                                return;
                            } else {
                                // Clearing before addAll replaces the rows instead of appending
                                // them, so a repeated load never duplicates entries.
                                contentList.clear();
                                contentList.addAll(result.getData());
                                contentAdapter.notifyDataSetChanged();

                            }
                        }
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
        });
    }

    private void loadCities() {
        Request_Params params = new Request_Params(false);
        // A fixed grade and one excluded city code are sent as strings. The city tab shows
        // whatever the server returns for these values.
        params.put("grade","2");
        params.put("exclude_c_code","0049004400000000");


        HttpHelper.post(
                this,
                AppConfig.regionCitiesListUrl,
                params,
                new LoadingResponseHandler((Activity)context,true){
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        RestResult<List<CityVO>> result = (RestResult<List<CityVO>>) JsonHelper.fromJson(response, new TypeToken<RestResult<List<CityVO>>>() {
                        }.getType());
                        if (result != null) {
                            if (result.isFailed()) {
                                Logger.logInfo("失败： " + result.getRet_msg());
                                return;
                            } else {
                                // Same replace-then-notify step as for contents, applied to the
                                // city list.
                                cityList.clear();
                                cityList.addAll(result.getData());
                                cityAdapter.notifyDataSetChanged();

                            }
                        }
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
        });

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The old tab is deselected before the switch, so only one tab stays selected. arg0 is
            // 0 or 1 because the pager has two pages.
            tabViews[currentPage].setSelected(false);
            currentPage = arg0;
            tabViews[arg0].setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab maps to a fixed page index. setCurrentItem without smooth scrolling jumps
            // straight there and triggers onPageSelected when the page changes, which updates the
            // tab highlight.
            switch (v.getId()){
                case R.id.mtv_gd:
                    viewPager.setCurrentItem(0,false);
                    break;
                case R.id.mtv_other:
                    viewPager.setCurrentItem(1,false);
                    break;

            }
        }
    };

    /**
     * Adapter over the activity's content list. Each row shows the item's title in the item_city
     * row layout that the city adapter also uses.
     */
    class ContentAdapter extends ImageBaseAdapter {
        private List<ContentVo> contents;
        public ContentAdapter(List<ContentVo> contentItems) {
            this.contents = contentItems;
        }

        @Override
        public int getCount() {
            return this.contents.size();
        }

        @Override
        public Object getItem(int position) {
            return this.contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentViewHolder holder;
            // View-holder pattern: a new row is inflated and tagged with its holder only when no
            // recycled view is offered. Recycled rows reuse the holder already tagged on them.
            if (convertView == null) {
                holder = new ContentViewHolder();
                convertView = LayoutInflater.from(VipSelectCityActivity.this).inflate(R.layout.item_city, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_city_name);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
            }
            ContentVo contentObj = this.contents.get(position);
            holder.titleView.setText(contentObj.getTitle());
            return convertView;
        }

        class ContentViewHolder{
            TextView titleView;
        }
    }

    /**
     * Same holder pattern as ContentAdapter, but over CityVO, showing each city's getC_name.
     */
    class CityAdapter extends ImageBaseAdapter {
        private List<CityVO> cities;
        public CityAdapter(List<CityVO> cityItems) {
            this.cities = cityItems;
        }

        @Override
        public int getCount() {
            return this.cities.size();
        }

        @Override
        public Object getItem(int position) {
            return this.cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            if (convertView == null) {
                holder = new CityViewHolder();
                convertView = LayoutInflater.from(VipSelectCityActivity.this).inflate(R.layout.item_city, null);
                holder.cityNameView = (TextView) convertView.findViewById(R.id.tv_city_name);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }
            CityVO cityObj = this.cities.get(position);
            holder.cityNameView.setText(cityObj.getC_name());
            return convertView;
        }

        class CityViewHolder{
            TextView cityNameView;
        }
    }

    //本地热门点击
    class ContentItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes contentList directly. This works because the adapter wraps this
            // same list and no header rows are added to the ListView.
            String cityName = contentList.get(position).getTitle();
            BusEvent.SecnicEvent secnicEvent = new BusEvent.SecnicEvent();
            secnicEvent.setCityName(cityName);
            // The event is posted as sticky, so it stays available to subscribers that register
            // after this activity has finished.
            Bus.getDefault().postSticky(secnicEvent);
            // The activity closes right after posting and returns no Intent result.
            VipSelectCityActivity.this.finish();
        }
    }

    //其他城市点击
    class CityItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same flow as the content click, but the name comes from cityList at the clicked
            // position.
            String cityName = cityList.get(position).getC_name();
            BusEvent.SecnicEvent secnicEvent = new BusEvent.SecnicEvent();
            secnicEvent.setCityName(cityName);
            Bus.getDefault().postSticky(secnicEvent);
            VipSelectCityActivity.this.finish();
        }
    }

}
