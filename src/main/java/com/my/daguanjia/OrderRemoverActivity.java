/*
 * Runs a two-screen order flow inside one container: a details form (OrderBaseInfoFragment) and a
 * confirmation screen (ConfirmationOrderFragment), switched by show and hide. The right title text
 * asks the form to advance until a confirmation fragment exists, then re-shows that fragment. Back
 * swaps the two again until the lngBack counter reaches zero, and then it leaves the activity. The
 * fields shownum and lngBack must change together with each swap, and shownum picks the title
 * texts. The class also holds a panel layout driven by the step field and two AsyncTasks that post
 * to the ORDER_REMOVER address, one of which stores its reply in the static BaseInfo fields.
 */
package com.my.daguanjia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.fragment.ConfirmationOrderFragment;
import com.my.daguanjia.fragment.OrderBaseInfoFragment;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener so that nextBtn, wired in initView, reaches onClick below.
 */
public class OrderRemoverActivity extends FragmentActivity implements
		OnClickListener {

	private Button nextBtn;
	private TextView t_title_tv, t_title_left, t_title_right;
	private ImageButton t_back_btn, t_right_btn;
	private ImageView step_1_iv, step_2_iv, step_3_iv;
	private TextView step_1_tv, step_2_tv, step_3_tv;
	private TextView line_1, line_2;

	private View baseinfoView, distanceView, userinfoView, djetView;
	private EditText order_num, remover_name, user_name, relate_name, order_tel;
	private RadioGroup radioGroup1;
	private RadioButton radioBtn1, radioBtn2, radioBtn3, radioBtn4, radioBtn5,
			radioBtn6, radioBtn7;
	private TextView startPoint, endPoint;
	private TextView disEt;
	/**
	 * Set from the "order_num" of a SendStaAndEndTask reply.
	 */
	public String Order_Num;
	/**
	 * Title mode for setTitleValue: 0 gives the form titles and 1 gives the confirmation titles.
	 */
	private int shownum = 0;
	/**
	 * Counts moves to the confirmation screen that Back has not yet undone, and while it is above
	 * 0 Back returns to the form instead of exiting. Example: ConOrderFragmentToStack sets it to
	 * 1, Back sets it to 0, the right title sets it to 1, Back sets it to 0, and one more Back
	 * leaves.
	 */
	private int lngBack = 0;
	/**
	 * Shared by every instance of this activity. Entries are added in the add methods below and
	 * removed when Back leaves the activity or when it is destroyed.
	 */
	public static ArrayList<Fragment> list = new ArrayList<Fragment>();
	OrderBaseInfoFragment newFragment;
	/**
	 * Stays null until ConOrderFragmentToStack runs, and whether it is null decides what the right
	 * title text does.
	 */
	ConfirmationOrderFragment COFragment;

	/**
	 * Kept as fields but reassigned by each method, because each change starts a new transaction
	 * and one transaction can be committed only once.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;

	private String num;

	@Override
	protected void onResume() {
		// Reports the page resume to Baidu Mobile Stats, paired with StatService.onPause below.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Only steps 0 and 1 change the texts, and any other value leaves them as they are. The null
	 * check skips the call if the title views were not found.
	 */
	private void setTitleValue(int step) {
		if (t_title_tv != null && t_title_left != null && t_title_right != null) {
			if (step == 0) {
				t_title_left.setText("首页");
				t_title_tv.setText("填写详细信息");
				t_title_right.setText("下一步");
			}
			if (step == 1) {
				t_title_left.setText("上一步");
				t_title_tv.setText("确认订单");
				t_title_right.setText("");
			}
		}
	}

	String dis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A recreated activity (rotation) restores no fragments: the form is added afresh below, and
		// the fields here know only that one.
		super.onCreate(null);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_order_remover);

		t_title_tv = (TextView) findViewById(R.id.tv_title_tv);
		t_title_left = (TextView) findViewById(R.id.tv_title_left);
		t_title_right = (TextView) findViewById(R.id.tv_title_right);

		t_back_btn = (ImageButton) findViewById(R.id.btn_back_btn);
		t_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		t_right_btn = (ImageButton) findViewById(R.id.btn_right_btn);
		// The image button is hidden, so the right title text acts as the "next" control.
		t_right_btn.setVisibility(View.GONE);
		t_title_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no confirmation yet, the form's SendStaStepTow does the work. Once a
				// confirmation exists, the user has gone Back from it, so the same fragment is
				// shown again rather than a new one created.
				if (newFragment != null) {
					if (COFragment == null) {
						newFragment.SendStaStepTow();
					} else {

						// More than one entry means both the form and a confirmation were added.
						if (list.size() > 1) {

							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							// Raised here as in ConOrderFragmentToStack, so that the next Back is
							// taken as a return to the form.
							lngBack++;
							if (newFragment != null) {
								ft.hide(newFragment);
							}
							if (COFragment != null) {
								ft.show(COFragment);
							}
							ft.commit();
							shownum = 1;
							showOrHide();
						}
					}
				}
			}
		});

		// The form is the first screen, with shownum 0.
		addOrderBaseFragmentToStack();
	}

	private void showOrHide() {
		setTitleValue(shownum);
	}

	/**
	 * Creates a fresh form and records it in the shared list. executePendingTransactions runs the
	 * commit at once, so the fragment is attached before showOrHide and before the method returns.
	 */
	public void addOrderBaseFragmentToStack() {
		shownum = 0;
		newFragment = OrderBaseInfoFragment.newInstance();
		list.add(newFragment);
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.add(R.id.ac_order_remover_con, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
		showOrHide();
	}

	/**
	 * Each call makes a new confirmation from args and adds it to the list, and COFragment points
	 * to the newest one. The form is hidden, not removed, so what was typed into it stays for
	 * Back.
	 */
	public void ConOrderFragmentToStack(Bundle args) {
		shownum = 1;
		lngBack++;
		COFragment = ConfirmationOrderFragment.newInstance(args);
		list.add(COFragment);
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		if (newFragment != null) {
			ft.hide(newFragment);
		}
		ft.add(R.id.ac_order_remover_con, COFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
		showOrHide();
	}

	/**
	 * Hides from in every case. It adds to only if it is not yet added, and otherwise just shows
	 * it. shownum and lngBack are left unchanged, so the titles do not follow.
	 */
	public void switchContent(Fragment from, Fragment to) {
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (!to.isAdded()) {
			ft.hide(from).add(R.id.ac_order_remover_con, to).commit();
		} else {
			ft.hide(from).show(to).commit();
		}
		fm.executePendingTransactions();
	}

	public void removeNormalListFragmentFromStack() {
		if (list.size() <= 1) {
			return;
		}

	}

	@Override
	public void onBackPressed() {
		// Only visibility changes and nothing is removed, so the right title can re-show this same
		// confirmation later.
		if (lngBack > 0) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (newFragment != null) {
				ft.show(newFragment);
			}
			if (COFragment != null) {
				ft.hide(COFragment);
			}
			ft.commit();
			lngBack--;
			shownum = 0;
			showOrHide();
		} else {
			// Exit path: the list is static and outlives this instance, so it is emptied here
			// before finishing (and again in onDestroy, for the other ways out). The fragments are
			// destroyed by the framework.
			if (list != null) {
				list.clear();
			}
			if (newFragment != null) {
				newFragment = null;
			}
			if (COFragment != null) {
				COFragment = null;
			}
			lngBack = 0;
			// overridePendingTransition comes after finish so that the slide-right exit animation
			// applies to this finish.
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
	}

	/**
	 * Looks up the step indicator views that selectOne, selectTwo and selectThree restyle.
	 */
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
	 * Marks step 1 as current: its icon takes the "_s" drawable and blue text, the other steps
	 * take "_u" and gray, and only line_1 is blue.
	 */
	private void selectOne() {
		line_1.setBackgroundResource(R.color.blue);
		line_2.setBackgroundResource(R.color.gray);
		step_1_iv.setBackgroundResource(R.drawable.step_1_s);
		step_2_iv.setBackgroundResource(R.drawable.step_2_u);
		step_3_iv.setBackgroundResource(R.drawable.step_3_u);

		step_1_tv.setTextColor(this.getResources().getColor(R.color.blue));
		step_2_tv.setTextColor(this.getResources().getColor(R.color.gray));
		step_3_tv.setTextColor(this.getResources().getColor(R.color.gray));
	}

	/**
	 * Used by both step2 and step3, so two panels share the second indicator, with line_2 blue.
	 */
	private void selectTwo() {
		line_1.setBackgroundResource(R.color.gray);
		line_2.setBackgroundResource(R.color.blue);
		step_1_iv.setBackgroundResource(R.drawable.step_1_u);
		step_2_iv.setBackgroundResource(R.drawable.step_2_s);
		step_3_iv.setBackgroundResource(R.drawable.step_3_u);

		step_1_tv.setTextColor(this.getResources().getColor(R.color.gray));
		step_2_tv.setTextColor(this.getResources().getColor(R.color.blue));
		step_3_tv.setTextColor(this.getResources().getColor(R.color.gray));
	}

	private void selectThree() {
		line_1.setBackgroundResource(R.color.gray);
		line_2.setBackgroundResource(R.color.gray);
		step_1_iv.setBackgroundResource(R.drawable.step_1_u);
		step_2_iv.setBackgroundResource(R.drawable.step_2_u);
		step_3_iv.setBackgroundResource(R.drawable.step_3_s);

		step_1_tv.setTextColor(this.getResources().getColor(R.color.gray));
		step_2_tv.setTextColor(this.getResources().getColor(R.color.gray));
		step_3_tv.setTextColor(this.getResources().getColor(R.color.blue));
	}

	/**
	 * Finds the four panels that step1 to step4 toggle, and routes nextBtn to onClick.
	 */
	private void initView() {
		baseinfoView = findViewById(R.id.base_info);
		distanceView = findViewById(R.id.distance);
		userinfoView = findViewById(R.id.user_info);
		djetView = findViewById(R.id.dj_et);

		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
	}

	/**
	 * Binds the form fields that LoadAsyn fills from a step-1 reply and that onClick reads when
	 * building a request.
	 */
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
	 * Both the start and end fields open BJRoutePlanActivity with the same request code, 13, so
	 * the result does not tell which one was tapped.
	 */
	private void initDisView() {
		startPoint = (TextView) findViewById(R.id.order_start);
		startPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderRemoverActivity.this,
						BJRoutePlanActivity.class);
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);

			}
		});

		endPoint = (TextView) findViewById(R.id.order_end);
		endPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderRemoverActivity.this,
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
	}

	/**
	 * Posts the given name/value pairs to the ORDER_REMOVER address off the main thread, with a
	 * progress dialog that cannot be dismissed by an outside touch.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(OrderRemoverActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			String url = Constant.updateConStant(Constant.ORDER_REMOVER);
			return new HttpCon().getHttpPostReponse(url, params);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only when the activity is not finishing.
			if (!OrderRemoverActivity.this.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The reply goes through Tools.getValiateJson and is parsed only if Tools.isNotNull
			// accepts it. Otherwise a generic retry toast is shown.
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject job = new JSONObject(result);
					String errorcode = job.getString("errorcode");
					// Success means "errorcode" is present and equals the empty string, and any
					// other value shows the server's "error" text. A missing key throws
					// JSONException, which is only printed, so no toast appears.
					if (errorcode != null && errorcode.equals("")) {
						// step is read when the reply arrives, not when the request was sent.
						// Example: at step 1 onClick sets step to 2 before posting, so that reply
						// takes the step2 branch and shows the user-info panel.
						if (step == 1) {
							// Copies the reply into the static BaseInfo fields and then into the
							// form. The user_name field gets BJApp.tel, and relate_name gets the
							// reply's user_name.
							BaseInfo.order_nums = job.getString("order_num");
							BaseInfo.remover_nums = job
									.getString("remover_num");
							BaseInfo.remover_names = job
									.getString("remover_name");
							BaseInfo.user_names = job.getString("user_name");
							BaseInfo.user_sexs = job.getString("user_sex");
							BaseInfo.user_tels = job.getString("user_tel");
							order_num.setText(BaseInfo.order_nums);
							remover_name.setText(BaseInfo.remover_names);
							relate_name.setText(BaseInfo.user_names);
							user_name.setText(BJApp.tel);
							order_tel.setText(BaseInfo.user_tels);

							// "1" marks radioBtn1, "2" marks radioBtn2, and any other value marks
							// neither.
							if (BaseInfo.user_sexs.equals("1")) {
								radioBtn1.setSelected(true);
							} else if (BaseInfo.user_sexs.equals("2")) {
								radioBtn2.setSelected(true);
							}

						} else if (step == 2) {
							step2();
						}
					} else {
						Toast.makeText(OrderRemoverActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(OrderRemoverActivity.this, "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == nextBtn) {

			// Maps radio choices to codes: user_sex is "1" only when radioBtn1 is checked,
			// remover_type is "1" only for radioBtn3, and remover_class is "1" for radioBtn5, "2"
			// for radioBtn6 and otherwise "3". Example: radioBtn6 checked gives remover_class "2".
			if (step == 1) {
				String user_sex = "1";
				if (radioBtn1.isChecked()) {
					user_sex = "1";
				} else {
					user_sex = "2";
				}
				String remover_type = "1";
				if (radioBtn3.isChecked()) {
					remover_type = "1";
				} else {
					remover_type = "2";
				}
				String remover_class = "1";
				if (radioBtn5.isChecked()) {
					remover_class = "1";
				} else if (radioBtn6.isChecked()) {
					remover_class = "2";
				} else {
					remover_class = "3";
				}
				// Set before building the pairs, so the "step" pair is sent as "2".
				step = 2;
				// order_num and remover_num come from the static BaseInfo values of the last
				// step-1 reply, while "user_tel" is read from the user_name field and "urgent_tel"
				// from order_tel.
				new LoadAsyn().execute(new Parmas("order_num",
						BaseInfo.order_nums), new Parmas("remover_num",
						BaseInfo.remover_nums), new Parmas("user_name",
						relate_name.getText().toString()), new Parmas(
						"user_sex", user_sex), new Parmas("user_tel", user_name
						.getText().toString()), new Parmas("urgent_tel",
						order_tel.getText().toString()), new Parmas(
						"remover_type", remover_type), new Parmas(
						"remover_class", remover_class), new Parmas(
						"username", BJApp.tel), new Parmas("step", step + ""),
						new Parmas("type", "remover"));
			} else if (step == 2) {

				// Steps 2 and 3 only switch panels and send no request.
				step3();
			} else if (step == 3) {
				step4();
			}
		}
	}

	/**
	 * Each stepN sets step and leaves exactly one of the four panels visible. step4 shows the
	 * base-info panel again, with the third indicator marked.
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
	 * Finishes this activity on any intent it receives, without checking the action.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			OrderRemoverActivity.this.finish();
		}
	};
	/**
	 * Starts at 1, and together with onClick and LoadAsyn's reply handling it moves through 1 to
	 * 4.
	 */
	private int step = 1;

	@Override
	protected void onDestroy() {
		// Empties the static list on every destroy, covering exits that do not pass through
		// onBackPressed.
		list.clear();
		super.onDestroy();
	}

	/**
	 * Uses the same request and dialog handling as LoadAsyn. Order_Num is assigned from the reply
	 * before the check, so it changes even when "error" is not empty, and success means an empty
	 * "error".
	 */
	class SendStaAndEndTask extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(OrderRemoverActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			String url = Constant.updateConStant(Constant.ORDER_REMOVER);
			return new HttpCon().getHttpPostReponse(url, params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!OrderRemoverActivity.this.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject job = new JSONObject(result);
					String err = job.getString("error");
					String num = job.getString("order_num");
					Order_Num = num;
					if (err.equals("") && num != null) {
						Order_Num = num;
					} else {
						Toast.makeText(OrderRemoverActivity.this,
								job.getString("error"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(OrderRemoverActivity.this, "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Static holders filled by the last step-1 reply. They are null until then, and since they
	 * outlive any one activity instance, later requests read whatever was stored last.
	 */
	static class BaseInfo {
		static String order_nums;
		static String remover_nums;
		static String user_names;
		static String remover_names;
		static String user_tels;
		static String user_sexs;
	}
}
