/*
 * Shows the "More" screen. initView displays the installed version name and tags each of eleven
 * rows with its position, and onClick reads that tag to choose the action: web pages with a title
 * and URL, feedback, scanner, sharing, or a version check. checkNewVersion sends a GET on a plain
 * thread and posts each outcome back through runOnUiThread: an upgrade dialog, an up-to-date
 * toast, or an error toast. Confirming the dialog passes the download URL to UpdateService.
 */
package com.my.daguanjia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.entity.VersionInfo;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.net.JsonUtil;
import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.BaseData;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Screen;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.TitleBar;

public class MoreActivity extends MainBaseActivity  implements View.OnClickListener{
	
	/**
	 * Order matters: the position in this array becomes the row's tag and the case number in
	 * onClick, so rl_1 is case 0 and rl_11 is case 10.
	 */
	private int[] viewRes = {R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,R.id.rl_5,R.id.rl_6,R.id.rl_7,R.id.rl_8,R.id.rl_9,R.id.rl_10,R.id.rl_11};
	private View views[];
	RelativeLayout moreVersionBg;
	TextView versionTv;
	Intent i;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_more);
		
		TitleBar titlebar = new TitleBar();
		titlebar.setTitleBarSytle(this, "更多", 0, 0, false, false, 
				new TitleBar.ClickListener() {
					@Override
					public void clickRightButton() {
						
					}
					@Override
					public void clickLeftButton() {
					}
		}, null);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		// Share text is fetched again only when none is cached.
		if (BaseData.shareText == null) {
    		Tools.getShareInfo();
    	}
		super.onResume();
	}
	

	private void initView(){
		moreVersionBg = (RelativeLayout) findViewById(R.id.versio_image);
		Screen screen = new Screen();
		screen.setFillWidthViewSize(this, "L", moreVersionBg, 400, 160);

		versionTv = (TextView) findViewById(R.id.versio);
		// getVersionName returns null if the lookup fails, which TextView shows as empty text.
		versionTv.setText(getVersionName());
		
		views = new View[viewRes.length];
		for(int i=0;i<viewRes.length;i++){
			views[i]=findViewById(viewRes[i]);
			// The tag is the index that onClick parses back into an int.
			views[i].setTag(i);
			views[i].setOnClickListener(this);
		}
	}
	
	private String getVersionName() {
        String version = null;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        return version;
    }

	@Override
	public void onClick(View v) {
		try {
			// Any exception anywhere in the switch, including a failed start, is swallowed, so the
			// tap simply does nothing.
			int index = Integer.parseInt(v.getTag().toString());
			String url;
			Intent i;
			switch(index){
				case 0:
					MainActivity.isLoadAnim=true;
					// Cases 0, 3, 5, 7, 8 and 10 send title and url extras to WebViewActivity;
					// case 1 sends the same pair to NewsListActivity.
					url = "http://www.service.example/Api/web/about.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "关于大管家");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
				case 1:
					MainActivity.isLoadAnim=true;
					url = "http://www.service.example/Api/web/announcement.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "大管家公告");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, NewsListActivity.class);
					startActivity(i);
					break;
				case 2:
					checkNewVersion();
					break;
				case 3:
					MainActivity.isLoadAnim=true;
					url = "http://www.service.example/Api/web/faq.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "常见问题");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
				case 4:
					MainActivity.isLoadAnim=true;
					i = new Intent();
					i.setClass(MoreActivity.this, FeedBackActivity.class);
					startActivity(i);
					break;
				case 5:
					MainActivity.isLoadAnim=true;
					url = "http://www.service.example/Api/web/whatsnew.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "新功能介绍");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
				case 6:
					MainActivity.isLoadAnim=true;
					i = new Intent();
					i.setClass(this, CaptureActivity.class);
					startActivity(i);
					break;
				case 7:
					MainActivity.isLoadAnim=true;
                    url = "http://www.service.example/Api/web/payback.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "退款与赔偿细则");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
				case 8:
					MainActivity.isLoadAnim=true;
					url = "http://www.service.example/Api/web/price_list.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "价格列表");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
                 case 9:
                    // Unlike the other screens, the share screen opens with the stay animation and
                    // leaves isLoadAnim untouched.
                    Intent FXintent = new Intent(MoreActivity.this, OrderFenXiangActivity.class);
                    startActivity(FXintent);
                    overridePendingTransition(R.anim.stay, R.anim.stay);
                    break;
				case 10:
					MainActivity.isLoadAnim=true;
                    url = "http://www.service.example/Api/web/license.php?apiid=API_ID_PLACEHOLDER&apikey=API_KEY_PLACEHOLDER";
					i = new Intent();
					i.putExtra("title", "软件许可协议");
					i.putExtra("url", url);
					i.setClass(MoreActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
			}
		} catch (Exception e) {}
	}
	
	private void checkNewVersion(){
		new Thread(new Runnable(){
			@Override
			public void run() {

				VersionInfo versionInfo=null;
				HttpCon httpCon = new HttpCon();
				// The installed code goes out as the vcode query parameter.
				String result=httpCon.getHttpGetReponse("http://www.service.example/Api/check_update.php?vcode="+getVersionCode());
				versionInfo=JsonUtil.getVersionInfo(result);
				
				// A missing response or version code shows nothing at all, not even a toast.
				if(versionInfo!=null && Tools.isNotNull(versionInfo.getvCode())){
					try {
						// Server code "15" against installed 14 opens the dialog; "14" or lower
						// shows the up-to-date toast.
						if(Integer.parseInt(versionInfo.getvCode())>getVersionCode()){
							// versionInfo is reassigned above, so a final copy is needed for the
							// inner Runnable to capture it.
							final VersionInfo newer=versionInfo;
							// shown on the UI thread, so this thread ends here
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing()) { // a left screen has no window to show it in
										showDialog(newer.getDownLoadUrl(),newer.getVersion());
									}
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Toasts need a thread with a looper, so each outcome is
									// posted to the UI thread.
									Toast.makeText(MoreActivity.this, "已经是最新版本了!", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						// Reached when the server's code is not a valid integer.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MoreActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}
	
	private int getVersionCode() {
		// Defaults to 0 when the package lookup fails.
		int version = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return version;
	}
	
	private void showDialog(final String url,final String version){
		CustomDialog.Builder builder = new CustomDialog.Builder(
				MoreActivity.this);
		builder.setTitle("温馨提示");
		// Version "3.0" gives "大管家发现新版本 3.0 啦~~~"; an empty version gives "大管家发现新版本啦~~~".
		builder.setMessage("大管家发现新版本"+(Tools.isNotNull(version) ? (" "+version+" ") : "")+"啦~~~");
		builder.setPositiveButton("马上升级",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(Tools.isNotNull(url)){
							// The service intent is kept in field i; without a URL nothing starts.
							i = new Intent(MoreActivity.this, UpdateService.class);
							i.putExtra("url", url);
							startService(i);
						}
					}
				});

		builder.setNegativeButton("我知道了", 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

		Dialog dialog = builder.create();
		dialog.show();
	}
	
}
