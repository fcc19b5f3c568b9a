/*
 * Collects the first page of a moving order: start and end address, room number, floor and six
 * yes/no settings read from twelve radio buttons. Each onCreateView starts LoadAsyn, which posts
 * the step-2 request and on success fills in order_num, the address inputs and the lift and
 * parking notes. The next button validates the inputs in a fixed order, packs them with order_num
 * into an OrderBase and stacks a CarInfoFragment built from it. When button 4, 6, 8 or 10 is
 * unchecked, a dialog shows the server's lift or parking note, and for 4 and 8 the matching floor
 * input is shown again.
 */
package com.my.daguanjia.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.BJApp;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.OrderBase;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBaseFragment extends Fragment implements View.OnTouchListener {
	private RadioButton[] radioBtns;
	/**
	 * Button i gets tag i. Each setting reads only an even index (0, 2, 4, 6, 8, 10): checked
	 * sends "1", unchecked sends "2".
	 */
	private int[] radioBtnRes = { R.id.radioBtn_1, R.id.radioBtn_2,
			R.id.radioBtn_3, R.id.radioBtn_4, R.id.radioBtn_5, R.id.radioBtn_6,
			R.id.radioBtn_7, R.id.radioBtn_8, R.id.radioBtn_9, R.id.radioBtn_10,
			R.id.radioBtn_11, R.id.radioBtn_12 ,};
	/**
	 * Four tip views; the tips array below is sized from this list.
	 */
	private int[] tipsRes={R.id.tip_1,R.id.tip_2,R.id.tip_3,R.id.tip_4

	};

	/**
	 * Filled from the fragment arguments in onCreate, sent with LoadAsyn, and written into the
	 * address inputs once that request succeeds.
	 */
	String begin_address;
	String end_address;
	String mileage;
	private TextView[] tips=new TextView[tipsRes.length];

	private View startFloorView, endFloorView;

	private CarInfoFragment newFragment;
	private Button nextBtn;
	private EditText s_start, e_start, s_fanghao, s_floor, e_fanghao, e_floor;//各个输入控件
	private View view;
	/**
	 * Remains null until LoadAsyn succeeds, and the next button refuses to continue while it is
	 * null.
	 */
	String order_num;//订单编号
	/**
	 * lift_intro and park_intro are set by LoadAsyn and shown by popTip when a lift or parking
	 * button is unchecked.
	 */
	String lift_intro;//电梯介绍
	String park_intro;//停车介绍

	/**
	 * The three values travel in the arguments Bundle, which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static OrderBaseFragment newInstance(String begin_address,
			String end_address, String mileage) {
		OrderBaseFragment f = new OrderBaseFragment();

		Bundle args = new Bundle();
		args.putString("begin_address", begin_address);
		args.putString("end_address", end_address);
		args.putString("mileage", mileage);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments each field becomes ""; with a Bundle that lacks a key, getString gives
		// null instead.
		begin_address = getArguments() != null ? getArguments().getString(
				"begin_address") : "";
		end_address = getArguments() != null ? getArguments().getString(
				"end_address") : "";
		mileage = getArguments() != null ? getArguments().getString("mileage")
				: "";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across calls, so it is detached from any old parent first; a
		// View with a parent cannot be attached again and would throw IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_oder_info, container, false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		startFloorView = view.findViewById(R.id.start_floor_view);
		endFloorView = view.findViewById(R.id.end_floor_view);
		nextBtn = (Button) view.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderBase orderBase = new OrderBase();
				// Checks run in order (start address, end address, start floor, end floor,
				// order_num), and the first failure shows a toast and returns before anything is
				// stacked.
				if(s_start.getText()==null|| s_start.getText().toString().trim().length()==0){
					Toast.makeText(getActivity(), "请输入起点位置", Toast.LENGTH_SHORT).show();

					return;
				}
				orderBase.setBegin_address(s_start.getText().toString());
				if(e_start.getText()==null|| e_start.getText().toString().trim().length()==0){
					Toast.makeText(getActivity(), "请输入终点位置", Toast.LENGTH_SHORT).show();

					return;
				}
				orderBase.setEnd_address(e_start.getText().toString());
				
				orderBase.setBegin_room_num(s_fanghao.getText().toString());
				// The start floor may be blank only while radioBtns[4] is checked. For example, an
				// empty floor with button 4 unchecked gives the "请输入起点楼层" toast.
				if(s_floor.getText()==null||(s_floor.getText().toString().trim().length()==0&&!radioBtns[4].isChecked())){
					Toast.makeText(getActivity(), "请输入起点楼层", Toast.LENGTH_SHORT).show();

					return;
				}
				orderBase.setBegin_floor(s_floor.getText().toString());
				orderBase.setEnd_room_num(e_fanghao.getText().toString());
				// The same rule applies to the end floor, keyed on radioBtns[8].
				if(e_floor.getText()==null||((e_floor.getText().toString().trim().length()==0)&&!radioBtns[8].isChecked())){
					Toast.makeText(getActivity(), "请输入终点楼层", Toast.LENGTH_SHORT).show();

					return;
				}
				orderBase.setEnd_floor(e_floor.getText().toString());
				// order_num is still null if LoadAsyn has not finished successfully; no order goes on without it.
				if (order_num == null) {
					Toast.makeText(getActivity(), "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();

					return;
				}
				orderBase.setOrder_num(order_num);
				orderBase.setRemover_type(radioBtns[0].isChecked()?"1":"2");
				orderBase.setRemover_class(radioBtns[2].isChecked()?"1":"2");
				orderBase.setBegin_lift(radioBtns[4].isChecked()?"1":"2");
				orderBase.setBegin_park(radioBtns[6].isChecked()?"1":"2");
				orderBase.setEnd_lift(radioBtns[8].isChecked()?"1":"2");
				orderBase.setEnd_park(radioBtns[10].isChecked()?"1":"2");
				
				addCarInfoFragmentToStack(orderBase);
			}
		});

		s_start = (EditText) view.findViewById(R.id.s_start);
		e_start = (EditText) view.findViewById(R.id.e_start);
		s_fanghao = (EditText) view.findViewById(R.id.s_fanghao);
		s_floor = (EditText) view.findViewById(R.id.s_floor);
		e_fanghao = (EditText) view.findViewById(R.id.e_fanghao);
		e_floor = (EditText) view.findViewById(R.id.e_floor);
		radioBtns = new RadioButton[radioBtnRes.length];
		int i;
		for(i=0;i<tipsRes.length;i++){
			tips[i]=(TextView) view.findViewById(tipsRes[i]);

		}
		for (i = 0; i < radioBtnRes.length; i++) {
			radioBtns[i] = (RadioButton) view.findViewById(radioBtnRes[i]);
			// The tag lets the single shared listener logic find out which button fired, by
			// parsing it back to an int.
			radioBtns[i].setTag(i);
			radioBtns[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							String tag = buttonView.getTag().toString();
							try {
								int index = Integer.parseInt(tag);
								// Only indexes 4, 6, 8 and 10 react; any other button falls to
								// default and does nothing.
								switch (index) {
								case 4:
								case 6:
								case 8:
								case 10:
									// Button 4 checked hides the start floor inputs; unchecked
									// shows them again and pops the lift note.
									if (index == 4) {
										if(isChecked){
											startFloorView.setVisibility(View.GONE);

										}else{
											startFloorView
											.setVisibility(View.VISIBLE);
											popTip(lift_intro+"");
										}
									} 
									if(index==6){
										if(isChecked){}
										else{popTip(park_intro+"");

										}
									}
									// Button 8 does for the end floor what button 4 does for the
									// start, showing the lift note before restoring endFloorView.
									if(index==8){
										if(isChecked){
											endFloorView
											.setVisibility(View.GONE);
										}else{
											popTip(lift_intro+"");

											endFloorView
											.setVisibility((View.VISIBLE));
										}
									}
									if(index==10){
										if(isChecked){}
										else{popTip(park_intro+"");

										}
									}
									break;
								default:
									break;
								}
	
							} catch (Exception e) {

							}
						
						}	
					});
		}

		for(i=0;i<tipsRes.length;i++){
			tips[i]=(TextView) view.findViewById(tipsRes[i]);

		}
		
	// Because this sits in onCreateView, every view creation sends a fresh step-2 request carrying
	// the user, the type, both addresses and the mileage.
	new LoadAsyn().execute(new Parmas("username",BJApp.tel),new Parmas("type","remover"),new Parmas("step","2"),new Parmas("begin_address",begin_address),new Parmas("end_address",end_address),new Parmas("mileage",mileage));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view gets this fragment as touch listener, and onTouch returns true, so every
		// touch reaching the root is consumed there.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	public void addCarInfoFragmentToStack(OrderBase orderBase) {
		// The new fragment is recorded in OrderRemoverActivity.list and added on top of this one
		// rather than replacing it. The back-stack entry lets Back remove it, and
		// executePendingTransactions applies the commit at once.
		newFragment = CarInfoFragment.newInstance(orderBase);
		OrderRemoverActivity.list.add(newFragment);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_order_remover_con, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
	}
	//告知
	private void popTip(String message){
		// Shows a titled message with a single confirm button; that button's listener does nothing
		// itself.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				getActivity());
		customBuilder
				.setTitle("温馨提示")
				.setMessage(message)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						});
		Dialog dialog = customBuilder.create();
		dialog.show();
	}
	/*根据类型请求填写信息*/
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		/**
		 * Posts every parameter passed to execute to the ORDER_REMOVER address.
		 */
		protected String doInBackground(Parmas... param) {
			String url=Constant.updateConStant(Constant.ORDER_REMOVER);
			
			HttpCon hc = new HttpCon();
			return hc.getHttpPostReponse(url,param);
		}

		protected void onPostExecute(String result) {
			// If the fragment has been detached by the time the reply arrives, getActivity() is
			// null, and the method returns before touching the dialog or views.
			if (getActivity() == null) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// Success is an empty "errorcode" value, while a failure's message is read
					// from the "error" key.
					String errorcode = object.getString("errorcode");
					if (errorcode != null && errorcode.equals("")) {
						
						// Setting order_num here is what lets the next button get past its last
						// check.
						order_num = object.getString("order_num");//订单号
						s_start.setText(begin_address+"");
						e_start.setText(end_address+"");
						lift_intro = object.getString("lift_intro");
						park_intro = object.getString("park_intro");
					} else {
						Toast.makeText(getActivity(),
								object.getString("error"),
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
