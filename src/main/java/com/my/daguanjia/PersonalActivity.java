/*
 * Shows the personal center. On every resume it picks a logged-in or logged-out panel from the
 * saved user info. The logged-in panel is filled by a background request that returns the order,
 * credit and coupon counts. The order, coupon and credit rows open their lists only when logged
 * in; otherwise a dialog offers login. Each navigation first sets the static
 * Main_Activity.isLoadAnim flag to true, and cancelling the dialog sets it to false. hasLogin also
 * copies the stored phone number into BJApp.tel, which the request and labels read.
 */
package com.my.daguanjia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends MainBaseActivity {
	private TitleBar titleBar;
	private ImageView detail;
	private TextView telTv;
	private TextView jfTv;

	private View noLogin;
	private View hasLogin;
	private Button login;
	private TextView ddCount;
	private TextView yhjCount;
	private TextView jfCount;
	private View rl_1;
	private View rl_2;
	private View rl_4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_personal);

		titleBar = new TitleBar();

		// Both title-bar buttons get empty handlers; onResume later hides the right button in
		// either login state.
		titleBar.setTitleBarSytle(PersonalActivity.this, "个人中心", 0, 0, false,
				false, new TitleBar.ClickListener() {
					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
					}

				}, null);

		initView();

	}

	private void initView() {

		detail = (ImageView) findViewById(R.id.detail);
		jfTv = (TextView) findViewById(R.id.jifeng);
		telTv = (TextView) findViewById(R.id.tel);
		// BJApp.tel can still be null on first creation, so the label then shows no number.
		telTv.setText(BJApp.tel != null ? "电话号码：" + BJApp.tel : "电话号码：");
		detail.setClickable(true);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Main_Activity.isLoadAnim = true;

				PersonalActivity.this.startActivity(new Intent(
						PersonalActivity.this, ResetPwdActivity.class));
			}
		});

		noLogin = findViewById(R.id.ac_p_no_login);
		hasLogin = findViewById(R.id.ac_p_has_login);
		login = (Button) findViewById(R.id.ac_p_login_btn);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Main_Activity.isLoadAnim = true;

				Intent i = new Intent();
				i.setClass(PersonalActivity.this, LoginActivity.class);
				// Request code 10 marks this login, and onActivityResult checks for it.
				startActivityForResult(i, 10);
			}
		});

		ddCount = (TextView) findViewById(R.id.dd_count);
		yhjCount = (TextView) findViewById(R.id.yhj_count);
		jfCount = (TextView) findViewById(R.id.jf_count);
		rl_1 = findViewById(R.id.rl_1);
		rl_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three rows share this pattern: navigate when logged in, otherwise show the
				// login prompt.
				if (hasLogin()) {
					Main_Activity.isLoadAnim = true;

					Intent i = new Intent();
					i.setClass(PersonalActivity.this, MyOrderActivity.class);
					startActivity(i);
				} else {
					showDialogTip();
				}
			}
		});
		rl_2 = findViewById(R.id.rl_2);
		rl_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasLogin()) {
					Main_Activity.isLoadAnim = true;

					Intent i = new Intent();
					i.setClass(PersonalActivity.this, MyCouponActivity.class);
					startActivity(i);
				} else {
					showDialogTip();
				}
			}
		});
		rl_4 = findViewById(R.id.rl_4);
		rl_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasLogin()) {
					Main_Activity.isLoadAnim = true;

					Intent i = new Intent();
					i.setClass(PersonalActivity.this, CreditListActivity.class);
					startActivity(i);
				} else {
					showDialogTip();
				}
			}
		});

	}

	private void showDialogTip() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("您还没有登录,马上登录?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Main_Activity.isLoadAnim = true;
				// Started with plain startActivity, so unlike the login button, its result never
				// reaches onActivityResult.
				startActivity(new Intent(PersonalActivity.this,
						LoginActivity.class));
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Main_Activity.isLoadAnim = false;
					}
				});

		Dialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void onPause() {
		StatService.onPause(this); // 集成统计SDK

		super.onPause();
	}

	@Override
	protected void onResume() {
		/** 集成百度统计 **/
		StatService.onResume(this); // 集成统计SDK

		// Runs on every return to this screen, including after login, so the panel and counts are
		// rebuilt each time.
		if (hasLogin()) {
			hasLogin.setVisibility(View.VISIBLE);
			noLogin.setVisibility(View.GONE);
			titleBar.setRightButton(View.GONE);
			// Sends the phone number just stored by hasLogin and BJApp.pwd as the username and
			// password parameters.
			new LoadUserAsync().execute(BJApp.tel, BJApp.pwd);
		} else {
			hasLogin.setVisibility(View.GONE);
			noLogin.setVisibility(View.VISIBLE);
			titleBar.setRightButton(View.GONE);

		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Only a cancelled result from request 10 is acted on. If login data is stored by then,
		// the logged-in panel shows and the right title button becomes visible. onResume runs
		// afterwards and sets these views again.
		if (requestCode == 10) {
			if (resultCode == RESULT_CANCELED) {
				if (this.hasLogin()) {
					hasLogin.setVisibility(View.VISIBLE);
					noLogin.setVisibility(View.GONE);
					titleBar.setRightButton(View.VISIBLE);
				}
			}
		}

		System.out.println("==============" + requestCode + "  " + resultCode);

	}

	private boolean hasLogin() {
		// A null result means no saved credentials. Otherwise element 0 is taken as the phone
		// number.
		String[] userInfo = Tools.getUserInfo(this);
		if (userInfo != null) {
			BJApp.tel = userInfo[0];
			return true;
		}

		return false;
	}

	class LoadUserAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// Posts username and password to the user-center address and returns the raw response
			// text. onPostExecute then parses it on the UI thread.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.USER_CENTER),
					new Parmas("username", params[0]),
					new Parmas("password", params[1]));
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);

					// A non-empty error field returns here and leaves the previous counts on
					// screen. A missing field throws JSONException, which is caught below.
					if (!"".equals( object.getString("error"))) {
						return;
					}

					String orderCount = object.getString("order_count");

					String creditCount = object.getString("credit");
					String couponCount = object.getString("coupon_count");
					
					telTv.setText(BJApp.tel!=null?"用户手机：" + BJApp.tel:"用户手机：");

					// A count is shown only when it is neither empty nor "0". For example, "3"
					// shows 3, while "0" hides the badge.
					if (orderCount != null && !orderCount.equals("")&& !orderCount.equals("0")) {
						ddCount.setVisibility(View.VISIBLE);
						ddCount.setText( orderCount +"");
					} else {
						ddCount.setVisibility(View.GONE);
					}
					if (creditCount != null && !creditCount.equals("")&& !creditCount.equals("0")) {
						jfCount.setVisibility(View.VISIBLE);
						// Credit appears twice: in parentheses on the row and in the points label.
						jfCount.setText("(" + creditCount + ")");
						jfTv.setText("积分：" + creditCount);

					} else {
						jfCount.setVisibility(View.GONE);
					}
					if (couponCount != null && !couponCount.equals("")&& !couponCount.equals("0")) {
						yhjCount.setVisibility(View.VISIBLE);
						yhjCount.setText(couponCount + "");
					} else {
						yhjCount.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any non-null result after parsing or a caught JSON error, but not
				// after the early return on an error field.
				super.onPostExecute(result);
			}
		}
	}

}
