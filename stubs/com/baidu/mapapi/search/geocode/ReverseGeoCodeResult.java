// Stand-in for Baidu search SDK's ReverseGeoCodeResult: the places around a point, nearest first,
// or an error with an empty list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    final List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
