/*
 * Home screen with three service tiles sized from the screen width, an ad slider and a city
 * button. initViews starts two tasks: ADAsync fetches the ad image URLs, and LoadAsyn fetches
 * titles and counts for the tiles. onResume and onPause start and stop the slider and refresh the
 * city label, and updateLocation refreshes the label as well.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.BJApp.LocationListener;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.IndexData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.entity.ScreenInfo;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Screen;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortActivity extends MainBaseActivity implements OnClickListener,LocationListener{
	
	
	/**
	 * Parallel arrays: index i in sortRes and descRes gives the title and description views of the
	 * same tile, filled in this order from the first three server items.
	 */
	private int[] sortRes={R.id.sort_bj_tv,R.id.sort_jz_tv,R.id.sort_kd_tv};
	private int[] descRes={R.id.sort_bj_desc,R.id.sort_jz_desc,R.id.sort_kd_desc};
	
	private TextView[] sortTv;
	private TextView[] descTv;
	
	private View banjiaView;
	private View jiazhenView;
	private View kuaidiView;
	private Activity activity;
	private AdView adView;
	private TextView t_right_btn;
	
	/**
	 * ADAsync appends every image URL from its reply here before handing the list to adView.
	 */
	private List<String> imageInfos=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.ac_sort);
		initViews();
	}
	
	private void initViews(){
		
		
		t_right_btn=(TextView)findViewById(R.id.t_right_btn);
		t_right_btn.setText(BJApp.city);
		// Sets Main_Activity.isLoadAnim before opening the city list; onResume refreshes the label
		// when the user returns.
		t_right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main_Activity.isLoadAnim=true;
				startActivity(new Intent(SortActivity.this, CityListActivity.class));
			}
		});
		
		sortTv=new TextView[sortRes.length];
		descTv=new TextView[sortRes.length];
		for(int i=0;i<sortRes.length;i++){
			sortTv[i]=(TextView)findViewById(sortRes[i]);
			descTv[i]=(TextView)findViewById(descRes[i]);
		}
		
		banjiaView=findViewById(R.id.sort_banjia);
		jiazhenView=findViewById(R.id.sort_jiazhen);
		kuaidiView=findViewById(R.id.sort_kuaidi);
		
		ScreenInfo screenInfo = Tools.getScreenInfo(SortActivity.this);
		
		banjiaView.setOnClickListener(this);
		jiazhenView.setOnClickListener(this);
		kuaidiView.setOnClickListener(this);
		
		// Each tile is half the screen width minus dimen_7_5. For example, a 720 px screen and a
		// 15 px dimen give 360 - 15 = 345. The banjia tile is square at that size, and the other
		// two are 345 wide and 345/2 - dimen_2_5 tall, so with a 5 px dimen they are 167.
		int width = (int) (screenInfo.getWidth() / 2f - getResources().getDimension(
				R.dimen.dimen_7_5));
		
		new Screen().setViewSize(this, "l", banjiaView, width,
				width);
		new Screen().setViewSize(this, "l", jiazhenView, width, (int) (width/2f - getResources().getDimension(
				R.dimen.dimen_2_5)));
		new Screen().setViewSize(this, "l", kuaidiView, width, (int) (width/2f - getResources().getDimension(
				R.dimen.dimen_2_5)));
		
		
		imageInfos = new ArrayList<String>();
		// Created before the tasks start, because onResume and ADAsync both call it.
		adView = new AdView(this, 480, 270);
		
		new ADAsync().execute(new String[]{});
		
		new LoadAsyn().execute(new Parmas[]{});
	}
	
	@Override
	protected void onResume() {
		adView.startAutoSlider();
		t_right_btn.setText(BJApp.city);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		adView.stopSlider();
		System.out.println("=======SHOT_IAMGE=======");
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if(v==banjiaView){
			Main_Activity.isLoadAnim=true;
			startActivity(new Intent(SortActivity.this, MBanjiaActivity.class));
		}else if(v==jiazhenView){
			
		}else{
			
		}
	}
	
	class ADAsync extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Plain GET request with type=index appended to the AD URL.
			return new HttpCon().getUrlReponse(Constant.updateConStant(Constant.AD)+"&type=index");
		}
		
		@Override
		protected void onPostExecute(String result) {
			result=Tools.getValiateJson(result);
			if(Tools.isNotNull(result))
			{
				System.out.println("======="+result);
				JSONArray array;
				try {
					JSONObject jo = new JSONObject(result);
					// Success here is signalled by an empty "error" field. A non-empty error, or a
					// JSON failure, leaves the slider without images and shows no message.
					if("".equals(jo.getString("error"))){
						array = new JSONArray(jo.getString("urllist"));
						
						for(int i = 0; i < array.length(); i++) {
							JSONObject j = array.getJSONObject(i);
							imageInfos.add(j.getString("url"));
						} 
						adView.initContentGallery(imageInfos);
						adView.startAutoSlider();
					}else{
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void updateLocation(double lat, double lng) {
		t_right_btn.setText(BJApp.city);
		System.out.println("======BJApp.city========"+BJApp.city);
	}
	
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// The parameter array is ignored, because the request is posted with no parameters.
			dialog = new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {

			HttpCon con = new HttpCon();

			return con.getHttpPostReponse(
					Constant.updateConStant(Constant.INDEX_PROJECT));
		}

		@Override
		protected void onPostExecute(String result) {
			if (!activity.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			result=Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					System.out.println("======="+result);
					JSONObject jo = new JSONObject(result);
					if("".equals(jo.getString("error"))){
						String listStr = jo.getString("list");
						JSONArray array = new JSONArray(listStr);
						List<IndexData> list = new ArrayList<IndexData>();
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							IndexData d = new IndexData();
							d.setId(obj.getString("id"));
							d.setTitle(obj.getString("title"));
							d.setNum(obj.getString("num"));
							list.add(d);
						}
						// The tiles are filled only when the list has at least three items, and
						// only the first three are used. With fewer items the tiles keep their
						// layout text.
						if(list.size()>=3){
							for(int i=0;i<3;i++){
								sortTv[i].setText(list.get(i).getTitle());
								descTv[i].setText(list.get(i).getNum());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(activity, "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
