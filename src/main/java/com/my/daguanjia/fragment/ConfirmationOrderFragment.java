/*
 * Shows a summary of a moving order passed in through the fragment arguments and lets the user
 * confirm it. onCreate copies the argument strings and the car list into fields, and onCreateView
 * fills the confirmation layout from them and wires the controls. The confirm button starts
 * AgreeOrderAsyn, which posts step 2 for the order and, when the server accepts, closes the host
 * and opens the success screen. The agreement checkbox state lives in a boolean field that the
 * confirm handler reads. A second task posts a delete request for an order number and closes the
 * host when the server accepts it.
 */
package com.my.daguanjia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.BJApp;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.OrderSuccessActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.WebViewActivity;
import com.my.daguanjia.adapter.SelectCarInfo;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationOrderFragment extends Fragment{
	/**
	 * Order values copied from the arguments in onCreate and later used to fill the layout or
	 * build requests.
	 */
	String order_num,username,total_price,discount
	,final_price,final_price_intro,remover_date,client_name,client_tel,begin_address,end_address
	,mileage_info,mileage_price,worker_price_intro,worker_count,estimate_price_intro,
	estimate_price,worker_price,coupon_code;
	
	/**
	 * 信息确认
	 */
	private View view;
	private TextView LinLayoutTextView04,LinLayoutTextView04_2,ordrer_finish_price;

	private CheckBox checkBoxAgree;
	/**
	 * Mirrors the agreement checkbox; reset to true each time the view is set up and read by the
	 * confirm button.
	 */
	private boolean booleanCheckBoxAgree;
	private Button butGo;
	/**
	 * Holds element 0 of the carlist argument; only its first entry is displayed.
	 */
	ArrayList<SelectCarInfo> list;
	private LinearLayout  linearLayout03;
	private OrderRemoverActivity orderRemoverActivity;

	
	/**
	 * The bundle must carry the order keys read in onCreate, including a non-empty carlist whose
	 * first element is itself the list of chosen cars.
	 */
	public static ConfirmationOrderFragment newInstance(Bundle bundel){
		ConfirmationOrderFragment f = new ConfirmationOrderFragment();
		f.setArguments(bundel);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order_num = getArguments().getString("order_num");
		username = getArguments().getString("username");
		total_price = getArguments().getString("total_price");
		discount = getArguments().getString("discount");
		// The displayed total and its note come from the estimate keys, so final_price equals
		// estimate_price and final_price_intro equals estimate_price_intro.
		final_price = getArguments().getString("estimate_price");
		final_price_intro = getArguments().getString("estimate_price_intro");
		remover_date = getArguments().getString("remover_date");
		client_name = getArguments().getString("client_name");
		client_tel = getArguments().getString("client_tel");
		begin_address = getArguments().getString("begin_address");
		end_address = getArguments().getString("end_address");
		mileage_info = getArguments().getString("mileage_info");
		mileage_price = getArguments().getString("mileage_price");
		worker_price_intro = getArguments().getString("worker_price_intro");
		worker_count = getArguments().getString("worker_count");
		estimate_price_intro = getArguments().getString("estimate_price_intro");
		estimate_price = getArguments().getString("estimate_price");
		worker_price = getArguments().getString("worker_price");
		// The carlist argument is unpacked one level: its element 0 is cast to the car list, so a
		// missing or empty carlist throws here.
		list=(ArrayList<SelectCarInfo>) getArguments().getParcelableArrayList("carlist").get(0);
		// The host must be an OrderRemoverActivity or this cast throws ClassCastException.
		orderRemoverActivity = (OrderRemoverActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated layout is kept in a field and reused when the view is recreated, but the
		// texts and listeners below are set again on every call.
		if(view == null)
		{
			view = inflater.inflate(R.layout.fr_confirmation_orders, container, false);
			
		}
		
		TextView textZj = (TextView) view.findViewById(R.id.textZJ);
		textZj.setText("￥"+final_price);
		TextView textZj_2 = (TextView) view.findViewById(R.id.textZJ_2);
		// The note is shown in brackets only when present: a note X becomes (X), while null or
		// empty clears the line.
		if(final_price_intro != null && !final_price_intro.equals("")) {
			textZj_2.setText("("+final_price_intro+")");
		}else {
			textZj_2.setText("");
		}
		linearLayout03 = (LinearLayout) view.findViewById(R.id.LinearLayout03);
		
		TextView textSJ = (TextView) view.findViewById(R.id.textSJ);
		textSJ.setText(remover_date);
		ordrer_finish_price=(TextView) view.findViewById(R.id.ordrer_finish_price);
		ordrer_finish_price.setText("初始价格："+"￥"+total_price);
		
		TextView textTel = (TextView) view.findViewById(R.id.textTel);
		textTel.setText(client_tel);
		
		TextView textStart = (TextView) view.findViewById(R.id.textStart);
		textStart.setText(begin_address);
		
		TextView textEnd = (TextView) view.findViewById(R.id.textEnd);
		textEnd.setText(end_address);
		
		TextView textLC = (TextView) view.findViewById(R.id.textLC);
		textLC.setText(mileage_info);
		TextView textLC_2 = (TextView) view.findViewById(R.id.textLC_2);
		textLC_2.setText(Tools.getRMB(mileage_price));
		TextView tvName=(TextView) view.findViewById(R.id.tvName);
		tvName.setText(client_name);
		// client_name must not be null here; an empty name is replaced by a not-filled placeholder
		// after it was set.
		if(client_name.equals("")){
			tvName.setText("未填写");
		}
		butGo = (Button) view.findViewById(R.id.butGo);
		butGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirmed only with the terms ticked.
				if (!booleanCheckBoxAgree) {
					Toast.makeText(getActivity(), "请阅读并同意《退款与赔偿细则》", Toast.LENGTH_SHORT).show();
					return;
				}
				// Confirming sends the logged-in phone as username, step 2 and the order number;
				// the reply handled in AgreeOrderAsyn decides what happens next.
				Parmas[] p = {new Parmas("username",BJApp.tel),new Parmas("step","2"),new Parmas("order_num",order_num)};
				new AgreeOrderAsyn().execute(p);
			}
		});
		TextView Tv_worker = (TextView) view.findViewById(R.id.Tv_worker);
		TextView Tv_worker_price = (TextView) view.findViewById(R.id.Tv_worker_price);
		Tv_worker.setText(worker_price_intro);
		Tv_worker_price.setText(Tools.getRMB(worker_price));
		
		LinLayoutTextView04 = (TextView) view.findViewById(R.id.LinLayoutTextView04);
		LinLayoutTextView04_2 = (TextView) view.findViewById(R.id.LinLayoutTextView04_2);
		LinLayoutTextView04_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		LinLayoutTextView04.setText("请选择优惠卷");
		
		SelectCarInfo sc=new SelectCarInfo();
		// Only the first chosen car's name and price are shown.
		if(list != null){
			sc = list.get(0);
			TextView LinLayoutTextView01 = (TextView) view.findViewById(R.id.LinLayoutTextView01);
			LinLayoutTextView01.setText(sc.getName().toString());
			TextView LinLayoutTextView01_2 = (TextView) view.findViewById(R.id.LinLayoutTextView01_2);
			LinLayoutTextView01_2.setText(Tools.getRMB(sc.getPrice()));
		}
		
		// 选择同意协议
		checkBoxAgree = (CheckBox) view.findViewById(R.id.agree);
		checkBoxAgree.setChecked(true);
		// The field is set alongside setChecked because the listener is attached afterwards and
		// would not report this initial state.
		booleanCheckBoxAgree = true;
		checkBoxAgree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						booleanCheckBoxAgree = isChecked;
					}
				});
		TextView tvFile = (TextView) view.findViewById(R.id.file);
		// Opens the refund and compensation terms in WebViewActivity with a fixed page address and
		// title.
		tvFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.service.example/Api/web/payback.php?";
				Intent intent = new Intent();
				intent.putExtra("title", "退款与赔偿细则");
				intent.putExtra("url", url);
				intent.setClass(getActivity(), WebViewActivity.class);
				startActivity(intent);
				
			}
		});
		return view;
	}
	
	/**
	 * 同意下单异步
	 */
	class AgreeOrderAsyn extends AsyncTask<Parmas, Void, String> {
		/**
		 * Shown from onPreExecute until a reply arrives.
		 */
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			// Runs off the main thread; the reply string goes to onPostExecute unchanged.
			return new HttpCon().getHttpPostReponse(Constant
					.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {
			// If the fragment has left its activity when the reply arrives, nothing is shown and
			// the dialog is not dismissed here.
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null or empty reply gives a generic retry toast; a reply that getValiateJson turns
			// into null produces no message at all.
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						// An empty errorcode means success and any other value shows the server's
						// error text; a reply lacking either key throws JSONException, which is
						// only logged.
						if ("".equals(object.getString("errorcode"))) {
							// The host is finished before the success screen starts, so going back
							// from OrderSuccessActivity does not return to this order.
							getActivity().finish();
							Intent intent = new Intent(getActivity(),
									OrderSuccessActivity.class);
							intent.putExtra("orderNum", order_num);
							intent.putExtra("type", "0");
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						} else {
							Toast.makeText(getActivity(),
									object.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	
	/**
	 * 撤销订单
	 */
	class LoadCancelOrderAsyn extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] must be the order number; the request asks the order endpoint to delete it
			// for the logged-in phone.
			return new HttpCon().getHttpPostReponse(Constant
					.updateConStant(Constant.USER_ORDER_NEW), new Parmas[] {
					new Parmas("order_num", params[0]),
					new Parmas("type", "del"),
					new Parmas("username", BJApp.tel) });
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						if ("".equals(object.getString("errorcode"))) {
							// Exceptions from showing the toast or finishing the host are
							// swallowed, so a failure there is silent.
							try {
								Toast.makeText(getActivity(), "成功取消!", Toast.LENGTH_SHORT).show();
								getActivity().finish();
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(getActivity(),
									object.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
}
