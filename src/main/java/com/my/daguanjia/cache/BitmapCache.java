/*
 * Caches decoded bitmaps in a process-wide singleton with two levels: a Hashtable of soft
 * references keyed by image URL, and SD-card files named by Tools.MD5 of the URL. Callers check
 * memory with checkHashMap, then disk with checkNative, then the network with checkNetWork. Disk
 * and network hits go into the memory table, and network hits are also written to disk. Each soft
 * reference is registered on a ReferenceQueue, and cleanCache drains that queue before every
 * insert to drop entries whose bitmaps were collected.
 */
package com.my.daguanjia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.my.daguanjia.util.SDCard;
import com.my.daguanjia.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Hashtable;

/**
 * 图片缓存管理 分为内存缓存和sdcard本地缓存
 * 
 */
public class BitmapCache{
	private static BitmapCache cache;
	public Hashtable<String, BtimapRef> getBitmapRefs() {
		return bitmapRefs;
	}

	private Hashtable<String, BtimapRef> bitmapRefs;
	private ReferenceQueue<Bitmap> queue;

	private BitmapCache() {
		bitmapRefs = new Hashtable<String, BtimapRef>();
		queue = new ReferenceQueue<Bitmap>();
	}

	/**
	 * Synchronized so that callers on the UI thread and the download threads cannot each create
	 * their own table.
	 */
	public static synchronized BitmapCache getInstance() {
		if (cache == null)
			cache = new BitmapCache();
		return cache;
	}

	private void addCacheBitmap(Bitmap bmp, String key) {
		cleanCache();
		BtimapRef ref = new BtimapRef(bmp, queue, key);
		bitmapRefs.put(key, ref);
	}
	
	/**
	 * 查找内存
	 * @param netWorkPicUrl
	 * @return
	 */
	public Bitmap checkHashMap(String netWorkPicUrl){
		Bitmap bitmapImage = null;
		if(netWorkPicUrl != null && bitmapRefs.containsKey(netWorkPicUrl)){
			BtimapRef ref = bitmapRefs.get(netWorkPicUrl);
			// get() returns null once the collector has cleared the bitmap; the stale entry stays
			// until cleanCache next runs.
			bitmapImage = ref.get();
		}
		return bitmapImage;
	}
	
	/**
	 * 查找SD卡
	 * @param netWorkPicUrl
	 * @param context
	 * @return
	 */
	public Bitmap checkNative(String netWorkPicUrl,Context context){
		Bitmap bitmapImage = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;//默认值 图片的解码质量  
		options.inPurgeable = true;  //同时设置才会有效
		options.inInputShareable = true;//当系统内存不够时候图片自动被回收
		options.inSampleSize = 1;//如果设置为2，则宽度和高度都会变成原来的二分之一 
		String pickFileMd5 = Tools.MD5(netWorkPicUrl);
		if(SDCard.SDCardExist()){
			// This path must match the one cacheSdCardImage writes, or disk lookups never find
			// downloaded images.
			String nativeAddress = SDCard.getSDCardPath() + "/MEYEE/BJ/cache_image/"+ pickFileMd5;
			File file = new File(nativeAddress);
			if(file.exists()) {
				bitmapImage =  BitmapFactory.decodeFile(nativeAddress, options);
				//放到内存缓存中
				addCacheBitmap(bitmapImage, netWorkPicUrl);
			}
		}
		return bitmapImage;
	}
	
	/**
	 * 查找网络
	 * @param netWorkPicUrl
	 * @param context
	 * @return
	 */
	public Bitmap checkNetWork(String netWorkPicUrl,Context context){
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap btm =  null;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;//默认值 图片的解码质量  
		options.inPurgeable = true;  //同时设置才会有效
		options.inInputShareable = true;//当系统内存不够时候图片自动被回收
		options.inSampleSize = 1;//如果设置为2，则宽度和高度都会变成原来的二分之一 
		// Any failure, such as a malformed URL, an I/O error or an undecodable response, is caught
		// here and ends in a null return.
		try {
			URL reqUrl = new URL(netWorkPicUrl);
			InputStream in = reqUrl.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			Bitmap bitmapImage = BitmapFactory.decodeStream(bis, null, options);
			bis.close();
			in.close();
			// The bitmap goes into memory before the SD write, so it is cached even if saving the
			// file fails.
			if(bitmapImage != null){
				addCacheBitmap(bitmapImage,netWorkPicUrl);
				//添加到sd卡
				cacheSdCardImage(bitmapImage,netWorkPicUrl,context);
			}
			btm = bitmapImage;
		} catch (Exception e) {
		}
		return btm;
	}
	
	/**
	 * 将新下载的图片放入本地SDCARD缓存
	 * @param bitmapImage
	 * @param netWorkPicUrl
	 */
	private void cacheSdCardImage(Bitmap bitmapImage,String netWorkPicUrl,Context context){
		String pickFileMd5 = Tools.MD5(netWorkPicUrl);
		boolean exist = SDCard.SDCardExist();
		if(exist){
			Bitmap.CompressFormat format;
			// The format is chosen from the URL suffix only, so anything not ending in .png is
			// saved as JPEG without transparency; the quality of 60 applies only to JPEG.
			if(netWorkPicUrl.endsWith(".png") || netWorkPicUrl.endsWith(".PNG")){
				format = Bitmap.CompressFormat.PNG;
			}else{
				format = Bitmap.CompressFormat.JPEG;
			}
			try {
				FileOutputStream out = new FileOutputStream(SDCard.getSDCardPath() + "/MEYEE/BJ/cache_image/" + pickFileMd5);
				bitmapImage.compress(format, 60, out);
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * cleanCache方法通过ReferenceQueue找到相应的BitmapRef对象，然后在hashtable中删除它。
	 */
	private void cleanCache() {
		BtimapRef ref = null;
		while ((ref = (BtimapRef) queue.poll()) != null) {
			if (bitmapRefs.get(ref._key) == ref) { // only if no newer bitmap took the key
				bitmapRefs.remove(ref._key);
			}
		}
	}

	/**
	 * clearCache方法删除ReferenceQueue中所有的引用，然后清空hashtable本身
	 */
	public void clearCache() {
		cleanCache();
		bitmapRefs.clear();
		// Clearing the table removes every strong path to the references; gc and runFinalization
		// are only requests to the runtime.
		System.gc();
		System.runFinalization();
	}

	/**
	 * 带key的Bitmap软引用，回收后用key从hashtable中删除
	 */
	public class BtimapRef extends SoftReference<Bitmap> {
		/**
		 * The key lets cleanCache find and remove the table entry once this reference shows up in
		 * the queue.
		 */
		private String _key = "";

		public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> queue, String key) {
			super(bmp, queue);
			_key = key;
		}
	}
	
}
