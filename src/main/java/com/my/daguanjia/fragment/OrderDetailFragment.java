/*
 * Shows one order's details and lets the user pick a coupon before going to payment. The order
 * arrives as a Serializable argument set by newInstance and read back in onCreate; onCreateView
 * inflates the root view or reuses it, and onActivityCreated fills in the user, begin and end
 * info, price rows and totals. Tapping the coupon field starts LoadCouponAsyn, which posts to the
 * server off the UI thread and, on success, stores the coupons and opens popYhDialog. The dialog's
 * choice sets the shown total and the shared code field, which the next button sends to
 * StartPayActivity.
 */
package com.my.daguanjia.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.my.daguanjia.BJApp;
import com.my.daguanjia.R;
import com.my.daguanjia.StartPayActivity;
import com.my.daguanjia.cache.AsyncImageLoaderBase;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.FinalOrder;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends Fragment implements View.OnTouchListener {
	private static final String DATA_EXTRA = "extra_data";
	private View rootView;
	private ImageView imageView;
	private Button nextBtn;

	private AsyncImageLoaderBase imageLoader;
	/**
	 * Root view kept across onCreateView calls so a recreated view hierarchy reuses the same
	 * widgets; onResume and onPause only toggle its visibility.
	 */
	private View view;
	TextView name_tv, start_tv, end_tv, total_price_tv, yhm_sub_price_tv;
	TextView zk_info_tv, yhm_str_et, total_et;
	FinalOrder finalOrder;
	LinearLayout price_view;
	LayoutInflater inflater;
	View priceItem;
	List<Coupon> coupons;
	/**
	 * Number of the chosen coupon, null while no coupon is chosen; sent as the coupon_code extra.
	 */
	String code = null;
	/**
	 * Written only by LoadCreditAsyn, from the order's final price.
	 */
	int totalPrice = 0;

	/**
	 * Only path that sets the "finalOrder" argument; onActivityCreated dereferences finalOrder, so
	 * a fragment built without these arguments gets a null order and throws there.
	 */
	public static OrderDetailFragment newInstance(FinalOrder finalOrder) {
		OrderDetailFragment f = new OrderDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("finalOrder", finalOrder);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("====onCreate===");
		super.onCreate(savedInstanceState);
		finalOrder = getArguments() != null ? (FinalOrder) getArguments()
				.getSerializable("finalOrder") : null;
	}

	@Override
	public void onResume() {
		System.out.println("====onResume===");
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		System.out.println("====onPause===");
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("====onCreateView===");
		this.inflater = inflater;
		if (view == null) {
			view = inflater.inflate(R.layout.fr_order_detail, container, false);
		}
		// A View can have only one parent, so the reused view is detached from its old container
		// first; otherwise the framework throws IllegalStateException when it attaches the view
		// again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		nextBtn = (Button) view.findViewById(R.id.next_btn);

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Sends the total as currently displayed, so it already includes any coupon the
				// user picked.
				i.putExtra("price", total_et.getText().toString());
				i.putExtra("num", finalOrder.getOrder_num());
				i.putExtra("coupon_code", code);
				i.setClass(getActivity(), StartPayActivity.class);
				getActivity().startActivity(i);

			}
		});

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		System.out.println("====onViewCreated===");
		// Registers onTouch on the root so touches that no child handles stop at this fragment.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		price_view = (LinearLayout) view.findViewById(R.id.price_view);
		name_tv = (TextView) view.findViewById(R.id.name);
		start_tv = (TextView) view.findViewById(R.id.start);
		end_tv = (TextView) view.findViewById(R.id.end);
		total_price_tv = (TextView) view.findViewById(R.id.total_price);
		yhm_sub_price_tv = (TextView) view.findViewById(R.id.yhm_sub_price);

		name_tv = (TextView) view.findViewById(R.id.name);
		zk_info_tv = (TextView) view.findViewById(R.id.zk_info);
		yhm_str_et = (TextView) view.findViewById(R.id.yhm_str);

		yhm_str_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posts the phone number stored in BJApp.tel as username, together with type
				// "remover"; the reply fills coupons and opens the chooser.
				new LoadCouponAsyn().execute(new Parmas("username", BJApp.tel),
						new Parmas("type", "remover"));
			}
		});
		total_et = (TextView) view.findViewById(R.id.total_et);

		name_tv.setText("用户:" + finalOrder.getUsername() + "    "
				+ finalOrder.getLinkman());
		start_tv.setText(finalOrder.getBegin_info() + "");
		end_tv.setText(finalOrder.getEnd_info() + "");
		List<FinalOrder.PriceInfo> list = finalOrder
				.getPrice_info_list();
		// The reused root may already hold the rows of an earlier onActivityCreated.
		price_view.removeAllViews();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Inflating with a null root drops the layout params declared on the row's root
				// element; each row is added with the container's defaults.
				priceItem = inflater.inflate(R.layout.price_item, null);
				((TextView) priceItem.findViewById(R.id.pi_pre))
						.setText(list.get(i).getTitle());
				((TextView) priceItem.findViewById(R.id.pi_next)).setText(list
						.get(i).getPrice_info());
				price_view.addView(priceItem);
			}
		}
		// Texts come as given by FinalOrder, so the totals are displayed exactly as the server
		// formatted them.
		total_price_tv.setText(finalOrder.getTotal_price_info());
		zk_info_tv.setText(finalOrder.getRemover_activity_info());
		total_et.setText(finalOrder.getFinal_price());
	}

	// Consume all touches so they don't reach views underneath this fragment
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		return true;
	}

	private void popYhDialog() {
		// With a null or empty coupon list nothing is shown and the current selection is kept.
		if (coupons != null && coupons.size() > 0) {
			List<String> itemList = new ArrayList<String>();
			itemList.add("不使用优惠卷");
			for (int i = 0; i < coupons.size(); i++) {
				itemList.add(coupons.get(i).getText());
			}
			// The options hold the no-coupon entry followed by one entry per coupon in list order,
			// so each index lines up with coupons shifted by one.
			String[] items = itemList.toArray(new String[itemList.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("请选择您的优惠卷");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					// The base is always the order's final price, never the shown total, so picks
					// do not stack: with final price "100", a coupon of "20" shows 80, and then
					// picking one of "10" shows 90, not 70.
					String totalPstr = finalOrder.getFinal_price();
					// Item 0 means "no coupon"; item n maps to coupons[n - 1]
					if (index == 0 || index < 1
							) {
						try {
							code = null;
							yhm_sub_price_tv.setText("");
							yhm_str_et.setText("不使用优惠卷");
							// A final price that is not a plain integer (for example "99.5")
							// throws here, the exception is swallowed and the previous total stays
							// on screen.
							total_et.setText(Integer.parseInt(totalPstr) + "");
						} catch (Exception e) {
						}
					} else {
						String pricestr = coupons.get(index - 1).getPrice();
						yhm_sub_price_tv.setText("  -" + pricestr);
						yhm_str_et.setText(coupons.get(index - 1).getNum());
						code = coupons.get(index - 1).getNum();
						// The discount label and code are already set at this point, so if either
						// string fails to parse, the coupon stays selected while the total is
						// unchanged.
						try {
							int price = Integer.parseInt(pricestr);
							int totalP = Integer.parseInt(totalPstr);
							finalOrder.setTotal_price((totalP - price) + "");
							total_et.setText((totalP - price) + "");
						} catch (Exception e) {
						}
					}

				}
			});
			builder.create().show();
		}
	}

	/**
	 * Filled by fastjson from each element of coupon_list through the setters below; a missing key
	 * leaves that field null.
	 */
	static class Coupon {
		String num;
		String text;
		String price;

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

	}

	/**
	 * Loads the user's coupons; runs doInBackground on a worker thread and the pre and post steps
	 * on the UI thread.
	 */
	class LoadCouponAsyn extends AsyncTask<Parmas, Void, String> {

		/**
		 * Blocking progress dialog, created in onPreExecute and dismissed in onPostExecute.
		 */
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
			HttpCon httpCon = new HttpCon();
			return httpCon.getHttpPostReponse(
					Constant.updateConStant(Constant.COUPON_CONVERT), params);

		}

		@Override
		protected void onPostExecute(String result) {
			// The reply can arrive after the fragment has detached; without an activity there is
			// nothing to dismiss or show into.
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			// Only a non-empty reply after Tools.getValiateJson is parsed; otherwise a generic
			// retry toast is shown.
			if (Tools.isNotNull(result)) {
				System.out.println("========result==" + result);
				try {
					JSONObject object = new JSONObject(result);
					String errorcode = object.getString("errorcode");
					// An empty errorcode string marks success; any other value shows the server's
					// "error" text. A missing key throws JSONException, which is only printed, so
					// no dialog opens.
					if (errorcode != null && errorcode.equals("")) {
						coupons = JSONArray.parseArray(
								object.getString("coupon_list"), Coupon.class);
						popYhDialog();
					} else {
						Toast.makeText(getActivity(),
								object.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same request flow as LoadCouponAsyn, posted to the credit endpoint; on success it resets the
	 * shown total to the order's final price.
	 */
	class LoadCreditAsyn extends AsyncTask<Parmas, Void, String> {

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
			HttpCon httpCon = new HttpCon();
			return httpCon.getHttpPostReponse(
					Constant.updateConStant(Constant.CREDIT_CONVERT), params);

		}

		@Override
		protected void onPostExecute(String result) {
			if (!getActivity().isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				System.out.println("========result==" + result);
				try {
					JSONObject object = new JSONObject(result);
					String errorcode = object.getString("errorcode");
					if (errorcode != null && errorcode.equals("")) {
						// A reply without "price" throws JSONException here, which skips the reset
						// below.
						object.getString("price");
						String totalPstr = finalOrder.getFinal_price();

						try {
							// Parsing failure leaves totalPrice and the shown total unchanged.
							totalPrice = Integer.parseInt(totalPstr);
							finalOrder.setTotal_price(totalPrice + "");
							total_et.setText(totalPrice + "");

						} catch (Exception e) {
						}

					} else {
						Toast.makeText(getActivity(),
								object.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
