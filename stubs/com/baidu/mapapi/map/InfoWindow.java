// Stand-in for Baidu map SDK's InfoWindow: the popup shown over the map, a view over a point (moved up
// by yOffset pixels). Nothing is drawn, so only the view is kept; getView() is what the user would read.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final View view;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
