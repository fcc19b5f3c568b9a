package com.my.daguanjia.entity;

/**
 * 屏幕信息: the screen's width in pixels.
 */
public class ScreenInfo {
	private int width;

	public ScreenInfo(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
