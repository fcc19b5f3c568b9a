/*
 * Splash screen. onCreate starts LauncherAsync to fetch ad settings, records the screen size, and
 * shows a cached ad image from the SD card or a bundled drawable. It also creates the shot
 * directory, warns when offline and runs a one-second fade-in. When the fade ends, the saved user
 * info sets BJApp.tel and Main_Activity opens. Meanwhile LauncherAsync may pass a server ad URL
 * and the ad view to AsyncImageLoader. onWindowFocusChanged stores the top of the visible frame in
 * BaseData.titleHeight.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.AsyncImageLoader;
import com.my.daguanjia.util.BaseData;
import com.my.daguanjia.util.SDCard;
import com.my.daguanjia.util.Screen;
import com.my.daguanjia.util.Tools;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class LauncherActivity extends Activity {

	private ImageView ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.launcher);
		// The task starts before ad is assigned below. This works because onPostExecute runs on
		// the main thread only after onCreate returns.
		new LauncherAsync().execute();
		Screen.getScreenSize(this);
		ad = (ImageView) findViewById(R.id.launcher_ad);

		File adFile = new File(SDCard.getSDCardPath() + "/MEYEE/BJ/" + "ad");
		if (adFile.exists()) {
			// onCreate already runs on the main thread, so runOnUiThread decodes the cached file
			// immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					ad.setImageBitmap(BitmapFactory.decodeFile(SDCard.getSDCardPath() + "/MEYEE/BJ/" + "ad"));
				}
			});

		} else {
			ad.setBackgroundResource(R.drawable.ad_pic_2);
		}
		File file = new File(SDCard.getSDCardPath() + "/MEYEE/BJ/shot/");
		if (!file.exists()) {
			// mkdirs also creates missing parent folders, and its result is not checked.
			file.mkdirs();
		}
		// Being offline only triggers a warning, and the fade still leads on to the main screen.
		if (!Tools.isNetworkAvailable(this)) {
			Toast.makeText(this, "你的网络好像不太好耶~~~", Toast.LENGTH_SHORT).show();
		}
		// The fade goes from 10% to full opacity over 1000 ms. The listener is attached after
		// startAnimation, and it still receives the end because the animation runs on later
		// frames.
		AlphaAnimation aa = new AlphaAnimation(.1f, 1f);
		aa.setDuration(1000);
		System.out.println("aa: " + (aa == null) + "  ad: " + (ad == null));
		ad.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				String[] info = Tools.getUserInfo(LauncherActivity.this);
				// When no user info is saved, BJApp.tel keeps whatever value it already had.
				if(info != null){
					BJApp.tel = info[0];
				}
				startActivity(new Intent(LauncherActivity.this, Main_Activity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				// Finishing removes the splash from the back stack.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// rect.top is where the visible frame starts below the window's top decoration.
		BaseData.titleHeight = rect.top;
	}

	class LauncherAsync extends AsyncTask<Void, Integer, String> {
		private AsyncImageLoader asyImg = new AsyncImageLoader();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpCon con = new HttpCon();
			// The request type goes in the URL, and the single Parmas has an empty key and value.
			return con.getHttpPostReponse(Constant.updateConStant(Constant.AD) + "&type=open", new Parmas("", ""));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && !result.equals("")) {
					JSONObject rs = new JSONObject(result);
					String error = rs.getString("error");
					String show = rs.getString("show");
					// The ad is replaced only when "error" is empty and "show" is "1", and only
					// the first urllist entry is used. A missing key or an empty list throws
					// JSONException, which is caught and leaves the current image in place.
					if ("".equals(error) && "1".equals(show)) {
						JSONArray urllist = rs.getJSONArray("urllist");
						JSONObject opt = urllist.getJSONObject(0);
						String imgurl = opt.getString("url");
						asyImg.LoadImage(imgurl, ad);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
}
