/*
 * Drives the car-selection step of a moving order. It takes an OrderBase from its arguments, posts
 * it as step 3 to the order service and builds car-type radio buttons from the reply. A second
 * request fetches service data for the remover type. The user sets the car count, per-service
 * counts and the out-of-scope checkbox, and the next button copies all of it into one shared
 * OrderDetail and pushes a UserInfoFragment on top. LoadAsyn and LoadSPAsyn write the rb, carInfo
 * and nosString fields on the main thread when their requests finish, so the next button and the
 * out-of-scope dialog read whatever those tasks have stored by then.
 */
package com.my.daguanjia.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.my.daguanjia.BJApp;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.cache.AsyncImageLoaderBase;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.CarInfo;
import com.my.daguanjia.entity.CarInfo.CarType;
import com.my.daguanjia.entity.NosData;
import com.my.daguanjia.entity.OrderBase;
import com.my.daguanjia.entity.OrderDetail;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.entity.SPData;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only to swallow touches on its own root view; see onTouch.
 */
public class CarInfoFragment extends Fragment implements OnTouchListener {
	private static final String DATA_EXTRA = "extra_data";
	private View view;
	private View rootView;
	/**
	 * Order data from the previous step; null when no "base" argument was supplied, in which case
	 * onCreateView skips the step-3 request.
	 */
	private OrderBase base;
	private TextView car_intro, ch_other, ot_tv, info_tv, cl_sub, cl_add;
	private EditText cl_num;
	private Button nextBtn;
	private CheckBox cb;
	private LayoutInflater mInflater;
	private LinearLayout spView;
	private UserInfoFragment newFragment;
	private RadioGroup rg;
	/**
	 * Car-type buttons built by LoadAsyn; the 1-based position of the checked one becomes the
	 * order's car type.
	 */
	private RadioButton rb[];
	private ImageView imageView;
	private AsyncImageLoaderBase imageLoader;
	/**
	 * One OrderDetail per fragment instance, reused on every next-button press, so values set by
	 * an earlier press stay unless a later press overwrites them.
	 */
	private OrderDetail detail;
	CarInfo carInfo;
	String spString, nosString;// 特殊服务,非正常服务
	/**
	 * One count field per special-service row built by addSpView, in the same order as the ids
	 * string.
	 */
	EditText[] editTexts;
	/**
	 * Pipe-joined lists in matching order, each entry followed by a separator, e.g. ids "5|8|"
	 * with counts "2|0|" for two rows.
	 */
	String ids = "", counts = "";

	/**
	 * Passes the order through the argument bundle as a Serializable so the framework can restore
	 * it when it recreates the fragment.
	 */
	public static CarInfoFragment newInstance(OrderBase base) {
		CarInfoFragment tf = new CarInfoFragment();
		Bundle args = new Bundle();
		args.putSerializable("base", base);
		tf.setArguments(args);
		return tf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("====onCreate===");
		super.onCreate(savedInstanceState);
		base = getArguments() != null ? (OrderBase) getArguments()
				.getSerializable("base") : null;
		// Fresh holders per instance; selectState starts at "0", the value the checkbox listener
		// uses for unchecked, and flips to "1" when cb_other is checked.
		carInfo=new CarInfo();
		detail=new OrderDetail();
		detail.setSelectState("0");
	}

	@Override
	public void onResume() {
		System.out.println("====onResume===");
		super.onResume();
	}

	@Override
	public void onPause() {
		System.out.println("====onPause===");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("====onCreateView===");
		// Inflates only once and keeps the view across calls, so a fragment coming back from the
		// back stack keeps its earlier widgets; the listeners below are re-attached on each call.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_car_info, container, false);
		}

		ViewGroup parent = (ViewGroup) view.getParent();

		// A View can have only one parent, so the cached view is detached from its old container
		// before the framework attaches it again.
		if (parent != null) {
			parent.removeView(view);
		}

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		spView = (LinearLayout) view.findViewById(R.id.sp_view);
		car_intro = (TextView) view.findViewById(R.id.car_intro);

		cl_num = (EditText) view.findViewById(R.id.cl_num);
		ch_other = (TextView) view.findViewById(R.id.ch_other);
		ot_tv = (TextView) view.findViewById(R.id.ot_tv);

		cl_sub = (TextView) view.findViewById(R.id.cl_sub);
		cl_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Decrements with a floor of 1: "3" becomes "2" and "1" stays. Empty or
				// non-numeric text throws NumberFormatException, which is swallowed and leaves the
				// field unchanged.
				try {
					String numStr = cl_num.getText().toString();
					if (numStr != null) {
						int num = Integer.parseInt(numStr);
						if (num > 1) {
							num--;
							cl_num.setText(num + "");
						}
					}
				} catch (Exception e) {
				}
			}
		});
		cl_add = (TextView) view.findViewById(R.id.cl_add);
		cl_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Increments with no upper bound; unparseable text is ignored as in cl_sub.
				try {
					String numStr = cl_num.getText().toString();
					if (numStr != null) {
						int num = Integer.parseInt(numStr);
						num++;
						cl_num.setText(num + "");
					}
				} catch (Exception e) {
				}
			}
		});
		cb = (CheckBox) view.findViewById(R.id.cb_other);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				detail.setSelectState(isChecked?"1":"0");
			}
		});

		ch_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog content comes from nosString, which LoadSPAsyn stores when its
				// request finishes.
				popNOSDialog();
			}
		});
		nextBtn = (Button) view.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A blank car count blocks the step with a toast; otherwise everything on screen
				// is copied into detail.
				if (cl_num.getText() != null
						&& cl_num.getText().toString().trim().length() != 0) {
					/***特殊服务*****/
					counts=""; 
					// counts is reset first so repeated presses don't append to the earlier
					// string. Empty fields count as "0", so counts holds one entry per row, e.g.
					// fields "2" and "" give "2|0|".
					if (editTexts != null && editTexts.length > 0) {
						for (int i = 0; i < editTexts.length; i++) {
							String temp = editTexts[i].getText().toString();
							if (temp == null || temp.equals("")) {
								temp = "0";
							}
							counts += temp + "|";
						}
					detail.setCounts(counts);
					}
					System.out.println("=====ids==" + ids);
					detail.setIds(ids);
					detail.setCar_count(cl_num.getText().toString());
					detail.setOrder_num(base.getOrder_num());
					// rb is null until LoadAsyn builds the buttons, and then car_type keeps
					// whatever an earlier press set. The RadioGroup keeps at most one button
					// checked, so the loop stores its position plus one, e.g. the second type
					// gives "2".
					if(rb!=null&&rb.length>0){
						for (int i = 0; i < rb.length; i++) {
							if (rb[i].isChecked()) {
								detail.setCar_type((i + 1)+"");
							}
						}
					}
					// Every press pushes a new UserInfoFragment holding this same detail object.
					addUserInfoFragmentToStack(detail);
				} else {
					Toast.makeText(getActivity(), "请输入车辆数理", Toast.LENGTH_SHORT).show();
				}
			}
		});
		info_tv = (TextView) view.findViewById(R.id.info_tv);
		rg = (RadioGroup) view.findViewById(R.id.car_radioGroup);

		// Posts the previous step's addresses, floors, lifts and parking as step 3; the reply
		// fills the intro texts and the car types.
		if (base != null) {
			carInfo.setOrder_num(base.getOrder_num());
			new LoadAsyn().execute(new Parmas("username", BJApp.tel), new Parmas(
					"type", "remover"), new Parmas("step", "3"), new Parmas(
					 "remover_type", base.getRemover_type()), new Parmas("order_num", base .getOrder_num()), new Parmas( "begin_address", base.getBegin_address()), 
					 new Parmas("begin_floor", base .getBegin_floor()), new Parmas("begin_lift",base.getBegin_lift()),
					 new Parmas("begin_park", base.getBegin_park()), new Parmas( "end_address", base.getEnd_address()), 
					 new Parmas("end_floor", base .getEnd_floor()), new Parmas("end_lift",base.getEnd_lift()),
					 new Parmas("end_park", base.getEnd_park()));
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		System.out.println("====onViewCreated===");
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("====onActivityCreated===");
		// 特殊服务
		new LoadSPAsyn().execute(new Parmas("remover_type", base.getRemover_type()));
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Consumes every touch that reaches the root view, so touches are not passed on to views
		// underneath it, such as earlier steps' fragments left in the same container by add.
		return true;
	}

	/**
	 * Adds rather than replaces, so this fragment stays in ac_order_remover_con under the new one.
	 * The back stack entry lets Back pop the user-info step, and executePendingTransactions runs
	 * the transaction at once instead of on a later pass of the main loop.
	 */
	public void addUserInfoFragmentToStack(OrderDetail detail) {
		newFragment = UserInfoFragment.newInstance(detail);
		OrderRemoverActivity.list.add(newFragment);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_order_remover_con, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}

	/**
	 * Builds one row per special service from spString. Each row's sub and add buttons carry the
	 * row index as their tag, which the listeners parse back to reach the matching editTexts
	 * entry. An empty errorcode marks success; any other value, a missing key or malformed JSON
	 * adds no rows.
	 */
	private void addSpView() {
		spString = Tools.getValiateJson(spString);
		if (Tools.isNotNull(spString)) {
			try {
				JSONObject object = new JSONObject(spString);
				final String errorcode = object.getString("errorcode");
				if (errorcode != null && errorcode.equals("")) {
					System.out.println("=====object===" + object.getString("list"));
					List<SPData> spList = JSONArray.parseArray(object.getString("list"), SPData.class);
					if (spList != null && spList.size() > 0) {
						View[] views = new View[spList.size()];
						editTexts = new EditText[spList.size()];
						TextView[] subtextViews = new TextView[spList.size()];
						TextView[] addtextViews = new TextView[spList.size()];
						TextView[] introtextViews = new TextView[spList.size()];
						// ids is rebuilt from scratch so it lines up entry for entry with the new
						// editTexts array.
						ids = "";
						for (int i = 0; i < spList.size(); i++) {
							ids += spList.get(i).getId() + "|";
							views[i] = mInflater.inflate(R.layout.special_item, null);
							editTexts[i] = (EditText) views[i].findViewById(R.id.sp_num);
							editTexts[i].setTag(i);
							subtextViews[i] = (TextView) views[i].findViewById(R.id.sp_sub);
							subtextViews[i].setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String tag = v.getTag().toString();
									try {
										int index = Integer.parseInt(tag);
										String numStr = editTexts[index].getText().toString();
										if (numStr != null) {
											int num = Integer.parseInt(numStr);
											// Service counts floor at 0, unlike the car count's
											// floor of 1.
											if (num > 0) {
												num--;
												editTexts[index].setText(num + "");
											}
										}
									} catch (Exception e) {
									}
								}
							});
							subtextViews[i].setTag(i);
							addtextViews[i] = (TextView) views[i].findViewById(R.id.sp_add);
							addtextViews[i].setTag(i);
							addtextViews[i].setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String tag = v.getTag().toString();
									try {
										int index = Integer.parseInt(tag);
										String numStr = editTexts[index].getText().toString();
										if (numStr != null) {
											int num = Integer.parseInt(numStr);
											num++;
											editTexts[index].setText(num + "");
										}
									} catch (Exception e) {
									}
								}
							});
							introtextViews[i] = (TextView) views[i].findViewById(R.id.sp_name);
							introtextViews[i].setText(spList.get(i).getIntro());
							spView.addView(views[i]);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Checks errorcode with org.json, then maps the same text onto NosData with fastjson; the
	 * dialog appears only when the list has entries. Items get no click listener, so they are
	 * display only.
	 */
	private void popNOSDialog() {
		try {
			if (Tools.isNotNull(nosString)) {
				JSONObject object = new JSONObject(nosString);
				String errorcode = object.getString("errorcode");
				if (errorcode != null && errorcode.equals("")) {
					NosData data = com.alibaba.fastjson.JSONObject.parseObject(nosString, NosData.class);
					if (data != null) {
						{
							List<String> arr = data.getList();
							if (arr != null && arr.size() > 0) {
								final List<String> list = data.getList();
								String[] items = list.toArray(new String[list.size()]);
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(data.getTitle());
								builder.setItems(items, null);
								builder.create().show();
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the step-3 request off the main thread and builds the car-type UI from the reply on
	 * it.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Touches outside don't dismiss it, so the user waits for the response.
			dialog = new ProgressDialog(getActivity());
			 dialog.setMessage("数据加载中...");
			 dialog.setCanceledOnTouchOutside(false);
			 dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {
			// Returns if the fragment is detached, since the UI code below needs a live activity.
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing()) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject object = new JSONObject(result);
					final String errorcode = object.getString("errorcode");
					// getString throws JSONException for any missing key, which skips the rest of
					// this block, car types included.
					if (errorcode != null && errorcode.equals("")) {
						carInfo.setOrder_num(object.getString("order_num"));
						carInfo.setNoservice_intro(object.getString("noservice_intro"));
						carInfo.setIntro(object.getString("intro"));
						// Each intro text replaces the layout's default only when it is non-blank.
						if (carInfo.getIntro() != null&& carInfo.getIntro().trim().length()!=0) {
							info_tv.setText(carInfo.getIntro().trim());
						}
						if (carInfo.getNoservice_intro() != null&& carInfo.getNoservice_intro().trim().length()!=0) {
							ot_tv.setText(carInfo.getNoservice_intro().trim());
						}
						final List<CarType> list = JSONArray.parseArray(object.getString("cartype"), CarType.class);
						if (list != null && list.size() > 0) {
							// Button ids are set to their index 0..n-1. Only the first three types
							// get a size icon. The reused view may still hold an earlier load's buttons.
							rg.removeAllViews();
							rb = new RadioButton[list.size()];
							for (int i = 0; i < list.size(); i++) {
								rb[i] = (RadioButton) mInflater.inflate(R.layout.rb, null);
								rb[i].setText(list.get(i).getName()+"");
								if(i==0){
									rb[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.s_car_state, 0, 0);
								}else if(i==1){
									rb[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.m_car_state, 0, 0);
								}else if(i==2){
									rb[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.b_car_state, 0, 0);
								}
								
								rb[i].setTag(i);
								rb[i].setBackgroundResource(0);
								rb[i].setId(i);
								rb[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										String tag = buttonView.getTag().toString();
										try {
											int index = Integer.parseInt(tag);
											if(isChecked){
												car_intro.setText(list.get(index).getIntro());
											}
										} catch (Exception e) {
										}
									}
								});
								// The first type starts checked. Its listener is already attached,
								// so it also sets car_intro, and a RadioGroup adopts a child that
								// is already checked when the child is added.
								if (i == 0) {
									car_intro.setText(list.get(i).getIntro());
									rb[i].setChecked(true);
								}
								rg.addView(rb[i]);
							}
							// Runs after addView to replace the default parameters that the
							// null-root inflate and addView left; weight 1.0 on each button shares
							// the group's space equally.
							for (int i = 0; i < list.size(); i++) {
								rb[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1.0f));
							}
						}
					} else {
						// A non-empty errorcode shows the server's error text.
						Toast.makeText(getActivity(), object.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached when Tools.isNotNull rejects the checked response.
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	class LoadSPAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			 dialog.setMessage("数据加载中...");
			 dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			// Posts the remover type to the no-service endpoint.
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.REMOVER_NOSERVICE), params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing()) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
			// addSpView builds rows from spString; this task's own response is kept in nosString
			// for popNOSDialog.
			addSpView();
			nosString = result;
			super.onPostExecute(result);
		}
	}
}
