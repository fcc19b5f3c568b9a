/*
 * Shows one order's details and moves the order through its stages from the buttons on this
 * screen. onCreate reads an OrderData from the intent, and RefreshView starts LoadAsyn and binds
 * the views. LoadAsyn posts a "content" request, parses the reply into the shared field date,
 * fills the views, and picks button labels and visibility from order_state and remover_state. The
 * click handlers read date again: states 5 and 6 confirm a moving step through OrderRemoveAsyn,
 * which reloads the screen on success, and states 1, 3 and 4 cancel through LoadCancelOrderAsyn.
 * State 7 goes to payment, possibly after a coupon is chosen via LoadCouponAsyn and popYhDialog
 * and the price is charged through UpdateYouHuiAsyn.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.my.daguanjia.adapter.OrderBaseDate;
import com.my.daguanjia.adapter.SelectCarInfo;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.OrderData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBarText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderContentActivity extends Activity {
	private PullToRefreshScrollView mPullRefreshScrollView;
	private OrderData _data;
	private TextView textSJ,textName,textTel,textStart,textEnd,textLC,textLC_2,tvtime,LYTextView04;
    private TextView LYTextView04_2,tv_Order_type,tv_time_price,tv_time_price_intro;
    private TextView	tvOrderNum,textWorkerCount,textWorkerPrice,textZj;
    private TextView	in_begin_time,in_finish_time,out_begin_time,out_finish_time,tv_order_carPlates,tv_order_workTel;
	private ScrollView scrollView1;
	private LinearLayout headView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView lastUpdatedTextView,tipsTextview;
    private LinearLayout linearLayout03,Lin_time_price,LinearLayout09,LinearLayout10;
    private Integer headContentOriginalTopPadding;
    private Integer headContentHeight;
    private Integer headContentWidth;
    private Button butpay,btnCancel,btnResupply;
	/**
	 * The last order reply that parsed completely. It is null until the first LoadAsyn succeeds,
	 * which is why every click handler returns early on null.
	 */
	private OrderBaseDate date;
	Activity activity;
	/**
	 * Parsed remover_state, shared by the pay button handler and popDialogs. It keeps its previous
	 * value when remover_state is blank. Integer.parseInt throws on a non-numeric value.
	 */
	int  strKey_remoive = 0;
	/**
	 * The price and coupon code sent in the charge request at state 7. LoadAsyn resets
	 * final_price_last to the server's final price. popYhDialog sets both fields. coupon_code is
	 * null until a choice is made in that dialog.
	 */
	private String final_price_last,coupon_code;
	/**
	 * Filled by LoadCouponAsyn and read by popYhDialog. Entry i appears at position i+1 in the
	 * picker, after the leading no-coupon item.
	 */
	List<MyCoupon> coupons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.fr_content_order);
		activity = this;
		new SubTitleBarText().setTitleBarSytles(activity, "订单详情", R.drawable.back_button_state, "",
				true, false, new SubTitleBarText.ClickListener() {
					@Override
					public void clickRightText() {
					}

					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}, null);
        // Must be read before RefreshView, because LoadAsyn.doInBackground takes the order number
        // from _data.
        _data = (OrderData) getIntent().getSerializableExtra("data");
		RefreshView();
	}
    
	/**
	 * execute runs onPreExecute at once, but onPostExecute is posted to the main thread, so
	 * initView has bound every view before the reply is shown. OrderRemoveAsyn also calls this
	 * method, which rebinds the views and replaces the click listeners.
	 */
	private void RefreshView(){
        new LoadAsyn().execute();
		initView();
	}
	
	
	@SuppressWarnings("deprecation")
	private void initView(){
		LinearLayout09= (LinearLayout) activity.findViewById(R.id.LinearLayout09);
		LinearLayout10= (LinearLayout) activity.findViewById(R.id.LinearLayout10);
		Lin_time_price= (LinearLayout) activity.findViewById(R.id.Lin_time_price); 
		LYTextView04  =(TextView)activity.findViewById(R.id.LYTextView04);
		LYTextView04_2=(TextView)activity.findViewById(R.id.LYTextView04_2);
		tvOrderNum    =(TextView)activity.findViewById(R.id.tvOrdernum);			
		textSJ        =(TextView)activity.findViewById(R.id.textSJ);
		textName      =(TextView)activity.findViewById(R.id.textName);
		textTel       =(TextView)activity.findViewById(R.id.textTel);
		textStart     =(TextView)activity.findViewById(R.id.textStart);
		textEnd       =(TextView)activity.findViewById(R.id.textEnd);
		textLC        =(TextView)activity.findViewById(R.id.textLC);
		textLC_2      =(TextView)activity.findViewById(R.id.textLC_2);
		tvtime        =(TextView)activity.findViewById(R.id.tvTime);
		scrollView1   =(ScrollView)activity.findViewById(R.id.scrollView1);
		textWorkerCount       =(TextView)activity.findViewById(R.id.textWorkerCount);
		textWorkerPrice       =(TextView)activity.findViewById(R.id.textWorkerPrice);
		in_begin_time         =(TextView)activity.findViewById(R.id.in_begin_time);
		in_finish_time        =(TextView)activity.findViewById(R.id.in_finish_time);
		out_begin_time        =(TextView)activity.findViewById(R.id.out_begin_time);
		out_finish_time       =(TextView)activity.findViewById(R.id.out_finish_time);
		tv_Order_type         =(TextView)activity.findViewById(R.id.tv_Order_type);
		linearLayout03        =(LinearLayout)activity.findViewById(R.id.LinearLayout03);
		tv_order_carPlates    =(TextView)activity.findViewById(R.id.tv_car_plates);
		tv_order_workTel      =(TextView)activity.findViewById(R.id.tv_work_tel);
		tv_time_price_intro       =(TextView)activity.findViewById(R.id.tv_time_price_intro);
		tv_time_price       =(TextView)activity.findViewById(R.id.tv_time_price);
		butpay        =(Button)activity.findViewById(R.id.btnPay_2);
		btnCancel     =(Button)activity.findViewById(R.id.btnCancel_2);
		btnResupply   =(Button)activity.findViewById(R.id.btnResupply_2);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Text shown by the pull-to-refresh header in its different phases.
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("刚刚刷新");// 最后更新的标签
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新...");// 刷新时

		mPullRefreshScrollView
				.getLoadingLayoutProxy()
				.setReleaseLabel("刷新中...");// 下来达到一定距离时，显示的提示
		// Only pulling down from the top triggers a refresh. LoadAsyn sets this mode again when it
		// finishes.
		mPullRefreshScrollView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Reloads the order. LoadAsyn's onPostExecute calls onRefreshComplete to
						// hide the indicator, on both its success and failure paths.
						new LoadAsyn().execute();
					}
				});
		butpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (date == null) {
					return;
				}
				// The main button's action depends on order_state, which is compared as a string.
				// The labels it acts on were set by LoadAsyn for the same state.
				String strKey = date.getOrder_state().toString();
				
				// A blank remover_state leaves strKey_remoive unchanged rather than setting it to
				// zero.
				if (!date.getRemover_state().toString().trim().equals("")) {
					strKey_remoive =  Integer.parseInt(date.getRemover_state().toString().trim());
				}
				//订单已确认----开始搬出
				if(strKey.equals("5")){
					// popDialogs recomputes the state itself and shows the confirm dialog for the
					// step "out_begin".
					popDialogs();
				}
				//搬出中状态
				if(strKey.equals("6")){
					btnCancel.setVisibility(View.GONE);
					// Only remover states 2, 3 and 4 open a dialog. Any other value makes the
					// button do nothing.
					switch (strKey_remoive) {
					case 2:
						popDialogs();
					break;
					case 3:
						popDialogs();
					break;
					case 4:
						popDialogs();
					break;
					}
				}			
                /*搬运完成---付款*/
				if(strKey.equals("7")){
					// Any coupon other than the literal "无" means the order already carries one,
					// so payment starts with the server's final price. Otherwise the charge
					// request sends final_price_last and coupon_code, which come from popYhDialog,
					// or from the loaded price with a null code if nothing was picked.
					if (!date.getCoupon().toString().equals("无")) {
						Intent intent = new Intent();
						intent.putExtra("order_num", date.getOrder_num().toString());
						intent.putExtra("price", date.getFinal_price().toString());
						intent.setClass(MyOrderContentActivity.this,
								StartPayActivity.class);
						startActivity(intent);
					} else {
						Parmas[] params={new Parmas("username", BJApp.tel),
								new Parmas("final_price", final_price_last),
								new Parmas("coupon_code", coupon_code),
								new Parmas("order_num", date.getOrder_num().toString())};
						new UpdateYouHuiAsyn().execute(params);
						
					}
				}
				// A finished order opens the comment screen for the same order number.
				if(strKey.equals("8")){
					Intent intent = new Intent();
					intent.putExtra("order_num", date.getOrder_num().toString());
					intent.setClass(MyOrderContentActivity.this,CommemtActivity.class);
					startActivity(intent);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (date == null) {
					return;
				}
				String strKey = date.getOrder_state().toString();
				// Cancelling is offered only in the states where LoadAsyn labels this button for
				// cancellation. In every other state the click is ignored.
				if(strKey.equals("1") || strKey.equals("3") || strKey.equals("4") ){
					popDialog(date.getOrder_num().toString());
				}
			}
		});	
		btnResupply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (date == null) {
					return;
				}
				Intent intent = new Intent();
				// The order number is trimmed before it is passed to the resupply screen.
				intent.putExtra("order_num", date.getOrder_num().toString().trim());
				intent.setClass(MyOrderContentActivity.this,OrderResupplyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		});	
	}

	/**
	 * p is passed unchanged to LoadCancelOrderAsyn, which uses p[0] as the order number. The only
	 * caller here passes the order number.
	 */
	private void popDialog(final String... p) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("温馨提示")
		.setMessage("您确认要取消订单吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {		
		     // The cancel request starts only after the user confirms. Dismissing the dialog sends
		     // nothing.
		     new LoadCancelOrderAsyn().execute(p);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
                  Main_Activity.isLoadAnim=false;
				dialog.dismiss();
			}
		});
		customBuilder.create().show();
	}
	
	/**
	 *  开始搬出--结束搬出-- 开始搬入--结束搬入
	 */
	private void popDialogs(final String... p) {
		
		// Maps the order's stage to the next moving step: state 5 sends "out_begin"; state 6 with
		// remover_state 2 sends "out_finish", 3 sends "in_begin", and 4 sends "in_finish". For
		// example, order_state "6" and remover_state "3" ask for confirmation and send type
		// "in_begin".
		String strKey = date.getOrder_state().toString();
		if (!date.getRemover_state().toString().trim().equals("")) {
			strKey_remoive =  Integer.parseInt(date.getRemover_state().toString().trim());
		}
		
		//订单已确认----开始搬出
		if(strKey.equals("5")){
			getDialog("您确认要开始搬出吗?","out_begin","开始搬出");
		}
		//搬出中状态
		if(strKey.equals("6")){
			// While moving is in progress the cancel button is hidden, even before a dialog is
			// answered.
			btnCancel.setVisibility(View.GONE);
			switch (strKey_remoive) {
			case 2:
                getDialog("您确认要结束搬出吗?","out_finish","结束搬出");
			break;
			case 3:
                getDialog("您确认要开始搬入吗?","in_begin","开始搬入");
			break;
			case 4:
                getDialog("您确认要结束搬入吗?","in_finish","结束搬入");
			break;
			}
		}
	}
	
	/**
	 * Shows a confirm dialog. Confirming posts the given step type with the username and order
	 * number, and returns the builder after showing it.
	 */
	public CustomDialog.Builder getDialog(String message,final String type,final String text) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("温馨提示")
		.setMessage(message)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {		
				Parmas[] params={new Parmas("type", type),new Parmas("username", BJApp.tel),
						new Parmas("order_num", date.getOrder_num().toString())};
				// The order number is read from date when the user confirms, not when the dialog
				// is built, so a reload in between changes which order is sent.
				new OrderRemoveAsyn().execute(params);
				// The label changes at once, before the server answers. A successful reply
				// triggers RefreshView, and the labels are then redrawn from the new state.
				butpay.setText(text);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
                  Main_Activity.isLoadAnim=false;
				dialog.dismiss();
			}
		});
		customBuilder.create().show();
		return customBuilder;
	}

	@Override
	protected void onResume() {
		// The stats service is started in onResume and stopped in onPause, so each visible period
		// is recorded once.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void popYhDialog(){
		// A null or empty coupon list shows no dialog at all.
		if(coupons!=null && coupons.size()>0){
			List<String> itemList = new ArrayList<String>();
			// The first entry means no coupon, so picker index i selects coupons.get(i-1).
			itemList.add("不使用优惠卷");
			for (int i = 0; i < coupons.size(); i++) {
				itemList.add(coupons.get(i).getText());
			}
			final String[] items = itemList.toArray(new String[itemList.size()]);
			ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.AlertDialogTheme); 
			AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		    builder.setTitle("请选择您的优惠卷");
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface arg0, int index) {
		            // Choosing no coupon restores the server's final price and sets coupon_code to
		            // an empty string, which is then sent in the charge request.
		            if(index==0){
		            	LYTextView04.setText("不使用优惠卷");
		        		butpay.setText("立即支付("+"￥"+date.getFinal_price().toString()+")");
		        		final_price_last=date.getFinal_price().toString();
		        		coupon_code="";
		            }else if(index>=1){
		            	MyCoupon coupon = coupons.get(index-1);
		            	LYTextView04.setText(coupon.getNum());
		            	coupon_code=coupon.getNum();
		            	// Subtracts the coupon price and rounds to two decimals. For example,
		            	// final price "120.5" and coupon price "20" give 100.5 × 100 = 10050,
		            	// which rounds to 10050, and 10050 / 100.0 = 100.5, stored as "100.5". A
		            	// non-numeric price throws NumberFormatException.
		            	final_price_last = Math.round((Double.parseDouble(date.getFinal_price()) - Double.parseDouble(""+coupon.getPrice())) * 100) / 100.0 + "";
		        		butpay.setText("立即支付("+"￥"+final_price_last+")");
		            }
		        }
		    });
		    builder.create().show();
		}
	}
	
	/**
	 * Posts one moving step (out_begin, out_finish, in_begin or in_finish) to the order endpoint.
	 * On success it reloads the whole screen so the buttons follow the new state.
	 */
	class OrderRemoveAsyn extends AsyncTask<Parmas, Void, String>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			// The progress dialog cannot be dismissed by touching outside it, so the user waits
			// for the reply.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.USER_ORDER_NEW), params);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is only dismissed while the activity is not finishing.
			if (!MyOrderContentActivity.this.isFinishing()  &&  dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reply is validated before the null check, unlike the cancel and charge tasks.
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String error = jsonObject.getString("error");
					// Success is signalled by an empty "error" field. The other tasks check
					// "errorcode" instead. A missing field throws JSONException, which is only
					// logged.
					if(error.equals("")){
						RefreshView();
					}else{
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Cancels the order with type "del". On success it shows a toast and closes this screen.
	 * Outside touches are not blocked here, so the progress dialog can be cancelled while the
	 * request runs.
	 */
	class LoadCancelOrderAsyn extends AsyncTask<String, Void, String>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MyOrderContentActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// params[0] must be the order number that popDialog passed in.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.USER_ORDER_NEW),
					new Parmas("order_num", params[0]),new Parmas("type", "del"),new Parmas("username", BJApp.tel));
		}

		@Override
		protected void onPostExecute(String result) {
			if (!MyOrderContentActivity.this.isFinishing()  &&  dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject mJson = new JSONObject(result);
						// An empty errorcode means success. Any other value shows the server's
						// error message and keeps the screen open.
						if("".equals(mJson.getString("errorcode"))){
							try {
								Toast.makeText(MyOrderContentActivity.this, "成功取消!",Toast.LENGTH_SHORT).show();
								finish();			
							} catch (Exception e) {}
						}else {
							Toast.makeText(MyOrderContentActivity.this,mJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(MyOrderContentActivity.this, "获取数据有误，请稍后再试!",Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends type "finish" for the order number in params[0], and closes the screen when errorcode
	 * is empty.
	 */
	class LoadFinishOrderAsyn extends AsyncTask<String, Void, String>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MyOrderContentActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.USER_ORDER_NEW),
							new Parmas("order_num", params[0]),new Parmas("type", "finish"),new Parmas("username", BJApp.tel));
		}

		@Override
		protected void onPostExecute(String result) {
			if(MyOrderContentActivity.this!=null){
				if (!MyOrderContentActivity.this.isFinishing()  &&  dialog.isShowing()) {
					dialog.dismiss();
				}
				if (Tools.isNotNull(result)) {
					result = Tools.getValiateJson(result);
					if (result != null) {
						try {
							JSONObject mJson = new JSONObject(result);
							// Success is judged the same way as for a cancel. Only the toast text
							// differs.
							if("".equals(mJson.getString("errorcode"))){
								try {
									Toast.makeText(MyOrderContentActivity.this, "您已经确认完成订单!",Toast.LENGTH_SHORT).show();
									finish();			
								} catch (Exception e) {}
							}else {
								Toast.makeText(MyOrderContentActivity.this,mJson.getString("error"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(MyOrderContentActivity.this, "获取数据有误，请稍后再试!",Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Loads the full order, stores it in date, and redraws every view and button from order_state
	 * and remover_state.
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
		try {
				// Waits 200 ms before posting. An interrupt during the wait is swallowed.
				Thread.sleep(200);
			} catch (Exception e) {}
			// The request always uses the order number from the intent's OrderData, not from date.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.USER_ORDER_NEW),new Parmas("username", BJApp.tel),
					new Parmas("order_num",_data.getOrder_num()),new Parmas("type","content"));
		}
		@Override
		protected void onPostExecute(String result) {
			if (!MyOrderContentActivity.this.isFinishing()  &&  dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				// the order shown so far, kept when the reply is not a whole order
				OrderBaseDate last = date;
				if (result != null) {
					try {
						JSONObject mJson = new JSONObject(result);
						// date is replaced before parsing. Each getString throws if its key is
						// missing, and the catch below then restores the previous order so the
						// click handlers keep a complete one.
						date=new OrderBaseDate();
						date.setFinal_price(mJson.getString("final_price"));
						date.setOrder_num(mJson.getString("order_num"));
						date.setUsername(mJson.getString("username"));
						date.setTotal_price(mJson.getString("total_price"));
						date.setDiscount(mJson.getString("discount"));
						date.setOrder_state(mJson.getString("order_state"));
						date.setFinal_price_intro(mJson.getString("final_price_intro"));
						date.setRemover_date(mJson.getString("remover_date"));
						date.setClient_name(mJson.getString("client_name"));
						date.setClient_tel(mJson.getString("client_tel"));
						date.setCoupon(mJson.getString("coupon"));
						date.setCoupon_price(mJson.getString("coupon_price"));
						date.setBegin_address(mJson.getString("begin_address"));
						date.setEnd_address(mJson.getString("end_address"));
						date.setMileage_info(mJson.getString("mileage_info"));
						date.setMileage_price(mJson.getString("mileage_price"));
						date.setWorker_tel(mJson.getString("worker_tel"));
						date.setPaytype(mJson.getString("order_state_intro"));
						date.setCarPlate(mJson.getString("car_plate"));
						date.setRefund_state(mJson.getString("refund_state"));
						date.setRemover_state(mJson.getString("remover_state"));
						date.setEstimate_price(mJson.getString("estimate_price"));
						date.setEstimate_price_intro(mJson.getString("estimate_price_intro"));
						date.setWorker_count(mJson.getString("worker_count"));
						date.setIn_begin_time(mJson.getString("in_begin_time"));
						date.setIn_finish_time(mJson.getString("in_finish_time"));
						date.setOut_begin_time(mJson.getString("out_begin_time"));
						date.setOut_finish_time(mJson.getString("out_finish_time"));
						date.setOrder_state_intro(mJson.getString("order_state_intro"));
						date.setService_tel(mJson.getString("service_tel"));
						date.setOrder_time(mJson.getString("order_time"));
						date.setTime_price(mJson.getString("time_price"));
						date.setTime_price_intro(mJson.getString("time_price_intro"));
						date.setAugment_order_num(mJson.getString("augment_order_num"));
						// A reply without "carlist" throws and is treated as a failed load. The
						// car list is only assigned when the array has entries.
						JSONArray jsonArray = mJson.getJSONArray("carlist");
						if (jsonArray.length() > 0) {
							date.setCarInfoList(new ArrayList<SelectCarInfo>());
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							// A non-object element makes the cast throw. The generic catch treats
							// that the same as a missing field.
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							SelectCarInfo carinfo = new SelectCarInfo();
							carinfo.setId(jsonObject2.getString("id"));
							carinfo.setName(jsonObject2.getString("name"));
							carinfo.setPrice(jsonObject2.getString("price"));
							date.getCarInfoList().add(carinfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
						date = last;
						result = null;
					}
				}
				// This point is reached with a null result either when validation rejects the
				// reply or when parsing fails. The return skips the mode reset and super call at
				// the end.
				if (result == null) {
					Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
					mPullRefreshScrollView.onRefreshComplete();
					return;
				}
				
				tvOrderNum.setText(date.getOrder_num().toString());
				final String s ="<font color=\"#f63440\">￥" + date.getEstimate_price() + "</font>"
						+ "(" + date.getEstimate_price_intro() + ")";
				textSJ.setText(date.getRemover_date().toString());
				// An empty client name is shown as a placeholder instead of a blank field.
				if (date.getClient_name().toString().equals("")) {
					textName.setText("未填写");
				} else {
					textName.setText(date.getClient_name().toString());
				}
				textTel.setText(date.getClient_tel().toString());
				textStart.setText(date.getBegin_address().toString());
				textEnd.setText(date.getEnd_address().toString());
				textLC.setText(date.getMileage_info().toString());
				textLC_2.setText(Tools.getRMB(date.getMileage_price().toString()));
				
				tvtime.setText(date.getOrder_time().toString());
				tv_Order_type.setText(date.getPaytype().toString());
				textWorkerCount.setText(date.getWorker_count().toString()+"人");
				in_begin_time.setText(date.getIn_begin_time().toString());
				in_finish_time.setText(date.getIn_finish_time().toString());
				out_begin_time.setText(date.getOut_begin_time().toString());
				out_finish_time.setText(date.getOut_finish_time().toString());
				tv_time_price.setText(Tools.getRMB(date.getTime_price().toString()));
				tv_time_price_intro.setText(date.getTime_price_intro().toString());
				// An empty car plate or worker phone hides its whole row instead of showing blank
				// text.
				if(!date.getCarPlate().toString().equals("")){
				 tv_order_carPlates.setText(date.getCarPlate().toString());
				}else {
					LinearLayout09.setVisibility(View.GONE);
				}
				if(!date.getWorker_tel().toString().equals("")){
				 tv_order_workTel.setText(date.getWorker_tel().toString());
				}else {
					LinearLayout10.setVisibility(View.GONE);
				}
				
				
				// Each load resets the payable amount to the server's final price. A price lowered
				// by an earlier coupon choice is dropped, while coupon_code keeps its value.
				final_price_last=date.getFinal_price().toString();
				String strKey = date.getOrder_state().toString();
				// This local variable shadows the field, so loading never updates strKey_remoive.
				// The click handlers parse remover_state themselves.
				int strKey_remoive = 0;
				if (!date.getRemover_state().toString().trim().equals("")) {
					strKey_remoive =  Integer.parseInt(date.getRemover_state().toString().trim());
				}
				/*可取消订单的状态*/
				if(strKey.equals("1")){
					butpay.setVisibility(View.GONE);
					btnResupply.setVisibility(View.GONE);
					btnCancel.setText("取消订单");
				}
	            if(strKey.equals("3")){
	            	butpay.setVisibility(View.GONE);
	            	btnResupply.setVisibility(View.GONE);
	            	btnCancel.setText("取消订单");
				}
	            if(strKey.equals("4")){
	            	butpay.setVisibility(View.GONE);
	            	btnResupply.setVisibility(View.GONE);
	            	btnCancel.setText("取消订单");
	            }
	           /*订单已确认*/
	            if(strKey.equals("5")){
	            	btnCancel.setVisibility(View.GONE);
					btnResupply.setVisibility(View.GONE);
					butpay.setVisibility(View.VISIBLE);
					butpay.setText("开始搬出");
				}
				
				// In state 6 each remover_state names the next step on the main button.
				// Remover_state 3 also shows the resupply button.
				if(strKey.equals("6")){//搬运中
					btnCancel.setVisibility(View.GONE);
					btnResupply.setVisibility(View.GONE);
					switch (strKey_remoive) {
					case 2:/*开始搬出*/
						butpay.setText("结束搬出");
					break;
					case 3:/*结束搬出*/
						btnResupply.setVisibility(View.VISIBLE);
						btnResupply.setText("我要补单");
						butpay.setText("开始搬入");
					break;
					case 4:/*开始搬入*/
						butpay.setText("结束搬入");
					break;
					}
				}
                
                /*搬运完成 确认去支付*/
				if (strKey.equals("7")) {
					btnCancel.setVisibility(View.GONE);
					Lin_time_price.setVisibility(View.VISIBLE);
					butpay.setText("立即支付(￥" + date.getFinal_price() + ")");
					btnResupply.setVisibility(View.GONE);
					if (!date.getCoupon().toString().equals("无")) {
						LYTextView04.setText(date.getCoupon().toString());
						LYTextView04_2.setVisibility(View.GONE);
					} else {
						LYTextView04.setText("无优惠卷");
						LYTextView04_2.setVisibility(View.VISIBLE);
						LYTextView04_2.setText("(点击查看)");
						LYTextView04_2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Parmas[] params={new Parmas("type", "remover"),new Parmas("username", BJApp.tel)};
								new LoadCouponAsyn().execute(params);
							}
						});
					}
				}
				
				/*订单完成，点击进行评价*/
				if (strKey.equals("8")) {
					if (!date.getCoupon().toString().equals("无")) {
						LYTextView04.setText(date.getCoupon().toString());
					} else {
						LYTextView04.setText("未使用优惠卷");
					}
					Lin_time_price.setVisibility(View.VISIBLE);
					btnResupply.setVisibility(View.VISIBLE);
					butpay.setText("评价订单");
                    btnResupply.setText("我要补单");
					btnCancel.setVisibility(View.GONE);
					// The title bar is rebuilt with its right-hand text enabled, which opens the
					// share screen. The back button keeps the same finish and slide animation as
					// in onCreate.
					new SubTitleBarText().setTitleBarSytles(activity, "订单详情", R.drawable.back_button_state, "分享有礼",
							true, true, new SubTitleBarText.ClickListener() {
								@Override
								public void clickRightText() {
									Intent intent = new Intent(MyOrderContentActivity.this,OrderFenXiangActivity.class);
									startActivity(intent);	
								}
								@Override
								public void clickLeftButton() {
									finish();
									overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
								}
							}, null);
					
				}

				// In state 9 the pay and cancel buttons are hidden. The resupply button only gets
				// its label here, and its visibility is left as before.
				if (strKey.equals("9")) {
					if (!date.getCoupon().toString().equals("无")) {
						LYTextView04.setText(date.getCoupon().toString());
					} else {
						LYTextView04.setText("未使用优惠卷");
					}
					Lin_time_price.setVisibility(View.VISIBLE);
					butpay.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					btnResupply.setText("我要补单");
				}
                
				// Only the first car in the list is shown, with its price formatted by
				// Tools.getRMB.
				SelectCarInfo sc = new SelectCarInfo();
				if (date.getCarInfoList() != null) {
					sc = date.getCarInfoList().get(0);
					TextView LinLayoutTextView01 = (TextView) activity.findViewById(R.id.LinLayoutTextView01);
					TextView LinLayoutTextView01_2 = (TextView) activity.findViewById(R.id.LinLayoutTextView01_2);
                    
					LinLayoutTextView01.setText(sc.getName().toString());
					LinLayoutTextView01_2.setText(Tools.getRMB(sc.getPrice().toString()));
				}
			} else {
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			// Ends the pull-to-refresh animation on both the success path and the empty-reply
			// path.
			mPullRefreshScrollView
					.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * One coupon offered for the order. num is sent as coupon_code, text is the picker label, and
	 * price is parsed as a double when it is subtracted.
	 */
	static class MyCoupon{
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
	
	/*选择优惠卷*/
	class LoadCouponAsyn extends AsyncTask<Parmas, Void, String>{
		/**
		 * Fetches the coupons available for the order and opens the picker when the reply
		 * succeeds.
		 */
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {	
			dialog = new ProgressDialog(MyOrderContentActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.COUPON_CONVERT_NEW),params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!MyOrderContentActivity.this.isFinishing()  &&  dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reply is validated before the null check, so an empty or invalid reply shows the
			// generic error toast.
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				System.out.println("========result=="+result);
				try {
					JSONObject mJson = new JSONObject(result);
					if(mJson.getString("errorcode").equals("")){
						JSONArray jsonArray = mJson.getJSONArray("coupon_list");
                        // Each successful reply replaces the whole list, so a stale list never
                        // mixes with new entries. An empty coupon_list makes popYhDialog show
                        // nothing.
                        coupons=new ArrayList<MyCoupon>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							final MyCoupon myCoupon = new MyCoupon();
							myCoupon.num = jsonObject2.getString("num");
							myCoupon.text = jsonObject2.getString("text");
							myCoupon.price = jsonObject2.getString("price");
							coupons.add(myCoupon);
						}
						popYhDialog();
					}else{
						Toast.makeText(MyOrderContentActivity.this,mJson.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MyOrderContentActivity.this, "获取数据有误，请稍后再试!",Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the chosen price and coupon code to the charge endpoint. On success it opens
	 * StartPayActivity with the order number, price and title returned by the server.
	 */
	class UpdateYouHuiAsyn extends AsyncTask<Parmas, Void, String>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {	
			dialog = new ProgressDialog(MyOrderContentActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.ORDER_CHARGE),params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!MyOrderContentActivity.this.isFinishing()  &&  dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject mJson = new JSONObject(result);
						if("".equals(mJson.getString("errorcode"))){
							try {
								String myorder_num = mJson.getString("order_num");
								// The server's order_price replaces the locally computed price.
								// The same value is passed on as "price".
								final_price_last = mJson.getString("order_price");
								String myorder_title = mJson.getString("order_title");
								String myfinal_price = mJson.getString("order_price");
								Intent intent = new Intent();
								intent.putExtra("order_num",myorder_num);
								intent.putExtra("price",myfinal_price);
								intent.putExtra("order_titll", myorder_title);
								intent.setClass(MyOrderContentActivity.this,StartPayActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
							} catch (Exception e) {}
						}else {
							// A non-empty errorcode shows the server's error message, and payment
							// does not start.
							Toast.makeText(MyOrderContentActivity.this,mJson.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(MyOrderContentActivity.this, "获取数据有误，请稍后再试!",Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
