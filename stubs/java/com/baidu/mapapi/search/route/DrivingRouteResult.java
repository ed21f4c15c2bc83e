// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.route.DrivingRouteResult): the driving routes found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private List<DrivingRouteLine> routeLines;

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }

    public void setRouteLines(List<DrivingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }
}
