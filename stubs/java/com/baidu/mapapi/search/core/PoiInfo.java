// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.PoiInfo): a place found by a POI search.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
