/*
 * Builds one case row per list position, inflating the case layout the first time a position is
 * asked for and keeping it in a position-keyed map, so later calls for that position return the
 * same view. On first build it resizes one large image and two small square images by a scale
 * factor, so sizes given for a 480-pixel-wide screen fit the device. The item at the position is
 * cast to CaseData on every call, so any other item type there throws ClassCastException.
 */
package com.my.daguanjia.views.items;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.daguanjia.R;
import com.my.daguanjia.cache.AsyncImageLoaderBase;
import com.my.daguanjia.entity.CaseData;
import com.my.daguanjia.entity.ListViewItemData;
import com.my.daguanjia.util.ScreenAdapter;

import java.util.List;

public class CaseItem implements ListViewItem {
	
	static final String TAG = "HotelItem";
	private int[] res = new int[] { R.drawable.ad_pic_2 };
	private LinearLayout.LayoutParams p;
	private AsyncImageLoaderBase asyncImageLoader;
	// View holder
	public SparseArray<View> myViewMap = new SparseArray<View>();
	
	private Context context = null;
	/**
	 * Ratio of the width reported by ScreenAdapter to 480, fixed when the instance is created; a
	 * 720-wide screen gives 1.5 and a 480-wide screen gives 1.0.
	 */
	private double scaleRate = ScreenAdapter.getWidth()/480.0;
	private double bW ;
	private double bH;
	private double sW ;
	
	
	
	public CaseItem(Context context) {
		this.context = context;
		this.asyncImageLoader = new AsyncImageLoaderBase();

		// Base sizes in pixels for a 480-wide screen: the large image is 360 by 247.5 and each
		// small image is a 120 square.
		bW = 360.0;
		bH = 247.5;
		sW = 120.0;
	}

	public View getListViewItem(List<ListViewItemData> lvData, int pos) {

		View theView = myViewMap.get(pos);

		CaseData caseData = (CaseData) lvData.get(pos);

		if (theView == null) {
			theView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.case_item, null);

			TextView desc = (TextView) theView
					.findViewById(R.id.case_item_desc);

			ImageView bImage = (ImageView) theView
					.findViewById(R.id.case_item_b_img);
			// The cast requires the image's parent in the case layout to be a LinearLayout.
			p = (LinearLayout.LayoutParams) bImage.getLayoutParams();
			// The casts truncate: at scale 1.5 the large image becomes 540 by 371 (371.25 cut
			// down).
			p.height = (int) (bH * scaleRate);
			p.width = (int)(scaleRate * bW);
			bImage.setLayoutParams(p);

			ImageView s1Image = (ImageView) theView
					.findViewById(R.id.case_item_s1_img);
			p = (LinearLayout.LayoutParams) s1Image.getLayoutParams();
			// At scale 1.5 each small image becomes 180 by 180.
			p.height = (int) (scaleRate * sW);
			p.width = (int)(scaleRate * sW);
			s1Image.setLayoutParams(p);

			ImageView s2image = (ImageView) theView
					.findViewById(R.id.case_item_s2_img);
			p = (LinearLayout.LayoutParams) s2image.getLayoutParams();
			p.height = (int) (scaleRate * sW);
			p.width = (int)(scaleRate * sW);
			s2image.setLayoutParams(p);

			ImageButton favButton = (ImageButton) theView
					.findViewById(R.id.case_item_fav);

			// Once a position is cached, later calls skip this whole block, so nothing here
			// rebinds that view to new data.
			myViewMap.put(pos, theView);
		}

		return theView;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState,
			List<ListViewItemData> lvData) {
	}
}
