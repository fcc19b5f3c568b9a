/*
 * Shows a list of cities and returns to the main screen with the chosen city stored in the shared
 * fields BJApp.city and BJApp.cityId. The rows come from BJApp.cities when it already holds
 * entries. Otherwise LoadAsync posts the current BJApp.city to the city-list endpoint, stores the
 * parsed reply in BJApp.cities and then builds the rows through initView. A separate row for the
 * located city, filled from BaseData.nowCity, also selects a city: it matches that name against
 * BJApp.cities to find its id. Back, the title-bar back button and every selection go through
 * startMain_Activiy, which opens the main screen and finishes this one.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.City;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.BaseData;
import com.my.daguanjia.views.MyListView;
import com.my.daguanjia.views.SubTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 城市列表页
*/
public class CityListActivity extends Activity {
	/**
	 * City names in the same order as BJApp.cities, so an adapter position is also an index into
	 * BJApp.cities.
	 */
	String[] values;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_city_list);
		
		new SubTitleBar().setTitleBarSytle(this, "城市列表",
				R.drawable.back_button_state, R.drawable.ic_like_btn, true,
				false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						startMain_Activiy();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}, null);
		
		View default_city=findViewById(R.id.default_city);
		final TextView currCity=(TextView)findViewById(android.R.id.text1);
		TextView msgTv=(TextView)findViewById(R.id.msg);
		currCity.setClickable(false);
		default_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到首页
				BJApp.city=currCity.getText().toString();
				// Finds the id by exact name match. There is no break, so with duplicate names the
				// last match wins. With no match or a null list, BJApp.cityId keeps its previous
				// value.
				if(BJApp.cities!=null){
					for (City c : BJApp.cities) {
						if(c.getCity().equals(BJApp.city)){
							BJApp.cityId=c.getId().toString();
						}
					}
				}
				startMain_Activiy();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		});
		currCity.setText(BaseData.nowCity);
		// A cached, non-empty list skips the network request. A null or empty list starts a load,
		// and initView runs only if that load succeeds.
		if(BJApp.cities!=null&&BJApp.cities.size()>0){
			initView();
		}else{
			new LoadAsync().execute();
		}
	}
	
	/**
	 * 跳转到首页
	 */
	private void startMain_Activiy() {
		// Main_Activity is started first and this screen is then finished, so the user lands on
		// the main screen rather than the screen before this one.
		Intent intent = new Intent(this, Main_Activity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		finish();
	}
	
	private void initView(){
		if(BJApp.cities!=null&&BJApp.cities.size()>0){
			// The array is sized from the current list, so it is rebuilt each time initView runs,
			// for example after LoadAsync replaces BJApp.cities.
			values=new String[BJApp.cities.size()];
			for (int i = 0; i < values.length; i++) {
				values[i]=BJApp.cities.get(i).getCity();
			}
			MyListView listView = (MyListView) findViewById(R.id.listView);
			// A row tap sets BJApp.city and BJApp.cityId to that row's city, as the located row
			// does, and returns to the main screen.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					BJApp.city=BJApp.cities.get(position).getCity();
					BJApp.cityId=BJApp.cities.get(position).getId();
					// 跳转到首页
					startMain_Activiy();
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				}
	
			});
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_item, android.R.id.text1, values);
			
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
	}

	
	@Override
	protected void onResume() {
		/**
		 * 设置此次Activity界面的起始，必须与onPause成对出现，放在Activity的onResume函数中
		 */
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 结束此次界面统计，放在Activity的onPause函数中
		 */
		StatService.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		startMain_Activiy();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
	
	class LoadAsync extends AsyncTask<Void, Integer, String> {
		
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(CityListActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.CITY_LIST),new Parmas("city", BJApp.city));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The progress dialog is dismissed only while the activity is not finishing and
				// the dialog is still on screen.
				if (!CityListActivity.this.isFinishing() && dialog.isShowing())
					dialog.dismiss();
				if (result != null && !result.equals("")) {
					JSONObject jso = new JSONObject(result);
					// An empty errorcode marks success. A reply missing errorcode or city_list
					// throws JSONException, which is only logged, and the list stays unbuilt.
					if ("".equals(jso.getString("errorcode"))) {
						BJApp.cities=JSONArray.parseArray(jso.getString("city_list"),City.class);
						initView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
