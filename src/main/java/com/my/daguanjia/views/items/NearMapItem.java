/*
 * Builds rows for a list of nearby places. Each position's view is inflated once and cached, but
 * its title, success count, distance text and call-button handler are bound again on every call.
 * Releasing a touch on the call button passes the tapped item's phone number to Tools.call.
 * Distance is measured with Baidu's DistanceUtil from BJApp.latLng to the point parsed from the
 * item.
 */
package com.my.daguanjia.views.items;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.my.daguanjia.BJApp;
import com.my.daguanjia.R;
import com.my.daguanjia.adapter.ListViewAdapter;
import com.my.daguanjia.entity.ListViewItemData;
import com.my.daguanjia.entity.NearBjData;
import com.my.daguanjia.util.Tools;

import java.util.List;

public class NearMapItem implements ListViewItem {

	static final String TAG = "NearMapItem";
	ListViewAdapter adapter;
	private LayoutInflater mInflater;
	private Context context = null;
	public SparseArray<View> myViewMap = new SparseArray<View>();
	/**
	 * These four fields are scratch values overwritten on each getListViewItem call; they hold the
	 * last bound row's values, not state for each row.
	 */
	LatLng latLng;
	double distance;//距离用百度求出来

	String point;
	String[] pointParts;

	public NearMapItem(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setAdapter(ListViewAdapter adapter) {
		this.adapter = adapter;
	}

	public View getListViewItem(final List<ListViewItemData> lvData, int pos) {

		ImageView callBtn;
		View view = myViewMap.get(pos);
		// Cast on every call, so an item of another type at this position throws
		// ClassCastException.
		NearBjData bjData = (NearBjData) lvData.get(pos);
		if (view == null) {
			view = mInflater.inflate(R.layout.near_map_item, null);
			myViewMap.put(pos, view);
		}
		TextView title = (TextView) view.findViewById(R.id.title);// 名字
		TextView count = (TextView) view.findViewById(R.id.count);// 成交次数
		TextView dis = (TextView) view.findViewById(R.id.dis);// 距离

		callBtn = (ImageView) view.findViewById(R.id.call_btn);
		// The tag carries the position so the handler can find its item when touched; each bind
		// replaces the earlier listener.
		callBtn.setTag(pos);
		callBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {// 松开时候才执行。。。
					try {
						// The boxed position is read back from the tag's text; any failure, such
						// as a position no longer in the list, is caught and no call is made.
						int pos = Integer.parseInt(v.getTag().toString());
						NearBjData data = (NearBjData) lvData.get(pos);
						Tools.call(context, data.getTel());
					} catch (Exception e) {
					}
				}
				// Consuming every event keeps the rest of the gesture on the button, so the row
				// beneath does not react to the touch.
				return true;// 一定要添加return true 只执行 down 和up两个事件
			}
		});

		// 距离：
	    point = bjData.getPoint();
		pointParts = point.split(",");//point里面的两个信息 分别代表经度 纬度
		// split never returns null, so only the length check matters; a point without exactly one
		// comma leaves the distance text as it was.
		if (pointParts != null && pointParts.length == 2) {
			try {
				// LatLng takes latitude first, so the second part goes first: "116.4,39.9" gives
				// latitude 39.9 and longitude 116.4. A part that is not a number is caught and
				// leaves the text unchanged.
				latLng = new LatLng(Double.parseDouble((pointParts[1])), Double.parseDouble(pointParts[0]));
				distance = DistanceUtil.getDistance(BJApp.latLng,latLng);
				// DistanceUtil returns meters, so dividing by 1000 gives the kilometers that
				// Tools.getDis formats.
				dis.setText("  距离: " + Tools.getDis(distance/1000) + "km");
			} catch (Exception e) {
			}
		}

		title.setText(bjData.getTitle());
		count.setText(bjData.getSucess() + "次");


				return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState,
			List<ListViewItemData> lvData) {
	}
}
