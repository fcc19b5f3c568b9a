// Stand-in for Baidu map SDK's BitmapDescriptor: a marker icon; nothing is drawn, so there is no
// bitmap to free.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
