/*
 * Shows the user's orders as a paged pull-to-refresh list, fetching each page with a background
 * POST and appending the parsed orders to one shared list that the adapter reads. onResume marks
 * the fragment prepared and calls lazyLoad, which starts a page-1 load when the inherited
 * isVisible flag is set and nothing has loaded since the last pause. Stopping a scroll at the last
 * row raises page and loads the next page, while pulling down clears the list and reloads page 1.
 * LoadAsyn shows a progress dialog, posts the request, and on the main thread parses the reply,
 * appends the orders, sets page back on failure, refreshes the adapter and ends the
 * pull-to-refresh. onPause clears the flags, so each return to the foreground reloads from page 1.
 */
package com.my.daguanjia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.my.daguanjia.BJApp;
import com.my.daguanjia.MyOrderContentActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.OrderData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BJOrderFragment extends BaseOrderFragment {
	/**
	 * True from onResume until onPause, and lazyLoad requires it, so no load starts while the
	 * fragment is paused.
	 */
	private boolean isPrepared;
	private PullToRefreshListView listView;
	LayoutInflater inflater;
	MyNewAllOrderAdapter adapter;
	List<OrderData> list;
    String type;
	/**
	 * Set after any completed task while attached, even a failed one, and cleared in onPause, so
	 * lazyLoad loads at most once per resume.
	 */
	private boolean mHasLoadedOnce;
	private View footerView;
	private View rootView;
    private View moreView;
    /**
     * One past the last visible row, counting the header. With 10 orders plus the header the view
     * counts 11 rows, and when rows 5 to 10 show, 5 + 6 = 11 matches that count and triggers a
     * load.
     */
    private int lastItem;
    private static final int LOAD_DATA_FINISH = 1;
    private ProgressBar pb_load_progress;
    private TextView tv_load_more;

    /**
     * The type goes in the arguments so onCreate can read it back, also after the system recreates
     * the fragment. "1" asks for all_list, "2" for service_list, and any other value for
     * finish_list.
     */
    public static BJOrderFragment newInstance(String type) {
        BJOrderFragment f = new BJOrderFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

	/**
	 * Bound to the looper of the thread that builds the fragment. On LOAD_DATA_FINISH it restores
	 * the footer label, hides its progress bar and refreshes the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
    			tv_load_more.setText("加载更多");
    			pb_load_progress.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
    private void loadMoreData() {
    	// Raised before the task starts, because doInBackground reads the field when it sends the
    	// request.
    	page++;
		new LoadAsyn().execute();
	}
    private int page = 1;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");

        } else {
            type = "1";
        }
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		
		// The view is built once and reused when the fragment's view is created again, so its
		// listeners, adapter and loaded orders survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fr_my_all_order, container,
					false);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.all_listView);

			footerView = inflater.inflate(R.layout.load_more, null);
	        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					listView.onScrollStateChanged(view, scrollState);
					 int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
		                // When scrolling comes to rest with the last row in view (lastItem counts the
		                // header row too), the next page is requested and appended.
		                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == view.getCount()) {
		                	loadMoreData();
		                }
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					lastItem = firstVisibleItem + visibleItemCount;
					
				}
			});
	        
	        // Pulling the list down reloads it from page 1.
	        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The list is emptied and the adapter told at once, so the rows vanish before
					// page 1 arrives instead of the new page being added to the old ones.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					new LoadAsyn().execute();
				}
			});

	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 0 is the pull-to-refresh header
					int index = position - 1;
					if (index >= 0 && list != null &&list.size() > index) {
						Intent i = new Intent();
						i.putExtra("data", list.get(index));
						i.setClass(getActivity(), MyOrderContentActivity.class);
						getActivity().startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
	        	
			});
	        

			adapter = new MyNewAllOrderAdapter();
			// The adapter reads the list through this field on each call, so creating the list
			// after the adapter works, and getCount returns 0 while it is null.
			list = new ArrayList<OrderData>();
			listView.setAdapter(adapter);
	        Log.i("order_info", "执行了crareView方法加载状态为 "+isPrepared);
			
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached view is first detached from the old
		// container, or returning it would fail when it is added again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

    @Override
    public void onResume() {
    	// Set before lazyLoad so its check passes on this resume.
    	isPrepared = true;
        lazyLoad();
        Log.i("order_info", "执行了 onresume方法加载状态为 ："+isPrepared);
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            Log.i("order_info", "数据未加载返回");
        } else {
        	page = 1;
        	if (list != null) {
        		// Previous pages are dropped so page 1 replaces them rather than being added after
        		// them.
        		list.clear();
        	}
            Log.i("order_info", "开始数据加载");
            new LoadAsyn().execute();
        }
    }

   

    
    @Override
    public void onPause() {
    	isPrepared = false;
    	// Clearing this makes the next resume fetch page 1 again.
    	mHasLoadedOnce = false;
        Log.i("order_info", "执行了暂停加载状态为 ："+isPrepared);
        super.onPause();
    }

	class MyNewAllOrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyNewAllOrderAdapter(){
			inflater = LayoutInflater.from(getActivity());
		}
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}
		@Override
		public Object getItem(int position) {			
			// Returns null past the end instead of throwing.
			return list != null && list.size() > position ? list.get(position): null;
		}
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderData data = list.get(position);
			OrderHolder holder;
			// A new row gets its view lookups stored in a holder on its tag, and a recycled row
			// takes them back from the tag.
			if (convertView == null) {
				holder = new OrderHolder();
				convertView = inflater.inflate(R.layout.my_allorder_item, null);
				holder.timeTv = (TextView) convertView.findViewById(R.id.tvshijian);
				holder.startTv = (TextView) convertView.findViewById(R.id.tvqidian);
				holder.endTv = (TextView) convertView.findViewById(R.id.tvzhongdian);
				holder.stateTv = (TextView) convertView.findViewById(R.id.tvzhuangtai);
				holder.imgView = (ImageView) convertView.findViewById(R.id.imgBtn);
				holder.redBDimg = (ImageView) convertView.findViewById(R.id.my_allorder_budan_red);
                
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			if (data != null) {
			holder.timeTv.setText(data.getOrder_time() + "");
 			holder.startTv.setText(data.getOrder_begin() + "");
 			holder.endTv.setText(data.getOrder_end() + "");
 			  holder.stateTv.setText(data.getOrder_state_intro() + "");
 			   data.getOrder_state();
 			holder.imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
 			 // A recycled row may still show the dot from an earlier order, so it is hidden first.
 			 // A null order number is not equal to "", so it also shows the dot.
 			 holder.redBDimg.setVisibility(View.GONE);//默认先全部不显示
 			String info = data.getAugment_order_num();
 			if (!"".equals(info)) {
 				 holder.redBDimg.setVisibility(View.VISIBLE);
 			}
			}
				return convertView;
		}		
	}
	class OrderHolder {
		TextView preTv; //订单前缀
		TextView numTv;	//订单号
		TextView typeTv;	//订单类型
		TextView timeTv; //时间
		TextView priceTv;
		TextView startTv;//起点
		TextView endTv;//终点
		TextView stateTv;//订单状态
		ImageView redBDimg; //小红点
		Button leftBtn;
		Button rightBtn;
		ImageView imgView;
		TextView scoreTv;  //分数
		public void OrderHolder() {
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	
	/**
	 * Takes no parameters and reads page and type from the fragment when doInBackground runs on
	 * the worker thread.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

	    
	    @Override
	    protected void onPreExecute() {
	        dialog = new ProgressDialog(getActivity());
	        dialog.setMessage("数据加载中...");
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
	        super.onPreExecute();
	    }

		@Override
		protected String doInBackground(Parmas... params) {
	        HttpCon con = new HttpCon();
			return con.getHttpPostReponse(
					Constant.updateConStant(Constant.USER_ORDER_NEW),
					new Parmas("username", BJApp.tel), 
					new Parmas("page",Integer.toString(page)),
					new Parmas("type", type.equals("1") ? "all_list" : type.equals("2") ? "service_list" : "finish_list")
					);

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (getActivity() == null) {
					return ;
				}
				
				// Dismissed only while the activity is still running and the dialog still shows.
				if (!getActivity().isFinishing() && dialog.isShowing()) {
					dialog.dismiss();
		
				}
				mHasLoadedOnce = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The page stays raised only when it brings orders (set again below), so a page that
			// fails or comes empty is asked for again at the next end of the list.
			int asked = page;
			// If page 3 is asked, page drops to 2 and goes back to 3 only if orders arrive, so an
			// empty reply leaves 2 and the next scroll asks for 3 again. On page 1, max keeps it
			// at 1.
			page = Math.max(1, page - 1);
			
			if (Tools.isNotNull(result)) {

				result =  Tools.getValiateJson(result);
				// Parsing is skipped when Tools.getValiateJson returns null.
				if (result!= null) {
					try {

						JSONObject object = new JSONObject(result);
						// A missing "error" or "order_list" key throws JSONException, which is
						// caught here, so the adapter is not refreshed on that path.
						if ("".equals(object.getString("error"))) {
						
						 // fastjson maps each element to OrderData, and the orders are appended in
						 // the order the server sends them.
						 List<OrderData> temp = JSONArray
									.parseArray(object.getString("order_list"), OrderData.class);
									if (temp != null && temp.size() > 0) {
										page = asked;
										for (OrderData data : temp) {
											list.add(data);
										}
									}
									
							}
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// The toast shows only when the raw result fails Tools.isNotNull, not when parsing
				// fails.
				Toast.makeText(getActivity(),"获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}

			// Reached on every path except the early return for a detached fragment, so the
			// refresh header is reset even after a failed load.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	
}
