// Stand-in for Baidu search SDK's GeoCoder (Baidu's geocoding servers): resolves against its own
// small table of places in 成都市. geocode finds the place whose name the address contains (city,
// if given, must be 成都市); reverseGeoCode lists the places within 5 km of the point, nearest
// first. Nothing found answers RESULT_NOT_FOUND. Answers reach the listener later on the main
// looper, as a network answer does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private static final String CITY = "成都市";
    private static final double NEARBY_METRES = 5000;
    // name, district, latitude, longitude
    private static final Object[][] PLACES = {
        {"天府广场", "青羊区", 30.657420, 104.065840},
        {"春熙路", "锦江区", 30.655040, 104.078250},
        {"宽窄巷子", "青羊区", 30.663640, 104.053640},
        {"武侯祠", "武侯区", 30.646300, 104.047880},
        {"锦里", "武侯区", 30.644870, 104.049100},
        {"杜甫草堂", "青羊区", 30.660560, 104.028600},
        {"文殊院", "青羊区", 30.674760, 104.072640},
        {"四川大学", "武侯区", 30.630580, 104.083640},
        {"成都站", "金牛区", 30.696390, 104.073570},
        {"成都东站", "成华区", 30.629150, 104.141230},
        {"成都双流国际机场", "双流区", 30.578530, 103.947060},
        {"环球中心", "高新区", 30.570200, 104.063500},
        {"大熊猫繁育研究基地", "成华区", 30.732500, 104.146400},
        {"武侯区", "武侯区", 30.608779, 104.008574},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        boolean inCity = option.city == null || option.city.length() == 0 || CITY.startsWith(option.city);
        for (PoiInfo place : places()) {
            if (inCity && option.address != null && option.address.contains(place.name)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.location = place.location;
                break;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        // Always true in this stub, since no request is sent and the answer is already built; the
        // real GeoCoder's return value reports whether the request could be sent.
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        for (PoiInfo place : places()) {
            if (DistanceUtil.getDistance(point, place.location) <= NEARBY_METRES) {
                result.poiList.add(place);
            }
        }
        Collections.sort(result.poiList, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
        if (result.poiList.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static List<PoiInfo> places() {
        List<PoiInfo> list = new ArrayList<PoiInfo>();
        for (Object[] row : PLACES) {
            PoiInfo place = new PoiInfo();
            place.name = (String) row[0];
            place.address = CITY + row[1] + (row[0].equals(row[1]) ? "" : row[0]);
            place.city = CITY;
            place.location = new LatLng((Double) row[2], (Double) row[3]);
            list.add(place);
        }
        return list;
    }
}
