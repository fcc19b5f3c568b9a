/*
 * Shows one moving order's detail. Number, time, price and the pre_time field come from the
 * OrderData in the launching intent. A background POST then fetches the full record, which fills
 * state, rating, comment, a summary block and one row per progress entry. The three call buttons
 * read the fetched detail, so they do nothing until that request has succeeded. The activity
 * registers itself with the app's activity list on creation and reports resume and pause to the
 * statistics service.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.MyOrderDetail;
import com.my.daguanjia.entity.OrderData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import java.util.List;

import org.json.JSONObject;

public class MyOrderDetailActivity extends Activity {
	
	Activity activity;
	TextView numTv;
	TextView timeTv;
	TextView priceTv;
	TextView preTv;
	
	TextView stateTv;
	
	TextView scoreTv;
	TextView commentTv;
	
	LinearLayout conView;
	LinearLayout runView;
	
	LayoutInflater inflater;
	
	/**
	 * Order summary from the intent; its order number keys the detail request.
	 */
	private OrderData data;
	
	Button btn_1;
	Button btn_2;
	Button btn_3;
	
	/**
	 * Null until a reply with an empty error parses; the dial buttons test it, so a tap before
	 * then does nothing.
	 */
	MyOrderDetail detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_my_order_detail);
		activity=this;
		SubTitleBar bar = new SubTitleBar();
		// The right button's handler is empty; the left one finishes with the slide-right
		// animation.
		bar.setTitleBarSytle(this, "订单详情", R.drawable.back_button_state, R.drawable.ic_like_btn, true, false,
				new SubTitleBar.ClickListener() {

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
		
		inflater=getLayoutInflater();
		// This can be null when the extra is missing. initView then leaves the header fields
		// unset and loads no detail.
		data=(OrderData) getIntent().getSerializableExtra("data");
		initView();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void initView(){
		numTv=(TextView) findViewById(R.id.md_num);
		timeTv=(TextView) findViewById(R.id.md_time);
		priceTv=(TextView) findViewById(R.id.md_price);
		preTv=(TextView) findViewById(R.id.pre_time);
		if(data!=null){
			// Appending "" turns any value into text; a null field shows as the word null.
			numTv.setText(data.getOrder_num()+"");
			timeTv.setText(data.getOrder_time()+"");
			priceTv.setText(data.getOrder_price()+"");
			preTv.setText(data.getOrder_remover_time());
		}
		stateTv=(TextView) findViewById(R.id.md_state);
		scoreTv=(TextView) findViewById(R.id.md_score);
		commentTv=(TextView) findViewById(R.id.md_comment);
		conView=(LinearLayout) findViewById(R.id.md_con);
		runView=(LinearLayout) findViewById(R.id.md_run);
		
		btn_1=(Button) findViewById(R.id.tel_btn_1);
		btn_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//拨打电话 
				if(detail!=null&&detail.getService_tel()!=null&&!detail.getService_tel().equals("")){
				// ACTION_DIAL opens the dialer with the number filled in and places no call
				// itself.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,  
					       Uri.parse("tel:" + detail.getService_tel()));  
					    //启动  
					    startActivity(phoneIntent);  
				}
				
			}
		});
		
		btn_2=(Button) findViewById(R.id.tel_btn_2);
		btn_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//拨打电话 
				if(detail!=null&&detail.getRemover_tel()!=null&&!detail.getRemover_tel().equals("")){
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,  
					       Uri.parse("tel:" + detail.getRemover_tel()));  
					    //启动  
					    startActivity(phoneIntent);  
				}
				
			}
		});
		
		btn_3=(Button) findViewById(R.id.tel_btn_3);
		btn_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//拨打电话 
				if(detail!=null&&detail.getRemover_linkman_tel()!=null&&!detail.getRemover_linkman_tel().equals("")){
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,  
					       Uri.parse("tel:" + detail.getRemover_linkman_tel()));  
					    //启动  
					    startActivity(phoneIntent);  
				}
				
			}
		});
		
		// The request needs the order number, so it starts only when the intent carried data.
		if (data != null) {
			new LoadAsyn().execute();
		}
	}
	
	/**
	 * doInBackground takes its values from BJApp and data, not from execute arguments, so execute
	 * is called with none.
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

			HttpCon con = new HttpCon();
			// POSTs the stored login, the order number and type "more", and returns the raw reply
			// text for onPostExecute to check.
			return con.getHttpPostReponse(
					Constant.updateConStant(Constant.USER_REMOVER_ORDER),
					new Parmas("username",BJApp.tel ),
					new Parmas("password", BJApp.pwd),
					new Parmas("order_num", data.getOrder_num()),
					new Parmas("type", "more")
					);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only while the activity is not finishing.
			if (!activity.isFinishing()&&dialog.isShowing()) {
				dialog.dismiss();
			}
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				// A null from getValiateJson ends here with no toast and nothing filled in.
				if (result != null) {
					try {
						
						JSONObject jsonObject = new JSONObject(result);
						String error = jsonObject.getString("error");
						// A non-empty error leaves only the fields from the intent on screen, with
						// no message.
						if ("".equals(error)) {
							
							// fastjson maps the same checked reply string onto MyOrderDetail.
							detail=com.alibaba.fastjson.JSONObject.parseObject(result, MyOrderDetail.class);
							if (detail != null) {
								stateTv.setText(detail.getOrder_state_text()+"");
								scoreTv.setText(detail.getAppraise()+"");
								if(detail.getAppraise_text()!=null&&!detail.getAppraise_text().equals("")){
									commentTv.setText(detail.getAppraise_text()+"");
								}else{
									commentTv.setVisibility(View.GONE);
								}
								List<MyOrderDetail.Price_info> priceInfos=detail.getPrice_info_list();
								// One inflated item holds every summary line, while the progress
								// list below gets one item per entry.
								TextView infoTv=(TextView) inflater.inflate(R.layout.order_detail_item, null);
								conView.addView(infoTv);
								// With two price entries the text reads type, contact, start, end,
								// the two "title price" lines, then total, activity info, coupon
								// and final price, one per line.
								String info=detail.getOrder_type_text()+"\n"+detail.getLinkman()+"\n"+detail.getBegin_info()+"\n"+detail.getEnd_info()+"\n";
								if(priceInfos!=null&&priceInfos.size()>0){
									TextView[] arr=new TextView[priceInfos.size()];
									for(int i=0;i<priceInfos.size();i++){
										info+=priceInfos.get(i).getTitle()+" "+priceInfos.get(i).getPrice_info()+"\n";
									}
								}
								info+=detail.getTotal_price_info()+"\n"+detail.getRemover_activity_info()+"\n"+detail.getCoupon_num()+"\n"+detail.getFinal_price();
								infoTv.setText(info);
								List<MyOrderDetail.Running> runnings=detail.getRunning_list();
								if(runnings!=null&&runnings.size()>0){
									TextView[] arr=new TextView[runnings.size()];
									// Each progress entry becomes a "time:text" row, appended to
									// runView in list order.
									for(int i=0;i<runnings.size();i++){
										arr[i]=(TextView) inflater.inflate(R.layout.order_detail_item, null);
										arr[i].setText(runnings.get(i).getTime()+":"+runnings.get(i).getText());
										runView.addView(arr[i]);
									}
								}
							}
						}
					} catch (Exception e) {
						// Any parse or field error gets the same message as no reply; the screen
						// stays partly filled.
						e.printStackTrace();
						Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT)
								.show();
					}

				}
			} else {
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

	}
}
