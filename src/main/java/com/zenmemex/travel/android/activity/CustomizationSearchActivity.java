/*
 * Shows the paged search results for a customized trip. onCreate picks coordinates from the
 * current location or a saved city, then initViews reads the filter criteria from the launching
 * Intent, shows them in a list header and starts loadData. Each successful response is turned into
 * display rows by buildResults and appended to the shared results list behind the adapter. The
 * fields pageNo, hasMore and loading are shared between loadData and LastItemVisibleListener, so
 * scrolling to the end requests the next page only when more pages may exist and no request is in
 * flight.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ItineraryAdapter;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CustomizationResultVo;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 定制旅游 - 旅游商品搜索结果界面
 */
public class CustomizationSearchActivity extends DetailActivity {

    /** 下拉刷新ListView对象 */
    private PullToRefreshListView listView;

    /** 查询结果集 */
    private List<CustomizationResultVo> results;

    /**
     * 自定义结果列表Adapter.
     */
    private ItineraryAdapter adapter;

    /** 页号 */
    private int pageNo = 1;

    /** 每页记录数 */
    private int pageSize = 10;

    /** 分类标签（星级） */
    private String classifyTags;

    /** 距离 */
    private String distance;

    /** 距离名称 */
    private String distanceTitle;

    /** 驾车时间 */
    private String drive;

    /** 驾车时间名称 */
    private String driveTitle;

    /** 标签 */
    private String tags;

    /** 出游日期 */
    private String setupDate;

    /** 更改按钮 */
    private TextView changeButton;

    /** 经度 */
    private double longitude;

    /** 纬度 */
    private double latitude;

    /** 商品数量 */
    private TextView totalCountView;

    /** 普通专用 距离 */
    private TextView distanceView;

    /** 普通专用 驾车 */
    private TextView driveView;

    /** 普通专用 星级 */
    private TextView levelView;

    /** 普通专用 标签 */
    private TextView tagsView;

    /** 普通专用 出游日期  */
    private TextView setupDateView;

    /**
     * Set to true before every request and to false only when a non-empty page returns fewer than
     * pageSize items; an empty or failed page leaves it true. LastItemVisibleListener reads it to
     * decide whether to request another page.
     */
    private boolean hasMore;

    /** 请求进行中 */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization_search);

        // A null location gives 0 for both coordinates; loadData then omits them from the request.
        BDLocation location = ApplicationWeekend.getInstance().getLocation();
        longitude = location != null ? location.getLongitude() : 0;
        latitude = location != null ? location.getLatitude() : 0;
        // 定位无效时使用已选城市的经纬度
        if(longitude == Double.MIN_VALUE) {
            // Only a location reporting exactly Double.MIN_VALUE as longitude falls back to the
            // saved city; a null location (0) does not reach this branch.
            String lng = (String) PreferencesHelper.getPreference(context, "lng_selected_city");
            String lat = (String) PreferencesHelper.getPreference(context, "lat_selected_city");
            // Only lng is checked: if it is present, lat is parsed too. Double.valueOf throws
            // NumberFormatException for a non-numeric string.
            if(lng != null) {
                longitude = Double.valueOf(lng);
                latitude = Double.valueOf(lat);
            }
        }
        // Must run after the coordinates are set, because initViews ends by calling loadData,
        // which sends them.
        initViews();
    }

    private void initViews() {

        // 设置标题
        setTitle("定制结果");

        // 获取页面间值传递的条件
        distance = getIntent().getStringExtra("distance");
        distanceTitle = getIntent().getStringExtra("distance_title");
        drive = getIntent().getStringExtra("drive");
        driveTitle = getIntent().getStringExtra("drive_title");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        classifyTags = getIntent().getStringExtra("classify_tags");

        // 自定义搜索listView header
        View headerView = getLayoutInflater().inflate(R.layout.view_diy_search_top, null);

        // 商品数量
        totalCountView = (TextView) headerView.findViewById(R.id.activity_customization_search_tv_product_account);
        // distance
        distanceView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_distance);
        distanceView.setText(distanceTitle + "km");
        // drive
        driveView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_drive);
        driveView.setText("(" + driveTitle + ")");
        // level
        levelView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_level);
        // A missing or empty star filter shows 不限 instead of a blank.
        levelView.setText(classifyTags != null && !"".equals(classifyTags) ? classifyTags : "不限");
        // tags
        tagsView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_tags);
        tagsView.setText(tags != null && !"".equals(tags) ? tags : "不限");
        // setupDate
        setupDateView = (TextView) headerView.findViewById(R.id.activity_customization_detail_tv_setup_date);
        // Only null is replaced here, so an empty date shows as empty.
        setupDateView.setText(setupDate != null ? setupDate : "");
        // 更改按钮
        changeButton = (TextView) headerView.findViewById(R.id.activity_customization_detail_btn_change);
        // The listener only finishes this activity; it does not pass any changed criteria back.
        changeButton.setOnClickListener(changeClickListener);

        listView = (PullToRefreshListView) findViewById(R.id.prl);
        ListView refreshableView = listView.getRefreshableView();
        // The header scrolls as part of the list, which shifts item positions in the click handler
        // below.
        refreshableView.addHeaderView(headerView);

        results = new ArrayList<CustomizationResultVo>();
        adapter = new ItineraryAdapter(context, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are treated as non-result rows. The raw position is passed to
                // parent.getAdapter().getItem, which is the adapter the ListView holds, including
                // its header rows, so no offset is subtracted here.
                if (position >= 2) {
                    CustomizationResultVo vo = (CustomizationResultVo) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(CustomizationSearchActivity.this, CustomizationEditActivity.class);
                    intent.putExtra("id", vo.getId());
                    // The raw list position is forwarded, so it includes the header rows skipped
                    // above.
                    intent.putExtra("position", position);
                    intent.putExtra("distance", distance);
                    intent.putExtra("setupDate", setupDate);
                    intent.putExtra("tags", tags);
                    intent.putExtra("price", vo.getPrice());
                    intent.putExtra("from", 1);
                    if (CustomizationSearchActivity.this.classifyTags != null && !"".equals(CustomizationSearchActivity.this.classifyTags)) {
                        intent.putExtra("classify_tags", CustomizationSearchActivity.this.classifyTags);
                    }
                    // The cast succeeds only if the list's runtime class implements Serializable.
                    // buildResults has already sorted this list by cur_day, so the next screen
                    // receives days in ascending order.
                    intent.putExtra("travels", (Serializable) vo.getTravels());
                    startActivity(intent);
                }
            }
        });
        // 设置下拉刷新上拉加载更多等
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The only paging trigger; PULL_FROM_END means loading more is driven from the bottom of
        // the list.
        listView.setOnLastItemVisibleListener(new LastItemVisibleListener());

        // 加载产品列表
        loadData();
    }

    /**
     * 加载数据.
     */
    private void loadData() {

        Request_Params params = new Request_Params(false);
        // pageNo starts at 1 and is advanced only after a non-empty successful page, so a failed
        // request retries the same page.
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        params.put("distance", distance);
        // Coordinates are sent only when both are non-zero, for example after a null location with
        // no saved city.
        if(longitude != 0 && latitude != 0) {
            params.put("longitude", longitude);
            params.put("latitude", latitude);
        }
        if (setupDate != null) {
            params.put("tour_date", setupDate);
        }
        // tags and classifyTags are sent only when non-empty; classifyTags goes out under the
        // hotel_level key.
        if (tags != null && !"".equals(tags)) {
            params.put("tags", tags);
        }
        if (classifyTags != null && !"".equals(classifyTags)) {
            params.put("hotel_level", classifyTags);
        }

        // loading is raised before the post and cleared in onFinish, so LastItemVisibleListener
        // cannot start a second request for the same pageNo while this one runs.
        hasMore = true;
        loading = true;
        // The handler's boolean argument is true only for the first page and false for follow-up
        // pages.
        HttpHelper.post(this, AppConfig.travelSearchUrl, params,
                new LoadingResponseHandler((Activity) context, pageNo == 1 ? true : false) {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // The JSON is parsed into a generic result wrapping a list of itineraries;
                        // a null result is ignored silently.
                        RestResult<List<TravelItinerary>> result = (RestResult<List<TravelItinerary>>) JsonHelper.fromJson(content, new TypeToken<RestResult<List<TravelItinerary>>>() {
                        }.getType());
                        if (result != null) {
                            // A server-reported failure only shows its message; the list and
                            // pageNo stay unchanged.
                            if (result.isFailed()) {
                                ToastUtils.showToast(CustomizationSearchActivity.this.context, result.getRet_msg());
                            } else {
                                // Only page 1 clears the list, so later pages append to earlier
                                // ones.
                                if (pageNo == 1) {
                                    results.clear();
                                }
                                List<TravelItinerary> list = result.getData();
                                if (list != null && list.size() > 0) {
                                    // With pageSize 10, a page of 10 keeps hasMore true, while a
                                    // page of 7 sets it false and stops further loads.
                                    hasMore = (list.size() < pageSize) ? false : true;
                                    pageNo += 1;
                                    results.addAll(buildResults(list));

                                    // The count shown is the server's total_count, not the number
                                    // of rows loaded so far.
                                    totalCountView.setText(result.getTotal_count().toString());
                                    // Runs only when new rows arrived; an empty page leaves the
                                    // list and count untouched.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, releasing the loading guard and
                        // ending the refresh indicator so the next page can be requested.
                        loading = false;
                        listView.onRefreshComplete();
                        super.onFinish();
                    }
                });
    }

    /**
     * 转换成定制结果集
     */
    private List<CustomizationResultVo> buildResults(List<TravelItinerary> itineraries) {
        // This local list shadows the results field; the caller appends its contents to the field.
        List<CustomizationResultVo> results = new ArrayList<CustomizationResultVo>();
        if (null != itineraries) {
            for (int i = 0; i < itineraries.size(); i++) {
                CustomizationResultVo vo = new CustomizationResultVo();
                vo.setId(itineraries.get(i).getTravel_id());
                vo.setTitle(itineraries.get(i).getTitle());
                // Counts every item whose theme is ticket, across all days of the itinerary.
                int ss_count = 0;

                // Each flag makes only the first matching item count: the first ticket's title
                // becomes ss_name, and the first hotel's merchant city becomes merchant_city.
                boolean hotelFlag = false, ticketFlag = false;

                // 所有item项的销售价格相加作为旅游商品的总金额
                double totation = 0;

                List<TravelItinerary.Travel> travels = itineraries.get(i).getTravels();
                vo.setTravels(travels);

                // Counts down the free logo slots from 4. Each item with a non-empty banner fills
                // the next slot: banners A, empty, B give logo_1 = A, logo_2 = B and leave rev at
                // 2. At 0, further banners are ignored.
                int rev = 4;

                // 数据转换
                for (TravelItinerary.Travel traval : travels) {
                    if (traval != null && traval.getItems() != null) {
                        for (TravelItinerary.Item item : traval.getItems()) {
                            if (item != null) {
                                if (item.getTheme() != null && item.getTheme().equals("ticket") && !ticketFlag) {
                                    vo.setSs_name(item.getTitle());
                                    ticketFlag = true;
                                }
                                if (item.getTheme() != null && item.getTheme().equals("hotel") && !hotelFlag) {
                                    vo.setMerchant_city(item.getMerchant_city());
                                    hotelFlag = true;
                                }

                                if (rev == 4) {
                                    if (item.getBanner_rsurl() != null && !"".equals(item.getBanner_rsurl())) {
                                        vo.setLogo_1(item.getBanner_rsurl());
                                        rev -= 1;
                                    }
                                } else if (rev == 3) {
                                    if (item.getBanner_rsurl() != null && !"".equals(item.getBanner_rsurl())) {
                                        vo.setLogo_2(item.getBanner_rsurl());
                                        rev -= 1;
                                    }
                                } else if (rev == 2) {
                                    if (item.getBanner_rsurl() != null && !"".equals(item.getBanner_rsurl())) {
                                        vo.setLogo_3(item.getBanner_rsurl());
                                        rev -= 1;
                                    }
                                } else {
                                    if (rev == 1) {
                                        if (item.getBanner_rsurl() != null && !"".equals(item.getBanner_rsurl())) {
                                            vo.setLogo_4(item.getBanner_rsurl());
                                            rev -= 1;
                                        }
                                    }
                                }

                                // 累加各Item项的销售价格
                                TravelItinerary.Sku sku = item.getSku();
                                // Items without a SKU or sale price add nothing to the total.
                                if (null != sku && null != sku.getSale_price()) {
                                    totation += sku.getSale_price();
                                }

                                if(item.getTheme() != null && item.getTheme().equals("ticket")) {
                                    ss_count +=1;
                                }
                            }
                        }
                    }
                }

                // Fallback runs only if no hotel item set merchant_city. The city of the first
                // ticket item is used instead, and hotelFlag is reused to stop after that one
                // match.
                for (TravelItinerary.Travel traval : travels) {
                    if (traval != null && traval.getItems() != null && !hotelFlag) {
                        for (TravelItinerary.Item item : traval.getItems()) {
                            if(item != null) {
                                if (item.getTheme() != null && item.getTheme().equals("ticket") && !hotelFlag) {
                                    vo.setMerchant_city(item.getMerchant_city());
                                    hotelFlag = true;
                                }
                            }
                        }
                    }
                }


                vo.setSs_count(ss_count);
                // totation(格式化)
                DecimalFormat countFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                Double price = Double.valueOf(countFormat.format(totation));
                totation = price;
                vo.setPrice(totation + "");

                // 将travels按照curDay排序(按升序)
                Collections.sort(travels, new Comparator() {
                    public int compare(Object arg0, Object arg1) {
                        TravelItinerary.Travel travel0 = (TravelItinerary.Travel) arg0;
                        TravelItinerary.Travel travel1 = (TravelItinerary.Travel) arg1;
                        int flag = compareCurDay(travel0, travel1);
                        return flag;
                    }

                    // Returns -1, 0 or 1 by comparing the values directly, rather than subtracting
                    // them.
                    public int compareCurDay(TravelItinerary.Travel travel0, TravelItinerary.Travel travel1) {
                        int flag = 0;
                        int curDay0 = 0;
                        curDay0 = travel0.getCur_day();
                        int curDay1 = 0;
                        curDay1 = travel1.getCur_day();
                        if (curDay0 < curDay1) {
                            flag = -1;
                        } else if (curDay0 > curDay1) {
                            flag = 1;
                        }
                        return flag;
                    }
                });

                // Title内容拼接
                for (int k = 0; k < travels.size(); k++) {
                    StringBuffer sb = new StringBuffer();
                    TravelItinerary.Travel travel = travels.get(k);
                    if (travel != null && travel.getItems() != null) {
                        for (int j = 0; j < travel.getItems().size(); j++) {
                            TravelItinerary.Item item = travel.getItems().get(j);
                            if (j == 0) {
                                sb.append(item.getTitle());
                            } else {
                                sb.append(" > " + item.getTitle());
                            }
                        }
                        if (k == 0) {
                            vo.setItineraryDayOne(sb.toString());
                        } else if (k == 1) {
                            vo.setItineraryDayTwo(sb.toString());
                        }
                    }
                }

                results.add(vo);
            }
        }
        return results;
    }

    // *******************************
    // Listener
    // *******************************

    public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // A new page is requested only when more may exist and no request is running. While
            // one is in flight, reaching the end does nothing.
            if (hasMore) {
                if (!loading) {
                    loadData();
                }
            } else {
                // With no more pages, onRefreshComplete is posted to run on a later main-thread
                // message instead of being called inside this callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        }
    }

    // *******************************
    // View.OnClickListener
    // *******************************

    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the change button is wired to this listener; any other id falls through to
            // default and is ignored.
            switch (view.getId()) {
                // 返回修改定制条件
                case R.id.activity_customization_detail_btn_change:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
