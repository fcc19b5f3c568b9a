/*
 * Reads the default display's metrics from an Activity into static fields and turns them into
 * scale factors against a 320 by 480 baseline. All state is static and shared: setSize or
 * resetSize must run before vRate, hRate or fontRate mean anything, and each later call overwrites
 * them for every reader.
 */
package com.my.daguanjia.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ScreenAdapter {
	public static final float standFontSize = 14;
	public static final int standWidth = 320;
	public static int standHeight = 480;
	private static int height;
	private static int width;
	/**
	 * Height scale against the baseline; stays 1 until setSize or resetSize computes it.
	 */
	public static float vRate = 1;
	public static float hRate = 1;
	/**
	 * Copied from hRate whenever the screen differs from the baseline; an exact 320 by 480 match
	 * leaves its earlier value.
	 */
	public static float fontRate = 1;
	public static int densityDp = 0;

	public static int getDensityDp() {
		return ScreenAdapter.densityDp;
	}

	public static void setDensityDp(int densityDp) {
		ScreenAdapter.densityDp = densityDp;
	}

	public static int getHeight() {
		return ScreenAdapter.height;
	}

	public static void setHeight(int height) {
		ScreenAdapter.height = height;
	}

	public static int getWidth() {
		return ScreenAdapter.width;
	}

	public static void setWidth(int width) {
		ScreenAdapter.width = width;
	}

	public static void getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setDensityDp(dm.densityDpi);
		setHeight(dm.heightPixels);

	}

	public static void setSize(Activity activity) {
		Rect frame = new Rect();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(dm.heightPixels);
		getScreenDpi(activity);
		hRate = 1;
		vRate = 1;
		if (dm.widthPixels == standWidth && dm.heightPixels == standHeight){
			hRate = 1;
			vRate = 1;
		}else{
			// Example: a 720 by 1280 screen gives vRate 1280 / 480 ≈ 2.67 and hRate 720 / 320 =
			// 2.25.
			vRate = (float) ((getHeight()*1.0) / standHeight );
			hRate = (float) ((getWidth()*1.0) / standWidth);
			fontRate = hRate;
		}
	}
	public static int getScreenDpi(Activity activity){
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		densityDp = metric.densityDpi; 
		setDensityDp(densityDp);
		return densityDp;
	}
	
	public static void resetSize(Activity activity) {
		Rect frame = new Rect();
		int contentTop = 0;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(dm.heightPixels);
		if (dm.widthPixels == standWidth && dm.heightPixels == standHeight){
			hRate = 1;
			vRate = 1;
		}else{
			// Divides by 405 (480 less 75) instead of 480, so with contentTop 0 a 1280-pixel
			// height gives vRate ≈ 3.16; widths scale as in setSize.
			vRate = (float) ((getHeight()-contentTop)*1.0 / (standHeight-75));
			hRate = (float) ((getWidth()*1.0) / standWidth);
			fontRate = hRate;
		}
	}
}
