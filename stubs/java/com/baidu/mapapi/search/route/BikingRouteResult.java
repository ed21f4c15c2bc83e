// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.route.BikingRouteResult); this stand-in never searches for it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
