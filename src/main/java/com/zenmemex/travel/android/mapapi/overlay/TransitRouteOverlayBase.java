package com.zenmemex.travel.android.mapapi.overlay;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Shows a transit route (set with setData) on the map.
 */
public abstract class TransitRouteOverlayBase extends RouteOverlay {

    public TransitRouteOverlayBase(BaiduMap baiduMap) {
        super(baiduMap);
    }
}
