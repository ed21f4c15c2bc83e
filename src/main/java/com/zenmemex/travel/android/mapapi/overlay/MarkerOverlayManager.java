/*
 * Keeps the Overlay handles returned by BaiduMap.addOverlay, so each addToMap can remove its
 * previous group first. addToMap and zoomToSpan both call getOverlayOptions afresh, so a subclass
 * must return its current data every time. The click interfaces are declared here but left to
 * subclasses to implement.
 */
package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a set of overlays (given by getOverlayOptions) on a map as one group, and fits the map to
 * the group's markers. It can serve as the map's marker and polyline click listener.
 */
public abstract class MarkerOverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    protected final BaiduMap baiduMap;
    /**
     * Holds only the overlays added by addToMap; overlays put on the map any other way are never
     * removed here.
     */
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MarkerOverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    /** Adds the overlays, replacing the ones this manager added before. */
    public void addToMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
        // A null list leaves the map without this manager's overlays, because the old ones have
        // already been removed.
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            overlays.add(baiduMap.addOverlay(option));
        }
    }

    /**
     * Moves and zooms the map so that all markers of getOverlayOptions are in view, whether
     * addToMap or the caller put them on the map.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean any = false;
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        // Only markers set the bounds; a group drawn only as polylines leaves the map unchanged.
        for (OverlayOptions option : options) {
            if (option instanceof MarkerOptions) {
                builder.include(((MarkerOptions) option).getPosition());
                any = true;
            }
        }
        // With no markers, the builder is never built and the map stays where it is.
        if (any) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
