/*
 * Shows a network image in an ImageView by checking the shared BitmapCache singleton in three
 * steps: its soft-reference memory table, then the SD-card file, then a download on a new thread.
 * The three public loaders differ only in what they do to the bitmap before showing it:
 * loadRoundBitmap cuts it to a circle, loadBgBitmap shows it unchanged, and loadScaleBitmap passes
 * it through extractThumbnail, which returns its input. Memory and disk hits are shown at once on
 * the calling thread. On a miss the resId placeholder is shown, and the downloaded bitmap is
 * posted back later through a Handler.
 */
package com.my.daguanjia.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * 异步加载图片
 */
public class AsyncImageLoader {
				
	/**
	 * 加载图片
	 * @param imageView
	 * @param context
	 * @param netWorkPicUrl
	 * @param resId
	*/
	public void loadRoundBitmap(final ImageView imageView, final Context context, final String netWorkPicUrl, final int resId){
		//在内存中查找
		Bitmap bitmapImage = BitmapCache.getInstance().checkHashMap(netWorkPicUrl);
		
		// A null here means either the URL was never cached or its soft reference was already
		// cleared by the collector; both fall through to the disk lookup.
		if(bitmapImage != null){
			imageView.setImageBitmap(getCroppedBitmap(bitmapImage));
		}else{
			//在本地中查找
			bitmapImage = BitmapCache.getInstance().checkNative(netWorkPicUrl, context);
			if(bitmapImage != null){
				imageView.setImageBitmap(getCroppedBitmap(bitmapImage));
			}else{
				// A resId of 0 means no placeholder, so the view keeps its previous image until
				// the download arrives; the placeholder is decoded as a plain bitmap and not cut
				// to a circle.
				if(resId != 0){
					imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),resId));
				}
				
				 // The Handler binds to the Looper of the calling thread, so handleMessage and its
				 // setImageBitmap run on that thread, normally the UI thread, and not on the
				 // download thread.
				 final Handler handler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if(msg.what == 1){
								Bitmap bm = (Bitmap) msg.obj;
								imageView.setImageBitmap(getCroppedBitmap(bm));
							}else{
								imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),resId));
							}
							return false;
						}
				    }
				);
				
				// Each call that misses starts its own thread, so two calls for the same uncached
				// URL each download it.
				new Thread(new Runnable(){
					@Override
					public void run() {
						Bitmap bm = BitmapCache.getInstance().checkNetWork(netWorkPicUrl, context);
						// On a failed download checkNetWork returns null and no message is sent,
						// so the placeholder or old image stays.
						if(bm != null){
							Message message = handler.obtainMessage(1,bm);
							message.what = 1 ;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 加载图片
	 * @param imageView
	 * @param context
	 * @param netWorkPicUrl
	 * @param resId
	*/
	public void loadBgBitmap(final ImageView imageView, final Context context, final String netWorkPicUrl, final int resId){
		//在内存中查找
		Bitmap bitmapImage = BitmapCache.getInstance().checkHashMap(netWorkPicUrl);
		
		// Cached bitmaps are shown unchanged here, and the placeholder is set with
		// setImageResource.
		if(bitmapImage != null){
			imageView.setImageBitmap(bitmapImage);
		}else{
			//在本地中查找
			bitmapImage = BitmapCache.getInstance().checkNative(netWorkPicUrl, context);
			if(bitmapImage != null){
				imageView.setImageBitmap(bitmapImage);
			}else{
				if(resId != 0){
					imageView.setImageResource(resId);
				}
				
				 final Handler handler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if(msg.what == 1){
								Bitmap bm = (Bitmap) msg.obj;
								imageView.setImageBitmap(bm);
							}else{
								imageView.setImageResource(resId);
							}
							return false;
						}
				    }
				);
				
				new Thread(new Runnable(){
					@Override
					public void run() {
						Bitmap bm = BitmapCache.getInstance().checkNetWork(netWorkPicUrl, context);
						if(bm != null){
							Message message = handler.obtainMessage(1,bm);
							message.what = 1 ;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 从bitmap中获取缩略图（目前直接返回原图）
	 * @param source 
	 * @return
	 */
	private Bitmap extractThumbnail(Bitmap source) {
		return source;
    }
	
	/**
	 * Uses the same three-step lookup, passing every bitmap through extractThumbnail before
	 * showing it; that method hands back the same object.
	 */
	public void loadScaleBitmap(final ImageView imageView, final Context context, final String netWorkPicUrl, final int resId){
		//在内存中查找
		Bitmap bitmapImage = BitmapCache.getInstance().checkHashMap(netWorkPicUrl);
		
		if(bitmapImage != null){
			imageView.setImageBitmap(extractThumbnail(bitmapImage));
		}else{
			//在本地中查找
			bitmapImage = BitmapCache.getInstance().checkNative(netWorkPicUrl, context);
			if(bitmapImage != null){
				imageView.setImageBitmap(extractThumbnail(bitmapImage));
			}else{
				if(resId != 0){
					imageView.setImageResource(resId);
				}
				
				 final Handler handler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if(msg.what == 1){
								Bitmap bm = (Bitmap) msg.obj;
								imageView.setImageBitmap(extractThumbnail(bm));
							}else{
								imageView.setImageResource(resId);
							}
							return false;
						}
				    }
				);
				
				new Thread(new Runnable(){
					@Override
					public void run() {
						Bitmap bm = BitmapCache.getInstance().checkNetWork(netWorkPicUrl, context);
						if(bm != null){
							Message message = handler.obtainMessage(1,bm);
							message.what = 1 ;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
		}
	}
	
	/** 
     * 获得圆形图片的方法 
     * @param bmp 
     * @return 
     */  
	private Bitmap getCroppedBitmap(Bitmap bmp) {
		// The radius is half the shorter side, rounded down: 300x200 gives radius 100 and a
		// 200x200 square, and 301x201 also gives 100.
		int radius = bmp.getWidth() < bmp.getHeight() ? bmp.getWidth() / 2
				: bmp.getHeight() / 2;
		Bitmap scaledSrcBmp;
		// Input that is not square, or has an odd size, is scaled to the square, which stretches
		// rather than crops it: 300x200 has its width squeezed to 200.
		if (bmp.getWidth() != (radius * 2) || bmp.getHeight() != (radius * 2)) {
			scaledSrcBmp = Bitmap.createScaledBitmap(bmp, radius * 2,
					radius * 2, false);
		} else {
			scaledSrcBmp = bmp;
		}
		Bitmap output = Bitmap.createBitmap(scaledSrcBmp.getWidth(),
				scaledSrcBmp.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, scaledSrcBmp.getWidth(),
				scaledSrcBmp.getHeight());
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.parseColor("#BAB399"));
		canvas.drawCircle(scaledSrcBmp.getWidth() / 2,
				scaledSrcBmp.getHeight() / 2, scaledSrcBmp.getWidth() / 2, paint);
		// SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
		// survives inside the circle and stays transparent outside it; the circle's colour never
		// reaches the output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaledSrcBmp, rect, rect, paint);
		return output;
	}

}
