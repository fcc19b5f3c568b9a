package com.my.daguanjia.util;

import android.widget.ImageView;

import com.my.daguanjia.cache.AsyncImageLoaderBase;

/**
 * 异步加载图片 through the memory and SD card caches of cache.BitmapCache. The view keeps what
 * it shows until the picture is there, and keeps it if the load fails.
 */
public class AsyncImageLoader {

	public void LoadImage(String url, ImageView imageView) {
		new AsyncImageLoaderBase().loadBgBitmap(imageView, imageView.getContext(), url, 0);
	}
}
