// Stand-in for Baidu map SDK's MapPoi: a point of interest tapped on the map (a type only here).
package com.baidu.mapapi.map;

public class MapPoi {
}
