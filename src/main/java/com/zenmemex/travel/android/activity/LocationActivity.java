/*
 * Shows a map with a route from a start point to a destination passed in the launching intent, and
 * lets the user switch between driving, transit and walking plans. onCreate reads the destination
 * and picks a start from the intent's "above" coordinates or from coordinates saved in
 * preferences. initViews then either searches at once or hands a LocationUpdateCallback to the
 * application and waits for a fix. searchRoute clears the map, shows loadingDialog and issues a
 * search. RoutePlanResultListener draws the first returned route line and fills routeSteps, which
 * the line button shows in a dialog; map, search and icon resources are freed once by
 * releaseResources.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.mapapi.overlay.DrivingRouteOverlayBase;
import com.zenmemex.travel.android.mapapi.overlay.MarkerOverlayManager;
import com.zenmemex.travel.android.mapapi.overlay.TransitRouteOverlayBase;
import com.zenmemex.travel.android.mapapi.overlay.WalkingRouteOverlayBase;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.LocationHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends DetailActivity {

    /**
     * True until the map has been centred on a start point; initViews and LocationUpdateCallback
     * each test it and clear it, so the centring and the automatic drive selection happen once.
     */
    boolean firstLocate = true; // 首次定位
    private MapView mapView;
    private Button lineButton;
    private RadioGroup lineRadioGroup;
    private LocationClient locationClient;
    private BaiduMap baiduMap;
    private LocationHelper activityHelper;
    /**
     * Start coordinate used both as the map centre and as the origin in searchRoute; every
     * assignment also sets startNode to the same point, so the two always agree once set.
     */
    private LatLng mapCenter;
    /**
     * Route origin; while it is null, searchRoute refuses to search and the permission callback
     * may start the location client.
     */
    private PlanNode startNode;
    /**
     * Destination built from the intent's lat and lng extras; its name is what the end marker's
     * info window shows.
     */
    private PlanNode endNode;
    private BDLocation currentLocation;

    private RoutePlanSearch routePlanSearch = null;

    /**
     * Start and end icons shared by the three custom route overlays and the markers built in
     * searchRoute; releaseResources recycles them, so nothing may draw with them afterwards.
     */
    BitmapDescriptor startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
    BitmapDescriptor endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);

    /**
     * Numbered instructions of the last route drawn; searchRoute empties it before each search and
     * the append methods refill it from the result.
     */
    private StringBuilder routeSteps = new StringBuilder();
    private AlertDialog routeDetailDialog;
    private int screenHeight;
    private Marker startMarker;
    private Marker endMarker;
    OverlayOptions startMarkerOptions;
    OverlayOptions endMarkerOptions;
    /**
     * Overlay options of the last driving route, handed back to the MarkerOverlayManager created
     * in onGetDrivingRouteResult.
     */
    private List<OverlayOptions> routeOverlays = new ArrayList<OverlayOptions>();
    /**
     * Set on the first run of releaseResources so that the second call, from onDestroy after a
     * finishing onPause, does nothing.
     */
    private boolean released = false;

    private LoadingDialog loadingDialog;
    private LocationUpdateCallback locationCallback;
    /**
     * Destination coordinate copied from endNode on the first search and reused by every later
     * one.
     */
    private LatLng endLatLng;
    Click_Listencer lineButtonListener;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_location);
        activityHelper = new LocationHelper();
        activityHelper.init(LocationActivity.this);
        Intent intent = getIntent();
        String latStr = intent.getStringExtra("lat");
        String lngStr = intent.getStringExtra("lng");
        // The lat and lng extras are required: Double.valueOf throws on a null or non-numeric
        // string, so the activity cannot be created without them.
        Double lat = Double.valueOf(latStr);
        Double lng = Double.valueOf(lngStr);
        endNode = PlanNode.withLocation(new LatLng(lat, lng));
        // Saved coordinates are strings with "0" as default, which onDestroy also writes back; the
        // start is only taken from them when both parse to non-zero, e.g. "116.4" and "39.9" give
        // a start at (39.9, 116.4), while a pair with either side "0" leaves startNode null.
        Double lng_current_city = Double.valueOf(PreferencesHelper.getPreference(context, "lng_current_city", "0").toString());
        Double lat_current_city = Double.valueOf(PreferencesHelper.getPreference(context, "lat_current_city", "0").toString());
        //假如存了城市的精度和纬度，取上一次的经纬度
        if (lng_current_city != 0.0 && lat_current_city != 0.0) {
            startNode = PlanNode.withLocation(new LatLng(lat_current_city, lng_current_city));
            mapCenter = new LatLng(lat_current_city, lng_current_city);
        }
        //传入了上一个位置时，以它为起点
        if (intent.getStringExtra("aboveLat") != null && intent.getStringExtra("aboveLng") != null) {
            // Applied after the saved coordinates, so an aboveLat/aboveLng pair from the intent
            // overrides them; both extras must be present for either to be used.
            String aboveLatStr = intent.getStringExtra("aboveLat");
            String aboveLngStr = intent.getStringExtra("aboveLng");
            Double aboveLat = Double.valueOf(aboveLatStr);
            Double aboveLng = Double.valueOf(aboveLngStr);
            startNode = PlanNode.withLocation(new LatLng(aboveLat, aboveLng));
            mapCenter = new LatLng(aboveLat, aboveLng);
        }
        // Must run after startNode and mapCenter are settled, because initViews decides from
        // startNode whether to search now or wait for a location fix.
        initViews();
        //获取手机窗口大小；
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept for the route detail dialog, which is sized to 80% of this height.
        screenHeight = dm.heightPixels;

        // 申请定位权限，获得后启动定位
        com.tbruyelle.rxpermissions.RxPermissions.getInstance(LocationActivity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // The permission stream delivers the combined grant result as a plain
                        // Object, cast here to Boolean.
                        onPermissionResult((Boolean) o);
                    }

                    // On grant, the client is started only while no start point is known; when
                    // onCreate already found one, initViews has handled the route and no fix is
                    // needed.
                    public void onPermissionResult(Boolean permission) {
                        if (permission) {
                            //开启定位之前判断一下是否已经存有精度和纬度
                            if (locationClient != null && startNode == null) {
                                locationClient.start();
                            }
                        } else {
                            // Either answer ends the activity; a positive answer first opens the
                            // app's system settings page so the user can grant location.
                            DialogHelper.showPermissionDialog(LocationActivity.this, "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启定位权限，以正常使用" + getResources().getString(R.string.app_name) + "功能", new DialogHelper.PermissionCallback() {
                                @Override
                                public void onResult(boolean isPositive) {
                                    if (isPositive) {
                                        AppUtils.openAppSettings(LocationActivity.this);
                                        finish();
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Binds the map, the route search and the route controls, then starts a driving route straight
     * away when a start point is known, or registers a callback with the application to wait for
     * one.
     */
    private void initViews() {
        lineButtonListener = new Click_Listencer();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? "定位" : title);
        // has_bottom defaults to true; only an explicit false hides the plan bar with the mode
        // buttons.
        if (!getIntent().getBooleanExtra("has_bottom", true)) {
            findViewById(R.id.ll_plan).setVisibility(View.GONE);
        }
        // The location client belongs to the application object; this activity only starts and
        // stops it and drops its own reference on release.
        locationClient = ((ApplicationWeekend) getApplication()).locationClient;
        mapView = findViewById(R.id.mv_map);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
        baiduMap.setOnMapClickListener(new MapClickListener());
        baiduMap.setMyLocationEnabled(true);
        // Follows the device location in normal mode with direction shown and no custom icon
        // passed.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfigeration(config);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            // Shows the start or end node's name in an info window above the tapped marker;
            // tapping the text closes it. Returning true consumes the click. Each route result
            // later replaces this listener with its own overlay via setOnMarkerClickListener.
            public boolean onMarkerClick(final Marker marker) {
                TextView textView = (TextView) LayoutInflater.from(LocationActivity.this).inflate(R.layout.view_popup, null).findViewById(R.id.popup_text);
                if (marker == startMarker) {
                    textView.setText(startNode.getName());
                    LatLng ll = marker.getPosition();
                    InfoWindow mInfoWindow = new InfoWindow(textView, ll, -47);
                    baiduMap.showInfoWindow(mInfoWindow);
                } else if (marker == endMarker) {
                    textView.setText(endNode.getName());
                    LatLng ll = marker.getPosition();
                    InfoWindow mInfoWindow = new InfoWindow(textView, ll, -47);
                    baiduMap.showInfoWindow(mInfoWindow);
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baiduMap.hideInfoWindow();
                    }
                });
                return true;
            }
        });

        // Created once here and destroyed in releaseResources; every search result arrives in
        // RoutePlanResultListener.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());
        lineButton = findViewById(R.id.btn_line);
        // Raised above the map view so it stays visible and clickable over the map.
        lineButton.bringToFront();
        lineButton.setOnClickListener(lineButtonListener);
        lineButton.setAlpha(0.8f);
        lineRadioGroup = findViewById(R.id.rg_line);
        lineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the three mode buttons start a search, each passing its own id as the
                // travel mode.
                if (checkedId == R.id.rb_drive || checkedId == R.id.rb_transit || checkedId == R.id.rb_walk) {
                    searchRoute(checkedId);
                }
            }
        });

        //假如能获取到最近一次位置信息，则画路线图
        if (startNode != null) {

            // Checking rb_drive itself (RadioGroup.check would fire it twice) fires onCheckedChanged
            // once and then searchRoute, which creates loadingDialog; the drivingSearch below is
            // issued only if no search has run yet.
            if (firstLocate) {
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mapCenter);
                baiduMap.animateMapStatus(msu);
                firstLocate = false;
                if (null != endNode) {
                    ((RadioButton) findViewById(R.id.rb_drive)).setChecked(true);
                }
            }
            if (loadingDialog == null) {
                routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
            }
        } else {
            // Kept in a field so releaseResources can unregister exactly this callback from the
            // application.
            locationCallback = new LocationUpdateCallback();
            ((ApplicationWeekend) getApplication()).setLocationCallback(locationCallback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Null-checked because releaseResources sets mapView to null.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
        // When finishing, resources go here instead of waiting for onDestroy; the released flag
        // turns the later call into a no-op.
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops location updates whenever the activity is no longer visible.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onStop();
    }

    /**
     * Order matters: the callback is unregistered and the client stopped first so no fix reaches a
     * map being torn down, the location layer is turned off before the map is destroyed, and the
     * icons are recycled last after nothing can draw them.
     */
    private void releaseResources() {
        if (!released) {
            released = true;
            ((ApplicationWeekend) getApplication()).clearLocationCallback(locationCallback);
            if (locationClient != null) {
                locationClient.stop();
            }
            locationClient = null;
            // 关闭定位图层
            if (baiduMap != null) {
                baiduMap.setMyLocationEnabled(false);
            }
            if (routePlanSearch != null) {
                routePlanSearch.destroy();
            }
            if (mapView != null) {
                mapView.onDestroy();
            }
            mapView = null;
            if (startIcon != null) {
                startIcon.recycle();
            }
            if (endIcon != null) {
                endIcon.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        // Resets both saved coordinates to "0", which the check in onCreate reads as no saved
        // start point.
        PreferencesHelper.putStrings(context, new String[]{"lng_current_city", "0"});
        PreferencesHelper.putStrings(context, new String[]{"lat_current_city", "0"});
        super.onDestroy();
    }


    /**
     * Numbers steps from 1 while reading index i - 1, so three steps give "1. ...\n2. ...\n3.
     * ...\n"; an empty step list appends nothing and the dialog later shows its placeholder.
     */
    private void appendDrivingSteps(RouteLine<DrivingRouteLine.DrivingStep> line) {
        List<DrivingRouteLine.DrivingStep> drivingSteps = line.getAllStep();
        for (int i = 1; i <= drivingSteps.size(); i++) {
            routeSteps.append(i + ". " + drivingSteps.get(i - 1).getInstructions() + "\n");
        }
    }

    /**
     * Same numbering as appendDrivingSteps, using each transit step's instructions.
     */
    private void appendTransitSteps(RouteLine<TransitRouteLine.TransitStep> line) {
        List<TransitRouteLine.TransitStep> transitSteps = line.getAllStep();
        for (int i = 1; i <= transitSteps.size(); i++) {
            routeSteps.append(i + ". " + transitSteps.get(i - 1).getInstructions() + "\n");
        }
    }

    /**
     * Same numbering as appendDrivingSteps, using each walking step's instructions.
     */
    private void appendWalkingSteps(RouteLine<WalkingRouteLine.WalkingStep> line) {
        List<WalkingRouteLine.WalkingStep> walkingSteps = line.getAllStep();
        for (int i = 1; i <= walkingSteps.size(); i++) {
            routeSteps.append(i + ". " + walkingSteps.get(i - 1).getInstructions() + "\n");
        }
    }

    /**
     * Requires both endpoints; otherwise it only shows a toast. loadingDialog is created lazily on
     * the first call and reused, and from then on its being non-null stops initViews and
     * LocationUpdateCallback from issuing their own driving search.
     */
    public void searchRoute(int rgId) {
        if (endNode == null) {
            ToastUtils.showToast(LocationActivity.this, "抱歉，暂未获得目标地址");
        } else if (startNode == null) {
            ToastUtils.showToast(LocationActivity.this, "抱歉，暂未获得您的地址");
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(LocationActivity.this);
            }
            loadingDialog.show();
            try {
                // Removes every overlay, including the previous route and markers, before a new
                // route is drawn.
                baiduMap.clear();
                //清空规划信息
                routeSteps.setLength(0);
                // 设置起终点信息
                PlanNode stNode = PlanNode.withLocation(mapCenter);

                // Computed only on the first search; later searches reuse the same destination.
                if (endLatLng == null) {
                    endLatLng = new LatLng(endNode.getLocation().latitude, endNode.getLocation().longitude);
                }

                PlanNode enNode = PlanNode.withLocation(endLatLng);
                // Start and end markers the walking and transit results put over their route.
                startMarkerOptions = new MarkerOptions().position(mapCenter).icon(startIcon);
                endMarkerOptions = new MarkerOptions().position(endLatLng).icon(endIcon);
                // The chosen id picks one of three search types; any other id issues no search and
                // leaves the dialog open.
                if (routePlanSearch != null) {
                    if (rgId == R.id.rb_drive) {
                        routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
                    } else if (rgId == R.id.rb_transit) {
                        // The city comes from currentLocation, which is only assigned in
                        // LocationUpdateCallback. Without a location fix no search is issued, and
                        // the catch below closes the dialog as a search with no result.
                        routePlanSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(currentLocation.getCity()).to(enNode));
                    } else if (rgId == R.id.rb_walk) {
                        routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
                    }
                }
            } catch (Exception e1) {
                // Any exception while preparing or issuing the search closes the dialog and
                // reports no result.
                e1.printStackTrace();
                loadingDialog.dismiss();
                ToastUtils.showToast(LocationActivity.this, "抱歉，未找到结果");
            }
        }
    }

    /**
     * A tap on the map closes any open info window; taps on map POIs return false and are left to
     * the map.
     */
    class MapClickListener implements BaiduMap.OnMapClickListener {
        /**
         * 地图单击事件回调函数
         */
        @Override
        public void onMapClick(LatLng point) {
            baiduMap.hideInfoWindow();
        }

        /**
         * 地图内 Poi 单击事件回调函数
         */
        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }
    }

    /**
     * Receives fixes from the application. Each fix updates the my-location layer; only the first
     * one also sets the start point, centres the map, checks the drive button and saves the
     * coordinates.
     */
    class LocationUpdateCallback implements ApplicationWeekend.LocationCallback {

        @Override
        public void onLocation(BDLocation bdLocation) {
            // Builds the location layer data from the fix's position and radius with a fixed
            // direction value.
            MyLocationData locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
                    .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (firstLocate) {
                Double latitude = bdLocation.getLatitude();
                Double longitude = bdLocation.getLongitude();
                startNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                mapCenter = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mapCenter);
                baiduMap.animateMapStatus(msu);
                firstLocate = false;
                if (null != endNode) {
                    ((RadioButton) findViewById(R.id.rb_drive)).setChecked(true);
                }
                //存入定位到的城市的纬度和经度长
                PreferencesHelper.putStrings(LocationActivity.this.context, new String[]{"lng_current_city", longitude.toString()});
                PreferencesHelper.putStrings(LocationActivity.this.context, new String[]{"lat_current_city", latitude.toString()});
            }
            // Updated on every fix; transit searches take their city from it.
            currentLocation = bdLocation;
            // A fix issues a driving search from startNode only while no route search has run
            // (searchRoute creates loadingDialog), and the client is stopped after the first
            // callback so that normally only one fix arrives.
            if (loadingDialog == null) {
                routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode).to(endNode));
            }

            // Stopping after a fix keeps later fixes from moving the start point again.
            if (locationClient != null) {
                locationClient.stop();
            }
        }
    }

    // 定制RouteOverly
    class DrivingRouteOverlay extends DrivingRouteOverlayBase {

        public DrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return endIcon;
        }
    }


    /**
     * Route overlay for transit plans that draws its ends with the activity's start and end icons.
     */
    class TransitRouteOverlay extends TransitRouteOverlayBase {

        public TransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return endIcon;
        }
    }


    /**
     * Route overlay for walking plans that draws its ends with the activity's start and end icons.
     */
    class WalkingRouteOverlay extends WalkingRouteOverlayBase {
        //用于显示一条步行路线规划的图层。
        public WalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startIcon;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return endIcon;
        }
    }

    /**
     * Handles search results: on success each one draws only the first route line, records its
     * steps and closes the loading dialog; on error it shows a toast and draws nothing.
     */
    class RoutePlanResultListener implements OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkResult) {

            if (walkResult == null || walkResult.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.showToast(LocationActivity.this, "抱歉，未找到结果");
            }
            if (walkResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点地址有歧义时不做处理
            }
            if (walkResult.error == SearchResult.ERRORNO.NO_ERROR) {
                WalkingRouteOverlayBase walkOverlay = new WalkingRouteOverlay(baiduMap);
                // The overlay becomes the map's marker click handler, replacing the info-window
                // listener set in initViews.
                baiduMap.setOnMarkerClickListener(walkOverlay);
                walkOverlay.setData(walkResult.getRouteLines().get(0));
                walkOverlay.addToMap();
                walkOverlay.zoomToSpan();
                // Adds the start and end markers prepared in searchRoute and raises them above the
                // route overlay; these are the markers compared in the info-window listener.
                startMarker = (Marker) baiduMap.addOverlay(startMarkerOptions);
                startMarker.setToTop();
                endMarker = (Marker) baiduMap.addOverlay(endMarkerOptions);
                endMarker.setToTop();
                appendWalkingSteps(walkResult.getRouteLines().get(0));
            }
            // Closed on success and failure alike, and only if still showing, so a late second
            // result changes nothing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.showToast(LocationActivity.this, "抱歉，未找到结果");
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点地址有歧义时不做处理
            }
            if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                TransitRouteOverlayBase transitRouteOverlay = new TransitRouteOverlay(baiduMap);
                // Same steps as the walking result: overlay, zoom to the route, raised start and
                // end markers, then the steps.
                baiduMap.setOnMarkerClickListener(transitRouteOverlay);
                transitRouteOverlay.setData(transitRouteResult.getRouteLines().get(0));
                transitRouteOverlay.addToMap();
                transitRouteOverlay.zoomToSpan();
                startMarker = (Marker) baiduMap.addOverlay(startMarkerOptions);
                startMarker.setToTop();
                endMarker = (Marker) baiduMap.addOverlay(endMarkerOptions);
                endMarker.setToTop();
                appendTransitSteps(transitRouteResult.getRouteLines().get(0));
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.showToast(LocationActivity.this, "抱歉，未找到结果");
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点地址有歧义时不做处理
            }
            // Driving results add no separate start and end markers; the overlay's own options,
            // drawn through MarkerOverlayManager, include the ends with startIcon and endIcon.
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                DrivingRouteOverlay drivingOverlay = new DrivingRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(drivingOverlay);
                drivingOverlay.setData(result.getRouteLines().get(0));

                // Empties the previous list, then points the field at the new overlay's options,
                // which the manager below reads back.
                routeOverlays.clear();
                routeOverlays = drivingOverlay.getOverlayOptions();
                // Draws the stored options; marker clicks are consumed with true and polyline
                // clicks passed on with false.
                MarkerOverlayManager manager = new MarkerOverlayManager(baiduMap) {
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
                        return routeOverlays;
                    }
                };
                manager.addToMap();
                manager.zoomToSpan();
                appendDrivingSteps(result.getRouteLines().get(0));
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * Indoor, mass transit and biking results are ignored because this class never issues
         * those searches.
         */
        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }


    /**
     * Handles only btn_line; any other view id falls through without effect.
     */
    class Click_Listencer implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_line:
                    // The placeholder is written into routeSteps itself and stays there until the
                    // next searchRoute empties the builder.
                    if (routeSteps.length() == 0) {
                        routeSteps.append("暂无线路详情！！！");
                    }
                    // One dialog is created and reused; only its message is refreshed on each
                    // click.
                    if (routeDetailDialog == null) {
                        routeDetailDialog = new AlertDialog.Builder(LocationActivity.this).create();
                    }
                    routeDetailDialog.setMessage(routeSteps.toString());
                    routeDetailDialog.show();
                    // Height is set after show; with a 1920-pixel screen, (int)(1920 * 0.8) gives
                    // a 1536-pixel dialog.
                    WindowManager.LayoutParams params = routeDetailDialog.getWindow().getAttributes();
                    params.height = (int) (screenHeight * 0.8);
                    routeDetailDialog.getWindow().setAttributes(params);
                    break;
                default:
                    break;
            }
        }
    }

}
