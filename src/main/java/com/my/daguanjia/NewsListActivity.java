/*
 * Lists announcements for the current city page by page, with a footer row that loads the next
 * page when tapped. onCreate builds the title bar, list, adapter and footer, then starts the first
 * LoadAsyn. Each LoadAsyn posts now_city and the current page, parses the reply's list with
 * fastjson into NewsData, appends those rows to list, refreshes MyAdapter and raises page. The
 * footer starts no new load until the last task has finished, so only one task reads and advances
 * page at a time. Tapping a row opens WebViewActivity with an address built from that row's id.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.NewsData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.BaseData;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公告列表界面
 */

public class NewsListActivity extends Activity{
	private Activity activity;
	private LayoutInflater inflater;
	private View footerView;
	/**
	 * Shared by the adapter, the load task and the click handler; rows are only ever appended.
	 */
	private List<NewsData> list;
	MyAdapter adapter;
	private ListView listView;

	/**
	 * Page sent on the next request; it rises by one after each reply whose error is empty, even
	 * one that brings no rows.
	 */
	private int page=1;
	/**
	 * The load in flight or the last one; a footer tap while it still runs is ignored.
	 */
	private LoadAsyn loadAsyn;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        BJApp.getApp().addActivity(activity);
        setContentView(R.layout.ac_news_list);
        inflater = LayoutInflater.from(activity);
		 // Only the left button acts; the right one does nothing.
		 new SubTitleBar().setTitleBarSytle(this, "大管家公告", R.drawable.back_button_state, R.drawable.ic_like_btn, true,false, new SubTitleBar.ClickListener() {

			@Override
			public void clickRightButton() {
			
			}

			@Override
			public void clickLeftButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		},null);
		 
		list=new ArrayList<NewsData>();
		footerView=inflater.inflate(R.layout.news_loadmore, null);
	    listView=(ListView) findViewById(R.id.listview);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions beyond the loaded rows, such as the footer's, are skipped.
				if (list!=null&&list.size()>position) {
					// The address combines the row's id with the shared Constant.PARM query
					// string.
					String url="http://www.news-service.example/Api/web/show_news.php?id="+list.get(position).getId()+"&"+Constant.PARM;
					Intent i=new Intent();
					i.putExtra("title", "新闻浏览");
					i.putExtra("url", url);
					i.setClass(NewsListActivity.this, WebViewActivity.class);
					startActivity(i);
				}
			}
		});
	    adapter=new MyAdapter();
	    listView.setAdapter(adapter);
	    listView.addFooterView(footerView);
	    footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a load still runs is ignored, since page moves on only when that load
				// is done; otherwise it starts a task with its own dialog.
				if (loadAsyn.getStatus() != AsyncTask.Status.FINISHED) {
					return;
				}
				loadAsyn = new LoadAsyn();
				loadAsyn.execute(new Parmas[0]);
			}
		});
        // Set before onCreate returns, so the footer handler always finds a task whose status it
        // can check.
        loadAsyn = new LoadAsyn();
        loadAsyn.execute(new Parmas[0]);
    }
    
    @Override
   	public void onBackPressed() {
   		finish();
   		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
   		super.onBackPressed();
   	}

    
    class LoadAsyn extends AsyncTask<Parmas, Void, String>{
    	/**
    	 * Each task keeps its own dialog and dismisses only that one.
    	 */
    	ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			// The dialog can be cancelled with back but not by touching outside it.
			dialog = new ProgressDialog(activity); 
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
		   // Page is read here on the background thread, e.g. "3" for the third load; no other
		   // task changes it meanwhile because of the footer check.
		   return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.ANNOUNCEMENT_LIST),
					new Parmas("now_city", BaseData.nowCity),
				    new Parmas("page",page+""));
		}

		@Override
		protected void onPostExecute(String result) {
			if (!activity.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Tools.isNotNull(result)) {
				// The cleaned result is checked for null again before parsing.
				result=Tools.getValiateJson(result);
				System.out.println("====="+"sfsf="+result);
				try {
					if (result!=null) {
						JSONObject object=new JSONObject(result);
						String error=object.getString("error");
						// A non-empty error leaves list and page as they are and shows no message.
						if ("".equals(error)) {
							List<NewsData> datas=JSONArray.parseArray(object.getString("list"), NewsData.class);
							if (datas!=null&&datas.size()>0) {
								for (NewsData newsData : datas) {
									list.add(newsData);
								}
							}
							// Page moves on even when the reply had no rows, so the next tap asks
							// for the following page.
							adapter.notifyDataSetChanged();
							page+=1;
						}
					}
				} catch (JSONException e) {
					// A missing "error" key or malformed reply is only logged; no toast is shown
					// and page stays put.
					e.printStackTrace();
				} catch (com.alibaba.fastjson.JSONException e) {
					// a list value fastjson can't read (an object, say) leaves the rows as they are
					e.printStackTrace();
				}
			}else {
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
    }

    
    class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count covers data rows only; ListView adds the footer on top of it.
			return list!=null?list.size():0;
		}
		@Override
		public Object getItem(int position) {
			return list!=null&&list.size()>position?list.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderHolder holder;
			// New row views get a holder stored as their tag; recycled ones reuse it instead of
			// looking the text views up again.
			if (convertView==null) {
				holder=new OrderHolder();
				convertView = inflater.inflate(R.layout.news_item, null);
				
				holder.titleTv=(TextView) convertView.findViewById(R.id.tv_title);
				holder.introTv=(TextView) convertView.findViewById(R.id.tv_00);
				holder.lookTimeTv=(TextView) convertView.findViewById(R.id.tv_01);
		
				convertView.setTag(holder);
			}
			else {
				holder=(OrderHolder) convertView.getTag();
			}
			if (list!=null&&list.size()>position) {
				 NewsData data=list.get(position);
				 holder.titleTv.setText(data.getTitle()+"");
				 holder.introTv.setText(data.getIntro()+"");
				 // The view count is shown after a fixed label.
				 holder.lookTimeTv.setText("浏览次数:"+data.getLooktime());
			}
			return convertView;
		}
    }
    
    /**
     * Holds one row's three text views so each is found once per row view, not on every bind.
     */
    class OrderHolder{
    	TextView titleTv,introTv,lookTimeTv;
    }
}
