/*
 * Runs the first step of a moving order: it gathers the start and end points, the date and hour,
 * the contact details, a car-type plan and a worker count, then submits them. onCreateView wires
 * the widgets and starts LoadAsyn, which fetches car types and a worker price into a list whose
 * rows each carry a switch. Switching a row on fixes the plan number and the minimum worker count
 * that the minus and plus buttons then respect. Start and end data sit in public static fields
 * that onResume shows and onDestroy clears. SendStaStepTow checks the form, sends it through
 * SendStaStepTwo, and gives the server's reply to the host activity as a Bundle.
 */
package com.my.daguanjia.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.my.daguanjia.BJApp;
import com.my.daguanjia.BJRoutePlanActivity;
import com.my.daguanjia.LoginActivity;
import com.my.daguanjia.Main_Activity;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.WebViewActivity;
import com.my.daguanjia.adapter.SelectCarInfo;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.HoursDialog;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by OrderRemoverActivity, because onCreateView casts getActivity() to that
 * type.
 */
public class OrderBaseInfoFragment extends Fragment {
	private View view;
	private TextView selectTime;
	private TextView selectPlans;
	private EditText inputUserName;
	private String _selectTime;
	private View popWin;
	private OrderRemoverActivity orderRemoverActivity;
	private EditText editTextTel;
	private TextView selectStart;
	private TextView selectEnd;
	private ImageButton btn_jian;
	private ImageButton btn_jia;
	private TextView selectTimeHours;
	/**
	 * Route fields are static, so they are shared by every instance and survive until onDestroy
	 * blanks them. onResume reads start and end, and SendStaStepTow sends all of them.
	 */
	public static String start;
	public static String end;
	public static LatLng startLatlng;
	public static LatLng endLatlng;
	private String mHours;
	public static String startPoin;
	public static String endPoin;
	public static String City;
	public static String startAddress;
	public static String endAddress;

	public static String mileage;
	/**
	 * The arguments Bundle holds null for all three keys, and no shown code reads those arguments
	 * back.
	 */
	public static OrderBaseInfoFragment newInstance() {
		OrderBaseInfoFragment fragment = new OrderBaseInfoFragment();

		Bundle args = new Bundle();
		args.putString("begin_address", null);
		args.putString("end_address", null);
		args.putString("mileage", null);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view fields are null until onCreateView has run, hence the guard. A null or empty
		// start or end leaves the label's current text alone, so returning without a new pick
		// keeps the old text.
		if(selectStart!=null && selectEnd!=null){
			if (start!=null && !start.equals("")) {
				
				selectStart.setText(start);
				
			}
			if (end!=null && !end.equals("")) {
				selectEnd.setText(end);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Blanking the static route data stops a later instance from showing or sending this
		// order's points. start and end become "", which onResume treats as nothing to show.
		start="";
		end="";
		startLatlng = null;
		endLatlng = null;
		startPoin="";
		endPoin="";
		City="";
		startAddress="";
		endAddress="";
		mileage="";
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private TextView tv_jiajian;
	private TextView tv_selectWorker;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and reused if onCreateView runs again. The lookups and
		// listeners below still run every time and rebind to that same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fr_car_info_2, container, false);

		}
		selectStart = (TextView)view.findViewById(R.id.selectStart);
		selectEnd = (TextView) view.findViewById(R.id.selectEnd);
		btn_jian = (ImageButton)view.findViewById(R.id.btn_jian);
		btn_jia = (ImageButton)view.findViewById(R.id.btn_jia);
		tv_jiajian = (TextView)view.findViewById(R.id.tv_jiajian);
		tv_selectWorker = (TextView)view.findViewById(R.id.tv_selectWorker); 
		
		btn_jian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// works_num_min comes from the chosen car type in toggleToOn, and stays 0 before
				// any choice. Example: with a minimum of 2 and a count of 3, a press gives 2,
				// which equals the minimum, so minus is disabled. The first check clamps any count
				// that fell below the minimum.
				works_num -- ;
				
				if (works_num<works_num_min) {
					works_num=works_num_min;
					btn_jian.setEnabled(false);
				}
				if (works_num == works_num_min) {
					btn_jian.setEnabled(false);
				}
				
				tv_jiajian.setText( works_num+"" );
			}
		});
		btn_jia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plus has no upper bound. It re-enables minus because any count above the minimum
				// can go down again.
				btn_jian.setEnabled(true);
				works_num ++ ;
				tv_jiajian.setText( works_num+"" );
			}
		});
		selectStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// route planner picks the start point
				BJRoutePlanActivity.requestCode = 11;
				startActivity(new Intent(getActivity(),BJRoutePlanActivity.class));
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		selectEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// route planner picks the end point
				BJRoutePlanActivity.requestCode = 12;
				startActivity(new Intent(getActivity(),BJRoutePlanActivity.class));
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		listview = (ListView) view.findViewById(R.id.listview);
		// The car-type request is started with no Parmas, so it posts an empty parameter set. It
		// runs again each time onCreateView runs.
		new LoadAsyn().execute();
		orderRemoverActivity = (OrderRemoverActivity)getActivity();
		popWin = inflater.inflate(R.layout.coupons_select, container, false);

		inputUserName = (EditText) view.findViewById(R.id.inputUserName);
		selectPlans = (TextView) view.findViewById(R.id.selectPlans);
		// The name field is pre-filled from the host activity's Order_Num field, and the phone
		// field from BJApp.tel.
		inputUserName.setText(orderRemoverActivity.Order_Num);
		editTextTel = (EditText) view.findViewById(R.id.editTextTel);
		editTextTel.setInputType(InputType.TYPE_CLASS_PHONE);
		editTextTel.setText(BJApp.tel);
		selectTime = (TextView) view.findViewById(R.id.selectTime);
		// The form starts at Tools.getTomoData() and 9 o'clock. mHours holds the bare number "9"
		// that is sent, while the label carries the unit.
		selectTime.setText(Tools.getTomoData().toString());
		selectTimeHours = (TextView) view.findViewById(R.id.selectTimeHours);
		selectTimeHours.setText("9 点");
		mHours = "9";
		
		// The calendar is captured once, when the view is created. The date picker opens on that
		// date's year and month with the day of month plus one.
		final Calendar calendar = Calendar.getInstance();
		
		
		
		selectTimeHours.setOnClickListener(new OnClickListener() {
			
			
			
			@Override
			public void onClick(View v) {
				// The hour dialog is given a default of 9 and bounds of 8 to 19. Only the positive
				// button stores the picked hour, as a plain number string in mHours. The negative
				// listener is empty.
				HoursDialog.Builder builder = new HoursDialog.Builder(getActivity());
				builder.setTitle("请选择时间");
				builder.setDeafult_hours(9);
				builder.setMax_hours(19);
				builder.setMin_hours(8);
				builder.setPositiveButton("确定",
						new HoursDialog.OnSetOnListener() {
							@Override
							public void onClick(int hours) {
								selectTimeHours.setText(hours+"点");
								mHours = hours+"";
							}
						});

				builder.setNegativeButton("取消",
						new HoursDialog.OnSetOnListener() {
							@Override
							public void onClick(int hours) {
							}
						});

				Dialog dialog = builder.create();
				dialog.show();
				
			}
		});
		selectTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// A fresh Calendar is used, so the chosen date keeps the current
						// time-of-day fields before Tools.formatDate formats it. Only the label
						// text is kept, and SendStaStepTow reads the date back from it.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						selectTime.setText(Tools.formatDate(c.getTimeInMillis()));
					}
				}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)+1);
				pickerDialog.show();
			}
		});
		return view;
	}

	/**
	 * The lowest worker count allowed for the selected car type. It is set from
	 * Carinfo.worker_count in toggleToOn.
	 */
	private int works_num_min;
	/**
	 * Loads the car types and the per-worker price while a progress dialog is shown, then builds
	 * the plan list from the result.
	 */
	class LoadAsyn extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Parmas... params) {
			HttpCon httpCon = new HttpCon();
			return httpCon.getHttpPostReponse(Constant.updateConStant(Constant.CAR_TYPE), params);
		}
		@Override
		protected void onPostExecute(String result) {
			// A null activity means the fragment is detached. The method then returns before
			// touching any view, and the dialog is left as it is.
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// Tools.getValiateJson filters the raw response. If Tools.isNotNull rejects the
			// result, nothing is shown and the list stays empty.
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					tv_selectWorker.setText(jsonObject.getString("worker_price")+"元/小时/人");
					// getJSONArray throws JSONException when "cartype" is missing or not an array.
					// Any missing field of an entry does the same, and the catch only prints the
					// stack trace.
					JSONArray jsonArray = jsonObject.getJSONArray("cartype");
					if (jsonArray!=null) {
						carinfos = new ArrayList<Carinfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							Carinfo info = new Carinfo();
							info.id = jsonObject2.getString("id");
							info.name = jsonObject2.getString("name");
							info.price = jsonObject2.getString("price");
							info.cost_price = jsonObject2.getString("cost_price");
							info.intro = jsonObject2.getString("intro");
							info.worker_count = jsonObject2.getString("worker_count");
							carinfos.add(info);
						}
						// listItem is built in the same order as carinfos, so one adapter position
						// indexes both lists. textView1 and textView2 both show the name.
						listItem = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < carinfos.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							Carinfo info = carinfos.get(i);
							map.put("textView1", info.name);
							map.put("textView2", info.name );
							map.put("textView3", "车型起步价："+info.price);
							map.put("textView4", info.cost_price);
							map.put("textView5", info.intro);
							listItem.add(map);
						}
						String [] from = {"textView1","textView2","textView3","textView4","textView5"};
						// Each from key maps to the view id at the same index. For example,
						// "textView4" (cost price) goes to R.id.textView4, which getView strikes
						// through.
						mSimpleAdapter = new MySimpleAdapter(getActivity(), listItem, R.layout.plansitem, from,new int []{R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4,R.id.textView5});
						listview.setAdapter(mSimpleAdapter);
					}else {
						Toast.makeText(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	private ArrayList<Carinfo> carinfos;
	private ListView listview;
	private MySimpleAdapter mSimpleAdapter;
	/**
	 * -1 means no row is switched on, so no recycled row shows as selected.
	 */
	private int clickPosition = -1;
	ArrayList<HashMap<String, Object>> listItem;
	
	private String coupon_code="";
	
	/**
	 * Adds to each row a strike-through cost price, a tappable intro area, and a switch that
	 * allows one selection at a time.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.textView4);
			tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			LinearLayout lintaocan = (LinearLayout) view.findViewById(R.id.textViewLinear);
			lintaocan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The car id in the URL is the row position plus one, so row 0 opens carid=1,
					// and the WebViewActivity title is that row's name.
					String url = "http://www.app-host.example/Api/web/car_intro.php?carid="+(position+1);
					Intent intent = new Intent();
					Carinfo info = carinfos.get(position);
					if (info !=null) {
						intent.putExtra("title", info.name);
					}
					intent.putExtra("url", url);
					intent.setClass(getActivity(), WebViewActivity.class);
					startActivity(intent);
				}
			});
			SwitchView switchView = (SwitchView) view.findViewById(R.id.togglebutton);
			switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
				@Override
				public void toggleToOn() {
					// Recording clickPosition and calling notifyDataSetChanged redraws every row,
					// and the setState below then turns off every switch except this one. Plans is
					// sent as car_type; for example, the third row gives "3".
					clickPosition = position;
					notifyDataSetChanged();
					Plans = (position + 1) + "";
					selectPlans.setText(listItem.get(position).get("textView1").toString());
					Carinfo info = carinfos.get(position);
					// An empty worker_count keeps the previous minimum and count. Otherwise
					// Integer.parseInt sets both the minimum and the current count to it,
					// resetting any earlier adjustment.
					if (!info.worker_count.equals("")) {
						works_num_min = Integer.parseInt(info.worker_count);
						works_num = works_num_min;
						tv_jiajian.setText(info.worker_count);
					}
				}
				
				@Override
				public void toggleToOff() {
				}
			});
			// Rows are recycled, so the switch state is reapplied from clickPosition on every bind
			// rather than kept in the view.
			if (clickPosition == position) {
				switchView.setState(true);
			} else {
				switchView.setState(false);
			}
			return view;
		}
	}

	/**
	 * "-1" means no plan has been chosen, and SendStaStepTow refuses to submit while it holds that
	 * value. works_num is the count shown in tv_jiajian and sent as worker_count.
	 */
	private String Plans = "-1";
	private int works_num=0;
	
	/**
	 * Checks the phone, the plan, the start and the end in that order, and only the first failure
	 * is reported. It then either asks the user to log in or submits the order.
	 */
	public void SendStaStepTow() {
		final String phoneNumber = editTextTel.getText().toString();
		if ("".equals(phoneNumber)) {
			Toast.makeText(getActivity(), "请输入电话号码", Toast.LENGTH_SHORT).show();
		} else if (Plans.equals("-1")) {
			Toast.makeText(getActivity(), "请选择套餐", Toast.LENGTH_SHORT).show();
		} else if (selectStart.getText().equals("")) {
			Toast.makeText(getActivity(), "请选择起点", Toast.LENGTH_SHORT).show();
		} else if (selectEnd.getText().equals("")) {
			Toast.makeText(getActivity(), "请选择终点", Toast.LENGTH_SHORT).show();
		} else {
			_selectTime = selectTime.getText().toString();
			// When the user is not logged in, nothing is sent. The login screen receives the typed
			// phone number, and the user must trigger submission again afterwards.
			if (!Tools.islogin(getActivity())) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setTitle("温馨提示");
				builder.setMessage("您还没有登录,马上登录?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Main_Activity.isLoadAnim = true;
								Intent intent = new Intent();
								intent.putExtra("phoneNumber", phoneNumber);
								intent.setClass(getActivity(),
										LoginActivity.class);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Main_Activity.isLoadAnim = false;
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				// City is sent as both the begin and the end city. username is BJApp.tel, while
				// client_tel is whatever is in the phone field.
				Parmas[] params = new Parmas[] { 
						new Parmas("username", BJApp.tel), 
						new Parmas("step", "1"), 
						new Parmas("remover_date", _selectTime),
						new Parmas("remover_clock", mHours),
						new Parmas("client_name", inputUserName.getText().toString()),
						new Parmas("client_tel", editTextTel.getText().toString()),
						new Parmas("car_type", Plans), 
						new Parmas("begin_address", start), 
						new Parmas("begin_poi_address", startAddress), 
						new Parmas("begin_poi_city", City),
						new Parmas("begin_poi_point", startPoin), 
						new Parmas("end_address", end), 
						new Parmas("end_poi_address", endAddress), 
						new Parmas("end_poi_city", City), 
						new Parmas("end_poi_point", endPoin),
						new Parmas("android", "1"),
						new Parmas("worker_count", works_num+""),
						new Parmas("mileage", mileage)
						
				};
				new SendStaStepTwo().execute(params);
			}
		}
	}

	/**
	 * Posts the order form to the ORDER_REMOVER endpoint. On success it passes the server's order
	 * summary to the host activity.
	 */
	class SendStaStepTwo extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			HttpCon httpCon = new HttpCon();
			return httpCon.getHttpPostReponse(Constant.updateConStant(Constant.ORDER_REMOVER), params);
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) {
				return;
			}
			if (!getActivity().isFinishing()) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			result = Tools.getValiateJson(result);
			if (Tools.isNotNull(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// An empty "error" string means success. "errorcode" is read only so that a
					// reply without it throws and is treated as malformed.
					String error = object.getString("error");
					object.getString("errorcode");
					if ("".equals(error)) {
						// getString throws for any missing key, so a single absent field drops the
						// whole reply into the catch with no toast. Then no bundle is passed on.
						Bundle bundle = new Bundle();
						bundle.putString("order_num",
								object.getString("order_num"));
						bundle.putString("username",
								object.getString("username"));
						bundle.putString("total_price",
								object.getString("total_price"));
						bundle.putString("discount",
								object.getString("discount"));
						bundle.putString("estimate_price",
								object.getString("estimate_price"));
						bundle.putString("estimate_price_intro",
								object.getString("estimate_price_intro"));
						bundle.putString("remover_date",
								object.getString("remover_date"));
						bundle.putString("client_name",
								object.getString("client_name"));
						bundle.putString("client_tel",
								object.getString("client_tel"));
						bundle.putString("begin_address",
								object.getString("begin_address"));
						bundle.putString("end_address",
								object.getString("end_address"));
						bundle.putString("mileage_info",
								object.getString("mileage_info"));
						bundle.putString("mileage_price",
								object.getString("mileage_price"));
						
						bundle.putString("worker_count",object.getString("worker_count"));
						bundle.putString("worker_price_intro",object.getString("worker_price_intro"));
						bundle.putString("worker_price",object.getString("worker_price"));
						
						
						JSONArray jsonArray = object
								.getJSONArray("carlist");
						selectCars =new ArrayList<SelectCarInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
							SelectCarInfo selectCarInfo = new SelectCarInfo();
							selectCarInfo.id = jsonObject.getString("id");
							selectCarInfo.name = jsonObject.getString("name");
							selectCarInfo.price = jsonObject.getString("price");
							selectCars.add(selectCarInfo);
						}
						// The carlist entry holds one element, the whole selectCars list, so a
						// reader must take element 0 and cast it back to a list of SelectCarInfo.
						ArrayList clist = new ArrayList();
						clist.add(selectCars);
						bundle.putParcelableArrayList("carlist", clist);
						orderRemoverActivity.ConOrderFragmentToStack(bundle);
					} else {
						Toast.makeText(getActivity(), object.getString("error"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(), "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * One car type as received from the server, with every field kept as a string. worker_count is
	 * parsed only when its row is switched on.
	 */
	class Carinfo{
		public String id;
		public String name;
		public String price;
		public String cost_price;
		public String intro;
		public String worker_count;
	}
	/**
	 * The car list from the last successful submission. It is rebuilt on each success and stored
	 * in the Bundle under "carlist".
	 */
	List<SelectCarInfo> selectCars;

}
