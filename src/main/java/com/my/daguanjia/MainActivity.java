/*
 * Root tab screen of the app. onCreate sets screen sizes, creates an image cache folder on the SD
 * card in a background thread, and builds three tabs hosting MBanjiaActivity, PersonalActivity and
 * MoreActivity. A second thread downloads the opening ad and asks the server for its version code.
 * A higher code shows an upgrade dialog on the UI thread, whose confirm button starts
 * UpdateService with the download URL. The static isLoadAnim flag requests a slide animation for
 * the next onPause and is reset there.
 */
package com.my.daguanjia;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.my.daguanjia.cache.DownLoadImage;
import com.my.daguanjia.entity.VersionInfo;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.net.JsonUtil;
import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.SDCard;
import com.my.daguanjia.util.ScreenAdapter;
import com.my.daguanjia.util.Tools;

import java.io.File;

public class MainActivity extends TabActivity {
	private TabHost mTabHost;
	/**
	 * Intent for UpdateService, built when the user accepts the upgrade.
	 */
	Intent i;
	private Intent intent;
	public static boolean isLoadAnim=false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.main);
		// Must be set before initUI, because createTabView inflates each tab's indicator with it.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ScreenAdapter.setSize(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 创建广告图片缓存文件夹
				File fs = new File(SDCard.getSDCardPath()+ "/MEYEE/BJ/cache_image/");
				// mkdirs also creates missing parent folders; existing folders are left alone.
				if (!fs.exists()) {
					fs.mkdirs();
				}
			}
		}).start();
		Tools.getShareInfo();
		initUI();
		
		// 开启后台线程检查版本更新
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 下载广告图片
						new DownLoadImage().downLoadAd("http://www.app-server.example/Api/ad.php?type=open");
						// 检查版本更新
						final VersionInfo info = JsonUtil.getVersionInfo(new HttpCon()
								.getHttpGetReponse("http://www.app-server.example/Api/check_update.php?vcode="
										+ getVersionCode()));

						// Empty or missing codes are skipped, and a non-numeric one makes parseInt
						// throw into the silent catch, so no dialog appears.
						if (info != null && Tools.isNotNull(info.getvCode())) {
							try {
								int code = Integer.parseInt(info.getvCode());
								// Example: installed versionCode 11 and server code "12" gives 12
								// > 11, so the dialog is shown; an equal or lower code shows
								// nothing.
								if (code > getVersionCode()) {
									// shown on the UI thread, so this thread ends here
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!isFinishing()) { // a left screen has no window to show it in
												showDialog(info.getDownLoadUrl(),
														info.getVersion());
											}
										}
									});
								}
							} catch (Exception e) {

							}
						}
					}
				}).start();
				BJApp.getApp().addActivity(this);
	}

	private int getVersionCode() {
		// Stays 0 if the package cannot be found, so any positive server code counts as newer.
		int version = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}
	private void showDialog(final String url, String version) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		// A non-empty version is inserted with a space on each side; otherwise the message has no
		// version.
		builder.setMessage("车管家发现新版本" + (Tools.isNotNull(version)?( " " + version + " "):"") + "啦~~~");

		builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a URL the confirm button starts nothing.
				if (Tools.isNotNull(url)) {
					i = new Intent(MainActivity.this, UpdateService.class);
					i.putExtra("url", url);
					startService(i);
				}
			}
		});

		builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	private LayoutInflater inflater;

	
	@SuppressWarnings("deprecation")
	private void initUI() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		intent = new Intent(this, MBanjiaActivity.class);
		// Each tab's label doubles as its TabHost tag.
		setupTab(new TextView(this), "首页", R.drawable.tab_1_btn, intent,0);
		intent = new Intent(this, PersonalActivity.class);
		setupTab(new TextView(this), "我的管家", R.drawable.tab_3_btn, intent,2);
		intent = new Intent(this, MoreActivity.class);
		setupTab(new TextView(this), "更多", R.drawable.tab_4_btn, intent,3);
	}
	protected void onResume() {
		super.onResume();
	};
	@SuppressWarnings("deprecation")
	private void setupTab(final View view, final String tag, int drawable,
			Intent intent, int i) {
		View tabview = createTabView(tag, drawable, i);
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);
		mTabHost.addTab(spec);
	}

	private View createTabView(final String text, int drawable, int i) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tab_item_view, null);
		
		TextView tv = (TextView) view.findViewById(R.id.textview);
		tv.setText(text);
		ImageView iv = (ImageView) view.findViewById(R.id.imageview);
		iv.setImageResource(drawable);
		return view;
	}
	
	protected void onPause() {
		// The flag applies to one pause only: it is cleared whether or not the animation ran.
		if (isLoadAnim) {
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
		isLoadAnim=false;
		super.onPause();
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
