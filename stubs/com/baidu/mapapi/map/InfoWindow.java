// Stand-in for Baidu map SDK's InfoWindow: the popup shown over the map (a type only here).
package com.baidu.mapapi.map;

public class InfoWindow {
}
