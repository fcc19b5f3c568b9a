/*
 * Runs an ad carousel whose pager has 5000 pages that map back onto a list of image URLs, so
 * swiping seems to have no end in either direction. initContentGallery builds one dot per image,
 * sets the adapter, starts at the middle page and keeps the dots, the pos field and currentIndex
 * in step with the selected page. startAutoSlider schedules a Timer whose ticks go through a
 * Handler to advance the pager, and stopSlider cancels it. startAutoSlider does nothing until
 * initContentGallery has set a non-empty list.
 */
package com.my.daguanjia.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.my.daguanjia.fragment.ContentFragment;
import com.my.daguanjia.util.Screen;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdView {
	ContentFragment fragment;
	FragmentManager manager;
	static final String TAG = "AdView";
	private Activity activity;

	private View homeTop;
	private TextView adDesc;

	/**
	 * Starts at MIDCOUNT, the pager's starting page, so the first timer tick moves to the page after
	 * it.
	 */
	private int currentIndex = MIDCOUNT;

	/**
	 * With 2500 as the start page, there is room for 2500 swipes back and 2499 forward.
	 */
	public static final int LOOPCOUNT = 5000;
	public static final int MIDCOUNT = LOOPCOUNT / 2;

	private ViewPager viewPager;
	private LinearLayout dotView;

	private ImageView[] pointImageViews;
	PagerAdapter galleryAdapter;
	int pos = 0;

	private List<String> imageInfos;

	private Timer clock;

	public AdView(Activity act, int width, int height) {
		this.activity = act;

		homeTop = activity.findViewById(R.id.ad_top);
		viewPager = (ViewPager) activity.findViewById(R.id.ad_vp);
		adDesc = (TextView) activity.findViewById(R.id.ad_desc);
		dotView = (LinearLayout) activity.findViewById(R.id.ad_dot);
		// Dots stay hidden until initContentGallery supplies the list.
		dotView.setVisibility(View.GONE);

		Screen screen = new Screen();
		screen.setFillWidthViewSize(act, "L", homeTop, width, height);
	}

	public void initContentGallery(
			List<String> list
	) {
		dotView.setVisibility(View.VISIBLE);

		this.imageInfos = list;

		dotView.removeAllViews();
		// 根据图片列表的大小动态增加小圆点
		pointImageViews = new ImageView[imageInfos.size()];
		for (int i = 0; i < imageInfos.size(); i++) {
			pointImageViews[i] = new ImageView(activity);
			pointImageViews[i].setBackgroundResource(R.drawable.dot_unselect);
			dotView.addView(pointImageViews[i]);
		}
		// The first dot is selected because the start page, MIDCOUNT, maps to image 0.
		if (imageInfos.size() > 0) {
			for (int i = 0; i < imageInfos.size(); i++) {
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
				((FragmentActivity) activity).getSupportFragmentManager());
		viewPager.setAdapter(galleryAdapter);
		viewPager.setCurrentItem(MIDCOUNT, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				if (imageInfos == null || imageInfos.size() == 0)
					return;
				// Keeps the timer in step with manual swipes, so its next tick moves on from the
				// page now shown.
				currentIndex = position;

				int pos;

				// Example with 3 images: page 2499 gives 3 - 1 % 3 = 2; page 2497 gives 3 - 0 = 3,
				// then 3 % 3 = 0; page 2502 gives 2.
				if (position < MIDCOUNT) {
					pos = imageInfos.size()
							- Math.abs(position - MIDCOUNT) % imageInfos.size();
				} else {
					pos = position - MIDCOUNT;
				}
				pos = pos % imageInfos.size();
				AdView.this.pos = pos;

				for (int i = 0; i < imageInfos.size(); i++) {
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 对图片设置监听
		ContentFragment.setClickImageListener(new ContentFragment.ClickImageListener() {

			@Override
			public void clicked() {

				if (imageInfos == null || imageInfos.size() == 0)
					return;
				// Reads the pager's own current page rather than currentIndex, then maps it with
				// the same formula.
				int position = viewPager.getCurrentItem();

				int pos;

				if (position < MIDCOUNT) {
					pos = imageInfos.size()
							- Math.abs(position - MIDCOUNT) % imageInfos.size();
				} else {
					pos = position - MIDCOUNT;
				}
				pos = pos % imageInfos.size();

				Intent intent = new Intent();
				String url = imageInfos.get(pos);
			}
		});
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// The Handler is created with the AdView, so it runs on that thread's Looper, where
			// onPageSelected writes currentIndex too. The timer thread touches neither the pager
			// nor currentIndex. Past the last page the pager stays where it is.
			currentIndex = currentIndex + 1;
			if (currentIndex < LOOPCOUNT)
				viewPager.setCurrentItem(currentIndex, true);
			return false;
		}
	});

	/**
	 * Cancels any earlier Timer first, so repeated starts never leave two ticking.
	 */
	private void initClock() {
		if (clock != null) {
			clock.cancel();
		}

		// A new Timer each time, since a cancelled Timer cannot schedule again.
		clock = new Timer();

		clock.schedule(new TimerTask() {
			@Override
			public void run() {

				// Runs on the timer thread: first tick after 5 s, then every 8 s, each one moving
				// the pager on through the handler.
				handler.sendEmptyMessage(0);
			}
		}, 5000, 8000);
	}

	public void startAutoSlider() {
		if (imageInfos != null && imageInfos.size() > 0) {
			initClock();
		}
	}

	public void stopSlider() {
		if (clock != null) {
			clock.cancel();
		}
	}

	/**
	 * Every page maps back to one image with the same formula as onPageSelected; the state adapter
	 * makes fragments only for pages near the current one.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return LOOPCOUNT;
		}

		@Override
		public Fragment getItem(int page) {

			int position = 0;
			if (page < MIDCOUNT) {
				if (imageInfos.size() > 0) {
					position = imageInfos.size()
							- Math.abs(page - MIDCOUNT) % imageInfos.size();
				}
			} else {
				position = page - MIDCOUNT;
			}

			// An empty list gives index 0 instead of a modulo by zero.
			int pos = imageInfos.size() > 0 ? position % imageInfos.size() : 0;
			// The fragment field keeps only the most recently created page.
			fragment = ContentFragment.newInstance(pos, imageInfos);
			return fragment;
		}
	}

}
