package com.my.daguanjia.util;

import android.app.Activity;

/**
 * 屏幕尺寸
 */
public class Screen {

	/** keeps the screen's size and dpi in ScreenAdapter */
	public static void getScreenSize(Activity activity) {
		ScreenAdapter.getScreenSize(activity);
	}
}
