/*
 * Shows nearby moving companies in a list, loaded from the server around the user's stored
 * location. onCreate sets up the title bar and calls initView, which builds the shared datas list
 * and the adapter and starts one OrderAsyn task. That task shows a progress dialog, posts the
 * request off the main thread, parses the reply into NearBjData rows, appends them to datas and
 * hands the list to the adapter. Tapping a row opens OrderRemoverActivity with that row's num.
 * Scroll callbacks track the last visible index and log when the list comes to rest on its final
 * item.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.my.daguanjia.adapter.ListViewAdapter;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.ListViewItemData;
import com.my.daguanjia.entity.NearBjData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;
import com.my.daguanjia.views.items.ListViewItem;
import com.my.daguanjia.views.items.NearMapItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//附近搬家列表

public class NearBjListActivity extends Activity implements AbsListView.OnScrollListener{
	/**
	 * Context for the task's dialog and toasts, which run after the task returns to the main
	 * thread.
	 */
	private Activity activity;
	private ProgressDialog dialog;

	private List<ListViewItemData> datas;
    private ListView listView;
 	private ListViewItem item;
 	private ListViewAdapter adapter;

 	/**
 	 * Starts at 1 and goes up by one only after a reply that adds at least one row.
 	 */
 	private int page=1;//页数
 	/**
 	 * False while a task runs; set back to true once its reply is handled, whether it parsed or
 	 * not.
 	 */
 	boolean isFinish=true;
 	/**
 	 * Adapter index of the last row on screen, written by onScroll and compared in
 	 * onScrollStateChanged.
 	 */
 	private int allVisibleLastIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        BJApp.getApp().addActivity(activity);
        setContentView(R.layout.ac_near_bj_list);
        // Both title bar buttons close the screen with the same slide-out animation used for back.
        new SubTitleBar().setTitleBarSytle(this, "附近搬家公司", R.drawable.back_button_state, R.drawable.ic_map_type, true, true, new SubTitleBar.ClickListener() {

			@Override
			public void clickRightButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			@Override
			public void clickLeftButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}

		},null);
        initView();
    }
	
	@Override
		public void onBackPressed() {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			super.onBackPressed();
		}

    private void initView() {
    	datas=new ArrayList<ListViewItemData>();
        listView = (ListView) findViewById(R.id.listview);
        item=new NearMapItem(this);
    	adapter=new ListViewAdapter(item);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps past the loaded rows are ignored; the cast holds because the task only ever
				// adds NearBjData objects to datas.
				if (datas!=null&&datas.size()>position) {
					Intent intent=new Intent();
					intent.putExtra("num", ((NearBjData)datas.get(position)).getNum());
					intent.setClass(NearBjListActivity.this, OrderRemoverActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		});
		// The page number goes in as text, "1" on the first load.
		new OrderAsyn().execute(page+"");
	}

    
    class OrderAsyn extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			isFinish=false;
			dialog = new ProgressDialog(activity); 
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("玩命加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// BJApp.latLng must already hold a location, or reading its fields throws; the point
			// is sent longitude first, e.g. "116.4,39.9".
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.MOVER_NEARBY),
					new Parmas("type","list"),
					new Parmas("page","1"),
					new Parmas("point",BJApp.latLng.longitude+","+BJApp.latLng.latitude)
					);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissing only while the activity is not finishing and the dialog is still up
			// avoids touching the window of a closing screen.
			if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			result=Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					System.out.println("======="+result);
					JSONObject object=new JSONObject(result);
					// getString throws if "error" is missing, which lands in the catch and its
					// toast; only an empty error string is read, any other value is dropped with
					// no message.
					String error=object.getString("error");
					if ("".equals(error)) {
						// The list is stored as a string and parsed a second time; each entry
						// needs all eight keys, or one missing key throws and discards the whole
						// reply.
						JSONArray array=new JSONArray(object.getString("list"));
						List<NearBjData> data=new ArrayList<NearBjData>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj=array.getJSONObject(i);
							NearBjData bjData=new NearBjData();
							bjData.setNum(obj.getString("num"));
							bjData.setTitle(obj.getString("title"));
							bjData.setIntro(obj.getString("intro"));
							bjData.setPoint(obj.getString("point"));
							bjData.setRank(obj.getString("rank"));
							bjData.setSucess(obj.getString("sucess"));
							bjData.setTel(obj.getString("tel"));
							bjData.setTop(obj.getString("top"));

							data.add(bjData);
						}
						// An empty list leaves page and the adapter untouched.
						if (data!=null&&data.size()>0) {
							page++;
							for (int i = 0; i < data.size(); i++) {
								datas.add(data.get(i));
							}
							adapter.setData(datas);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			// Reset on every path so a later load is not held back.
			isFinish=true;
			super.onPostExecute(result);
		}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// With 10 rows loaded this is 9, so the log fires only when the last row is the last
        	// one visible.
        	int itemsLastIndex = adapter.getCount() - 1; //数据集最后一项的索引
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && allVisibleLastIndex == itemsLastIndex){
                //如果是自动加载,可以在这里放置异步加载数据的代码
                Log.i("LOADMORE", "loading...");
            }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	allVisibleLastIndex = visibleItemCount;
    	// E.g. first visible 3 with 5 on screen gives 3 + 5 - 1 = 7.
    	allVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
