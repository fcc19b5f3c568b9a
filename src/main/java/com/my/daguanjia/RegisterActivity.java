/*
 * Runs a three-step phone registration: the user enters a phone number, then an SMS verification
 * code, then a password twice. Each step posts to the same registration endpoint, and a "step"
 * parameter tells the server which stage the request belongs to. The step field records which
 * panel is shown. step1, step2 and step3 swap the panels, and LoadAsyn moves to the next panel
 * only when the reply's errorcode is empty. Values from earlier replies (BJApp.tel, verity_list,
 * verify_code) are held in fields and sent with later requests, so the steps must succeed in
 * order.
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
import android.os.Build;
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

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;
import com.my.daguanjia.views.SubTitleBar.ClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener{
    private ImageView step_1_iv,step_2_iv,step_3_iv;
    private TextView step_1_tv,step_2_tv,step_3_tv;
    private TextView line_1,line_2;
    private View step_1_view,step_2_view,step_3_view;
    /**
     * Current panel, 1 to 3. onClick sends it as "step", LoadAsyn picks its reply branch by it,
     * onBackPressed uses it to go back one panel, and the SMS receiver fills the code only while
     * it is 2.
     */
    private int step = 1;
    
    
    private Button step_1_btn,step_2_btn,step_3_btn;//下一步
    
    private EditText step_1_et,step_2_et,pwd_et,repwd_et;//手机号，验证码，密码1，密码2
    private TextView reCodeTv;//重发验证码
    private CheckBox cb;
    /**
     * Mirrors the agreement checkbox and travels as treaty "1" or "0" in the step 3 request.
     */
    private boolean mIsChecked = false;
    
    /**
     * verity_list is set by the step 1 reply or a resend reply, and is sent back with step 2 and
     * with resend. verify_code is set by the step 2 reply and sent with step 3.
     */
    private String verity_list,verify_code;//第一个接口返回的验证码key，第二个接口返回的验证码
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	BJApp.getApp().addActivity(this);
	setContentView(R.layout.ac_register);
	new SubTitleBar().setTitleBarSytle(this, "注册", R.drawable.back_button_state,R.drawable.ic_like_btn, true, false,new ClickListener() {
	    
	    @Override
	    public void clickRightButton() {
		
	    }
	    
	    @Override
	    public void clickLeftButton() {
		RegisterActivity.this.finish();
		// Called right after finish so that closing slides out to the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	    }
	},null);
	// initView registers the SMS receiver, and onDestroy unregisters it.
	initView();
	
    }

    @Override
    protected void onResume() {
	StatService.onResume(this);
	super.onResume();
    }
    
    @Override
    protected void onPause() {
	StatService.onPause(this);
        super.onPause();
    }

    private void initView(){
    	  //短信广播
    	  IntentFilter intentFilter=new IntentFilter();   
    	  intentFilter.addAction("com.meyee.banjia.sms");   
    	  // From Android 13 the receiver is registered as not exported, so broadcasts from other
    	  // apps do not reach it. Older versions only have the two-argument overload.
    	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		  this.registerReceiver(LoadBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    	  } else {
    		  this.registerReceiver(LoadBroadcastReceiver, intentFilter);
    	  }
	step_1_view = findViewById(R.id.step_1_view);
	step_2_view = findViewById(R.id.step_2_view);
	step_3_view = findViewById(R.id.step_3_view);
	
	step_1_iv = (ImageView) findViewById(R.id.step_1_iv);
	step_2_iv = (ImageView) findViewById(R.id.step_2_iv);
	step_3_iv = (ImageView) findViewById(R.id.step_3_iv);
	
	step_1_tv = (TextView) findViewById(R.id.step_1_tv);
	step_2_tv = (TextView) findViewById(R.id.step_2_tv);
	step_3_tv = (TextView) findViewById(R.id.step_3_tv);
	
	step_1_btn = (Button) findViewById(R.id.phone_btn);
	step_2_btn = (Button) findViewById(R.id.code_btn);
	step_3_btn = (Button) findViewById(R.id.pwd_btn);
 
	step_1_btn.setOnClickListener(this);
	step_2_btn.setOnClickListener(this);
	step_3_btn.setOnClickListener(this);
	
	
	line_1 = (TextView) findViewById(R.id.line_1);
	line_2 = (TextView) findViewById(R.id.line_2);
	
	step_1_et= (EditText) findViewById(R.id.phone_num);
	step_2_et= (EditText) findViewById(R.id.sms_num);
	pwd_et= (EditText) findViewById(R.id.pwd_et);
	repwd_et= (EditText) findViewById(R.id.repwd_et);
	reCodeTv= (TextView) findViewById(R.id.re_send_code);
	reCodeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	reCodeTv.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The resend request sends BJApp.tel and verity_list, which are set only by a
			// successful step 1 reply.
			new ResendCodeAsyn().execute();
			
		}
	});
	
	cb = (CheckBox) findViewById(R.id.cb);
	cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking the box records consent and also opens the agreement page in
			// WebViewActivity. Unchecking only clears the flag.
			mIsChecked = isChecked;
			if(isChecked){
				String url = "http://www.portal.example/Api/treaty.php?type=register&" + Constant.PARM;
				Intent i = new Intent();
				i.putExtra("title", "注册协议");
				i.putExtra("url", url);
				i.setClass(RegisterActivity.this, WebViewActivity.class);
				startActivity(i);
			}
			
		}
	});
	
	
    }
    
    /**
     * step1, step2 and step3 follow one pattern: set step, show one panel, hide the other two, and
     * colour the current indicator icon and label blue and the rest gray.
     */
    private void step1(){
	step = 1;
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
	step = 2;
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
	step = 3;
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

    @Override
    public void onBackPressed() {
	// Back walks one panel backwards without a request, keeping the entered text and stored keys.
	// For example, back on panel 3 shows panel 2. Only on panel 1 does the activity close.
	if(step==2){
	    step1();
	}else if(step==3){
	    step2();
	}else{
	    super.onBackPressed();
	}
    }

    @Override
    public void onClick(View v) {
    	  
	if(v==step_1_btn){
	    // An empty field only shows a toast, and no request is sent.
	    String phone = step_1_et.getText().toString();
	    if(phone==null||phone.length()==0){
		    Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}else{
		    // step is 1 here, since this button sits on panel 1. The reply's username, not this
		    // typed text, becomes BJApp.tel.
		    new LoadAsyn().execute(new Parmas("step",step+""),new Parmas("tel",phone));
		}
	}else if(v==step_2_btn){
	    String code = step_2_et.getText().toString();
	    if(code==null||code.length()==0){
		Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
	    }else{
		// Sends the number stored from the step 1 reply rather than re-reading the phone field,
		// together with the key from that reply.
		new LoadAsyn().execute(new Parmas("step",step+""),
			new Parmas("tel",BJApp.tel),
			new Parmas("verify_code",code),
			new Parmas("verify_list",verity_list));
	    }
	}else if(v==step_3_btn){
	    String pass = pwd_et.getText().toString();
	    String repass = repwd_et.getText().toString();
	    if(pass==null||pass.length()==0){
		Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
	    }else if(repass==null||repass.length()==0){
		Toast.makeText(this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
	    }else if(!pass.equals(repass)){
		Toast.makeText(this, "确认密码与原密码不一致!", Toast.LENGTH_SHORT).show();
	    }else{
		// The checkbox is not checked here; its state is sent as treaty, and the reply decides
		// whether registration goes through.
		new LoadAsyn().execute(new Parmas("step",step+""),
			new Parmas("tel",BJApp.tel),
			new Parmas("pass",pass),
			new Parmas("repass",repass),
			new Parmas("verify_code",verify_code),
			new Parmas("treaty",mIsChecked?"1":"0"));
	    }  
	   
	    }
    	  }
    /**
     * 短信广播接收器
     */
    private BroadcastReceiver LoadBroadcastReceiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			String code=intent.getStringExtra("code");
			
			// A code arriving while panel 1 or 3 is shown is dropped, so it cannot overwrite
			// anything outside the code field's panel.
			if(action.equals("com.meyee.banjia.sms")&&step==2){
				step_2_et.setText(code);
			}
		}
	};
	   
    /**
     * Ignores its execute arguments and always posts a fixed type with the stored tel and key. On
     * success it refreshes BJApp.tel and verity_list but leaves step and the panels unchanged.
     */
    class ResendCodeAsyn extends AsyncTask<Parmas, Void, String>{
    	ProgressDialog dialog;
    	protected void onPreExecute() {
    		dialog = new ProgressDialog(RegisterActivity.this);
    		dialog.setMessage("数据加载中...");
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.show();
    		super.onPreExecute();
    	}
    	@Override
    	protected String doInBackground(Parmas... params) {
    		HttpCon con = new HttpCon();
    		return con.getHttpPostReponse(Constant.updateConStant(Constant.RESEND_VERIFY_CODE),
    							new Parmas("type","user_register"),
    							new Parmas("username",BJApp.tel),
    							new Parmas("verify_list",verity_list));
    	}
    	@Override
    	protected void onPostExecute(String result) {
    		// The dialog is dismissed only while the activity is not finishing and the dialog is
    		// still showing.
    		if(!isFinishing()&&dialog.isShowing()){
    			dialog.dismiss();
    		}
    		// The raw reply goes through Tools.getValiateJson. If Tools.isNotNull rejects the
    		// result, the generic error toast is shown and nothing is parsed.
    		result = Tools.getValiateJson(result);
    		if(Tools.isNotNull(result)){
    			try {
    				System.out.println("======="+result);
    				JSONObject json = new JSONObject(result);
    					// An empty errorcode means success; any other value shows the server's
    					// error text. A missing key throws JSONException, which lands in the
    					// generic toast.
    					if("".equals(json.getString("errorcode"))){
    						BJApp.tel = json.getString("username");
    						verity_list = json.getString("verify_list");
    						Toast.makeText(RegisterActivity.this, "短信重发成功，请注意查收!", Toast.LENGTH_SHORT).show();
    					}else{
    						Toast.makeText(RegisterActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
    					}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				Toast.makeText(RegisterActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
    			}
    		}else{
    			Toast.makeText(RegisterActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
    		}
    		super.onPostExecute(result);
    	}
    	
    }
    
	/**
	 * Posts whatever parameters onClick built to the registration endpoint, so one task class
	 * serves all three steps.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String>{
		ProgressDialog dialog;
		protected void onPreExecute() {
			dialog = new ProgressDialog(RegisterActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Parmas... params) {
			HttpCon con = new HttpCon();
			return con.getHttpPostReponse(Constant.updateConStant(Constant.REGSITER), params);
		}
		@Override
		protected void onPostExecute(String result) {
			if(!isFinishing()&&dialog.isShowing()){
				dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			if(Tools.isNotNull(result)){
				// The branch is picked from step as it stands when the reply arrives. onClick sent
				// that same value, since step only changes inside these success branches or on
				// back press.
				if(step==1){
					try {
						System.out.println("======="+result);
						JSONObject json = new JSONObject(result);
						if("".equals(json.getString("errorcode"))){
							// From here on, requests send this returned username as tel.
							BJApp.tel = json.getString("username");
							verity_list = json.getString("verify_list");
							Toast.makeText(RegisterActivity.this, "短信发送成功，请注意查收!", Toast.LENGTH_SHORT).show();
							step2();
						}else{
							Toast.makeText(RegisterActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
					}
					
				}else if(step==2){
					try {
						JSONObject json = new JSONObject(result);
						if("".equals(json.getString("errorcode"))){
							// The server's verify_code replaces the typed code for the step 3
							// request.
							verify_code = json.getString("verify_code");
							Toast.makeText(RegisterActivity.this, "验证成功!", Toast.LENGTH_SHORT).show();
							step3();
						}else{
							Toast.makeText(RegisterActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
					}
					
				}else if(step==3){
					try {
						JSONObject json = new JSONObject(result);
						if("".equals(json.getString("errorcode"))){
							// The returned password is stored in BJApp.pwd and saved with the
							// phone number through Tools.setUserInfo before the screen closes.
							BJApp.pwd = json.getString("password");
							Tools.setUserInfo(RegisterActivity.this, BJApp.tel	, BJApp.pwd);
							Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(RegisterActivity.this, json.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
					}
					
				}
			}else{
				Toast.makeText(RegisterActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	@Override
	protected void onDestroy() {
		// The receiver field is assigned when the activity is constructed, so this check always
		// passes and the registration from initView is undone here.
		if(LoadBroadcastReceiver!=null)
		{
		unregisterReceiver(LoadBroadcastReceiver);
		}
		super.onDestroy();
	}

}
