/*
 * A LinearLayout that shows a paged, scroll-to-load list of travel items fetched from a search
 * endpoint. The host calls setSpotData with query and location values, which stores them in fields
 * and requests page one. loadItems posts the request, fills in a distance label per item, appends
 * the results to the list shared with the adapter, and passes that list to the MapListener. When
 * the last row becomes visible, LastItemListener requests the next page, guarded by the loading
 * and hasMore flags.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ScenicSpotAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScenicSpotListView extends LinearLayout {

    private MultiStateView stateView;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private ScenicSpotAdapter adapter;
    private List<TravelItinerary.Item> items;
    // 分页
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * True when the last page was full, e.g. 10 items with pageSize 10 gives true and 7 gives
     * false.
     */
    private boolean hasMore;
    /**
     * Set when a request starts and cleared in onFinish, so scrolling to the end during a request
     * does not start a second request for the same page.
     */
    private boolean loading;
    // 请求参数
    private String baseType; // 景点基础类型
    private String tourDate; // 游玩日期
    private String categoryName; // 品类名称
    private String sortOrder;
    private String sortType;
    private String locationId;
    private String tags; // 筛选条件标签
    /**
     * When true, or when locationId is null, loaded items get no distance text.
     */
    private boolean skipDistance; // 是否跳过距离
    /**
     * Placed between "离" and the formatted kilometre figure.
     */
    private String distanceLabel;
    /**
     * A latitude or longitude of 0 counts as no location: coordinates are not sent and distances
     * are left blank.
     */
    private double latitude;
    private double longitude;

    /**
     * Receives the whole accumulated list, not just the new page, after each non-empty page.
     */
    private MapListener mapListener;
    private Context context;

    /**
     * Context must be an Activity, because the item callback and the loading handler both cast it.
     */
    public ScenicSpotListView(Context context, MapListener mapListenner) {
        super(context);
        initView(context);
        this.mapListener = mapListenner;
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent, then added as this view's only child at the end of initView.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_listview, null);
        stateView = (MultiStateView) layout.findViewById(R.id.view_multiState);
        stateView.setRefreshListener(new ClickListener());
        emptyLayout = (LinearLayout) layout.findViewById(R.id.ll_null);
        emptyText = (TextView) layout.findViewById(R.id.tv_null);
        listView = (PullToRefreshListView) layout.findViewById(R.id.lv_scenic_spot);
        items = new ArrayList<>();
        adapter = new ScenicSpotAdapter(context, items, new ScenicSpotAdapter.ScenicSpotCallback() {
            @Override
            public void onItemChosen(TravelItinerary.Item item) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("travelItineraryPoint", item);
                intent.putExtras(bundle);
                // The context is the hosting picker (ScenicSpotChangeActivity or
                // ScenicSpotAddForFoodActivity). Choosing an item returns it
                // under "travelItineraryPoint" with RESULT_OK and closes that screen.
                Activity activity = (Activity) context;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        // Pull gestures are turned off, so new pages load only through the last-item-visible
        // listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnLastItemVisibleListener(new LastItemListener());
        listView.setAdapter(adapter);
        this.addView(layout);
    }

    /**
     * Stores every filter in fields, sets the empty-list message from categoryName, then requests
     * a page with baseType.
     */
    public void setSpotData(String baseType, String categoryName, String sortType, String tags, String tourDate,
                            double latitude, double longitude, String locationId, boolean skipDistance, String sortOrder,
                            String distanceLabel) {
        this.baseType = baseType;
        this.categoryName = categoryName;
        emptyText.setText("暂无任何" + categoryName + "哦~");
        this.sortType = sortType;
        this.tags = tags;
        this.tourDate = tourDate;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationId = locationId;
        this.skipDistance = skipDistance;
        this.sortOrder = sortOrder;
        this.distanceLabel = distanceLabel;

        loadItems(baseType);

    }

    private void loadItems(final String type) {
        loading = true;
        Request_Params params = new Request_Params(false);
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        // The distance range is the same fixed value on every request.
        params.put("distance", "0-10");
        if (tourDate != null)
            params.put("tour_date", tourDate);
        if (tags != null && !"".equals(tags))
            params.put("tags", tags);
        params.put("base_type", type);
        // Both coordinates must be nonzero to be sent.
        if (longitude != 0 && latitude != 0) {
            params.put("longitude", Double.valueOf(longitude));
            params.put("latitude", Double.valueOf(latitude));
        }
        // The loading indicator is requested only for the first page, so later pages load without
        // it.
        HttpHelper.post(context, AppConfig.travelItemSearchUrl, params, new LoadingResponseHandler((Activity) context, pageNo == 1 ? true : false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<List<TravelItinerary.Item>> result = (RestResult<List<TravelItinerary.Item>>) JsonHelper.fromJson(content, new TypeToken<RestResult<List<TravelItinerary.Item>>>() {
                }.getType());
                if (result != null) {
                    if (result.isSucceed()) {
                        if (pageNo == 1) {
                            items.clear();
                        }
                        if (result.getData().size() > 0) {
                            // Computes whether another page may exist from this page's size.
                            hasMore = result.getData().size() >= pageSize ? true : false;
                            pageNo++;

                            if (!skipDistance && locationId != null) {
                                for (TravelItinerary.Item item : result.getData()) {
                                    double distance;

                                    try {
                                        // Distance -1 means blank text. A failure such as an
                                        // unparsable coordinate string lands in the catch block,
                                        // sets 0, and shows "0km".
                                        if (latitude == 0.0 || longitude == 0.0) {
                                            distance = -1;
                                        } else {
                                            LatLng start;
                                            start = new LatLng(latitude, longitude);
                                            if (item == null || item.getLatitude() == null || item.getLongitude() == null) {
                                                distance = -1;
                                            } else {
                                                LatLng sub = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                                                // DistanceUtil gives metres. For example, 2345.6 m
                                                // becomes 2.3456 km, and "#.##" formats it as
                                                // "2.35", giving "离" + label + "2.35km".
                                                distance = DistanceUtil.getDistance(start, sub) / 1000; // km
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        distance = 0;
                                    }

                                    if (distance >= 0) {
                                        DecimalFormat df = new DecimalFormat("#.##");
                                        item.setDistance("离" + distanceLabel + df.format(distance) + "km");
                                    } else {
                                        item.setDistance("");
                                    }
                                }
                            }
                            items.addAll((Collection<TravelItinerary.Item>) result.getData());
                            adapter.notifyDataSetChanged();
                            if (mapListener != null) {
                                mapListener.onItemsChanged(items);
                            }
                        } else {
                            // Only an empty first page shows the empty layout. An empty later page
                            // changes nothing on screen.
                            if (pageNo == 1) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Shows the server's message, or "获取<category>失败" when it is empty.
                        stateView.showErrorState(1, StringUtils.isEmpty(result.getRet_msg()) ? "获取" + categoryName + "失败" : result.getRet_msg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Any transport failure switches to the no-network state, whatever page was being
                // loaded.
                stateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the next scroll to the end can load
                // again.
                loading = false;
            }
        });
    }

    /**
     * Jumps the inner ListView to the given row index.
     */
    public void setSelectionTo(int position) {
        listView.getRefreshableView().setSelection(position);
        // Refreshes the adapter's rows after the list jumps to the new position.
        adapter.notifyDataSetChanged();
    }

    /**
     * Triggered when the final row scrolls into view. It ignores the event while a request is
     * running.
     */
    public class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (loading) {
                return;
            }
            if (hasMore) {
                loadItems(baseType);
            } else {
                // Completing the refresh is queued on the current thread's message loop, so it
                // runs after this callback returns rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        }
    }

    public MapListener getMapListener() {
        return mapListener;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    /**
     * The list passed in is the same instance the adapter displays.
     */
    abstract public static class MapListener {
        public abstract void onItemsChanged(List<TravelItinerary.Item> items);
    }

    /**
     * Registered as the state view's refresh listener in initView.
     */
    class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }

}
