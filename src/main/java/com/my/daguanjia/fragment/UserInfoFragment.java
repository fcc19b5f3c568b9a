/*
 * Shows an order's number, collects a contact name, sex, urgent phone and a date, and posts two
 * order steps to the order endpoint. When an OrderDetail arrives through the arguments, each
 * onCreateView call reformats its pipe-joined ids and counts and posts step 4 through LoadAsyn.
 * The next button checks the inputs and posts step 5 through LoadFinalAsyn. On success, that task
 * parses a FinalOrder and stacks an OrderDetailFragment over this one. The inflated root view is
 * cached in a field and reused across view creations, hidden on pause and shown on resume. The
 * login phone comes from the shared static BJApp.tel.
 */
package com.my.daguanjia.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.BJApp;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.cache.AsyncImageLoaderBase;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.FinalOrder;
import com.my.daguanjia.entity.OrderDetail;
import com.my.daguanjia.entity.OrderUser;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends Fragment implements View.OnTouchListener {
	private View rootView;
	/**
	 * Null when the fragment was built without arguments; every later use is guarded by a null
	 * check.
	 */
	OrderDetail detail;
	private TextView order_num;
	private EditText user_name;
	private TextView preTimeTv;
	private EditText relate_name;
	private RadioButton radioBtn1;
	private EditText order_tel;
	private Button nextBtn;
	private ImageView imageView;
	/**
	 * Holds the last fragment pushed by addOrderDetailFragmentToStack.
	 */
	private OrderDetailFragment newFragment;
	/**
	 * Cached root view; the widget fields below are looked up from it again on every onCreateView
	 * call.
	 */
	private View view;

	private AsyncImageLoaderBase imageLoader;
	private static final String DATA_EXTRA = "extra_data";

	/**
	 * Stores the detail under the key "detail", which onCreate reads back, so it survives fragment
	 * recreation along with the arguments.
	 */
	public static UserInfoFragment newInstance(OrderDetail detail) {
		UserInfoFragment f = new UserInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("detail", detail);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("====onCreate===");
		super.onCreate(savedInstanceState);
		// 通过arguments传值
		detail = getArguments() != null ? (OrderDetail) getArguments()
				.getSerializable("detail") : null;

	}

	@Override
	public void onResume() {
		System.out.println("====onResume===");
		// Reverses the hiding done in onPause on the cached view.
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
		// Inflates only on the first call; later calls reuse the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_userinfo, container, false);
		}
		// A reused view may still be attached to the previous container, and the framework throws
		// if it adds a view that already has a parent, so the view is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		order_num = (TextView) view.findViewById(R.id.order_num);
		user_name = (EditText) view.findViewById(R.id.user_name);
		preTimeTv = (TextView) view.findViewById(R.id.order_pre);

		preTimeTv.setText(Tools.formatDate(0L));
		// This is captured once, so the picker always opens on the date the view was built, not on
		// the last chosen date. That date is also the one shown, and sent if the picker is never opened.
		final Calendar calendar = Calendar.getInstance();
		preTimeTv.setText(Tools.formatDate(calendar.getTimeInMillis()));
		preTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts on the captured calendar's fields, and its months are
				// zero-based like Calendar's.
				final DatePickerDialog pickerDialog = new DatePickerDialog(
						getActivity(), new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Starts from the current moment and replaces only year, month and
								// day, so the time of day stays that of the click. A picked month
								// index 0 stays 0 and means January in both APIs.
								Calendar c = Calendar.getInstance();
								c.set(Calendar.YEAR, year);
								c.set(Calendar.MONTH, monthOfYear);
								c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								preTimeTv.setText(Tools.formatDate(c
										.getTimeInMillis()));
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				pickerDialog.show();
			}
		});
		relate_name = (EditText) view.findViewById(R.id.relate_name);
		radioBtn1 = (RadioButton) view.findViewById(R.id.radioBtn1);
		order_tel = (EditText) view.findViewById(R.id.order_tel);

		// Shows an empty order number when no detail was passed.
		order_num.setText(detail != null ? detail.getOrder_num() : "");
		// Prefilled with the login phone, but the value sent as user_tel later is BJApp.tel, not
		// this field's text.
		user_name.setText(BJApp.tel);
		nextBtn = (Button) view.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the phone field and then the name field, both after trimming. Only the
				// first failure shows a toast, and no request is sent. The urgent phone is not
				// checked and may go out empty.
				if (user_name.getText() == null
						|| user_name.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "请输入联系电话",
							Toast.LENGTH_SHORT).show();

				} else {
					if (relate_name.getText() == null
							|| relate_name.getText().toString().trim()
									.length() == 0)
						Toast.makeText(getActivity(), "请输入姓名",
								Toast.LENGTH_SHORT).show();
					else {
						// The order number is set only when a detail exists; the other fields come
						// from the widgets.
						OrderUser user = new OrderUser();
						if (UserInfoFragment.this.detail != null)
							user.setOrder_num(UserInfoFragment.this.detail
									.getOrder_num());
						user.setUrgent_tel(order_tel.getText().toString());
						user.setUser_name(relate_name.getText().toString());
						user.setUser_tel(BJApp.tel);
						// Sends "1" when radioBtn1 is checked, otherwise "2".
						user.setUser_sex(radioBtn1.isChecked() ? "1" : "2");

						// Step 5 turns each null field into "". It sends remover_date as the text
						// shown in preTimeTv, which is the build-time date unless the picker
						// changed it.
						if (user != null)
							new LoadFinalAsyn().execute(new Parmas("username",
									BJApp.tel), new Parmas("type", "remover"),
									new Parmas("step", "5"), new Parmas(
											"order_num", user.getOrder_num() != null ? user
													.getOrder_num() : ""),
									new Parmas("user_name", user
											.getUser_name() != null ? user
											.getUser_name() : ""), new Parmas(
											"user_sex",
											user.getUser_sex() != null ? user
													.getUser_sex() : ""),
									new Parmas("user_tel", user.getUser_tel() != null ? user
											.getUser_tel() : ""), new Parmas(
											"urgent_tel",
											user.getUrgent_tel() != null ? user
													.getUrgent_tel() : ""),
									new Parmas("remover_date", preTimeTv
											.getText().toString()));
					}
				}
			}
		});
		// Runs on every onCreateView call, including ones that reuse the cached view, so step 4 is
		// posted again each time the view is recreated.
		if (detail != null) {

			// Cut at the last '|' and wrap the rest in braces
			String ids = detail.getIds();
			if (ids != null && !ids.equals("")) {
				// For "3|7|" the last '|' is at index 3, leaving "3|7", which is wrapped as
				// "{3|7}". A string with no '|' is sent unchanged, and null or empty is passed
				// through as is.
				int index = ids.lastIndexOf("|");
				if (index != -1) {
					ids = ids.substring(0, index);
					ids = "{" + ids + "}";
				}
			}
			String counts = detail.getCounts();
			if (counts != null && !counts.equals("")) {
				// Same trimming and wrapping as ids: "2|1|" becomes "{2|1}".
				int index = counts.lastIndexOf("|");
				if (index != -1) {
					counts = counts.substring(0, index);
					counts = "{" + counts + "}";
				}
			}
			// LoadAsyn's reply only shows an error toast on failure, and nothing from a successful
			// reply is kept.
			new LoadAsyn()
					.execute(
							new Parmas("username", BJApp.tel),
							new Parmas("type", "remover"),
							new Parmas("step", "4"),
							new Parmas(
									"order_num",
									detail.getOrder_num() != null ? detail
											.getOrder_num() : ""),
							new Parmas("other_item", ids), new Parmas(
									"other_item_count", counts), new Parmas(
									"exp_item", detail.getSelectState()),
							new Parmas("car_type", detail.getCar_type()),
							new Parmas("car_count", detail.getCar_count())

					);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		System.out.println("====onViewCreated===");
		// Routes touches on the root view to onTouch, which swallows them.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("====onActivityCreated===");
		super.onActivityCreated(savedInstanceState);
	}

	// Consume all touches so they don't reach the fragments underneath
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}

	/**
	 * Uses add rather than replace on the activity container, so this fragment stays underneath.
	 * The back-stack entry makes the back key remove the new fragment again.
	 */
	public void addOrderDetailFragmentToStack(FinalOrder finalOrder) {

		// 开启Fragment事务
		newFragment = OrderDetailFragment.newInstance(finalOrder);
		// Records the new fragment in the activity's static list.
		OrderRemoverActivity.list.add(newFragment);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_order_remover_con, newFragment);

		// 设置Fragment页面切换动画
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// 将Fragment加入栈中
		ft.addToBackStack(null);
		// Called from onPostExecute, which may come after the activity saved its state.
		ft.commitAllowingStateLoss();
		// Runs the commit at once instead of on a later pass of the main loop.
		fm.executePendingTransactions();
	}

	/**
	 * Posts step 4 behind a progress dialog. It reports only failures, as a server message or a
	 * generic toast.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the request, using the activity current at that
			// moment.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			// Runs off the UI thread. All three tasks call the same endpoint and differ only in
			// the parameters passed to execute.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {
			// A detached fragment has no activity, so the task returns without dismissing the
			// dialog or showing toasts.
			if (getActivity() == null) {
				return;
			}
			// The dialog is dismissed only while the activity is not finishing.
			if (!getActivity().isFinishing()) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			// An empty or rejected body falls to the generic error toast below.
			if (Tools.isNotNull(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String errorcode = object.getString("errorcode");
					// Success means an errorcode key whose value is the empty string. Any other
					// value shows the server's "error" text. A missing key makes getString throw,
					// which is only printed, with no toast.
					if (errorcode != null && errorcode.equals("")) {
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
	 * Posts step 5 with the same dialog and checks as LoadAsyn. On success it also builds the next
	 * screen.
	 */
	class LoadFinalAsyn extends AsyncTask<Parmas, Void, String> {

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
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing()) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				System.out.println("========result==" + result);
				try {
					JSONObject object = new JSONObject(result);
					String errorcode = object.getString("errorcode");
					if (errorcode != null && errorcode.equals("")) {
						// The body is parsed twice: org.json for the errorcode check, then
						// fastjson to bind the whole body to FinalOrder.
						FinalOrder finalOrder = com.alibaba.fastjson.JSONObject
								.parseObject(result, FinalOrder.class);

						finalOrder.getErrorcode();
						// Runs inside onPostExecute, which is why the transaction commits with
						// state loss allowed.
						addOrderDetailFragmentToStack(finalOrder);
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
	 * Same request and error handling as LoadAsyn, logging the cleaned body. A successful reply
	 * leads to no further action.
	 */
	class LoadStartPayAsyn extends AsyncTask<Parmas, Void, String> {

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
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Unlike the two tasks above, getActivity() is used here without first checking for
			// null.
			if (!getActivity().isFinishing()) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				System.out.println("========result==" + result);
				try {
					JSONObject object = new JSONObject(result);
					String errorcode = object.getString("errorcode");
					if (errorcode != null && errorcode.equals("")) {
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
