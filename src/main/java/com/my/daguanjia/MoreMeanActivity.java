/*
 * Presents the "更多" screen: a five-row list of labels with icons, where tapping a row starts
 * another screen chosen by that row's position. Rows 2 to 4 open WebViewActivity with a "title"
 * extra and a "url" built from a fixed page address plus Constant.PARM. Row 0 opens AboutActivity
 * with only a title, and row 1 opens OrderFenXiangActivity without the default transition. Before
 * opening rows 0, 2, 3 and 4, it sets Main_Activity.isLoadAnim to true. It also holds a
 * OnekeyShare object that initShare configures and showShare displays, and it reports each resume
 * and pause to StatService.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.util.BaseData;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreMeanActivity extends Activity{
	
	private ListView lv;
	private SimpleAdapter mSimpleAdapter;
	/**
	 * Set only by initShare; showShare dereferences it, so initShare has to run first.
	 */
	OnekeyShare oks;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.bc_more);
		// The left button finishes the screen; the right button has an empty handler and does
		// nothing.
		new SubTitleBar().setTitleBarSytle(this, "更多",R.drawable.back_button_state, R.drawable.back_button_start, true, false, new SubTitleBar.ClickListener() {
			
			@Override
			public void clickRightButton() {
				
			}
			
			@Override
			public void clickLeftButton() {
				finish();
			}
		}, null);
		
		initView();
	}
	
	/**初始化一键分享*/
	private void initShare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();  
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.app-download.example/download.php");
		// text是分享文本
		oks.setText(BaseData.shareText == null ? "搬家找大管家，大管家搬家竭诚为您服务。":BaseData.shareText+BaseData.shareUrl);
		// 分享网络图片
		oks.setImageUrl("http://www.app-api.example/Api/web/images/user_share.png");
		// url是分享链接
		oks.setUrl("http://www.app-download.example/download.php");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.app-download.example/download.php");
		// 静默分享
		oks.setSilent(true);
	}

	private void showShare() {
		oks.show(this);
	}
	
	@Override
	protected void onResume() {
		// StatService.onResume here and StatService.onPause below are paired, so the stats service
		// sees each stay on this page begin and end.
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	private void initView()
	{
		lv = (ListView) findViewById(R.id.listView1);
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("关于大管家");
		strList.add("分享给好友");
		strList.add("收费标准");
		strList.add("退款与赔偿细则");
		strList.add("软件使用许可协议");

		// Icons run parallel to strList, one per label. A shorter list makes iconList.get(i) throw
		// in the loop below.
		ArrayList<Integer> iconList = new ArrayList<Integer>();
		iconList.add(R.drawable.ic_f8);
		iconList.add(R.drawable.ic_f5);
		iconList.add(R.drawable.ic_f4);
		iconList.add(R.drawable.ic_f12);
		iconList.add(R.drawable.ic_f2);
		
		// Each row is a map whose "textcontent" and "imageview1" keys are the same names listed in
		// from below.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < strList.size(); i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textcontent", strList.get(i));
			map.put("imageview1", iconList.get(i));
			listItem.add(map);

		}
		// from and the id array are matched by index: "imageview1" fills R.id.imageview1 and
		// "textcontent" fills R.id.textcontent.
		String[] from = { "imageview1","textcontent"};
		mSimpleAdapter = new SimpleAdapter(this, listItem, R.layout.item_text_and_img,
				from, new int[] { R.id.imageview1, R.id.textcontent }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Delegates unchanged, so rows render exactly as SimpleAdapter binds them from the
				// maps.
				return super.getView(position, convertView, parent);
			}
		};
		lv.setAdapter(mSimpleAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cases follow the order of strList, so reordering or inserting a label there
				// means renumbering these cases; e.g. position 2 is "收费标准" and opens the price
				// page.
				switch (position) {
				case 0:		//关于大管家
					Main_Activity.isLoadAnim = true;
					Intent intent5 = new Intent();
					intent5.putExtra("title", "关于大管家");
					intent5.setClass(MoreMeanActivity.this, AboutActivity.class);
					startActivity(intent5);
					break;
				case 1:		//分享给朋友
				Intent FXintent = new Intent(MoreMeanActivity.this,OrderFenXiangActivity.class);
				startActivity(FXintent);
				// Passing R.anim.stay for both enter and exit replaces the default activity
				// transition.
				overridePendingTransition(R.anim.stay, R.anim.stay);
				break;
			case 2:		//收费标准
				Main_Activity.isLoadAnim = true;
				// The page address ends in "?", so Constant.PARM becomes the whole query string of
				// the loaded URL.
				String url3 = "http://www.app-api.example/Api/web/price_list.php?"+Constant.PARM;
				Intent intent3 = new Intent();
				intent3.putExtra("title", "收费标准");
				intent3.putExtra("url", url3);
				intent3.setClass(MoreMeanActivity.this, WebViewActivity.class);
				startActivity(intent3);
				break;
					
				case 3:		//退款与赔偿细则
					Main_Activity.isLoadAnim = true;
					String url1 = "http://www.app-api.example/Api/web/payback.php?"+Constant.PARM;
					Intent intent2 = new Intent();
					intent2.putExtra("title", "退款与赔偿细则");
					intent2.putExtra("url", url1);
					intent2.setClass(MoreMeanActivity.this, WebViewActivity.class);
					startActivity(intent2);
					break;
				case 4:		//软件使用许可协议
					Main_Activity.isLoadAnim = true;
					String url4 = "http://www.app-api.example/Api/web/license.php?"+Constant.PARM;
					Intent intent4 = new Intent();
					intent4.putExtra("title", "软件使用许可协议");
					intent4.putExtra("url", url4);
					intent4.setClass(MoreMeanActivity.this, WebViewActivity.class);
					startActivity(intent4);
					break;
				default:
					break;
				}
			}
		});
	}
}
