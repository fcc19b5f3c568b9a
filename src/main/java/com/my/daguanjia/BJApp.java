/*
 * Application object that keeps process-wide static state: login fields, the current location and
 * city, the server's city list, and a weak set of open activities. onCreate starts the location
 * client. Each location fix stores the coordinates and city name, then starts LoadAsync, which
 * posts the city to the CITY_LIST endpoint. LoadAsync fills cities and cityId, broadcasts
 * "org.action.UPDATE", and stops location updates once a non-empty reply arrives. A GeoCoder is
 * also created, and its reverse-geocode results fill myLocationPoiInfo.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.my.daguanjia.baseclass.MyPoiInfo;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.City;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.BaseData;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BJApp extends Application {

	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public LocationClient mLocationClient;
	public static String tel = "";//登陆的电话号码
	public static String pwd = "";//登陆密码
	public static String verify_list = "";//用户认证列表
	public static String BjOpenImgUrl = "";
	public static String BjIndexImgUrl = "";
	public static boolean state = false;//是否登陆
	public static String IndexImageUrl = "";
	public static LatLng latLng = null;//定位得到的经纬度
	public static List<City> cities;//城市列表
	public static String city = "";//定位得到的城市名称
	public static String cityId = "";//定位城市在城市列表中的id
	public static String cityTool = "";
	public static String myVersion="1.4";
	private static BJApp app;
	public static MyPoiInfo myLocationPoiInfo;
	//定义存储activity的集合 (weak: a destroyed screen is let go)
	public static Set<Activity> activitySet=Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
		//将activity添加到集合中
		public void addActivity(Activity a){
			activitySet.add(a);
		}
		//结束所有activity，先遍历集合，然后逐次finish
		public void clearAllActivity(){
			// Activities that are already finishing are skipped so finish is not called on them
			// twice.
			if(activitySet!=null&&activitySet.size()>0){
				for(Activity a:activitySet){
					if(!a.isFinishing()){
						a.finish();
					}
				}
				}
		}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// app is set first, so getApp returns null until the Application's onCreate has run.
		app = this;
		app.mLocationClient=new LocationClient(this.getApplicationContext());
		app.mMyLocationListener=new MyLocationListener();
		app.mLocationClient.registerLocationListener(app.mMyLocationListener);
		app.mGeofenceClient=new GeofenceClient(this.getApplicationContext());
		// The map SDK is initialized before the GeoCoder is created below.
		SDKInitializer.initialize(this);
		InitLocation();
		startLocation();
		mGeoCoderSearch=GeoCoder.newInstance();
		mGeoCoderSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				BJApp.myLocationPoiInfo=new MyPoiInfo();
				// Only the first POI of the reverse-geocode result is kept.
				BJApp.myLocationPoiInfo.toMyPoiInfo(result.getPoiList().get(0));
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
			}
		});
	}

	public static BJApp getApp() {
		return app;
	}
	
	class LoadAsync extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.CITY_LIST),
					new Parmas("city",city));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
			if (result != null && !result.equals("")) {
				JSONObject object = new JSONObject(result);
				// cityTool and cities are replaced only on success, so an error reply leaves the
				// previous list in place.
				if ("".equals(object.getString("errorcode"))) {// errorcode没错，服务器会返回空字符串		
					cityTool = object.getString("msg");
					cities = JSONArray.parseArray(object.getString("city_list"), City.class);
					if(city!=null&&!city.equals("")){
						// The loop does not break, so the last matching entry sets cityId; with no
						// match, cityId keeps its previous value.
						for (City city2 : cities) {
							if(city2.getCity().equals(city)){
								cityId = city2.getId().toString();
							}
						}
						// The update broadcast is sent only when a city name is known.
						Intent intent = new Intent();
						intent.setAction("org.action.UPDATE");
						sendBroadcast(intent);
					}
				}
				// Runs for any non-empty reply, even an error code, so location updates stop after
				// the first answered request.
				stopLocation();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			super.onPostExecute(result);
		}
	}
	private GeoCoder mGeoCoderSearch;
		/**
	 * 初始化定位，设置坐标类型和是否需要地址信息
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//设置返回的定位结果坐标系
		option.setCoorType("gcj02");
		//设置需要地址信息
		option.setIsNeedAddress(true);
		
		mLocationClient.setLocOption(option);
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		mLocationClient.start();
	}
	/**
	 * 停止定位
	 */
	public void stopLocation() {
		mLocationClient.stop();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){
			// Each fix overwrites latLng and city and starts a fresh city-list request.
			latLng=new LatLng(location.getLatitude(),location.getLongitude());
			city=location.getCity();
					BaseData.nowCity = city;
			new LoadAsync().execute();
			}
		}
		
	}
	
	LocationListener listener;
	public void logMsg(String str) {
	}

	// 定位后经纬度的回调
	public interface LocationListener {
		void updateLocation(double latitude, double longitude);
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}
	public static boolean isCitySupported(){
		// Returns false until LoadAsync has filled cities, and also when no entry's name equals
		// BJApp.city.
		if(cities!=null){
			for (City city2 : cities) {
				if(city2.getCity().equals(BJApp.city)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

}
