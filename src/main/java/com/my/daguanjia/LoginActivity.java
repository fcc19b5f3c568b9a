/*
 * Signs a user in with a phone number and a one-time code. Tapping the verify button posts the
 * number through LoginAsync and starts a countdown on that button. On an empty "errorcode" reply,
 * the returned username and verify_list are stored in BJApp. A broadcast carrying a "code" extra
 * fills the code field and stops the countdown. Tapping logoButton copies the code into BJApp.pwd
 * and runs UserLoginAsync, which posts username, code and verify_list; on an empty "error" the
 * user info is saved and onlogin runs. Both tasks share the dialog field and handle their results
 * on the UI thread.
 */
package com.my.daguanjia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CountDownButtonHelper;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BackActivity {

	private EditText tel;
	/**
	 * Number read from the phone field at the verify tap; LoginAsync sends it from its background
	 * thread.
	 */
	private String telStr;
	/**
	 * Taken from the launch intent; a non-empty value both pre-fills the phone field and makes
	 * onlogin close this screen instead of opening Main_Activity.
	 */
	private String phoneNumber="";
	private EditText pwd;
	private EditText editTextVerify;
	private TextView daguanjiaxieyi;
	private Button registerBtn;
	private Button loginButton;
	/**
	 * Shared by both tasks; each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whichever one is current.
	 */
	ProgressDialog dialog;
	private String pwdStr;
	/**
	 * Null until the first verify tap, which is why the receiver and the login task check it
	 * before stopping.
	 */
	private CountDownButtonHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		// getStringExtra returns null when the extra is absent, replacing the "" default, so later
		// checks test for null as well as empty.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.meyee.banjia.sms");
		// Stays registered until onBackPressed or onDestroy removes it.
		registerReceiver(LoadBroadcastReceiver, intentFilter);
		SubTitleBar subTitleBar = new SubTitleBar();
		subTitleBar.setTitleBarSytle(this, "登录", R.drawable.back_button_state, R.drawable.ic_like_btn, true, false, new SubTitleBar.ClickListener() {
			@Override
			public void clickRightButton() {
			}
			
			@Override
			public void clickLeftButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		},null);
		tel=(EditText) findViewById(R.id.editText1);
		if (phoneNumber!=null&&!phoneNumber.equals("")) {
			tel.setText(phoneNumber);
		}
		tel.setInputType(InputType.TYPE_CLASS_PHONE);
		final Button btVerify=(Button) findViewById(R.id.buttonVerify);
		Button logoButton=(Button) findViewById(R.id.logoButton);
		logoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login proceeds only when BJApp.tel and BJApp.pwd are already non-null and both
				// text fields are non-empty; BJApp.tel is set by a successful code request.
				if (BJApp.tel!=null&&BJApp.pwd!=null&&!"".equals(editTextVerify.getText().toString())&&!"".equals(tel.getText().toString())) {
					// The typed code becomes BJApp.pwd, which UserLoginAsync sends as verify_code.
					BJApp.pwd=editTextVerify.getText().toString();
					new UserLoginAsync().execute();
				}
			}
		});
		// Assigned after the login listener is attached, which works because the listener reads
		// editTextVerify only when clicked.
		editTextVerify=(EditText) findViewById(R.id.editTextVerify);
		editTextVerify.setInputType(InputType.TYPE_CLASS_PHONE);
		registerBtn=(Button) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		daguanjiaxieyi=(TextView) findViewById(R.id.daguanjiaxieyi);
		daguanjiaxieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url="http://www.app-site.example/Api/web/license.php";
				Intent intent=new Intent();
				intent.putExtra("title", "软件使用许可协议");
				intent.putExtra("url", url);
				intent.setClass(LoginActivity.this, WebViewActivity.class);
				startActivity(intent);
			}
		});
		btVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextVerify.requestFocus();
				telStr = tel.getText().toString();
				// getText().toString() does not return null here, so in practice this tests for an
				// empty field.
				if (telStr != null && !telStr.equals("")) {
					// The toast appears as soon as the request starts, before any server reply.
					Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					new LoginAsync().execute();
					// Each tap replaces helper, so later stop calls reach only the newest
					// countdown.
					helper = new CountDownButtonHelper(btVerify, "验证", 60, 1);
					helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
						
						@Override
						public void finish() {
						}
					});
					helper.start();
				}else {
					Toast.makeText(LoginActivity.this, "请输入电话号码~", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Ends a successful login: a caller that passed phoneNumber gets this screen closed, otherwise
	 * Main_Activity is started on top.
	 */
	public void onlogin(){
		if (phoneNumber!=null&&!phoneNumber.equals("")) {
			finish();    
		}else {
			startActivity(new Intent(LoginActivity.this, Main_Activity.class));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 收到短信验证码后自动填入
	private BroadcastReceiver LoadBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String code = intent.getStringExtra("code");
			if (action.equals("com.meyee.banjia.sms")) {
				// Appending "" turns a missing extra into the text "null" rather than failing.
				editTextVerify.setText(code + "");
				if (helper != null) {
					helper.stop();
				}
			}
			
		}
	};
	/**
	 * Requests a verification code for telStr.
	 */
	class LoginAsync extends AsyncTask<Integer, Integer, String> {
		private View btVerify;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setMessage("发送成功...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			return new HttpCon().getHttpPostReponse(Constant.SEND_VERIFY,
					new Parmas("username", telStr)
					);
		}

		@Override
		protected void onPostExecute(String result) {
			if(!isFinishing() && dialog.isShowing()){
				dialog.dismiss();
			}
			// Shown only when the reply cannot be parsed; a null result shows nothing.
			String message = "获取失败";
			if(result != null){
				try {
					JSONObject object = new JSONObject(result);
					// An empty "errorcode" means success, and the returned username and
					// verify_list are kept in BJApp for UserLoginAsync. A missing key throws and
					// falls to the catch.
					if ("".equals(object.getString("errorcode"))) {
						message = object.getString("errorcode");
						BJApp.tel=object.getString("username");
						BJApp.verify_list=object.getString("verify_list");
					}else {
						Toast.makeText(LoginActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	
	}
	/**
	 * Sends the login request built from BJApp state.
	 */
	class UserLoginAsync extends AsyncTask<Integer, Integer, String> {
		private View btVerify;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setMessage("正在登录...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			return new HttpCon().getHttpPostReponse(Constant.USER_LOGO,
					new Parmas("username", BJApp.tel),
					new Parmas("android", "1"),
					new Parmas("verify_code", BJApp.pwd),
					new Parmas("verify_list", BJApp.verify_list)
					);
		}

		@Override
		protected void onPostExecute(String result) {
			if(!isFinishing() && dialog.isShowing()){
				dialog.dismiss();
			}
			if(result != null){
				try {
					JSONObject object = new JSONObject(result);
					// An empty "error" means success: the username and verify_list are passed to
					// Tools.setUserInfo before onlogin leaves the screen.
					if ("".equals(object.getString("error"))) {
						Tools.setUserInfo(LoginActivity.this,BJApp.tel,BJApp.verify_list);
						onlogin();
					}else {
						Toast.makeText(LoginActivity.this, object.getString("error"), Toast.LENGTH_SHORT).show();
					}
					// The countdown stops after any parsed reply, success or not.
					if (helper != null) {
						helper.stop();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (helper != null) {
						helper.stop();
					}
					Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	
	}

	@Override
	public void onBackPressed() {
		finish();
		if (LoadBroadcastReceiver != null) {
			unregisterReceiver(LoadBroadcastReceiver);
			// Clearing the field keeps onDestroy from unregistering a second time, which would
			// throw IllegalArgumentException.
			LoadBroadcastReceiver = null;
		}
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
		
	}
	
	@Override
	protected void onDestroy() {
		// Null here means onBackPressed already unregistered it.
		if(LoadBroadcastReceiver != null){
			unregisterReceiver(LoadBroadcastReceiver);
		}
		super.onDestroy();
	}
}
