/*
 * Builds the left navigation menu: a six-row list of icons and labels, a version label, a login
 * summary and a login or switch-account button. Tapping a row hands its position to the host
 * activity's changePage, so the host must be a Main_Activity. Row 1's tip turns from red to grey
 * once that row is tapped, driven by the isLookOver flag that the adapter reads on each redraw.
 * Two AsyncTasks post to server endpoints. When the reply's "error" field is empty, they update
 * the shown version or refresh the list.
 */
package com.my.daguanjia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.BJApp;
import com.my.daguanjia.LoginActivity;
import com.my.daguanjia.Main_Activity;
import com.my.daguanjia.R;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftFragment extends Fragment{
	       
		private ListView lv;
	    private SimpleAdapter mSimpleAdapter;
	    private Button btnChange;
		/**
		 * Set on every row click by casting getActivity(), so it always points at the current
		 * host.
		 */
		private Main_Activity mainActivity;//获取动态添加对象
		private ViewGroup _container;
		private LayoutInflater _inflater;
		private View mView;
		private TextView txLogo;//LOGO
		private TextView myVersion;//版本号
		/**
		 * Starts false and becomes true the first time row 1 is clicked; it never goes back to
		 * false for this fragment instance.
		 */
		private boolean isLookOver = false;//是否查看过最新订单
		/**
		 * Action string that initView adds to its IntentFilter.
		 */
		public static String  MEANLEFTUPDATE = "daguanjia.meanleft.date";
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // The view is built once per fragment instance, and later calls return the same mView,
	        // so the adapter and isLookOver state carry over when the view is asked for again.
	        if(mView==null){
				_inflater = inflater;
				_container = container;
				initView(_inflater, _container);
			}
			return mView;
		}
		
		/**
		 * 初始化View
		 */
		private void initView(LayoutInflater inflater,ViewGroup container) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(MEANLEFTUPDATE);
			mView = inflater.inflate(R.layout.left_menu, container,false);
			lv = (ListView) mView.findViewById(R.id.id_listview_categories);
	        // icoList and strList are parallel lists: index i of each becomes row i, and that
	        // row's position is what the click listener hands to changePage.
	        ArrayList<Object> icoList = new ArrayList<Object>(); 
	        icoList.add(R.drawable.ico_homepage);
	        icoList.add(R.drawable.ico_order);
	        icoList.add(R.drawable.ico_discount);
	        icoList.add(R.drawable.ico_integral);
	        icoList.add(R.drawable.ico_customerservice);
	        icoList.add(R.drawable.ico_more);
	        
	        ArrayList<String> strList = new ArrayList<String>(); 
	        strList.add("首页");
	        strList.add("我的订单");
	        strList.add("我的优惠劵");
	        strList.add("我的积分");
	        strList.add("联系客服");
	        strList.add("更多");
	        
	        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();	 
			
			// The bound of 6 must match both list sizes; a larger bound would make get(i) throw
			// IndexOutOfBoundsException.
			for (int i = 0; i < 6; i++) {
	            HashMap<String, Object> map = new HashMap<String, Object>();
	            map.put("ItemImage", icoList.get(i));//添加图像资源的ID
	            map.put("ItemText", strList.get(i));//按序号做ItemText
	            listItem.add(map);
	        }
		
			//簇组一一对应
	        String[] from = {"ItemImage", "ItemText","textTip"};
	        // from and to are matched by index: ItemImage to imageView1, ItemText to textValue,
	        // textTip to textTip; the loop above puts no textTip key in any row map.
	        final int[] to = {R.id.imageView1, R.id.textValue,R.id.textTip};
	       
	        // getView is overridden only to style row 1's tip view; every other row takes the
	        // plain super.getView binding.
	        mSimpleAdapter = new SimpleAdapter(getActivity(), listItem, R.layout.item_imgandtext, from, to){
	        		@Override
	        		public View getView(int position, View convertView, ViewGroup parent) {
	        			View v;
	        			// Row 1 is bound by super first, then its tip colour is chosen from
	        			// isLookOver: grey after the row has been tapped, red before. The colour
	        			// resource is read as a string and parsed by Color.parseColor.
	        			if(position == 1){
	        				v = super.getView(position, convertView, parent);
	        				TextView tv=(TextView)v.findViewById(R.id.textTip);
	        				if(isLookOver){
	        					tv.setTextColor(Color.parseColor(getString(R.color.TextColorGrey)));
	        				}else{
	        					tv.setTextColor(Color.parseColor(getString(R.color.TextColorRed)));
	        				}
	        			}else if(position == 2){
		        			v = super.getView(2, convertView, parent);
		        			TextView tv=(TextView)v.findViewById(R.id.textTip);
	        			}else if(position ==3){
		        			v = super.getView(3, convertView, parent);
		        			TextView tv=(TextView)v.findViewById(R.id.textTip);
	        			}else{
	        				v = super.getView(position, convertView, parent);
	        			}
	        			return v;
	        		}
		        };
		        
		        myVersion = (TextView) mView.findViewById(R.id.myVersion);
		        // getVersionName returns "" if the package lookup fails, and the label then reads
		        // just "V".
		        myVersion.setText("V"+getVersionName());
		     
		     
		        lv.setAdapter(mSimpleAdapter);
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			            @Override
						public void onItemClick(AdapterView<?> parent, View arg1,
								int position, long id) {
							
							// The cast throws ClassCastException if the fragment is hosted by any
							// activity other than Main_Activity.
							mainActivity = (Main_Activity)getActivity();
							  
				            mainActivity.changePage(position);
				            if(position==1){//点开最新订单更新提示
				            	isLookOver = true;
				            	// Makes the list rebind its rows so getView reads the new
				            	// isLookOver value and greys row 1's tip.
				            	mSimpleAdapter.notifyDataSetChanged();
				            }
						}   
		        }); 
		        ImageView iv_bottom = (ImageView) mView.findViewById(R.id.iv_bottom);
		        txLogo = (TextView) mView.findViewById(R.id.logobutton);
		        btnChange = (Button) mView.findViewById(R.id.btnChange);
		        btnChange.setOnClickListener(new View.OnClickListener(){
		    			public void onClick(View v) {
		    					startActivity(new Intent(getActivity(),LoginActivity.class));
		    					// overridePendingTransition must come right after startActivity
		    					// for the slide animation to apply to the LoginActivity launch.
		    					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);		    					
		    				}
		    		    });
		        replacTel();
		}
		//替换手机号
	    public void replacTel(){
	    	// Needs txLogo and btnChange, so it may only run after initView; a logged-in user sees
	    	// BJApp.tel and "切换帐号", anyone else sees "未登录..." and "登录".
	    	if(Tools.islogin(getActivity())){
	    		txLogo.setText(BJApp.tel);
	    		btnChange.setText("切换帐号");
	    	}else{
	    		txLogo.setText("未登录...");
	    		btnChange.setText("登录");
	    	}
	    	
		}
		//版本号
		private String getVersionName() {

			// 包管理器
			PackageManager packageManager = getActivity().getPackageManager();
			// 包信息
			PackageInfo packInfo = null;
			// Stays "" when getPackageInfo throws NameNotFoundException, because the catch leaves
			// it untouched.
			String version = "";
			try {
				// getPackageName()是当前应用的包名，0表示不附加额外信息
				packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),  0);
				version = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return version;

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			
		}
		
		
		/*获取版本号*/
	    class VersionAsyn extends AsyncTask<String, Void, String> {
			/**
			 * Created in onPreExecute and dismissed in onPostExecute once the reply arrives.
			 */
			private ProgressDialog dialog;

			protected void onPreExecute() {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("数据加载中...");
				dialog.show();
				super.onPreExecute();
			}

			/**
			 * Runs off the UI thread and posts type=android to the APP_VERSION address resolved by
			 * Constant.updateConStant.
			 */
			protected String doInBackground(String... arg0) {
				String url = Constant.updateConStant(Constant.APP_VERSION);
				HttpCon hc = new HttpCon();
				return hc.getHttpPostReponse(url,new Parmas("type","android"));
			}  

			/**
			 * On a non-empty reply, an empty "error" string counts as success: the version is
			 * stored in BJApp.myVersion and shown. A non-empty error is toasted, and a missing key
			 * ends in a printed JSONException.
			 */
			protected void onPostExecute(String result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (Tools.isNotNull(result)) {
					result = Tools.getValiateJson(result);
					if(result!=null){
						try {
							JSONObject jo = new JSONObject(result);
							String errormsg = jo.getString("error");
							if ( "".equals(errormsg)) {
								BJApp.myVersion = jo.getString("version");
								myVersion.setText("V"+BJApp.myVersion);
							} else {
								Toast.makeText(getActivity(),jo.getString("error"),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}  
	    /*获取个人信息*/
	    class UserCenterNewLoadAsyn extends AsyncTask<Parmas, Void, String> {
			private ProgressDialog dialog;

			protected void onPreExecute() {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("数据加载中...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			/**
			 * The request carries a single username parameter taken from BJApp.tel.
			 */
			protected String doInBackground(Parmas... param) {
				String url = Constant.updateConStant(Constant.USER_CENTER_NEW);
				HttpCon hc = new HttpCon();
				return hc.getHttpPostReponse(url,new Parmas("username",BJApp.tel));
			}  

			protected void onPostExecute(String result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Unlike VersionAsyn, the reply goes through getValiateJson before the isNotNull
				// check.
				result = Tools.getValiateJson(result);
				if (Tools.isNotNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String errormsg = jo.getString("error");
						if ( "".equals(errormsg)) {
							// Each getString also requires its key; if any of the four is missing,
							// a JSONException skips the list refresh.
							String userTel = jo.getString("username");//手机号
							String userOdCount = jo.getString("order_count");//最新订单数
							String userScore = jo.getString("credit");//积分
							String userDiscountCount = jo.getString("coupon_count");//优惠券
							
							mSimpleAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(),jo.getString("error"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}  

}
