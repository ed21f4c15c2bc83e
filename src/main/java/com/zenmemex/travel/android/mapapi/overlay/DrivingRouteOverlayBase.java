/*
 * Names the driving case of RouteOverlay; the line, the markers and tap handling all come from it.
 */
package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Shows a driving route (set with setData) on the map.
 */
public abstract class DrivingRouteOverlayBase extends RouteOverlay {

    public DrivingRouteOverlayBase(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
