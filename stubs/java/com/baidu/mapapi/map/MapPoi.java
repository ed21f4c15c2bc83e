// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi): a labelled place clicked on the map.
package com.baidu.mapapi.map;

public class MapPoi {
}
