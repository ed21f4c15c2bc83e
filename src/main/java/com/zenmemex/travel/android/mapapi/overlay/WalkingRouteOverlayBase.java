package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Shows a walking route (set with setData) on the map.
 */
public abstract class WalkingRouteOverlayBase extends RouteOverlay {

    public WalkingRouteOverlayBase(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
