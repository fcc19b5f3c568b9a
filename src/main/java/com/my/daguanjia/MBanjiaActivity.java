/*
 * Home tab screen that loads a headline count and a list of text entries from the server. onCreate
 * registers a receiver that closes the screen on a finish broadcast, builds the views in initView,
 * then starts LoadAsyn. The task's result handler writes a sentence with the count highlighted
 * into countTv and fills list, which MyItemAdapter reads for listView. The ad slider and
 * StatService follow onResume and onPause. Tapping the near view opens route planning when the
 * user is logged in, and otherwise offers a login dialog.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.AdView;
import com.my.daguanjia.views.HelpView;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBanjiaActivity extends FragmentActivity implements
		View.OnClickListener {
	private AdView adView;
	private View nearView;
	private View helpCon;
	/**
	 * Created empty and handed to the ad view's gallery.
	 */
	private List<String> imageInfos;
	private ListView listView;
	/**
	 * Alias of this, used by LoadAsyn for its dialog, toasts and finishing check.
	 */
	private Activity activity;
	private TextView countTv;
	static final String TAG = "MBanjiaActivity";
	private HelpView helpView;

	/**
	 * Filled by LoadAsyn and read by MyItemAdapter; entries are appended without clearing, and the
	 * load runs once per onCreate.
	 */
	public List<MoveNewData> list = new ArrayList<MoveNewData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_m_banjia);
		BJApp.getApp().addActivity(this);
		SubTitleBar subTitleBar = new SubTitleBar();
		subTitleBar.setTitleBarSytle(this, "我要搬家", R.drawable.back_button_state, R.drawable.ic_like_btn, false, false, new SubTitleBar.ClickListener() {
			@Override
			public void clickRightButton() {
			}
			
			@Override
			public void clickLeftButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		},null);
		activity = this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meyee.banjia.finish");
		registerReceiver(broadcastReceiver, intentFilter);

		initView();
		// initView must run first, since the task's result handler writes countTv and listView.
		new LoadAsyn().execute();
	}

	private void initView() {
		nearView = findViewById(R.id.acm_near);
		

		nearView.setOnClickListener(this);

		imageInfos = new ArrayList<String>();
		
		// Built in onCreate so that onResume can start its slider; onPause stops it.
		adView = new AdView(this, 480, 180);
		adView.initContentGallery(imageInfos);

		listView = (ListView) findViewById(R.id.ac_m_listview);
		countTv = (TextView) findViewById(R.id.ac_m_count);
		helpCon = (View) findViewById(R.id.ac_m_b_help);
		
	}


	@Override
	protected void onResume() {
		adView.startAutoSlider();
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		adView.stopSlider();
		StatService.onPause(this);
		super.onPause();
	}
	// 收到结束广播时关闭页面
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// 重载onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered finish action closes this screen.
			finish();
		}
	};
	@Override
	public void onBackPressed() {
		finish();overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
	@Override
	public void onClick(View view) {
		if (view == nearView) {
			// Logged-in users go straight to route planning; others get a dialog whose buttons set
			// Main_Activity.isLoadAnim to true when they choose to log in and false when they
			// cancel.
			if (Tools.islogin(this)) {
				startActivity(new Intent(this, BJRoutePlanActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}else {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle("温馨提示").setMessage("您还没有登录,马上登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Main_Activity.isLoadAnim=true;
						startActivity(new Intent(MBanjiaActivity.this, LoginActivity.class));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Main_Activity.isLoadAnim=false;
					}
				});
				customBuilder.create().show();
			}
		}
	}

	/**
	 * 获取页面数据的异步任务。
	 * 
	*/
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
			// The params passed to execute are ignored; the request posts only to the MOVER_NOW
			// address from Constant.updateConStant.
			return new HttpCon()
					.getHttpPostReponse(Constant.updateConStant(Constant.MOVER_NOW));
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The dialog is dismissed before parsing, so it closes even when the reply is bad.
				if (!activity.isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				result=Tools.getValiateJson(result);
				// A reply that Tools.isNotNull rejects skips parsing and shows the error toast.
				if (Tools.isNotNull(result)) {
					result=Tools.getValiateJson(result);
					System.out.println("=======" + result);
					JSONObject object;
					try {
						object = new JSONObject(result);
						// An empty "error" marks success; a missing key throws JSONException,
						// which shows the same error toast.
						if ("".equals(object.getString("error"))) {
							String count_text1 = object.getString("count_text1");
							String count_text2 = object.getString("count_text2");
							String count = object.getString("count");
							if (count_text1 != null && count_text2 != null
									&& count != null) {
								// The count sits between the two texts and only it is coloured:
								// with count_text1 "Total " (6 chars) and count "12", the span
								// runs from 6 to 8 and covers just "12".
								SpannableStringBuilder builder = new SpannableStringBuilder(count_text1
										+ count + count_text2);
								ForegroundColorSpan redSpan = new ForegroundColorSpan(
										Color.parseColor("#ffff6600"));
								builder.setSpan(redSpan, count_text1.length(),
										(count_text1.length() + count.length()),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								countTv.setText(builder);
							}

							String listjson = object.getString("list");
							JSONArray arr = new JSONArray(listjson);
							// Each array element gives one entry; its "text" is displayed and its
							// "class" is kept in clazz.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								MoveNewData data = new MoveNewData();
								data.setText(obj.getString("text"));
								data.setClazz(obj.getString("class"));
								list.add(data);
							}
							// The adapter is attached only when at least one entry arrived, so an
							// empty list leaves listView without an adapter.
							if (list != null && list.size() > 0) {
								MyItemAdapter adapter = new MyItemAdapter(
										activity);
								listView.setAdapter(adapter);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * One list entry: text is what the row displays, and clazz holds the entry's "class" value.
	 */
	class MoveNewData {
		String text, clazz;

		public String getClazz() {
			return clazz;
		}

		public void setClazz(String clazz) {
			this.clazz = clazz;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Reads the outer list on each call rather than holding a copy.
	 */
	class MyItemAdapter extends BaseAdapter {
		static final String TAG = "FavAdapter";
		private LayoutInflater mInflater = null;
		/**
		 * Holder of the row bound most recently; it is shared across getView calls.
		 */
		ViewHolder mHolder = null;

		public MyItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, so inflation and lookups happen
			// only for new rows.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mover_new_item, null);
				mHolder.contentTv = (TextView) convertView
						.findViewById(R.id.mover_new_item_content);
				mHolder.flagIv = (ImageView) convertView
						.findViewById(R.id.mover_new_item_flag);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// Rows bind only the entry's text.
			mHolder.contentTv.setText(list.get(position).getText());
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView contentTv;
		public ImageView flagIv;
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate.
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();

	}


}
