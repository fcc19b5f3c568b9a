package com.my.daguanjia.util;

import android.os.Environment;

/**
 * SD卡 (external storage)
 */
public class SDCard {

	/** true when external storage is mounted */
	public static boolean SDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** the root of external storage */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
