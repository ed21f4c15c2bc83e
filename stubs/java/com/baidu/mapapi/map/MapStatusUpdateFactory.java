// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null);
    }

    /** Zoom levels run from 3 (world) to 21 (street). */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, Math.max(3f, Math.min(21f, zoom)));
    }

    /** Centres on the bounds; the zoom that fits them depends on a drawn map, so it is kept. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(bounds.getCenter(), null);
    }
}
