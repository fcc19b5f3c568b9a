// Stand-in for Baidu map SDK's Overlay: something added on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
