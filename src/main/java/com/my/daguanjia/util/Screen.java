package com.my.daguanjia.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕尺寸
 */
public class Screen {

	/** keeps the screen's size and dpi in ScreenAdapter */
	public static void getScreenSize(Activity activity) {
		ScreenAdapter.getScreenSize(activity);
	}

	/**
	 * Sizes a view to the screen's width, its height kept in the proportion of a design size
	 * (width x height); type names the parent's layout ("L": LinearLayout), whose params the view
	 * already holds.
	 */
	public void setFillWidthViewSize(Activity activity, String type, View view, int width, int height) {
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		setViewSize(activity, type, view, screenWidth, screenWidth * height / width);
	}

	/** Sets a view's size in pixels. */
	public void setViewSize(Activity activity, String type, View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}
