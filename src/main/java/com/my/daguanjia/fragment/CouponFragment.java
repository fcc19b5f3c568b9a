/*
 * Shows one paged list of coupons: unused ones when the type argument is "1" and used ones for
 * "2", fetched from the coupon endpoint page by page. The first view creation builds the list, its
 * adapter and an empty backing list, and onActivityCreated then requests the first page if that
 * list is still empty. Scrolling to the last loaded row and stopping raises page and starts
 * another LoadAsyn, which appends the parsed coupons to the list the adapter reads and notifies
 * it. The adapter keeps no data of its own, so the type field, both lists and page are state
 * shared by the scroll listener, the task and the adapter.
 */
package com.my.daguanjia.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.my.daguanjia.BJApp;
import com.my.daguanjia.R;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.NoUseCoupon;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.entity.UsedCoupon;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment extends Fragment implements AbsListView.OnScrollListener{

	MyAllOrderAdapter adapter;
	/**
	 * Only one of these two lists is filled per instance, chosen by type; the adapter and the task
	 * pick the same one by the same test.
	 */
	List<NoUseCoupon> noUseCoupons;
	List<UsedCoupon> usedCoupons;

	private ListView listView;
	LayoutInflater inflater;
	/**
	 * One-based number of the last page requested; loadMoreData raises it before the request is
	 * built, so doInBackground reads the new value.
	 */
	private int page = 1;
	
	String type;
	private View rootView;

	/**
	 * One past the index of the last visible row, compared with the loaded list size to detect the
	 * end of the list.
	 */
	private int lastItem;

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Example: if the first visible row is 10 and 5 rows are visible, lastItem is 15, which
		// equals the size once 15 coupons are loaded.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {

		// More data is requested only when the scroll has come to rest (SCROLL_STATE_IDLE) with
		// the last loaded row visible, so a fling past the end triggers one request, not one per
		// frame.
		if(type.equals("1")){
			if (lastItem==noUseCoupons.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadMoreData();
			}
		}else if(type.equals("2")){
			if (lastItem==usedCoupons.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadMoreData();
			}
		}
	}
	
	private void setListener() {
		listView.setOnScrollListener(this);

	}
	
	private void loadMoreData() {
		// If the new page brings nothing, LoadAsyn lowers page again, so the same page is asked
		// for at the next stop at the end.
		++page;
		new LoadAsyn().execute();
		/* 在这里去加载更多的数据 */
	}

	public static CouponFragment newInstance(String type) {
		CouponFragment f = new CouponFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment falls back to the unused-coupon list.
		this.type = getArguments()!=null?getArguments().getString("type"):"1";
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The root view is inflated once per fragment instance and reused on later calls, so the
		// list view, adapter and backing list are set up only the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fr_coupon, container, false);
			if(type.equals("1")){
				if (noUseCoupons == null||noUseCoupons.size()==0) {
					listView = (ListView) rootView.findViewById(R.id.all_listView);
					adapter = new MyAllOrderAdapter();
					noUseCoupons = new ArrayList<NoUseCoupon>();
					listView.setAdapter(adapter);
					setListener();
				}
			}else{
				if (usedCoupons == null||usedCoupons.size()==0) {
					listView = (ListView) rootView.findViewById(R.id.all_listView);
					adapter = new MyAllOrderAdapter();
					usedCoupons = new ArrayList<UsedCoupon>();
					listView.setAdapter(adapter);
					setListener();
				}
			}
			
		}
		// A reused root view can still be attached to the container it was last shown in; it has
		// to be detached before it is returned or adding it again fails.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		System.out.println("====MyAllOrderFragment====");
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is fetched only while the list is empty, so a view created again over
		// loaded coupons does not reload them.
		if(type.equals("1")){
			if (noUseCoupons == null||noUseCoupons.size()==0) {
				new LoadAsyn().execute();
			}
		}else{
			if (usedCoupons == null||usedCoupons.size()==0) {
				new LoadAsyn().execute();
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Shows a progress dialog, posts the request off the UI thread and merges the reply on the UI
	 * thread; arguments passed to execute are not read, the request is built from the fragment's
	 * fields.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String>{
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
			// Sends the user name from BJApp.tel, the current page as text, and "nuse" for type
			// "1" or "used" otherwise.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.USER_COUPON_NEW),
					new Parmas("username", BJApp.tel),new Parmas("page", page+""),new Parmas("type", type.equals("1")?"nuse":"used"));
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// getActivity() is null once the fragment is detached, and then the reply is
				// dropped without touching page or the lists; dismissing is wrapped because it can
				// throw when the window is already gone.
				if (getActivity() == null)
					return;
				if (!getActivity().isFinishing()
						&& dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
			// The page stays raised only when it brings coupons (set again below), so a page that
			// fails or comes empty is asked for again at the next end of the list.
			int asked = page;
			// Example: asking for page 3 sets page to 2 here and back to 3 only if coupons arrive;
			// a failed first page gives max(1, 0) = 1.
			page = Math.max(1, page - 1);
			if (Tools.isNotNull(result)) {
				// A null result from this check means no usable JSON; then nothing changes and no
				// message is shown.
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						// An empty errorcode means success; otherwise the server's error text is
						// shown as a toast.
						if ("".equals(object.getString("errorcode"))) {
							if(type.equals("1")){
								// fastjson maps each entry of coupon_list to an entity; new
								// entries go to the end in reply order, and the adapter is
								// notified even when none came.
								List<NoUseCoupon> temp = JSONArray.parseArray(object.getString("coupon_list"), NoUseCoupon.class);
								if(temp!=null&&temp.size()>0){
									page = asked;
									for (NoUseCoupon data : temp) {
										noUseCoupons.add(data);
									}
								}
								adapter.notifyDataSetChanged();
							}else if(type.equals("2")){
								List<UsedCoupon> temp = JSONArray.parseArray(object.getString("coupon_list"), UsedCoupon.class);
								if(temp!=null&&temp.size()>0){
									page = asked;
									for (UsedCoupon data : temp) {
										usedCoupons.add(data);
									}
								}
								adapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(getActivity(), object.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Shown when Tools.isNotNull rejects the raw response.
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Reads the fragment's type and lists directly, so it reflects appends as soon as
	 * notifyDataSetChanged is called.
	 */
	class MyAllOrderAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		public MyAllOrderAdapter() {
			// Built in onCreateView, when getActivity() is already available.
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getCount() {
			// Reports zero rows while the chosen list has not been created.
			int num = 0 ;
			if(type.equals("1")){
				num = noUseCoupons!=null?noUseCoupons.size():0;
			}else{
				num = usedCoupons!=null?usedCoupons.size():0;
			}
			return num;
		}
		
		@Override
		public Object getItem(int position) {
			Object data = null;
			if(type.equals("1")){
				// Returns null for a position past the end instead of throwing.
				if(noUseCoupons!=null && noUseCoupons.size()>position)
					data = noUseCoupons.get(position);
			}else{
				if(usedCoupons!=null && usedCoupons.size()>position)
					data = usedCoupons.get(position);
			}
			return data;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderHolder holder;
			// Each new row view gets its children looked up once and stored in its tag; recycled
			// rows reuse them.
			if (convertView == null) {
				holder = new OrderHolder();
				convertView = inflater.inflate(R.layout.coupon_item, null);
				holder.tv_1 = (TextView)convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView)convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView)convertView.findViewById(R.id.tv_3);
				holder.tv_4 = (TextView)convertView.findViewById(R.id.tv_4);
				holder.tv_5 = (TextView)convertView.findViewById(R.id.tv_5);
				holder.tv_6 = (TextView)convertView.findViewById(R.id.tv_6);
				holder.LinLay2 = (LinearLayout)convertView.findViewById(R.id.LinearLayout02);
				
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			// Because type is fixed per fragment, every row takes the same branch, so views hidden
			// for unused coupons are never recycled into a used-coupon row.
			if(type.equals("1")){
				NoUseCoupon data = noUseCoupons.get(position);
				if(data!=null){
					holder.tv_1.setText("优惠卷:"+data.getCoupon_num());
					holder.tv_3.setText("使用范围:"+data.getCoupon_area());
					holder.tv_2.setText("面值:"+data.getCoupon_price());
					holder.tv_4.setText("使用情况:"+"未使用");
					holder.tv_5.setVisibility(View.GONE);
					holder.tv_6.setVisibility(View.GONE);
					holder.LinLay2.setVisibility(View.GONE);
				}
			}else if(type.equals("2")){
				UsedCoupon data = usedCoupons.get(position);
				if(data!=null){
					holder.tv_1.setText("优惠卷:"+data.getCoupon_num());
					// Used coupons show the order type as the range and add the use time and order
					// number.
					holder.tv_3.setText("使用范围:"+data.getOrder_type());
					holder.tv_2.setText("面值:"+data.getCoupon_price());
					holder.tv_4.setText("使用情况:"+"已使用");
					holder.tv_5.setText("时间:"+data.getUse_time());
					holder.tv_6.setText("订单号:"+data.getOrder_num());
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches the child views of one coupon row so recycled rows skip the lookups.
	 */
	class OrderHolder {
		TextView tv_1;
		TextView tv_2;
		TextView tv_3;
		TextView tv_4;
		TextView tv_5;
		TextView tv_6;
		LinearLayout LinLay2;
	}
}
