// Stand-in for Baidu map SDK's Projection: a linear mapping between points and screen pixels
// around the map's centre (in the middle of its MapView), 256 * 2^zoom pixels per 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng center;
    private final double pixelsPerDegree;
    private final int centerX;
    private final int centerY;

    Projection(MapStatus status, int width, int height) {
        center = status.target;
        pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        centerX = width / 2;
        centerY = height / 2;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(centerX + (point.longitude - center.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (point.latitude - center.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.latitude - (point.y - centerY) / pixelsPerDegree,
                center.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
