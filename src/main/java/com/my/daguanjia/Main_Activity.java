/*
 * Runs the home screen inside a left sliding menu. onCreate registers a receiver that refreshes
 * the city label, creates the image cache folder and fetches the opening ad on two background
 * threads, starts a version check, builds the menu and wires the city label. changePage is the
 * navigation dispatcher behind the menu. Indexes 1 to 3 need a stored user and otherwise show a
 * login prompt, and every call closes the menu 50 ms later. The version check posts in LoginAsync,
 * compares the server code with the installed versionCode, and offers a dialog that hands the
 * download URL to UpdateService.
 */
package com.my.daguanjia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.my.daguanjia.cache.DownLoadImage;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.entity.VersionInfo;
import com.my.daguanjia.fragment.IndexPageFragment;
import com.my.daguanjia.fragment.MenuLeftFragment;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.net.JsonUtil;
import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.SDCard;
import com.my.daguanjia.util.ScreenAdapter;
import com.my.daguanjia.util.Tools;

import java.io.File;

public class Main_Activity extends SlidingFragmentActivity{
	public FrameLayout content;
	/**
	 * Static, so its value outlives any one instance; set true just before the order, coupon,
	 * credit or login screens are opened, and false when the login prompt is declined.
	 */
	public static boolean isLoadAnim = false;
	private static final int REQUEST_CITY=1;
	
	Intent i;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BJApp.getApp().addActivity(this);
		
		// Pairs with unregisterReceiver in onDestroy; the receiver is registered before tx_right
		// exists, which is why onReceive null-checks it.
		IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("org.action.UPDATE");
		this.registerReceiver(this.myBroadcastReceiver, ifilter);
		
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		
		ScreenAdapter.setSize(this);
		
		//创建目录
		new Thread(new Runnable(){
			@Override
			public void run() {
				// mkdirs also creates missing parent folders; it runs off the main thread so disk
				// work does not block the UI, and its result is not checked.
				File f=new File(SDCard.getSDCardPath()+"/MEYEE/BJ/cache_image/");
	    		if(!f.exists()){
	    			f.mkdirs();
	    		}
			}
		}).start();
		
		Tools.getShareInfo();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// A network download, so it has its own thread rather than the main one.
				DownLoadImage downLoadImage=new DownLoadImage();
				downLoadImage.downLoadAd(Constant.AD+"&type=open");
			}
		}).start();
		//检查版本更新
		checkNewVersion();
		
		// initLeftMenu ends with changePage(0), which is what puts the index fragment into the
		// content area.
		initLeftMenu();
		
		tx_right=(TextView) findViewById(R.id.textView_right);
		tx_right.setText(BJApp.city);
		// BJApp.city must be non-null here because equals is called on it; an empty city shows
		// "选择" instead.
		if(BJApp.city.equals("")){
			tx_right.setText("选择");
		}
		tx_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Main_Activity.this, CityListActivity.class),REQUEST_CITY);
				Main_Activity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing beyond super runs here, so a new city reaches the label only through
		// myBroadcastReceiver handling org.action.UPDATE.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViewPager(){
		// A persisted flag makes the city list open on the first launch only, then records that it
		// has been shown.
		if(!Tools.getLoginCityStart(this)){
			startActivity(new Intent(this, CityListActivity.class));
	
			Main_Activity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			Tools.setLoginCityStart(this, true);
		}
	}
	
	/**
	 * Maps a left-menu position to an action: 0 swaps in the index fragment, 1 to 3 open screens
	 * that need login, 4 and 5 open screens with a slide animation; other values only close the
	 * menu.
	 */
	public void changePage(int position){
		switch(position){
			case 0:
				Fragment fragment_1 = new IndexPageFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment_1).commit();
				break;
			case 1:
				// hasLogin also copies the stored phone number into BJApp.tel as a side effect.
				if(hasLogin()){
					isLoadAnim=true;
					Intent i = new Intent();
					i.setClass(Main_Activity.this, MyOrderActivity.class);
					startActivity(i);
				}else{
					loadTip();
				}
				break;
			case 2:
				if(hasLogin()){
					isLoadAnim=true;
					Intent i = new Intent();
					i.setClass(Main_Activity.this, MyCouponActivity.class);
					startActivity(i);
				}else{
					loadTip();
				}
				break;
			case 3:
				if(hasLogin()){
					isLoadAnim=true;
					Intent i = new Intent();
					i.setClass(Main_Activity.this, CreditListActivity.class);
					startActivity(i);
				}else{
					loadTip();
				}
				break;
			case 4:
				startActivity(new Intent(Main_Activity.this, TelActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;
			case 5:
				startActivity(new Intent(Main_Activity.this, MoreMeanActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;
		}

		// Runs for every position, matched or not, so the menu always slides shut 50 ms after a
		// choice.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Main_Activity.this.getSlidingMenu().showContent();
			}
		}, 50);
	}
	
	private void loadTip(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("温馨提示").setMessage("您还没有登录,马上登录?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Confirming opens LoginActivity; this activity is not told the result, so the
				// user picks the menu item again after logging in.
				isLoadAnim=true;
				startActivity(new Intent(Main_Activity.this, LoginActivity.class));
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				isLoadAnim=false;
			}
		});
		customBuilder.create().show();
	}
	
	TextView tx_right;
	
	private void initLeftMenu(){
		Fragment leftMenuFragment = new MenuLeftFragment();
		// The behind view must be set first, because the fragment goes into id_left_menu_frame, a
		// container that exists only in left_menu_frame.
		setBehindContentView(R.layout.left_menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.id_left_menu_frame,
						leftMenuFragment).commit();
		
		// customize the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		
		changePage(0);
	}
	
	/**
	 * actionbar 左边按钮切换侧滑菜单
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button opens or closes the menu; the event still reaches super,
		// whose result is returned.
		if (item.getItemId() == android.R.id.home) {
			toggle();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("org.action.UPDATE")){
				// A broadcast can arrive before onCreate has assigned tx_right.
				if(tx_right!=null){
					tx_right.setText(BJApp.city);
					if(BJApp.city.equals("")){
						tx_right.setText("选择");
					}
				}
			}
		}
	};
	
	/**
	 * 左边button  事件
	 * @param view
	 */
	public void showLeftMenu(View view) {
		getSlidingMenu().showMenu();
	}
	/**
	 * 右边button  事件
	 * @param view
	 */
	public void showRightMenu(View view) {
		
	}
	
	/**
	 * Tools.getUserInfo returning null means no stored user; otherwise element 0 is taken as the
	 * phone number.
	 */
	private boolean hasLogin(){
		boolean loggedIn = false;
		String[] info = Tools.getUserInfo(Main_Activity.this);
		if(info!=null){
			BJApp.tel=info[0];
			loggedIn = true;
		}
		return loggedIn;
	}
	
	private void checkNewVersion(){
		new LoginAsync().execute();
	}
	
	/** * 获取当前客户端版本信息   */  
	private String getVersionName() {
		// Stays "" when the package lookup fails, so the dialog text then shows no current
		// version.
		String versionName = "";
		PackageManager packageManager = getPackageManager(); 
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { }  
		return versionName; 
	}  
	
	private void showDialog(final String url,final String version,final String content){
		CustomDialog.Builder builder = new CustomDialog.Builder(
				Main_Activity.this);
		builder.setTitle("更新提示");
		// For version "2.1" and content "修复" the text reads "发现新版本 2.1 ,目前版本为" plus the installed
		// name, the question, and "更新内容有：修复"; empty parts drop out.
		builder.setMessage("发现新版本"+(Tools.isNotNull(version) ? (" "+version+" ") : "")+",目前版本为"+
				getVersionName()+"\n是否升级？"+"\n"+
							(Tools.isNotNull(content)?"更新内容有："+content:""));
		builder.setPositiveButton("立刻体验",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no URL, confirming starts nothing.
						if(Tools.isNotNull(url)){
							i = new Intent(Main_Activity.this, UpdateService.class);
							i.putExtra("url", url);
							startService(i);
						}
					}
				});

		builder.setNegativeButton("暂不升级", 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});

		Dialog dialog = builder.create();
		dialog.show();
	}
	
	private int getVersionCode() {
		// Falls back to 0, so any positive server code would count as newer.
		int version = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return version;
	}
	
	class LoginAsync extends AsyncTask<Integer, Integer, String> {
		private View btVerify;

		protected void onPreExecute() {
			
		}

		protected String doInBackground(Integer... params) {

			String httpUrl = Constant.updateConStant(Constant.UPDATE);

			HttpCon httpCon = new HttpCon();
			// The request body is a Parmas built from two empty strings.
			return httpCon.getHttpPostReponse(httpUrl, new Parmas("",""));
		}

		protected void onPostExecute(String result) {
			// A null response or one without a version code ends the check with no message.
			if(result!=null){
				VersionInfo info=JsonUtil.getVersionInfo(result);
				if(info!=null && Tools.isNotNull(info.getvCode())){
					try {
						// For server code "12" against installed 10 the dialog appears; a
						// non-numeric code throws and is swallowed silently.
						int vCode=Integer.parseInt(info.getvCode());
						if(vCode>getVersionCode()){
							showDialog(info.getDownLoadUrl(),info.getVersion(),info.getvDesc());
						}
					} catch (Exception e) {}
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/** 
	 * 捕获返回键，弹出退出确认框
	 */  
	public boolean onKeyDown(int KeyCode,KeyEvent event){  
	    // Only the first event of a held back key opens the dialog; super is never called and
	    // false is returned for every key.
	    if(KeyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0){             
	    	//提示 
	    	CustomDialog.Builder builder = new CustomDialog.Builder(
	    			Main_Activity.this);
	    	builder.setTitle("温馨提示");
	    	builder.setMessage("您确定要退出客户端吗？");
	    	builder.setPositiveButton("确定", 
	    			new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					// finish leads to onDestroy, which ends the process.
	    					finish();
	    				}
	    	});

	    	builder.setNegativeButton("取消", 
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {

    					}
	    	});

	    	Dialog dialog = builder.create();
	    	dialog.show(); 
	    }   
	 
	    return false;  
	}
	
	/**
	 * StatService.onResume runs before super, and its onPause partner runs after super, so the
	 * tracked span brackets the visible period.
	 */
	protected void onResume() {
        //统计时长
        StatService.onResume(this);
        super.onResume();
    }
	
	protected void onPause() {
		super.onPause();
		//统计时长
        StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.myBroadcastReceiver);
		// killProcess on its own pid ends the process this activity runs in.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
}
