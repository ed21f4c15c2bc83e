/*
 * Shows a Baidu map above a scenic-spot list, centred on coordinates from the intent extras or,
 * failing those, the application's last known location. ScenicSpotListView is loaded with the
 * query values read in onCreate. Each time its items change, the map is rebuilt with one numbered
 * marker per item and the camera is fitted to them. Tapping a numbered marker scrolls the list to
 * that item and turns the marker orange, restoring the previously chosen one to green. The markers
 * array, selectedIndex and overlayOptions are shared by the marker click handler, the resize
 * toggle and updateMarkers, and the MapView receives the activity's pause, resume and destroy
 * calls.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.mapapi.overlay.MarkerOverlayManager;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

public class ScenicSpotAddForFoodActivity extends DetailActivity {
    /**
     * Plain green icon used only for the centre marker; item markers get numbered icons rendered
     * from a layout instead.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_green);
    private double lat, lng;
    private String distance;
    private String tags;
    private String setupDate;
    private int optionType;
    private boolean noLocation;
    private String baseTypeTop;
    private String theme;
    private String title;
    private LinearLayout itemContainer;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LatLng center;
    private MyTextView downOrUpView;
    private boolean mapCollapsed = false;
    private ScenicSpotListView spotListView;
    private List<TravelItinerary.Item> selectedItems;
    /**
     * Indexed by list position, so index i is item i; an entry stays null when that item's
     * coordinates are missing or fail to parse, and the click handler skips null entries.
     */
    private Marker[] markers;
    /**
     * Position of the marker currently drawn orange, or -1 when none is; updateMarkers resets it
     * because a rebuilt map shows every marker green.
     */
    private int selectedIndex = -1;
    private float zoomLevel = 19;
    /**
     * Holds the options of item markers only, never the centre marker, so zoomToSpan fits the
     * camera to the listed spots alone.
     */
    List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_spot_add);
        BDLocation location = ApplicationWeekend.getInstance().getLocation();
        // With neither an extra nor a known location, each coordinate falls back to 0.
        lat = getIntent().getDoubleExtra("lat", location != null ? location.getLatitude() : 0);
        lng = getIntent().getDoubleExtra("lng", location != null ? location.getLongitude() : 0);
        // If either coordinate is 0, the no_location extra is ignored and the flag is false; for
        // example lat 0 with lng 116 gives false whatever the caller passed.
        if (lat == 0 || lng == 0) {
            noLocation = false;
        } else {
            noLocation = getIntent().getBooleanExtra("no_location", false);
        }
        distance = getIntent().getStringExtra("distance");
        tags = getIntent().getStringExtra("tags");
        setupDate = getIntent().getStringExtra("setupDate");
        baseTypeTop = getIntent().getStringExtra("base_type_top");
        theme = getIntent().getStringExtra("theme");
        optionType = getIntent().getIntExtra("option_type", 0);
        title = getIntent().getStringExtra("title");
        setupViews();
    }

    private void setupViews() {
        setTitle("更换景点");
        itemContainer = (LinearLayout) findViewById(R.id.ll_travel_item);
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        setupMap();

        downOrUpView = (MyTextView) findViewById(R.id.mtv_downOrUp);
        downOrUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag starts false, so the first tap sets 360dp and the up arrow before
                // flipping it to true; the next tap returns the map to 180dp with the down arrow.
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                lps.width = AppUtils.screenWidth;
                lps.height = mapCollapsed ? AppUtils.dpToPx(ScenicSpotAddForFoodActivity.this, 180) : AppUtils.dpToPx(ScenicSpotAddForFoodActivity.this, 360);
                mapView.setLayoutParams(lps);
                if (mapCollapsed) {
                    downOrUpView.setText(getString(R.string.ico_arrows_down));
                    // Recentres on the start point first; when item markers exist, zoomToSpan then
                    // overrides this to fit them into the resized map.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
                    baiduMap.setMapStatus(mapStatusUpdate);
                    if (overlayOptions.size() > 0) {
                        MarkerOverlayManager overlayManager = new MarkerOverlayManager(baiduMap) {
                            @Override
                            public boolean onPolylineClick(Polyline polyline) {
                                return false;
                            }

                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Returning true consumes the click in this helper; marker taps
                                // are handled by the listener registered in setupMap.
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
                    downOrUpView.setText(getString(R.string.ico_arrows_up));
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
                    baiduMap.setMapStatus(mapStatusUpdate);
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
                mapCollapsed = !mapCollapsed;
            }
        });

        // The listener copies the items into a fresh list before redrawing, so the markers are
        // built from a snapshot of what the list view passed.
        spotListView = new ScenicSpotListView(this, new ScenicSpotListView.MapListener() {
            @Override
            public void onItemsChanged(List<TravelItinerary.Item> items) {
                selectedItems = new ArrayList<>();
                selectedItems.addAll(items);
                updateMarkers(selectedItems);
            }
        });
        itemContainer.addView(spotListView);
        // The first two arguments are fixed here, while the rest come from the intent extras read
        // in onCreate.
        spotListView.setSpotData("ticket", "景点", distance, tags, setupDate, lat, lng, baseTypeTop, noLocation, theme, title);
    }

    private void setupMap() {
        center = new LatLng(lat, lng);
        // Zoom is applied before the centre move, giving a zoom of 19 on the start point until
        // updateMarkers fits the camera to item markers.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(mapStatusUpdate);
        mapStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.setMapStatus(mapStatusUpdate);
        OverlayOptions options = new MarkerOptions().position(center).icon(markerIcon);
        baiduMap.addOverlay(options);

        // A tapped marker is matched to a list position by comparing coordinates, so the centre
        // marker, absent from the array, matches nothing and changes no state.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (null != markers) {
                    for (int i = 0; i < markers.length; i++) {
                        //经纬度和marker中的一致,切换marker图标
                        if (markers[i] != null && marker.getPosition().equals(markers[i].getPosition())) {
                            //前一个恢复
                            if (selectedIndex != -1) {
                                //还原前一个marker的icon
                                View preView = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                                ImageView preIcon = (ImageView) preView.findViewById(R.id.iv_point);
                                preIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                                TextView preTv = (TextView) preView.findViewById(R.id.tv_num);
                                // Labels are 1-based, so the marker at index 0 shows "1", matching
                                // the label it got in updateMarkers.
                                preTv.setText((selectedIndex + 1) + "");
                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(preView);
                                markers[selectedIndex].setIcon(bitmapDescriptor);
                            }
                            //listview scroll中心
                            marker.getPosition();
                            // Scrolls the list to the item whose marker was tapped, keeping the
                            // list and the map pointing at the same spot.
                            spotListView.setSelectionTo(i);
                            selectedIndex = i;
                            //设置当前marker的icon
                            View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                            ImageView ivPoint = (ImageView) view.findViewById(R.id.iv_point);
                            ivPoint.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_orange));
                            TextView tv = (TextView) view.findViewById(R.id.tv_num);
                            tv.setText((i + 1) + "");
                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
                            // The marker object is updated in place, so its index in the array
                            // stays valid for the next tap.
                            markers[i].setIcon(bitmapDescriptor);
                        }
                    }
                }
                // Always consumes the event, whether or not a marker matched.
                return true;
            }
        });
    }

    //更新mark点
    private void updateMarkers(List<TravelItinerary.Item> items) {
        // Clearing removes every overlay, the centre marker included, so the zoom, centre and
        // centre marker are set again exactly as in setupMap.
        baiduMap.clear();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        baiduMap.setMapStatus(mapStatusUpdate);
        mapStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.setMapStatus(mapStatusUpdate);
        OverlayOptions options = new MarkerOptions().position(center).icon(markerIcon);
        baiduMap.addOverlay(options);
        selectedIndex = -1;
        if (items != null && items.size() > 0) {
            // The array and overlayOptions are replaced only when the list is non-empty; for an
            // empty list the map shows just the centre marker.
            markers = new Marker[items.size()];
            overlayOptions.clear();
            for (int i = 0; i < items.size(); i++) {
                // Each item's icon is a fresh view with the green pin and its 1-based number,
                // turned into a bitmap before any coordinates are checked.
                View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
                ImageView ivPoint = (ImageView) view.findViewById(R.id.iv_point);
                ivPoint.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
                TextView tv = (TextView) view.findViewById(R.id.tv_num);
                tv.setText((i + 1) + "");
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
                TravelItinerary.Item item = items.get(i);
                // Items with null coordinates get no marker; their array slot stays null and no
                // option is added, while later items keep their own numbers, so with the second
                // item missing the map shows "1" and "3".
                if (item.getLatitude() != null && item.getLongitude() != null) {
                    // A coordinate string that is not a number makes parseDouble throw; the
                    // exception is swallowed and the item is skipped like one with null
                    // coordinates.
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                        OverlayOptions op = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
                        // The cast relies on addOverlay returning a Marker for MarkerOptions;
                        // storing it lets the click handler change this marker's icon later.
                        markers[i] = (Marker) baiduMap.addOverlay(op);
                        overlayOptions.add(op);
                    } catch (Exception ex) {

                    }
                }
            }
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
            // Fits the camera to the item markers that were actually added, replacing the fixed
            // zoom and centre set above.
            overlayManager.zoomToSpan();
        }
    }

    @Override
    protected void onPause() {
        // The MapView is told of pause, resume and destroy before the activity's own handling, as
        // the Baidu map view requires its host to forward these calls.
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
