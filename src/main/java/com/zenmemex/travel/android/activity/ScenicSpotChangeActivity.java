/*
 * Shows a map above a two-page pager of lists (scenic spots and food), and keeps the map's
 * numbered markers in step with whichever page is visible. onCreate reads the centre coordinates
 * and filter values from the intent, falling back to the application's last location, then
 * initViews builds the map, both list views and the tabs. Each list reports its items through a
 * callback. The activity keeps a copy and, when that page is current, showMarkers clears the map,
 * redraws the centre pin plus one numbered marker per item, and fits the view to them. The markers
 * array, overlayOptions and selectedMarkerIndex are shared by showMarkers, the marker click
 * handler and the expand button, so every redraw resets the selection.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter2;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.UnderlinePageIndicator;
import com.zenmemex.travel.android.mapapi.overlay.MarkerOverlayManager;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

public class ScenicSpotChangeActivity extends DetailActivity {

    /**
     * Indexed the same as the current page's item list. An entry stays null when its item has
     * missing or unparseable coordinates, so click handling must skip nulls.
     */
    private Marker[] markers;

    //景点
    private List<TravelItinerary.Item> scenicItems;

    //美食
    private List<TravelItinerary.Item> foodItems;

    /**
     * 地图控件
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Set once in initMap from the resolved coordinates. Every redraw recentres here and puts the
     * green pin at this point.
     */
    private LatLng center;
    private MyTextView downOrUpButton;

    /**
     * latitude and longitude default to 0 when neither the intent nor the application location
     * supplies them.
     */
    private double latitude;
    private double longitude;
    private boolean noLocation;
    private String distance;
    private String tags;
    private String setupDate;
    private String baseType;
    private String theme;
    private String title;

    /**
     * Only the value 1, together with the theme "food", makes the activity open on the food page.
     */
    private int optionType;

    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_green);

    /**
     * True while the map is at the taller 360dp height. The click handler flips it after each
     * resize.
     */
    private boolean expanded = false;

    private ViewPagerAdapter2 pagerAdapter;
    private ViewPager viewPager;
    private UnderlinePageIndicator pageIndicator;
    /**
     * Index of the visible pager page: 0 is scenic and 1 is food. It chooses which cached list is
     * drawn and which list receives marker clicks. Only onPageSelected changes it.
     */
    private int currentPage;

    private List<View> pages = new ArrayList<View>();
    /**
     * These arrays run in parallel: index i of listViews, tabViews, titles and types all describe
     * the same page.
     */
    private ScenicSpotListView[] listViews = new ScenicSpotListView[2];
    private MyTextView[] tabViews = new MyTextView[2];
    private String[] titles = {"景点", "美食"};
    private String[] types = {"ticket", "food"};
    /**
     * Index into markers of the orange highlighted marker, or -1 when none is highlighted. Each
     * showMarkers call resets it.
     */
    private int selectedMarkerIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot_change);
        // This can be null when the application has no fix, so both fallbacks guard against it.
        BDLocation location = ApplicationWeekend.getInstance().getLocation();
        latitude = getIntent().getDoubleExtra("lat", location != null ? location.getLatitude() : 0);
        longitude = getIntent().getDoubleExtra("lng", location != null ? location.getLongitude() : 0);
        // A zero coordinate from either source forces noLocation to false, whatever the intent
        // says. For example, lat=0 with no_location=true still yields false.
        if (latitude == 0 || longitude == 0) {
            noLocation = false;
        } else {
            noLocation = getIntent().getBooleanExtra("no_location", false);
        }
        distance = getIntent().getStringExtra("distance");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        baseType = getIntent().getStringExtra("base_type_top");
        theme = getIntent().getStringExtra("theme");
        optionType = getIntent().getIntExtra("option_type", 0);
        title = getIntent().getStringExtra("title");
        initViews();
    }

    private void initViews() {
        setTitle("更换景点");
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        initMap();
        downOrUpButton = (MyTextView) findViewById(R.id.mtv_downOrUp);
        downOrUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is reset to the screen width each time. The height uses the state
                // before this click: 180dp when collapsing and 360dp when expanding.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                lp.width = AppUtils.screenWidth;
                lp.height = expanded ? AppUtils.dpToPx(ScenicSpotChangeActivity.this, 180) : AppUtils.dpToPx(ScenicSpotChangeActivity.this, 360);
                mapView.setLayoutParams(lp);

                if (expanded) {
                    downOrUpButton.setText(getString(R.string.ico_arrows_down));
                    // A resize does not keep the view fitted, so it recentres and then fits the
                    // stored markers again. Both branches do the same apart from the
                    // arrow text.
                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(center);
                    baiduMap.setMapStatus(status);

                    if (overlayOptions.size() > 0) {
                        MarkerOverlayManager overlayManager = new MarkerOverlayManager(baiduMap) {
                            @Override
                            public boolean onPolylineClick(Polyline polyline) {
                                return false;
                            }

                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                return true;
                            }

                            @Override
                            public List<OverlayOptions> getOverlayOptions() {
                                return overlayOptions;
                            }
                        };
                        overlayManager.zoomToSpan();
                    }
                } else {
                    downOrUpButton.setText(getString(R.string.ico_arrows_up));
                    MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(center);
                    baiduMap.setMapStatus(status);
                    if (overlayOptions.size() > 0) {
                        MarkerOverlayManager overlayManager = new MarkerOverlayManager(baiduMap) {
                            @Override
                            public boolean onPolylineClick(Polyline polyline) {
                                return false;
                            }

                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                return true;
                            }

                            @Override
                            public List<OverlayOptions> getOverlayOptions() {
                                return overlayOptions;
                            }
                        };
                        overlayManager.zoomToSpan();
                    }
                }
                // The flag flips only after the resize, so the branches above read the old state:
                // expanded true means this click collapses the map and shows the down arrow.
                expanded = !expanded;
            }
        });

        // Each callback keeps its own copy of the list. It redraws the map only if its page is the
        // one currently shown, so only one list draws.
        listViews[0] = new ScenicSpotListView(ScenicSpotChangeActivity.this, new ScenicSpotListView.MapListener() {
            @Override
            public void onItemsChanged(List<TravelItinerary.Item> items) {
                scenicItems = new ArrayList<TravelItinerary.Item>();
                scenicItems.addAll(items);
                if (currentPage == 0) {
                    showMarkers(scenicItems);
                }
            }
        });

        listViews[1] = new ScenicSpotListView(ScenicSpotChangeActivity.this, new ScenicSpotListView.MapListener() {
            @Override
            public void onItemsChanged(List<TravelItinerary.Item> items) {
                foodItems = new ArrayList<TravelItinerary.Item>();
                foodItems.addAll(items);
                if (currentPage == 1) {
                    showMarkers(foodItems);
                }
            }
        });

        pages.add(listViews[0]);
        pages.add(listViews[1]);
        // The order in pages fixes index 0 as scenic and index 1 as food, which currentPage,
        // titles, types and the tab ids rely on.
        pagerAdapter = new ViewPagerAdapter2(pages);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.vp_indicator);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFades(false);


        int[] ids = {R.id.tv1, R.id.tv2};
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = (MyTextView) findViewById(ids[i]);
            tabViews[i].setOnClickListener(tabClickListener);

            // Each list gets its own type ("ticket" or "food") and tab title, plus the same
            // filters and coordinates read in onCreate.
            listViews[i].setSpotData(types[i], titles[i], distance, tags, setupDate, latitude, longitude, baseType, noLocation, theme, title);
        }

        //主题为美食且 option_type 为 1 时,初始化为第二页
        if (theme != null && theme.equals("food") && optionType == 1) {
            tabViews[1].setSelected(true);
            viewPager.setCurrentItem(1, false);
            // If the food list has not reported yet, foodItems is still null and showMarkers draws
            // only the centre pin.
            showMarkers(foodItems);
        } else {
            // Page 0 is the pager's default, so only the tab needs marking.
            tabViews[0].setSelected(true);
        }
    }

    private void initMap() {
        center = new LatLng(latitude, longitude);
        // Zoom is set to 19 before centring. When there are items, showMarkers repeats these steps
        // and then lets zoomToSpan replace this zoom.
        float zoomLevel = 19;
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(statusUpdate);
        statusUpdate = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.setMapStatus(statusUpdate);
        // The centre pin is kept in neither markers nor overlayOptions, so it takes no part in the
        // fitted span. A click on it matches only when an item shares its exact position.
        baiduMap.addOverlay(new MarkerOptions().position(center).icon(markerIcon));
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers are matched by position, not by identity. If two items share
                // coordinates, the loop handles every match and the last one ends up highlighted.
                if (markers != null) {
                    for (int i = 0; i < markers.length; i++) {
                        // 没有坐标的条目没有标记
                        if (markers[i] != null && marker.getPosition().equals(markers[i].getPosition())) {
                            // The previous selection goes back to the green numbered icon before
                            // the new one is highlighted. The label is index + 1, so it keeps the
                            // list's numbering.
                            if (selectedMarkerIndex != -1) {
                                View markerView = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                                ((ImageView) markerView.findViewById(R.id.iv_point)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                                ((TextView) markerView.findViewById(R.id.tv_num)).setText("" + (selectedMarkerIndex + 1));
                                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
                                markers[selectedMarkerIndex].setIcon(descriptor);
                            }

                            marker.getPosition();
                            // Scrolls the visible page's list to the same index. This relies on
                            // markers being indexed like that list's items.
                            listViews[currentPage].setSelectionTo(i);

                            selectedMarkerIndex = i;
                            View markerView = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                            ((ImageView) markerView.findViewById(R.id.iv_point)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_orange));
                            ((TextView) markerView.findViewById(R.id.tv_num)).setText("" + (i + 1));
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
                            markers[i].setIcon(descriptor);
                        }
                    }
                }
                // Returning true consumes every marker click, whether or not a marker matched.
                return true;
            }
        });
    }

    private void showMarkers(List<TravelItinerary.Item> items) {
        // clear removes every overlay, including the centre pin, so the zoom, centre and pin are
        // restored right after.
        baiduMap.clear();
        float zoomLevel = 19;
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(statusUpdate);
        statusUpdate = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.setMapStatus(statusUpdate);
        baiduMap.addOverlay(new MarkerOptions().position(center).icon(markerIcon));

        // The old marker objects are gone after clear, so the previous selection index no longer
        // applies.
        selectedMarkerIndex = -1;

        if (items != null && items.size() > 0) {
            // Sized to the full list so that index i matches item i. With 5 items where item 3 has
            // no coordinates, markers[2] stays null and the map shows labels 1, 2, 4 and 5.
            markers = new Marker[items.size()];
            overlayOptions.clear();
            for (int i = 0; i < items.size(); i++) {
                View markerView = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                ((ImageView) markerView.findViewById(R.id.iv_point)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                ((TextView) markerView.findViewById(R.id.tv_num)).setText("" + (i + 1));
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);

                TravelItinerary.Item item = items.get(i);
                // An item without coordinates, or whose strings fail to parse as doubles, is
                // skipped, and the icon built for it above is dropped.
                if (item.getLatitude() == null || item.getLongitude() == null) {
                    continue;
                }
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(descriptor);
                    markers[i] = (Marker) baiduMap.addOverlay(markerOptions);
                    overlayOptions.add(markerOptions);
                } catch (Exception e) {
                    continue;
                }
            }

            // The manager is used only to fit the camera to the stored overlayOptions. Its click
            // overrides return fixed values.
            MarkerOverlayManager overlayManager = new MarkerOverlayManager(baiduMap) {
                @Override
                public boolean onPolylineClick(Polyline polyline) {
                    return false;
                }

                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }

                @Override
                public List<OverlayOptions> getOverlayOptions() {
                    return overlayOptions;
                }
            };
            overlayManager.zoomToSpan();
        }
    }

    /**
     * Shared by showMarkers and the expand/collapse button, which refits the map to the markers
     * after each resize.
     */
    List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The old tab is deselected through currentPage before currentPage is overwritten.
            tabViews[currentPage].setSelected(false);
            currentPage = position;
            tabViews[position].setSelected(true);
            if (tabViews[position].hasRedPoint())
                tabViews[position].setRedPoint(false);
            // Both page and tab changes clear overlayOptions before redrawing, because showMarkers
            // clears it only when the new list is non-empty.
            overlayOptions.clear();
            // Draws the copy cached by that page's callback, which is null until the list has
            // reported.
            showMarkers(position == 0 ? scenicItems : foodItems);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            overlayOptions.clear();
            // The ids tv1 and tv2 match pages 0 and 1, the same order as the ids array in
            // initViews.
            switch (v.getId()) {
                case R.id.tv1:
                    viewPager.setCurrentItem(0, false);
                    showMarkers(scenicItems);
                    break;
                case R.id.tv2:
                    viewPager.setCurrentItem(1, false);
                    showMarkers(foodItems);
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        // Each lifecycle override passes the matching event on to the map view.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
