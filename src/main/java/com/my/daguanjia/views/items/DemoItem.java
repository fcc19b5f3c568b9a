/*
 * Supplies the demo row view for each position: the demo layout is inflated on the first request
 * and cached in a map keyed by position, so each later request for that position returns the same
 * view. The title, content, image and right-button views are looked up but not written to, and the
 * list data is not read.
 */
package com.my.daguanjia.views.items;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.daguanjia.R;
import com.my.daguanjia.cache.AsyncImageLoaderBase;
import com.my.daguanjia.entity.ListViewItemData;

import java.util.List;

public class DemoItem implements ListViewItem {

	static final String TAG = "HotelItem";
	private int[] res = new int[] { R.drawable.ad_pic_2 }; // 要替换的图片
	private LinearLayout.LayoutParams p;
	private AsyncImageLoaderBase asyncImageLoader;// 异步加载

	// View holder
	public SparseArray<View> myViewMap = new SparseArray<View>();

	private Context context = null;

	public DemoItem(Context context) {
		this.context = context;
		this.asyncImageLoader = new AsyncImageLoaderBase();

	}

	public View getListViewItem(List<ListViewItemData> lvData, int pos) {

		// SparseArray returns null for a position not yet stored, which sends the call into
		// inflation.
		View theView = myViewMap.get(pos);

		if (theView == null) {
			// With a null root, the layout's own root layout attributes are not applied until the
			// list attaches the view.
			theView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.demo_item, null);
			TextView title = (TextView) theView
					.findViewById(R.id.demo_item_name);
			TextView content = (TextView) theView
					.findViewById(R.id.demo_item_content);

			ImageView iv = (ImageView) theView.findViewById(R.id.demo_item_iv);
			ImageView rightButton = (ImageView) theView.findViewById(R.id.demo_item_right_btn);

			// Views are kept per position, not per row type, so the map holds one view for every
			// distinct position ever requested.
			myViewMap.put(pos, theView);
		}
		return theView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState,
			List<ListViewItemData> lvData) {
	}
}
