package com.my.daguanjia.baseclass;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * 位置信息: the app's copy of a place found by the map search.
 */
public class MyPoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;

	public void toMyPoiInfo(PoiInfo info) {
		name = info.name;
		address = info.address;
		city = info.city;
		location = info.location;
	}
}
