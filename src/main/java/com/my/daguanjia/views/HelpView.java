/*
 * Shows a set of help pages, one per resource id in res, in a pager inside a given view, with a
 * row of dots marking the current page. initContentGallery must be called to build the dots and
 * set the adapter. Scroll callbacks record the last position and offset, and when scrolling goes
 * idle on page index 3 with no offset the whole view is hidden and Tools.setHelpState is called
 * with false.
 */
package com.my.daguanjia.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.daguanjia.R;
import com.my.daguanjia.fragment.HelpFragment;
import com.my.daguanjia.util.Tools;

public class HelpView {
	HelpFragment fragment;
	FragmentManager manager;
	static final String TAG = "AdView";
	
	private int[] res;
	private View view;

	private FragmentActivity activity;
	private View homeTop;
	private TextView adDesc;

	private int currentIndex = 0;
	
	private ViewPager viewPager;
	private LinearLayout dotView;

	private ImageView[] pointImageViews;
	PagerAdapter galleryAdapter;
	int pos = 0;

	
	private int lastPosition;
	private int lastOffsetPixels;

	/**
	 * All views are looked up inside view, and that same view is hidden once the final check
	 * passes.
	 */
	public HelpView(FragmentActivity act,int[] res,View view) {
		this.activity = act;
		this.res = res;
		this.view = view;
		homeTop = view.findViewById(R.id.h_ad_top);
		viewPager = (ViewPager) view.findViewById(R.id.h_ad_vp);
		adDesc = (TextView) view.findViewById(R.id.h_ad_desc);
		dotView = (LinearLayout) view.findViewById(R.id.h_ad_dot);
		dotView.setVisibility(View.GONE);
	}


	public void initContentGallery(
	) {

		dotView.removeAllViews();
		// 根据图片列表的大小动态增加小圆点
		pointImageViews = new ImageView[res.length];
		for (int i = 0; i < res.length; i++) {
			pointImageViews[i] = new ImageView(activity);
			pointImageViews[i].setBackgroundResource(R.drawable.dot_unselect);
			dotView.addView(pointImageViews[i]);
		}
		if (res.length > 0) {
			for (int i = 0; i < res.length; i++) {
				if (i == 0) {
					pointImageViews[i]
							.setBackgroundResource(R.drawable.dot_select);
				} else {
					pointImageViews[i]
							.setBackgroundResource(R.drawable.dot_unselect);
				}
			}
		}

		galleryAdapter = new PagerAdapter(
				activity.getSupportFragmentManager());
		viewPager.setAdapter(galleryAdapter);
		// Starts on page 0 without animation, matching the first dot selected above.
		viewPager.setCurrentItem(0, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;

				// Pages map one to one onto res, so the page index is the dot index.
				pos = position;

				for (int i = 0; i < res.length; i++) {
					if (pointImageViews[i] != null) {
						if (pos == i) {
							pointImageViews[i]
									.setBackgroundResource(R.drawable.dot_select);
						} else {
							pointImageViews[i]
									.setBackgroundResource(R.drawable.dot_unselect);
						}
					}
				}// end of for
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
				System.out.println("====onPageScrolled========"+positionOffset+"  "+offsetPixels);
				// Kept for onPageScrollStateChanged, which gets no position of its own; after a
				// scroll settles these hold the page it stopped on and 0.
				lastPosition = position;
				lastOffsetPixels = offsetPixels ;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println("====onPageScrollStateChanged========"+state+"  ");
				// hide the help pages once the user stops on page 3 without further scrolling
				if (state == ViewPager.SCROLL_STATE_IDLE && lastPosition == 3  && lastOffsetPixels == 0 ) {
					view.setVisibility(View.GONE);
					Tools.setHelpState(activity, false);	
				}
			}
		});

	}

	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return res.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its index and the whole array of ids.
			fragment = HelpFragment.newInstance(position , res);
			return fragment;
		}
	}

}
