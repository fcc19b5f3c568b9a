/*
 * Screen that loads the user's credit details and submits a credit conversion, both through the
 * endpoint built from Constant.USER_CREDIT_NEW. onCreate sets type to credit_info and starts a
 * LoadAsyn. The button sets type to credit_convert and starts another LoadAsyn carrying the typed
 * amount. LoadAsyn posts its Parmas on a worker thread. Its onPostExecute reads the shared type
 * field to decide whether the reply fills the form or completes a conversion, so a reply is
 * handled under whichever type was set last.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 兑换积分
 */
public class DHCreditActivity extends Activity {
	
	/**
	 * Each value is sent as the "type" request parameter and is also stored in type, which picks
	 * the reply branch in onPostExecute.
	 */
	private static String credit_info = "convert_info";
	private static String credit_convert = "convert";

	TextView creditTv, intro_1_tv, intro_2_tv;
	EditText creditEt;
	Button creditBtn;
	
	/**
	 * Holds this activity so the anonymous listener and LoadAsyn can use it as the Context for
	 * toasts and the progress dialog.
	 */
	private Activity activity;
	/**
	 * Written just before each LoadAsyn.execute and read in onPostExecute. If a convert request
	 * starts before the info reply returns, that info reply is parsed as a conversion result.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_dh_credit);
		activity = this;
		// The left button closes the screen with a right-slide animation, and the right button
		// does nothing.
		new SubTitleBar().setTitleBarSytle(this, "我的积分", R.drawable.back_button_state, R.drawable.ic_like_btn, true, false, new SubTitleBar.ClickListener() {
					@Override
					public void clickRightButton() {}
					@Override
					public void clickLeftButton() {
						DHCreditActivity.this.finish();
						DHCreditActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}, null);
		initView();
		// This must be set before execute so that the reply fills creditTv, creditEt and both
		// intro texts.
		type = credit_info;
		// The info reply also pre-fills creditEt with the server's "credit_convert" value, which
		// the user can edit before pressing the button.
		new LoadAsyn().execute(new Parmas("username", BJApp.tel), new Parmas("type", credit_info));
	}
	
	private void initView() {
		creditTv = (TextView) findViewById(R.id.credit_tv);
		intro_1_tv = (TextView) findViewById(R.id.intro_1);
		intro_2_tv = (TextView) findViewById(R.id.intro_2);
		creditEt = (EditText) findViewById(R.id.credit_et);
		creditBtn = (Button) findViewById(R.id.credit_btn);
		creditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = creditEt.getText().toString();				
				// Only an empty entry is rejected, and any other text is sent to the server
				// exactly as typed.
				if (amount == null || amount.length() == 0) {
					Toast.makeText(activity, "请输入要兑换的积分!", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The type changes before the task starts so the reply is handled as a
					// conversion.
					DHCreditActivity.this.type = DHCreditActivity.credit_convert;
					new LoadAsyn().execute(new Parmas("username", BJApp.tel), new Parmas("type", DHCreditActivity.credit_convert), new Parmas("credit_convert", amount));
				}
			}
		});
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
	
	/**
	 * The dialog is not cancelable, so the user can leave it only through the OK button, which
	 * also closes this screen.
	 */
	private void showTipDialog(String tip) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage(tip);
		dialog.setCancelable(false);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				DHCreditActivity.this.finish();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
	
	/**
	 * Each instance sends one POST with the Parmas given to execute, passed through unchanged, and
	 * shows a progress dialog while the request runs.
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
			String url = Constant.updateConStant(Constant.USER_CREDIT_NEW);
			return con.getHttpPostReponse(url, params);
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed only while the activity is not finishing.
			if(!isFinishing()){
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			// A reply that fails Tools.isNotNull, that Tools.getValiateJson turns into null or that
			// lacks a key gets a generic toast.
			if (Tools.isNotNull(result)) {
				// The reply text is replaced by the validated JSON string, or by null.
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject ob = new JSONObject(result);
						if (type.equals(credit_info)) {
							// This endpoint reports failure under "error": an empty one means
							// success. Otherwise the server's error text goes into a dialog whose
							// OK button closes this screen.
							if ("".equals(ob.getString("error"))) {
								creditTv.setText(ob.getString("credit") + "");
								creditEt.setText(ob.getString("credit_convert") + "");
								intro_1_tv.setText(ob.getString("intro1") + "");
								intro_2_tv.setText(ob.getString("intro2") + "");
							} else {
								showTipDialog(ob.getString("error"));
							}
						} else if (type.equals(credit_convert)) {
							if("".equals(ob.getString("error"))){
								// A successful conversion opens CreditListActivity and finishes
								// this screen, so Back does not return to the form.
								Intent i = new Intent();
								i.setClass(DHCreditActivity.this, CreditListActivity.class);
								startActivity(i);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								finish();
							} else {
								// A failed conversion keeps the form open with the server's text
								// in a toast, so the user can change the amount and retry.
								Toast.makeText(activity, ob.getString("error"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Setting result to null sends parse failures to the generic toast below.
						result = null;
					}
				}
				if (result == null) {
					Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
}
