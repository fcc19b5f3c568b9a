// Stand-in for Baidu search SDK's PoiInfo: a place, with its name, address, city and point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
