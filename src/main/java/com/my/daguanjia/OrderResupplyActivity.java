/*
 * Lets the user resubmit an order by choosing one of two van sizes. onCreate sets up the title bar
 * and calls RefreshView, which starts a CAR_TYPE request whose response fills the explanation
 * text, then binds the views. The submit button stores the chosen car_type code in budan and sends
 * a step-3 ORDER_REMOVER request for the order_num intent extra. A success opens a dialog whose
 * two buttons both lead to MyOrderActivity and close this screen.
 */
package com.my.daguanjia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.OrderData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBarText;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ShowToast") public class OrderResupplyActivity extends Activity {
	private RadioGroup rgp;
	private Button budan_submit;
	private RadioButton budan_san,budan_sier;
	private TextView tv_shuoming;
	private OrderData _data = new OrderData();
	private ArrayList<Carinfo> carinfos;
	private LinearLayout fr_budan_ll_3,fr_budan_ll_4;
	/**
	 * Set to this in onCreate before RefreshView; used as the context for view lookups, toasts and
	 * progress dialogs.
	 */
	Activity activity;
	private static int ORDER_SAN = 0,ORDER_SI=1;
	/**
	 * Car type code, "2" or "3", written on the main thread by the submit handler just before
	 * LoadResu reads it in doInBackground.
	 */
	String budan;
	OnekeyShare oks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.fr_order_resupply);
		activity = this;
		SubTitleBarText titlebar = new SubTitleBarText();
		titlebar.setTitleBarSytles(this, "我要补单", R.drawable.back_button_state,
				"客服", true, true, new SubTitleBarText.ClickListener() {
					@Override
					public void clickLeftButton() {
						OrderResupplyActivity.this.finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}

					@Override
					public void clickRightText() {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which needs the CALL_PHONE permission.
						startActivity(new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:400-000-0000")));
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					}

				}, null);
		RefreshView();
	}

	private void RefreshView() {
		// The task starts before initView, but its onPostExecute runs on the main thread only
		// after onCreate returns, so tv_shuoming is bound by then.
		new LoadAsyn().execute();
		initView();
	}

	private void initView() {
		tv_shuoming = (TextView) activity
				.findViewById(R.id.fr_resu_budan_shuoming);
		budan_san = (RadioButton) activity
				.findViewById(R.id.fr_resu_budan_rbt_3);
		budan_sier = (RadioButton) activity
				.findViewById(R.id.fr_resu_budan_rbt_4_2);

		rgp = (RadioGroup) activity.findViewById(R.id.fr_resu_budan_rg);
		budan_submit = (Button) activity
				.findViewById(R.id.fr_resu_budan_submit);

		rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == budan_san.getId()) {
					Toast.makeText(activity, "已选择3米厢车", Toast.LENGTH_SHORT)
							.show();
				} else if (checkedId == budan_sier.getId()) {
					Toast.makeText(activity, "已选择4.2米厢车", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		budan_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// budan_san sends car_type 2 and budan_sier sends 3; with neither checked, the tap
				// sends nothing.
				if(budan_san.isChecked()){
					budan="2";
					new LoadResu(ORDER_SAN).execute();
				}else if(budan_sier.isChecked()){
					budan="3";
					new LoadResu(ORDER_SI).execute();
				}
			}
		});

	}

	/**
	 * 提交成功后的弹窗
	 */
	private void popDialog(final String... p) {
		// Both buttons open MyOrderActivity and finish this screen. The cancel button also sets
		// Main_Activity.isLoadAnim to false and dismisses the dialog.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle("补单提交成功")
				.setMessage("工作人员将马上核实，请稍等...")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										OrderResupplyActivity.this,
										MyOrderActivity.class);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Main_Activity.isLoadAnim = false;
								Intent intent = new Intent(
										OrderResupplyActivity.this,
										MyOrderActivity.class);
								startActivity(intent);
								finish();
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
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
			// Executed with no arguments, so the CAR_TYPE request carries no parameters.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.CAR_TYPE), params);
		}

		protected void onPostExecute(String result) {
			if (!OrderResupplyActivity.this.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			result = Tools.getValiateJson(result); // 验证返回的Json数据
			if (Tools.isNotNull(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// An empty errorcode shows augment_intro as the explanation; otherwise the
					// server's error text is toasted. Any exception only prints its stack trace.
					if ("".equals(jsonObject.getString("errorcode"))) {
						String shuoMing = jsonObject.getString("augment_intro");
						tv_shuoming.setText(shuoMing);
					} else {
						Toast.makeText(OrderResupplyActivity.this,
								jsonObject.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	class LoadResu extends AsyncTask<Parmas,Void , String> {
		ProgressDialog dialog;
		public int tag = 0;
		
		public LoadResu(int type){
			this.tag = type;
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Parmas... parmas) {
				try {
				    // Waits 200 ms before posting; an interruption is ignored and the request
				    // still goes out.
				    Thread.sleep(200);
				} catch (Exception e) {
				}
			// Ignores the execute arguments and builds the body itself: step 3, the user's tel,
			// the order_num intent extra and the chosen car_type.
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.ORDER_REMOVER),
					new Parmas("step","3"),
					new Parmas("username",BJApp.tel),
					new Parmas("order_num",getIntent().getStringExtra("order_num")),
					new Parmas("car_type", budan));
		}
		@Override
		protected void onPostExecute(String result) {
			if (!OrderResupplyActivity.this.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Here the raw text is checked before validation. If Tools.isNotNull rejects it, no
			// message is shown, and the generic toast appears only when getValiateJson then
			// returns null.
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result); // 验证返回的Json数据
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						if ("".equals(object.getString("errorcode"))) {
							popDialog();
						} else {
							Toast.makeText(OrderResupplyActivity.this,
									object.getString("error"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(OrderResupplyActivity.this, "获取数据有误，请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Holds six string fields with no behavior.
	 */
	class Carinfo {
		public String id;
		public String name;
		public String price;
		public String worker_count;
		public String intro;
		public String cost_price;
	}

}
