package com.my.daguanjia.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.my.daguanjia.cache.BitmapCache;

import java.net.URL;

/**
 * 异步加载图片: LoadImage as AsyncImageLoader, and onLoadImage, which hands the picture (or null
 * when it can't be had) to a listener on the UI thread.
 */
public class AsyncOnlyImageLoader extends AsyncImageLoader {

	public static void onLoadImage(final URL url, final OnLoadImageListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String path = url.toString();
				BitmapCache cache = BitmapCache.getInstance();
				Bitmap bitmap = cache.checkHashMap(path);
				if (bitmap == null) {
					bitmap = cache.checkNative(path, null);
				}
				if (bitmap == null) {
					bitmap = cache.checkNetWork(path, null);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.OnLoadImage(result, path);
					}
				});
			}
		}).start();
	}

	public interface OnLoadImageListener {
		void OnLoadImage(Bitmap bitmap, String bitmapPath);
	}
}
