/*
 * Shows moving companies near the user on a map. onCreate sets up the map and its listeners, then
 * starts one POST for companies near BJApp.latLng. Each company whose point parses becomes a
 * marker that carries its NearBjData in a Bundle; after that, the user's own marker is added and
 * the map is centred on it. Tapping a company marker opens a popup with its name and its distance
 * from the user, and tapping the map or a POI, or moving the map, closes it. onDestroy cancels the
 * request, destroys the map, then recycles the shared icons.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.NearBjData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearBJActivity extends Activity {
	
	private Activity activity;
	private BJApp app;
	private LayoutInflater inflater;
	/**
	 * 地图工具
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarkerA;
	private Marker mMarkerB;
	
	/**
	 * Icons shared by every marker. They are recycled in onDestroy, so no marker may be built with
	 * them after that.
	 */
	BitmapDescriptor my=BitmapDescriptorFactory
	.fromResource(R.drawable.ic_my_loc);
	BitmapDescriptor other=BitmapDescriptorFactory
			.fromResource(R.drawable.ic_other_loc);
	/**
	 * 响应点击弹出的View
	 */
	private InfoWindow mInfoWindow;
	
	private View popView;
	private TextView disTv;
	private TextView titleTv;
	boolean isShowInfoWindow=false;
	/**
	 * The nearby-company request, cancelled in onDestroy so that its markers never reach the
	 * destroyed map with the recycled icons.
	 */
	private LoadAsyn loadAsyn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		BJApp.getApp().addActivity(activity);
		setContentView(R.layout.ac_near_bj);
		inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		app = BJApp.getApp();
		SubTitleBar bar = new SubTitleBar();
		// The right button starts NearBjListActivity with a slide-left animation; the left button
		// finishes.
		bar.setTitleBarSytle(this, "附近搬家公司", R.drawable.back_button_state, R.drawable.map_list_icon, true, true,
				new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
						Intent intent = new Intent(NearBJActivity.this,
								NearBjListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					}

					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}, null);
		
		initMap();
		// Kept in a field so onDestroy can cancel it.
		loadAsyn = new LoadAsyn();
		loadAsyn.execute();
	}

	private void initMap(){
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Zoom 14 sets the starting scale; initOverlay later sets only the centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				if(mBaiduMap!=null){
					mBaiduMap.hideInfoWindow();
				}
				return false;
			}
			
			@Override
			public void onMapClick(LatLng point) {
				System.out.println("===="+point.latitude+" , "+point.longitude);
				if(mBaiduMap!=null){
					mBaiduMap.hideInfoWindow();
				}
			}
		});
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
			}
			
			@Override
			public void onMapStatusChange(MapStatus status) {
				// Hiding on every status change closes the popup as soon as the map pans or zooms.
				if(mBaiduMap!=null){
					mBaiduMap.hideInfoWindow();
				}
			}
		});
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// A new popup view is inflated on each tap, and disTv and titleTv are repointed to
				// it.
				popView = inflater.inflate(R.layout.map_pop_view, null);
				disTv=(TextView) popView.findViewById(R.id.pop_dis);
				titleTv=(TextView) popView.findViewById(R.id.pop_name);
				// 获取marker的坐标
				LatLng ll = marker.getPosition();
				// 将marker所在的经纬度的信息转化成屏幕上的坐标
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				// Screen y grows downward, so this places the popup anchor 47 pixels above the
				// marker's point.
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				mBaiduMap.hideInfoWindow();
				// Only company markers carry extra info. A tap on the user's marker shows nothing
				// but is still consumed by returning true.
				if (marker.getExtraInfo() != null) {
					NearBjData data = (NearBjData) marker.getExtraInfo().getSerializable("data");
					// DistanceUtil gives metres; dividing by 1000 turns, e.g., 2350 m into 2.35
					// before Tools.getDis formats it.
					double d=DistanceUtil.getDistance(BJApp.latLng, marker.getPosition());
					disTv.setText("  "+Tools.getDis(d/1000)+"km");
					titleTv.setText(data.getTitle()+" >>");
					System.out.println("=====marker======"+data.getTitle()+" "+data.getNum()+"   "+DistanceUtil.getDistance(BJApp.latLng, marker.getPosition()));
					mInfoWindow = new InfoWindow(popView, llInfo, 0);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});
	}
	
	/**
	 * 添加当前位置覆盖物并移动到当前位置
	 */
	public void initOverlay() {
		// Called after the company markers are added, so the user's marker comes last, and zIndex
		// 9 against their 5 keeps it on top.
		LatLng llA=BJApp.latLng;
		System.out.println("======"+BJApp.latLng.latitude+","+BJApp.latLng.longitude);

		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(my).zIndex(9);

		// 在地图上添加Marker，并显示
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * 清空所有Overlay
	 */
	public void clearOverlay(View view) {
		// Removes every overlay, company markers included, so resetOverlay leaves only the user's
		// marker.
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
		initOverlay();
	}

	@Override
	protected void onStop() {
		// Location updates are stopped whenever the screen leaves view.
		app.stopLocation();
		super.onStop();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling first means onPostExecute will not add markers to the destroyed map.
		loadAsyn.cancel(true);
		mMapView.onDestroy();
		super.onDestroy();
		// Recycled only after the map is destroyed, so the map no longer draws with these bitmaps.
		my.recycle();
		other.recycle();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
		super.onBackPressed();
	}
	
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {

			HttpCon con = new HttpCon();
			// The point is sent longitude first, e.g. latitude 31.2 and longitude 121.5 go as
			// "121.5,31.2", the same order the reply's points use.
			return con.getHttpPostReponse(
					Constant.updateConStant(Constant.MOVER_NEARBY),
					new Parmas("type", "dt"),
					new Parmas("point", BJApp.latLng.longitude+","+BJApp.latLng.latitude)
					);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!activity.isFinishing()&&dialog.isShowing()) {
				dialog.dismiss();
			}
			// Validation runs before the null check here, so Tools.isNotNull tests the validated
			// text.
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					System.out.println("======="+result);
					JSONObject jsonObject = new JSONObject(result);
					String error = jsonObject.getString("error");
					if ("".equals(error)) {
						String listStr=jsonObject.getString("list");
						JSONArray jsonArray=new JSONArray(listStr);
						List<NearBjData> list=new ArrayList<NearBjData>();
						// getString throws on any missing key. Since markers are added only after
						// this loop, one bad entry means no company markers at all.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject object=jsonArray.getJSONObject(i);
							NearBjData data=new NearBjData();
							data.setNum(object.getString("num"));
							data.setTitle(object.getString("title"));
							data.setIntro(object.getString("intro"));
							data.setPoint(object.getString("point"));
							data.setRank(object.getString("rank"));
							data.setSucess(object.getString("sucess"));
							data.setTel(object.getString("tel"));
							data.setTop(object.getString("top"));
							list.add(data);
						}
						
						if(list!=null){
							for(int i=0;i<list.size();i++){
								// point 格式为 "经度,纬度"
								String[] pArr=list.get(i).getPoint().split(",");
								// A point not split into exactly two parts is skipped, and one
								// whose numbers fail to parse is skipped by the inner catch.
								// "121.5,31.2" becomes LatLng(31.2, 121.5).
								if(pArr!=null&&pArr.length==2){
									try {
									LatLng latLng = new LatLng(Double.parseDouble(pArr[1]),Double.parseDouble(pArr[0]));
									System.out.println("=="+"sff"+latLng.latitude+","+latLng.longitude);
									
									// 构建MarkerOption，用于在地图上添加Marker
									OverlayOptions oo = new MarkerOptions().position(latLng).icon(other).zIndex(5);

									// mMarkerB holds only the latest marker; the Bundle carries
									// the entry that the popup reads.
									mMarkerB = (Marker) (mBaiduMap.addOverlay(oo));
									Bundle bundle=new Bundle();
									bundle.putSerializable("data", list.get(i));
									mMarkerB.setExtraInfo(bundle);
									} catch (Exception e) {
									} 
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSON error or a non-empty error too, so the user's marker and the
				// centring appear even with no companies.
				initOverlay();
			} else {
				// Reached when the validated reply is empty or null; no markers are added, not
				// even the user's.
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

	}
}
