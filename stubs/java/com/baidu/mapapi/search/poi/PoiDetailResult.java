// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiDetailResult); this stand-in never searches for it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
