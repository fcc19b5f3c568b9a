/*
 * Runs a four-step order wizard for the remover order named by the "num" intent extra, switching
 * one of four panels and the three-part step indicator. onCreate binds the views and sends a
 * step-1 request. Its response fills the BaseInfo holder and the base-info fields and sets
 * baseLoaded. A next tap at step 1 posts the edited details as step 2, and only a successful
 * response moves the wizard on through step2(). Later taps and back presses move between panels
 * locally with no request. Both route fields open the route-plan screen for a result that fills
 * start, end and distance.
 */
package com.my.daguanjia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Wizard for generating a remover order. `step` picks the visible panel and the step indicator. As
 * it stood when a request was sent, it also picks which branch handles the server's response.
 */
public class OrderRemoverActivity_1 extends FragmentActivity implements
		android.view.View.OnClickListener {

	/**
	 * Step indicator: selectOne, selectTwo and selectThree each set one icon and label blue and
	 * the others gray.
	 */
	private ImageView step_1_iv, step_2_iv, step_3_iv;
	private TextView step_1_tv, step_2_tv, step_3_tv;
	private TextView line_1, line_2;
	/**
	 * The four panels; each stepN method leaves exactly one of them visible.
	 */
	private View baseinfoView;
	private View distanceView;
	private View userinfoView;

	private View djetView;

	private Button nextBtn;

	/**
	 * Read at the step-1 tap (radioBtn1, radioBtn3, radioBtn5, radioBtn6) and set by the step-1
	 * response (radioBtn1, radioBtn2).
	 */
	private RadioButton radioBtn1, radioBtn2, radioBtn3, radioBtn4, radioBtn5,
			radioBtn6, radioBtn7;

	private RadioGroup radioGroup1;

	private EditText order_num;
	private EditText remover_name;
	private EditText user_name;
	private EditText relate_name;
	private EditText order_tel;
	private TextView startPoint;
	private TextView endPoint;
	private TextView disEt;

	/**
	 * Wizard position, 1 to 4. Each LoadAsyn keeps it as it stood when the request was sent and
	 * handles the response as that step's.
	 */
	private int step = 1;
	/**
	 * Order key from the "num" extra, sent only as remover_num in the first request; null if the
	 * extra is absent.
	 */
	private String num;
	/** Whether this screen's step-1 response has filled BaseInfo with its order. */
	private boolean baseLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_order_remover_1);
		SubTitleBar title = new SubTitleBar();
		title.setTitleBarSytle(this, "订单生成", R.drawable.back_button_state,
				R.drawable.ic_like_btn, true, false, new SubTitleBar.ClickListener() {
					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						OrderRemoverActivity_1.this.finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}, null);

		num = getIntent().getStringExtra("num");
		initTop();
		initView();
		initBaseinfoView();
		initDisView();
		initUserInfoView();
		initDjEtView();
		// The task is built while step is still 1, so it keeps sent == 1 and its response fills
		// BaseInfo and the base-info fields. Until that response succeeds, the next button does
		// nothing.
		new LoadAsyn().execute(new Parmas("remover_num", num), new Parmas("username", BJApp.tel), new Parmas("step",
				step+""), new Parmas("type", "remover"));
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

	private void initTop() {
		step_1_iv = (ImageView) findViewById(R.id.step_1_iv);
		step_2_iv = (ImageView) findViewById(R.id.step_2_iv);
		step_3_iv = (ImageView) findViewById(R.id.step_3_iv);

		step_1_tv = (TextView) findViewById(R.id.step_1_tv);
		step_2_tv = (TextView) findViewById(R.id.step_2_tv);
		step_3_tv = (TextView) findViewById(R.id.step_3_tv);

		line_1 = (TextView) findViewById(R.id.line_1);
		line_2 = (TextView) findViewById(R.id.line_2);
	}

	/**
	 * Highlights the first indicator: line_1 and the step-1 icon and label in blue, everything
	 * else gray.
	 */
	private void selectOne() {
		line_1.setBackgroundResource(R.color.blue);
		line_2.setBackgroundResource(R.color.gray);
		step_1_iv.setBackgroundResource(R.drawable.step_1_s);
		step_2_iv.setBackgroundResource(R.drawable.step_2_u);
		step_3_iv.setBackgroundResource(R.drawable.step_3_u);
		step_1_tv.setTextColor(getResources().getColor(R.color.blue));
		step_2_tv.setTextColor(getResources().getColor(R.color.gray));
		step_3_tv.setTextColor(getResources().getColor(R.color.gray));
	}

	private void selectTwo() {
		line_1.setBackgroundResource(R.color.gray);
		line_2.setBackgroundResource(R.color.blue);
		step_1_iv.setBackgroundResource(R.drawable.step_1_u);
		step_2_iv.setBackgroundResource(R.drawable.step_2_s);
		step_3_iv.setBackgroundResource(R.drawable.step_3_u);
		step_1_tv.setTextColor(getResources().getColor(R.color.gray));
		step_2_tv.setTextColor(getResources().getColor(R.color.blue));
		step_3_tv.setTextColor(getResources().getColor(R.color.gray));
	}

	private void selectThree() {
		line_1.setBackgroundResource(R.color.gray);
		line_2.setBackgroundResource(R.color.gray);
		step_1_iv.setBackgroundResource(R.drawable.step_1_u);
		step_2_iv.setBackgroundResource(R.drawable.step_2_u);
		step_3_iv.setBackgroundResource(R.drawable.step_3_s);
		step_1_tv.setTextColor(getResources().getColor(R.color.gray));
		step_2_tv.setTextColor(getResources().getColor(R.color.gray));
		step_3_tv.setTextColor(getResources().getColor(R.color.blue));
	}

	private void initView() {
		baseinfoView = findViewById(R.id.base_info);
		distanceView = findViewById(R.id.distance);
		userinfoView = findViewById(R.id.user_info);
		djetView = findViewById(R.id.dj_et);

		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

	}

	private void initBaseinfoView() {
		order_num = (EditText) findViewById(R.id.order_num);
		remover_name = (EditText) findViewById(R.id.remover_name);
		user_name = (EditText) findViewById(R.id.user_name);
		relate_name = (EditText) findViewById(R.id.relate_name);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		order_tel = (EditText) findViewById(R.id.order_tel);

		radioBtn1 = (RadioButton) findViewById(R.id.radioBtn1);
		radioBtn2 = (RadioButton) findViewById(R.id.radioBtn2);
		radioBtn3 = (RadioButton) findViewById(R.id.radioBtn3);
		radioBtn4 = (RadioButton) findViewById(R.id.radioBtn4);
		radioBtn5 = (RadioButton) findViewById(R.id.radioBtn5);
		radioBtn6 = (RadioButton) findViewById(R.id.radioBtn6);
		radioBtn7 = (RadioButton) findViewById(R.id.radioBtn7);
	}

	private void initUserInfoView() {

	}

	private void initDjEtView() {

	}

	/**
	 * Both route fields start the same route-plan screen with request code 13, so a tap on either
	 * returns start, end and distance together.
	 */
	private void initDisView() {
		startPoint = (TextView) findViewById(R.id.order_start);
		startPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderRemoverActivity_1.this,
						BJRoutePlanActivity.class);
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		endPoint = (TextView) findViewById(R.id.order_end);
		endPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderRemoverActivity_1.this,
						BJRoutePlanActivity.class);
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});
		disEt = (TextView) findViewById(R.id.order_distance);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 13. Any other result, such as a cancel, leaves the three fields
		// unchanged, and data is not read.
		if (requestCode == 13 && resultCode == 13) {
			String start = data.getStringExtra("start");
			String end = data.getStringExtra("end");
			String dis = data.getStringExtra("dis");
			startPoint.setText(start);
			endPoint.setText(end);
			disEt.setText(dis);
		}
	}

	@Override
	public void onClick(View v) {
		// nextBtn is the only view given this listener.
		if (v == nextBtn) {
			if (step == 1) {
				if (!baseLoaded) { // no order of this screen yet to send the details for
					return;
				}
				String sex;
				String remover_type;
				String remover_class;
				// Codes sent to the server: sex is 1 when radioBtn1 is checked, otherwise 2;
				// remover_type is 1 for radioBtn3, otherwise 2; remover_class is 1 for radioBtn5,
				// 2 for radioBtn6, otherwise 3. For example, radioBtn2, radioBtn3 and radioBtn6
				// checked send sex=2, remover_type=1, remover_class=2.
				if (radioBtn1.isChecked()) {
					sex = "1";
				} else {
					sex = "2";
				}
				if (radioBtn3.isChecked()) {
					remover_type = "1";
				} else {
					remover_type = "2";
				}
				if (radioBtn5.isChecked()) {
					remover_class = "1";
				} else if (radioBtn6.isChecked()) {
					remover_class = "2";
				} else {
					remover_class = "3";
				}
				// step is raised before the request, so the body carries step=2 and the response
				// takes the step-2 branch. If the request fails, the response puts step back to 1,
				// so the next tap sends the details again.
				step = 2;
				// order_num and remover_num come from BaseInfo, which this screen's step-1
				// response has set. user_tel is read from user_name, which that response fills
				// with BJApp.tel.
				new LoadAsyn().execute(new Parmas("order_num", BaseInfo.order_nums), new Parmas(
						"remover_num", BaseInfo.remover_nums), new Parmas(
						"user_name", relate_name.getText().toString()),
						new Parmas("user_sex", sex), new Parmas("user_tel",
								user_name.getText().toString()), new Parmas(
								"urgent_tel", order_tel.getText().toString()),
						new Parmas("remover_type", remover_type), new Parmas(
								"remover_class", remover_class), new Parmas(
								"username", BJApp.tel), new Parmas("step",
								step + ""), new Parmas("type", "remover"));
			} else if (step == 2) {
				// From step 2 onward a tap only switches panels locally: 2 goes to 3, 3 goes to 4,
				// and at 4 the tap does nothing.
				step3();
			} else if (step == 3) {
				step4();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back walks one panel down (4 to 3, 3 to 2, 2 to 1). At step 1 it finishes the screen
		// with the slide-out animation.
		if(step == 2) {
			step1();
		} else if (step == 3){
			step2();
		} else if (step ==4) {
			step3();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			super.onBackPressed();
		}
	}
	
	/**
	 * Resets the wizard to step 1 and shows the distance panel. It sends no request and leaves
	 * BaseInfo and baseLoaded as they are.
	 */
	private void step1() {
		step = 1;
		selectOne();
		baseinfoView.setVisibility(View.GONE);
		distanceView.setVisibility(View.VISIBLE);
		userinfoView.setVisibility(View.GONE);
		djetView.setVisibility(View.GONE);
	}

	private void step2() {
		step = 2;
		selectTwo();
		baseinfoView.setVisibility(View.GONE);
		distanceView.setVisibility(View.GONE);
		userinfoView.setVisibility(View.VISIBLE);
		djetView.setVisibility(View.GONE);
	}

	private void step3() {
		step = 3;
		selectTwo();
		baseinfoView.setVisibility(View.GONE);
		distanceView.setVisibility(View.GONE);
		userinfoView.setVisibility(View.GONE);
		djetView.setVisibility(View.VISIBLE);
	}

	private void step4() {
		step = 4;
		selectThree();
		baseinfoView.setVisibility(View.VISIBLE);
		distanceView.setVisibility(View.GONE);
		userinfoView.setVisibility(View.GONE);
		djetView.setVisibility(View.GONE);
	}
	
	/**
	 * Static, so its values outlive this activity and are shared by every instance. Each
	 * successful step-1 response overwrites all six, and the step-1 tap reads order_nums and
	 * remover_nums from here.
	 */
	static class BaseInfo{
		static String order_nums;
		static String remover_nums;
		static String remover_names;
		static String user_names;
		static String user_sexs;
		static String user_tels;
	}

	/**
	 * Posts the given pairs to ORDER_REMOVER. The response is handled according to the `step` the
	 * request was sent at.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;
		/**
		 * Field initializers run when the task is constructed, before execute, so sent is the step
		 * at that moment. In onClick, step is already 2, giving sent == 2.
		 */
		private final int sent = step;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(OrderRemoverActivity_1.this);
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses the loading dialog only while the activity is not finishing and the dialog
			// still shows.
			if (!OrderRemoverActivity_1.this.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			// step stays 2 only once the step-2 response succeeds (step2() below).
			if (sent == 2) {
				step = 1;
			}
			// The text is passed through Tools.getValiateJson. When Tools.isNotNull rejects the
			// result, the generic error toast below is shown instead.
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					String errorcode = object.getString("errorcode");
					// An empty errorcode means success; any other value toasts the server's error
					// text. A missing errorcode, order_num or other key throws JSONException and
					// ends in the generic toast.
					if (errorcode != null && errorcode.equals("")) {
						if(sent == 1) {
							BaseInfo.order_nums = object.getString("order_num");
							BaseInfo.remover_nums = object.getString("remover_num");
							BaseInfo.remover_names = object.getString("remover_name");
							BaseInfo.user_names = object.getString("user_name");
							BaseInfo.user_sexs = object.getString("user_sex");
							BaseInfo.user_tels = object.getString("user_tel");
							baseLoaded = true;
							
							order_num.setText(BaseInfo.order_nums);
							remover_name.setText(BaseInfo.remover_names);
							relate_name.setText(BaseInfo.user_names);
							user_name.setText(BJApp.tel);
							// order_tel shows the response's user_tel and is later sent as
							// urgent_tel.
							order_tel.setText(BaseInfo.user_tels);
							// A sex code other than 1 or 2 leaves the radio buttons as they were.
							if(BaseInfo.user_sexs.equals("1")) {
								radioBtn1.setChecked(true);
							}else if(BaseInfo.user_sexs.equals("2")) {
								radioBtn2.setChecked(true);
							}
						} else if(sent == 2) {
							// Runs after the reset to 1 above, so a success leaves step at 2 and
							// shows the user-info panel.
							step2();
						}
					} else{
						Toast.makeText(OrderRemoverActivity_1.this, object.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderRemoverActivity_1.this, "获取数据有误，请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(OrderRemoverActivity_1.this, "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
