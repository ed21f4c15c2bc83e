// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.route.RoutePlanSearch). There is no route service here:
// a route is the straight line between the two points, with its real length, a time from an assumed speed and
// one step saying which way to go. Results arrive on the main thread, at the listener set when searching.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

    // Assumed speeds in metres per second: 40 km/h driving, 20 km/h by public transport, 5 km/h walking.
    private static final double DRIVING_SPEED = 40 / 3.6;
    private static final double TRANSIT_SPEED = 20 / 3.6;
    private static final double WALKING_SPEED = 5 / 3.6;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteLine line = plan(new DrivingRouteLine(), new DrivingRouteLine.DrivingStep(), option.from, option.to, DRIVING_SPEED, "行驶");
        final DrivingRouteResult result = new DrivingRouteResult();
        result.setRouteLines(Collections.singletonList(line));
        final OnGetRoutePlanResultListener l = listener;
        return deliver(new Runnable() {
            @Override
            public void run() {
                l.onGetDrivingRouteResult(result);
            }
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        // The option's city is not used here, while the Baidu transit search looks routes up
        // within that city.
        TransitRouteLine line = plan(new TransitRouteLine(), new TransitRouteLine.TransitStep(), option.from, option.to, TRANSIT_SPEED, "乘公共交通前行");
        final TransitRouteResult result = new TransitRouteResult();
        result.setRouteLines(Collections.singletonList(line));
        final OnGetRoutePlanResultListener l = listener;
        return deliver(new Runnable() {
            @Override
            public void run() {
                l.onGetTransitRouteResult(result);
            }
        });
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteLine line = plan(new WalkingRouteLine(), new WalkingRouteLine.WalkingStep(), option.from, option.to, WALKING_SPEED, "步行");
        final WalkingRouteResult result = new WalkingRouteResult();
        result.setRouteLines(Collections.singletonList(line));
        final OnGetRoutePlanResultListener l = listener;
        return deliver(new Runnable() {
            @Override
            public void run() {
                l.onGetWalkingRouteResult(result);
            }
        });
    }

    /** Pending results are dropped. */
    public void destroy() {
        destroyed = true;
    }

    private boolean deliver(final Runnable call) {
        if (listener == null || destroyed) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    call.run();
                }
            }
        });
        return true;
    }

    /**
     * Any two points get a route here, so results always keep NO_ERROR; the Baidu service can also
     * answer with errors such as RESULT_NOT_FOUND or ST_EN_TOO_NEAR.
     */
    private static <S extends RouteStep, L extends RouteLine<S>> L plan(L line, S step, PlanNode from, PlanNode to, double speed, String verb) {
        if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
            throw new IllegalArgumentException("route plan option, origin or destination can not be null");
        }
        LatLng start = from.getLocation();
        LatLng end = to.getLocation();
        int distance = (int) Math.round(DistanceUtil.getDistance(start, end));
        int duration = (int) Math.round(distance / speed);
        step.setDistance(distance);
        step.setDuration(duration);
        step.setWayPoints(Arrays.asList(start, end));
        step.setInstructions("从起点向" + direction(start, end) + "方向" + verb + formatDistance(distance) + "，到达终点");
        line.setSteps(Collections.singletonList(step));
        line.setDistance(distance);
        line.setDuration(duration);
        return line;
    }

    /** Compass direction (8 points) of the initial great-circle bearing from a to b. */
    private static String direction(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return DIRECTIONS[(int) Math.round((bearing + 360) / 45) % 8];
    }

    private static String formatDistance(int metres) {
        return metres < 1000 ? metres + "米" : String.format(java.util.Locale.US, "%.1f公里", metres / 1000.0);
    }
}
