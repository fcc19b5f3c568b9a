/*
 * Shows the app's version name and a three-item menu that either opens an about web page, opens
 * the feedback screen, or asks the server for the latest version. The update check runs in a
 * background task whose result is compared with the installed versionCode. When the server reports
 * a higher code, a dialog offers the upgrade, and accepting it hands the download url to
 * UpdateService. Statistics tracking is paired in onResume and onPause.
 */
package com.my.daguanjia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.entity.VersionInfo;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.net.JsonUtil;
import com.my.daguanjia.service.UpdateService;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutActivity extends BackActivity{

	private ListView lv;
	private SimpleAdapter mSimpleAdapter;
	private TextView textView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		SubTitleBar subTitleBar = new SubTitleBar();
		subTitleBar.setTitleBarSytle(this, "关于大管家",
				R.drawable.back_button_state, R.drawable.back_button_start,
				true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						AboutActivity.this.finish();
					}
				}, null);
		init();
	}
	@Override
	protected void onResume() {
		// StatService.onResume and onPause are called in matching pairs so each visible period of
		// this screen is tracked.
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	private void init() {
		lv=(ListView) findViewById(R.id.listView1);
		textView1=(TextView) findViewById(R.id.textView1);
		// If the package lookup fails, getVersionName returns an empty string, so the label shows
		// just "V".
		textView1.setText("版本号："+"V"+this.getVersionName());
		ArrayList<String> strList=new ArrayList<String>();
		strList.add("了解大管家");
		strList.add("意见反馈");
		strList.add("版本升级");
		
		ArrayList<Integer> iconList=new ArrayList<Integer>();
		iconList.add(R.drawable.ic_f8);
		iconList.add(R.drawable.ic_f4);
		iconList.add(R.drawable.ic_f6);
		
		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// strList and iconList are read with the same index, so they must stay the same length and
		// in the same order; the switch in onItemClick depends on this order as well.
		for (int i = 0; i < strList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textcontent", strList.get(i));
			map.put("imageview1", iconList.get(i));
			listItem.add(map);
		}
		// The keys in from map one-to-one, by position, onto the view ids in the int array passed
		// next.
		final String[] from = { "imageview1", "textcontent" };
		mSimpleAdapter = new SimpleAdapter(this, listItem,
				R.layout.item_text_and_img, from, new int[] {
						R.id.imageview1, R.id.textcontent }) {
			 @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                return super.getView(position, convertView, parent);
	            }
		};
		lv.setAdapter(mSimpleAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position){
				case 0:
					Main_Activity.isLoadAnim=true;
					String url="http://www.app-host.example/Api/web/about.php?"+Constant.PARM;
					// WebViewActivity receives the page title and address as the "title" and "url"
					// extras; the query string is taken from Constant.PARM.
					Intent i=new Intent();
					i.putExtra("title", "关于大管家");
					i.putExtra("url", url);
					i.setClass(AboutActivity.this, WebViewActivity.class);
					startActivity(i);
					break;
				case 1:
					Main_Activity.isLoadAnim=true;
					Intent i2=new Intent();
					i2.setClass(AboutActivity.this, FeedBackActivity.class);
					startActivity(i2);
					break;
				case 2:
					checkNewVersion();
					break;
				}
			}
			
		});
	
	}
	private void checkNewVersion() {
		// Despite its name, LoginAsync performs the version check: it posts to the UPDATE endpoint
		// and compares the reply with the installed version.
		new LoginAsync().execute();
	}

	class LoginAsync extends AsyncTask<Integer, Integer, String> {
		private View btVerify;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.UPDATE),
					new Parmas("", ""));

		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog or toast appears only when the response and its vCode are both present; a
			// null result or an empty vCode ends the check with no feedback. Example: a server
			// vCode of "12" against an installed versionCode of 10 opens the dialog, "10" shows
			// the already-latest toast, and "abc" makes parseInt throw, which shows the data-error
			// toast.
			VersionInfo info = null;
			if (result != null) {
				info = JsonUtil.getVersionInfo(result);
				if (info != null && Tools.isNotNull(info.getvCode())) {
					try {
						int vCode = Integer.parseInt(info.getvCode());
						if (vCode > getVersionCode()) {
							showDialog(info.getDownLoadUrl(),info.getVersion(),info.getvDesc());
						} else {
							Toast.makeText(AboutActivity.this,
									"已经是最新版本了!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(AboutActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
					}

				}

			}

			super.onPostExecute(result);
		}

	}
	// 返回应用的当前版本号
		private int getVersionCode() {
			// Falls back to 0 when the package cannot be found, so any positive server code then
			// counts as newer.
			int version = 0;
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
				version = packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			return version;
		}
		private String getVersionName() {
			// Stays an empty string if the package lookup fails.
			String versionName = "";
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
				versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return versionName;
		}
		/**
		 * Holds the most recent intent sent to UpdateService from the upgrade dialog.
		 */
		Intent i;

		private void showDialog(final String url,String version,String desc) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("更新提示");
			// The version is wrapped in spaces only when it is non-empty, and the update
			// description line is added only when desc is non-empty; otherwise both pieces
			// collapse to empty strings.
			builder.setMessage("发现新版本" +(Tools.isNotNull(version)?" "+version+" ":"")+","+"目前版本为" +getVersionName()+ "\n是否升级？" +"\n"+ (Tools.isNotNull(desc) ?"更新内容有："+desc:""));
			builder.setPositiveButton("立即体验", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With an empty url, tapping the button just closes the dialog and starts no
					// download.
					if (Tools.isNotNull(url)) {
						
						i = new Intent(AboutActivity.this,UpdateService.class);
						i.putExtra("url", url);
						startService(i);
					}
				}
			});
			builder.setNegativeButton("暂不升级", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			Dialog dialog=builder.create();
			dialog.show();
			
		}
}
