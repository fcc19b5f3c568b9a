/*
 * Produces the designer row view for each position, inflating the designer layout once per
 * position and caching it in a position-keyed map. While a row is built, its position picks the
 * separator: positions 3 and 5 hide the bar and show the line, and every other position shows the
 * bar and hides the line. Each call prints the requested position to standard output, and the list
 * data is not read.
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

public class DesignerItem implements ListViewItem {

	static final String TAG = "HotelItem";
	private int[] res = new int[] { R.drawable.ad_pic_2 };
	private LinearLayout.LayoutParams p;
	private AsyncImageLoaderBase asyncImageLoader;
	// View holder
	public SparseArray<View> myViewMap = new SparseArray<View>();
	
	private Context context = null;

	public DesignerItem(Context context) {
		this.context = context;
		this.asyncImageLoader = new AsyncImageLoaderBase();
	}

	public View getListViewItem(List<ListViewItemData> lvData, int pos) {

		// Runs on every call, including calls answered from the cache.
		System.out.println("=======pod="+pos);
		View theView = myViewMap.get(pos);

		if (theView == null) {
			theView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.designer_item, null);

			TextView tag = (TextView) theView
					.findViewById(R.id.designer_item_title);

			TextView name = (TextView) theView
					.findViewById(R.id.designer_item_name);
			
			TextView desc = (TextView) theView
					.findViewById(R.id.designer_item_content);

			ImageView iv = (ImageView) theView
					.findViewById(R.id.designer_item_iv);
			View view_bar = (View) theView
					.findViewById(R.id.designer_item_bar);
			TextView line = (TextView) theView
					.findViewById(R.id.designer_item_line);
			
			// The choice is made only when the view is first built, so a cached view keeps its
			// separator; for example, pos 3 gets the line and pos 4 gets the bar.
			if(pos==3||pos==5){
				view_bar.setVisibility(View.GONE);
				line.setVisibility(View.VISIBLE);
			}else{
				view_bar.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}
			
			// Later calls for this position return this view with its separator already set.
			myViewMap.put(pos, theView);
		}

		return theView;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState,
			List<ListViewItemData> lvData) {
	}
}
