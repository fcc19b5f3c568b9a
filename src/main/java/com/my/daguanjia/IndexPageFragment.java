/*
 * Fragment for the index page. It inflates its layout once, keeps it in mView and gives its image
 * button a login-gated action. A logged-in user goes to BJRoutePlanActivity. Otherwise a
 * CustomDialog offers login: confirming sets Main_Activity.isLoadAnim to true and opens
 * LoginActivity, and cancelling sets the flag to false and dismisses the dialog.
 */
package com.my.daguanjia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.my.daguanjia.util.CustomDialog;
import com.my.daguanjia.util.Tools;

public class IndexPageFragment extends Fragment {
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its listener are built only on the first call. Later calls return the same
		// cached View.
		if (mView == null) {
			init(inflater, container);
		}
		return mView;
	}

	private void init(LayoutInflater inflater, ViewGroup container) {
		// Passing false for attachToRoot lets the fragment manager attach the view to its
		// container.
		mView = inflater.inflate(R.layout.fragment_index_page, container, false);
		nearView = (ImageButton) mView.findViewById(R.id.imageButton1);
		nearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断用户是否登录
				if(Tools.islogin(getActivity())){
					Intent intent = new Intent(getActivity(), BJRoutePlanActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle("温馨提示");
					builder.setMessage("您还没有登录,马上登录?");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The flag is set before LoginActivity starts, so it is already true
							// when that screen opens.
							Main_Activity.isLoadAnim=true;
							startActivity(new Intent(getActivity(),LoginActivity.class));
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Main_Activity.isLoadAnim=false;
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}
	/**
	 * Assigned in init together with its click listener.
	 */
	private ImageButton nearView;
}
