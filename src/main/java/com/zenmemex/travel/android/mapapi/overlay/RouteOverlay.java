/*
 * Turns the route given to setData into overlay options: the way points of every step, joined in
 * step order into one polyline, plus optional markers at the first and last point.
 * MarkerOverlayManager draws and fits these options. setData only stores the route, so addToMap
 * has to be called again to show it.
 */
package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A route on the map: one line through the way points of all steps, with a start and a terminal
 * marker when subclasses give their icons.
 */
abstract class RouteOverlay extends MarkerOverlayManager {

    /**
     * ARGB value passed to PolylineOptions.color.
     */
    private static final int LINE_COLOR = 0xAA00A0E9;
    private static final int LINE_WIDTH = 10;

    /**
     * Null until setData is called; a null route gives no overlays.
     */
    private RouteLine<?> routeLine;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(RouteLine<?> routeLine) {
        this.routeLine = routeLine;
    }

    /** Icon of the start marker; none when null. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Icon of the terminal marker; none when null. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // A route without steps yields an empty list rather than null, so addToMap clears the map
        // and zoomToSpan does nothing.
        if (routeLine == null || routeLine.getAllStep() == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (RouteStep step : routeLine.getAllStep()) {
            // Steps with no way points add nothing.
            if (step.getWayPoints() != null) {
                points.addAll(step.getWayPoints());
            }
        }
        // A line needs two points, so a route holding a single point gets only its markers.
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).width(LINE_WIDTH).color(LINE_COLOR));
        }
        if (!points.isEmpty()) {
            // Each getter is called twice here, once to test and once to use, so an override
            // should return the same icon both times.
            if (getStartMarker() != null) {
                options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
            }
            if (getTerminalMarker() != null) {
                // With a single point, the start and terminal markers share one position.
                options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
            }
        }
        return options;
    }

    /** Taps on the route are not handled, so the map goes on with them. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map go on with its default handling of the tap.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
