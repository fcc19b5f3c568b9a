// Stand-in for Baidu map SDK's BitmapDescriptorFactory: icons from drawable resources, needing no
// Context (the app makes them in field initialisers).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
