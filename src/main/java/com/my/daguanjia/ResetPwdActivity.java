/*
 * Runs a three-step password change: step 1 sends the phone number held in BJApp.tel with the old
 * password, step 2 sends the SMS code, and step 3 sends the new password twice. Each button builds
 * a Parmas array tagged with the current step and runs LoadAsyn against the USER_PASSPORT
 * endpoint. LoadAsyn's reply handler branches on the step field and, on success, moves the screen
 * forward with step2() or step3(). Tokens from the server (verify_list from step 1, verify_code
 * from step 2) are kept in fields and sent back in later requests, so the steps only work in
 * order. A broadcast receiver, registered in initView and unregistered in onDestroy, fills in the
 * SMS code, and a back press walks back one step before leaving.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;
import com.my.daguanjia.views.SubTitleBar.ClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends Activity implements OnClickListener{

	/**
	 * Current screen, 1 to 3; it is changed only by step1/step2/step3, sent as the "step"
	 * parameter, and read by the reply handler, onBackPressed and the SMS receiver.
	 */
	private int step=1;
	private View step_1_view;
	private View step_2_view;
	private View step_3_view;
	private ImageView step_1_iv;
	private ImageView step_2_iv;
	private ImageView step_3_iv;
	private TextView step_1_tv;
	private TextView step_2_tv;
	private TextView step_3_tv;
	private EditText step_1_et;
	private EditText step_2_et;
	/**
	 * Holds the old password for step 1; step_1_et next to it holds the phone number.
	 */
	private EditText step_1_pwd;
	private EditText pwd_et;
	private EditText repwd_et;
	
	private TextView reCodeTv;
	
	private Button step_1_btn;
	private Button step_2_btn;
	private Button step_3_btn;
	private TextView line_1;
	private TextView line_2;
	/**
	 * Token taken from a successful step-1 or resend reply; it is sent with the step-2 and resend
	 * requests and stays null until one of those replies succeeds.
	 */
	private String verity_list;
	/**
	 * Taken from a successful step-2 reply and sent with the step-3 request.
	 */
	private String verify_code;
	private CheckBox cb;
	/**
	 * Mirrors the check box and is sent as "treaty", "1" when checked and "0" otherwise.
	 */
	private boolean mIsChecked=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_reset);
		
		// The left button closes with a slide-right animation; the right button does nothing.
		SubTitleBar titleBar=new SubTitleBar();
		titleBar.setTitleBarSytle(ResetPwdActivity.this, "修改密码", R.drawable.back_button_state, R.drawable.ic_like_btn, true, false, new ClickListener() {
			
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
		
		
		initView();
		
	}
	
	private void initView(){
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meyee.banjia.sms");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(LoadBroadcastReceiver, filter);
		
		step_1_view=findViewById(R.id.step_1_view);
		step_2_view=findViewById(R.id.step_2_view);
		step_3_view=findViewById(R.id.step_3_view);
		step_1_iv=(ImageView)findViewById(R.id.step_1_iv);
		step_2_iv=(ImageView)findViewById(R.id.step_2_iv);
		step_3_iv=(ImageView)findViewById(R.id.step_3_iv);
		step_1_tv=(TextView)findViewById(R.id.step_1_tv);
		step_2_tv=(TextView)findViewById(R.id.step_2_tv);
		step_3_tv=(TextView)findViewById(R.id.step_3_tv);
		
		step_1_btn=(Button)findViewById(R.id.phone_btn);
		step_2_btn=(Button)findViewById(R.id.code_btn);
		step_3_btn=(Button)findViewById(R.id.pwd_btn);
		
		step_1_btn.setOnClickListener(this);
		step_2_btn.setOnClickListener(this);
		step_3_btn.setOnClickListener(this);
		
		line_1=(TextView)findViewById(R.id.line_1);
		line_2=(TextView)findViewById(R.id.line_2);
		
		step_1_et=(EditText)findViewById(R.id.phone_num);
		step_1_pwd=(EditText)findViewById(R.id.org_pwd);
		
		// The phone field is read-only and prefilled from BJApp.tel, so step 1 sends that stored
		// number.
		step_1_et.setEnabled(false);
		step_1_et.setText(BJApp.tel);
		step_2_et=(EditText)findViewById(R.id.sms_num);
		pwd_et=(EditText)findViewById(R.id.pwd_et);
		repwd_et=(EditText)findViewById(R.id.repwd_et);
		
		reCodeTv=(TextView)findViewById(R.id.re_send_code);
		reCodeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		reCodeTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The resend task builds its own parameters, so the empty array passed here is
				// ignored.
				new ResendCodeAsyn().execute(new Parmas[]{});
			}
		});
		
		cb=(CheckBox)findViewById(R.id.cb);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsChecked=isChecked;
			}
		});
		
	}
	
	/**
	 * Each stepN method sets step, shows only its own panel, and marks its own icon and label blue
	 * with the other two grey. line_1 is blue on step 1, line_2 is blue on step 2, and both are
	 * grey on step 3.
	 */
	private void step1(){
		step=1;
		step_1_view.setVisibility(View.VISIBLE);
		step_2_view.setVisibility(View.GONE);
		step_3_view.setVisibility(View.GONE);
		
		line_1.setBackgroundResource(R.color.blue);
		line_2.setBackgroundResource(R.color.gray);
		
		step_1_iv.setBackgroundResource(R.drawable.step_1_s);
		step_2_iv.setBackgroundResource(R.drawable.step_2_u);
		step_3_iv.setBackgroundResource(R.drawable.step_3_u);
		
		step_1_tv.setTextColor(getResources().getColor(R.color.blue));
		step_2_tv.setTextColor(getResources().getColor(R.color.gray));
		step_3_tv.setTextColor(getResources().getColor(R.color.gray));
	}
	
	private void step2(){
		step=2;
		step_1_view.setVisibility(View.GONE);
		step_2_view.setVisibility(View.VISIBLE);
		step_3_view.setVisibility(View.GONE);
		
		line_1.setBackgroundResource(R.color.gray);
		line_2.setBackgroundResource(R.color.blue);
		
		step_1_iv.setBackgroundResource(R.drawable.step_1_u);
		step_2_iv.setBackgroundResource(R.drawable.step_2_s);
		step_3_iv.setBackgroundResource(R.drawable.step_3_u);
		
		step_1_tv.setTextColor(getResources().getColor(R.color.gray));
		step_2_tv.setTextColor(getResources().getColor(R.color.blue));
		step_3_tv.setTextColor(getResources().getColor(R.color.gray));
	}
	
	private void step3(){
		step=3;
		step_1_view.setVisibility(View.GONE);
		step_2_view.setVisibility(View.GONE);
		step_3_view.setVisibility(View.VISIBLE);
		
		line_1.setBackgroundResource(R.color.gray);
		line_2.setBackgroundResource(R.color.gray);
		
		step_1_iv.setBackgroundResource(R.drawable.step_1_u);
		step_2_iv.setBackgroundResource(R.drawable.step_2_u);
		step_3_iv.setBackgroundResource(R.drawable.step_3_s);
		
		step_1_tv.setTextColor(getResources().getColor(R.color.gray));
		step_2_tv.setTextColor(getResources().getColor(R.color.gray));
		step_3_tv.setTextColor(getResources().getColor(R.color.blue));
	}
	
	/**
	 * Going back only hides panels, so text already typed in earlier steps stays in its fields.
	 */
	@Override
	public void onBackPressed() {
		if(step==2)
			step1();
		else if(step==3)
			step2();
		else
			super.onBackPressed();
	}

	/**
	 * Shared by all three steps. The reply is parsed according to the value of step when it
	 * arrives, not when the request was sent.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ResetPwdActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {

			HttpCon con = new HttpCon();

			// Posts the caller's parameters to the USER_PASSPORT URL off the UI thread and returns
			// the raw reply text.
			return con.getHttpPostReponse(
					Constant.updateConStant(Constant.USER_PASSPORT), params);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is not dismissed once the activity is finishing.
			if (!isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			// An empty errorcode means success. Otherwise the server's "error" text is shown. A
			// reply without a key is only printed, so the user gets no message.
			result=Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				if(step==1){
					try {
						System.out.println("======="+result);
						JSONObject jo = new JSONObject(result);
						// On success the username from the reply replaces BJApp.tel, and the new
						// verify_list is kept for steps 2 and 3.
						if("".equals(jo.getString("errorcode"))){
							BJApp.tel=jo.getString("username");
							verity_list=jo.getString("verify_list");
							Toast.makeText(ResetPwdActivity.this, "短信发送成功，请注意查收!", Toast.LENGTH_SHORT).show();
							step2();
						}else{
							Toast.makeText(ResetPwdActivity.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(step==2){
					try {
						JSONObject jo = new JSONObject(result);
						if("".equals(jo.getString("errorcode"))){
							// Kept so that step 3 can prove the SMS check passed.
							verify_code=jo.getString("verify_code");
							Toast.makeText(ResetPwdActivity.this, "验证成功!", Toast.LENGTH_SHORT).show();
							step3();
						}else{
							Toast.makeText(ResetPwdActivity.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(step==3){
					
					try {
						JSONObject jo = new JSONObject(result);
						if("".equals(jo.getString("errorcode"))){
							// The password returned by the server is stored in BJApp.pwd and saved
							// together with BJApp.tel through Tools.setUserInfo. A finish
							// broadcast goes out before this screen closes.
							BJApp.pwd=jo.getString("password");
							Tools.setUserInfo(ResetPwdActivity.this, BJApp.tel, BJApp.pwd);
							Toast.makeText(ResetPwdActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
							sendBroadcast(new Intent("com.meyee.banjia.finish"));
							finish();
						}else{
							Toast.makeText(ResetPwdActivity.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {

				Toast.makeText(ResetPwdActivity.this, "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Asks the server to send the SMS code again using BJApp.tel and the current verify_list, with
	 * type "user_register". Its dialog can be closed by touching outside, unlike LoadAsyn's. A
	 * success reply is parsed like a step-1 reply but leaves the step unchanged.
	 */
	class ResendCodeAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ResetPwdActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {

			HttpCon con = new HttpCon();

			return con.getHttpPostReponse(Constant.updateConStant(Constant.RESEND_VERIFY_CODE),new Parmas("type", "user_register"),new Parmas("username", BJApp.tel),new Parmas("verify_list", verity_list));
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			result=Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					System.out.println("======="+result);
					JSONObject jo = new JSONObject(result);
					if("".equals(jo.getString("errorcode"))){
						// Replaces the username and token so that the next step-2 request carries
						// the newest verify_list.
						BJApp.tel=jo.getString("username");
						verity_list=jo.getString("verify_list");
						Toast.makeText(ResetPwdActivity.this, "短信重发成功，请注意查收!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ResetPwdActivity.this, jo.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {

				Toast.makeText(ResetPwdActivity.this, "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Validates the fields of the button that was tapped, then starts LoadAsyn with the current
	 * step as "step". Empty input shows a toast and sends nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v==step_1_btn){
			String tel=step_1_et.getText().toString();
			if(tel==null || tel.length()==0){
				Toast.makeText(ResetPwdActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
				return;
			}
			String sour=step_1_pwd.getText().toString();
			if(sour==null || sour.length()==0){
				Toast.makeText(ResetPwdActivity.this, "请输入源密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			new LoadAsyn().execute(new Parmas[]{new Parmas("step", step+""),new Parmas("username", tel),new Parmas("ypass", sour)});
			
		}else if(v==step_2_btn){
			
			String code=step_2_et.getText().toString();
			if(code==null || code.length()==0){
				Toast.makeText(ResetPwdActivity.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			// Uses BJApp.tel, which a step-1 reply may have replaced, rather than the text in the
			// phone field.
			new LoadAsyn().execute(new Parmas[]{new Parmas("step", step+""),new Parmas("username", BJApp.tel),new Parmas("verify_code", code),new Parmas("verify_list", verity_list)});
			
		}else if(v==step_3_btn){
			
			String pwd=pwd_et.getText().toString();
			String repwd=repwd_et.getText().toString();
			if(pwd==null ||  pwd.length()==0){
				Toast.makeText(ResetPwdActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(repwd==null ||  repwd.length()==0){
				Toast.makeText(ResetPwdActivity.this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The two entries must match exactly (case-sensitive String.equals), and both are
			// sent.
			if(!pwd.equals(repwd))
			{
				Toast.makeText(ResetPwdActivity.this, "确认密码与原密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			new LoadAsyn().execute(new Parmas[]{new Parmas("step", step+""),new Parmas("username", BJApp.tel),new Parmas("pass", pwd),new Parmas("repass", repwd),new Parmas("verify_code", verify_code),new Parmas("treaty", mIsChecked?"1":"0")});
		}
	}

	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in initView.
		if (LoadBroadcastReceiver != null) {
			unregisterReceiver(LoadBroadcastReceiver);
		}
		super.onDestroy();
	}


	// Fills the received SMS code into the code field while on step 2
	private BroadcastReceiver LoadBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A code is written into the SMS field only while step is 2; broadcasts that arrive on
			// other steps are dropped.
			String action = intent.getAction();
			
			String code = intent.getStringExtra("code");
			if(action.equals("com.meyee.banjia.sms"))
			{
				if(step==2)
					step_2_et.setText(code+"");
			}
		}
	};
	
}
