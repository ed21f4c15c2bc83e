// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiResult): places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private List<PoiInfo> allPoi;

    /** Null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        // Nothing sets this list in this stub, so it is always null.
        return allPoi;
    }
}
