/*
 * Shows a customer-service screen with a phone number and a line of text, both loaded from the
 * server. onCreate builds the title bar and wires the dial button, then starts LoadTelAsyn.
 * LoadTelAsyn posts to the service-phone endpoint off the main thread and fills the two text views
 * on the main thread. The dial button sends whatever telNum currently shows, so before the load
 * finishes it dials the layout's initial text. onResume and onPause forward to StatService.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class TelActivity extends Activity{
	Button telBtn;
	TextView telNum,telText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_tel);
		SubTitleBar titleBar = new SubTitleBar();
		titleBar.setTitleBarSytle(TelActivity.this, "客服", R.drawable.back_button_state,
				R.drawable.back_button_start,true, false,
				new SubTitleBar.ClickListener() {
					@Override
					public void clickRightButton() {
					}
					@Override
					public void clickLeftButton() {
                      finish();
					}
				},null);
		telNum = (TextView) this.findViewById(R.id.tel_num);
		telText = (TextView) this.findViewById(R.id.tel_text);
		telBtn = (Button) this.findViewById(R.id.tel_btn);
		telBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String num = telNum.getText().toString();
				if(num!=null){
					// ACTION_DIAL only opens the dialer with the number filled in and places no
					// call, so the user still confirms it.
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + num));
					startActivity(phoneIntent);
				}
			}
		});

		// Started only after the three views are looked up, because onPostExecute writes into
		// telNum and telText.
		new LoadTelAsyn().execute();
	}
	
	@Override
	protected void onResume(){
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		StatService.onPause(this);
		super.onPause();
	}
	class LoadTelAsyn extends AsyncTask<Parmas, Void, String> {
		
		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute, both on the main
		 * thread.
		 */
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(TelActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			HttpCon httpCon = new HttpCon();	
			// The Parmas arguments are ignored; the endpoint comes only from
			// Constant.updateConStant(Constant.SERVICE_PHONE).
			return httpCon.getHttpPostReponse(Constant.updateConStant(Constant.SERVICE_PHONE));
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips the dismiss when the activity is already finishing, for example when the user
			// pressed back while loading.
			if(!TelActivity.this.isFinishing()){
				if(dialog.isShowing())
					dialog.dismiss();
			}
			
			// A result rejected by Tools.isNotNull after getValiateJson gets the error toast; a
			// valid body with a non-empty errorcode leaves the views unchanged and shows no toast.
			result = Tools.getValiateJson(result);
			if(Tools.isNotNull(result)){
				try {
					JSONObject jsonObject;
					System.out.println("======="+result);
					jsonObject = new JSONObject(result);
					
					// For example, {"errorcode":"","phone":"…","text":"…"} fills both views. If
					// any of the three keys is missing, getString throws JSONException, which is
					// caught below, so nothing is shown.
					if("".equals(jsonObject.getString("errorcode"))){
						String tNum = jsonObject.getString("phone");
						String tText = jsonObject.getString("text");
						telNum.setText(tNum);
						telText.setText(tText);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else {
				Toast.makeText(TelActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
}
