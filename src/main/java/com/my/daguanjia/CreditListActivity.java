/*
 * Shows the user's credit balance and a paged history of credit changes. LoadAsyn posts the user's
 * phone and the page number, updates the balance label and appends the returned rows to list,
 * which backs MyAllOrderAdapter. The next page is requested when the list comes to rest with the
 * footer row visible, or when the footer is tapped. The page count rises in loadMoreData and drops
 * back in onPostExecute when no rows come. Page 1 is loaded again in onResume and when the
 * "com.meyee.banjia.credit" broadcast arrives. The broadcast receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.CreditData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 我的积分
*/
public class CreditListActivity extends Activity implements
		AbsListView.OnScrollListener {

	private Activity activity;
	private Button dh;
	private ListView listView;
	private LayoutInflater inflater;
	private View footerView;
	/**
	 * Index one past the last visible row. For example, first visible 12 with 8 visible gives 20.
	 * The footer is counted too when it is on screen, so at the list's end the value is
	 * list.size() + 1, and when scrolling has stopped there the next page is requested.
	 */
	private int lastItem;
	/**
	 * Page sent by the next request, starting at 1. loadMoreData raises it before each further
	 * load.
	 */
	private int page = 1;
	MyAllOrderAdapter adapter;
	List<CreditData> list;
	private TextView jfTv;
	private TextView telTv;
	/**
	 * Registered in onCreate for the action "com.meyee.banjia.credit" and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the rows and reloads them from page 1.
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			new LoadAsyn().execute();
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		adapter.getCount();
		// Fires when the footer is in view and scrolling has stopped. With 20 rows, lastItem
		// reaches 21 only when the footer shows. With no rows, the footer alone gives 0 + 1 = 1,
		// which also requests the next page.
		if ((lastItem == list.size() + 1) && (scrollState == SCROLL_STATE_IDLE)) {
			loadMoreData();
		}
	}

	private void setListener() {
		listView.setOnScrollListener(this);
	}

	private void loadMoreData() {
		// The page is raised before the task starts, because doInBackground reads the field when
		// it builds the request.
		page++;
		new LoadAsyn().execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_credit_list);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meyee.banjia.credit");
		registerReceiver(receiver, filter);
		activity = this;
		new SubTitleBar().setTitleBarSytle(this, "我的积分",
				R.drawable.back_button_state, R.drawable.ic_like_btn, true,
				false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}, null);

		inflater = LayoutInflater.from(activity);
		// Load-more row placed under the list. A tap on it and the list's end both go through
		// loadMoreData.
		footerView = inflater.inflate(R.layout.load_more, null);
		listView = (ListView) findViewById(R.id.all_listView);
		adapter = new MyAllOrderAdapter();
		list = new ArrayList<CreditData>();
		listView.setAdapter(adapter);
		listView.addFooterView(footerView);
		setListener();
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Requests the next page, as the list's end does.
				loadMoreData();
			}
		});
		jfTv = (TextView) findViewById(R.id.jifeng);
		telTv = (TextView) findViewById(R.id.tel);
		telTv.setText((BJApp.tel != null ? ("用户手机：" + BJApp.tel) : ("用户手机："))
				+ "");
		dh = (Button) findViewById(R.id.detail);
		// Opens the credit redemption screen and finishes this one.
		dh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CreditListActivity.this, DHCreditActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				finish();
			}
		});
		// 获取用户积分和列表
		new LoadAsyn().execute();
	}

	@Override
	protected void onResume() {
		// Every return to the screen reloads page 1. On first start this follows the load started
		// in onCreate. Each page-1 reply clears the list first, so the rows are not doubled.
		page = 1;
		new LoadAsyn().execute();
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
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
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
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
			return new HttpCon().getHttpPostReponse(Constant
					.updateConStant(Constant.USER_CREDIT_NEW), new Parmas(
					"username", BJApp.tel), new Parmas("page", page + ""),
					new Parmas("type", "list"));
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing() && dialog.isShowing())
				dialog.dismiss();
			// The page stays raised only when it brings rows (set again below), so a page that
			// fails or comes empty is asked for again at the next end of the list.
			int asked = page;
			// For example, if page 3 is asked and comes back empty, page drops to 2, and the next
			// end of the list raises it to 3 again.
			page = Math.max(1, page - 1);
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				if (result != null)
					try {
						JSONObject jso = new JSONObject(result);
						// The balance label updates whenever "credit" is non-empty, even when
						// "error" reports a failure. If the "credit" key is missing, JSONException
						// is thrown and the rows are skipped.
						if (!jso.getString("credit").equals("")) {
							jfTv.setText("当前积分：" + jso.getString("credit"));
						}

						String errorCode = jso.getString("error");
						if ("".equals(errorCode)) {
							List<CreditData> temp = JSONArray.parseArray(
									jso.getString("credit_list"),
									CreditData.class);
							if (asked == 1) {
								// 重新加载第一页时替换已有数据
								list.clear();
								adapter.notifyDataSetChanged();
							}
							if (temp != null && temp.size() > 0) {
								page = asked;
								for (CreditData creditData : temp) {
									list.add(creditData);
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-empty "error" value is shown as the toast text, and the list
							// is left unchanged.
							Toast.makeText(activity, jso.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} else {
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter over list. getCount and getItem return 0 and null when the list is null or too
	 * short, so the adapter can be used before list is created.
	 */
	class MyAllOrderAdapter extends BaseAdapter {

		public MyAllOrderAdapter() {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return list != null && list.size() > arg0 ? list.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			OrderHolder holder = null;
			// New rows inflate the layout and keep their TextViews in an OrderHolder tag. Recycled
			// rows reuse that holder and skip the lookups.
			if (view == null) {
				holder = new OrderHolder();
				view = inflater.inflate(R.layout.credit_item, null);
				holder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) view.findViewById(R.id.tv_3);
				holder.tv_4 = (TextView) view.findViewById(R.id.tv_4);
				holder.tv_5 = (TextView) view.findViewById(R.id.tv_5);
				view.setTag(holder);
			} else
				holder = (OrderHolder) view.getTag();

			if (list != null && list.size() > pos) {
				CreditData ch = list.get(pos);
				holder.tv_1.setText("操作:" + ch.getCredit_action());
				holder.tv_3.setText("当前积分:" + ch.getNow_credit());
				holder.tv_2.setText("原有积分:" + ch.getOld_credit());
				holder.tv_4.setText("积分变动:" + ch.getCredit_change());
				holder.tv_5.setText("时间:" + ch.getAction_time());
			}
			return view;
		}
	}

	/**
	 * Per-row view cache, stored as the row view's tag by getView.
	 */
	class OrderHolder {
		TextView tv_1;
		TextView tv_2;
		TextView tv_3;
		TextView tv_4;
		TextView tv_5;
		TextView tv_6;
	}

}
