/*
 * Shows the start point, end point and distance passed in as arguments, and lets the user go on to
 * the next order step. Tapping either point opens BJRoutePlanActivity for a result with request
 * code 13. The next button checks that both points are filled and differ, then stacks an
 * OrderBaseFragment over this one in the ac_order_remover_con container and records it in
 * OrderRemoverActivity.list. The root view consumes every touch so that touches do not reach what
 * lies beneath it.
 */
package com.my.daguanjia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.BJRoutePlanActivity;
import com.my.daguanjia.OrderRemoverActivity;
import com.my.daguanjia.R;
import com.my.daguanjia.cache.AsyncImageLoaderBase;

public class DistanceFragment extends Fragment implements View.OnTouchListener{
	private static final String DATA_EXTRA = "extra_data";
	private View rootView;

	private ImageView imageView;

	private AsyncImageLoaderBase imageLoader;
	
	private TextView startPoint;
	private TextView endPoint;
	private TextView disEt;
	private View view;

	private Button nextBtn;
	/**
	 * The order fragment most recently pushed by addOrderBaseFragmentToStack.
	 */
	OrderBaseFragment newFragment;

	public static DistanceFragment newInstance(String start,String end,String dis) {
		DistanceFragment f = new DistanceFragment();
		Bundle args = new Bundle();
		args.putString("start", start);
		args.putString("end", end);
		args.putString("dis", dis);
		f.setArguments(args);
		return f;
	}

	String start;
	String end;
	String dis;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("====onCreate===");
		super.onCreate(savedInstanceState);
		// Each value falls back to an empty string when no arguments were set.
		this.start = getArguments()!=null?getArguments().getString("start"):"";
		this.end = getArguments()!=null?getArguments().getString("end"):"";
		this.dis = getArguments()!=null?getArguments().getString("dis"):"";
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		System.out.println("====onCreateView===");
		// The view is inflated once and kept; the lookups, listeners and texts below are set again
		// on every call.
		if(view == null){
			view = inflater.inflate(R.layout.fr_distance, container, false);
		}
		// A kept view may still belong to its previous container and must be detached before it is
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		startPoint = (TextView)view.findViewById(R.id.order_start);
		startPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BJRoutePlanActivity.class);
				// Request code 13 tags the result of this route activity; the slide animation
				// applies to the switch to it.
				startActivityForResult(intent, 13);
				getActivity()
				.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		endPoint =(TextView)view.findViewById(R.id.order_end);
		endPoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BJRoutePlanActivity.class);
				startActivityForResult(intent, 13);
				getActivity()
				.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		disEt = (TextView)view.findViewById(R.id.order_distance);
		nextBtn = (Button)view.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks in turn that the start is not blank, the end is not blank and the two
				// differ, with a separate toast for each failure; the check reads the shown texts,
				// while the argument fields are what is passed on.
				if(startPoint.getText()!=null&&startPoint.getText().toString().trim().length()!=0){
					if(endPoint.getText()!=null&&endPoint.getText().toString().trim().length()!=0){
						if(endPoint.getText().equals(startPoint.getText())){
							Toast.makeText(getActivity(), "起点和终点位置不能相同", Toast.LENGTH_SHORT).show();
						}else{
							addOrderBaseFragmentToStack(start, end, dis);
						}
					}else{
						Toast.makeText(getActivity(), "请选择终点位置", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "请选择起点位置", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setDistanceInfo(start, end, dis);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		System.out.println("====onViewCreated===");
		// Fragments here are stacked with add, so without consuming touches on the root they would
		// fall through to the fragment underneath.
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("====onActivityCreated===");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	public void setDistanceInfo(String start,String end,String dis){
		startPoint.setText(start);
		endPoint.setText(end);
		// Example: a distance of "12.5" is shown as "12.5km".
		disEt.setText(dis + "km");
	}
	
	public void addOrderBaseFragmentToStack(String begin_address,String end_address,String mileage) {
		newFragment = OrderBaseFragment.newInstance(begin_address, end_address, mileage);
		
		// The new fragment is registered in the activity's static list before it is shown.
		OrderRemoverActivity.list.add(newFragment);

		FragmentManager fm = getActivity().getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // add keeps this fragment beneath the new one, addToBackStack lets the back key remove the
	    // new one, and executePendingTransactions runs the commit at once so it is in place when
	    // this method returns.
	    ft.add(R.id.ac_order_remover_con, newFragment);
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    ft.addToBackStack(null);
	    ft.commit();
	    fm.executePendingTransactions();
		
	}
}
