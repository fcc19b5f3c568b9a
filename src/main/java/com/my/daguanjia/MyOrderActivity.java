/*
 * Shows the user's orders in three swipeable tabs, "全部", "服务中" and "待评价", each a BJOrderFragment
 * created with argument "1", "2" or "3". Unlike the coupon screen, the fragment list is created
 * and filled inside the MyPagerAdapter constructor, so building the adapter is what populates the
 * pages. When the activity is destroyed, it broadcasts MenuLeftFragment.MEANLEFTUPDATE so that any
 * receiver registered for that action is notified.
 */
package com.my.daguanjia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.fragment.BJOrderFragment;
import com.my.daguanjia.fragment.MenuLeftFragment;
import com.my.daguanjia.views.PagerSlidingTabStrip;
import com.my.daguanjia.views.SubTitleBar;

import java.util.ArrayList;

public class MyOrderActivity extends FragmentActivity {

	/**
	 * Null until MyPagerAdapter is constructed; each new adapter replaces it with a fresh
	 * three-item list.
	 */
	public ArrayList<Fragment> fragments;
	
	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_my_order);
		new SubTitleBar().setTitleBarSytle(this, "我的订单",R.drawable.back_button_state, R.drawable.ic_like_btn, true, false, new SubTitleBar.ClickListener() {
			@Override
			public void clickRightButton() {
				
			}
			@Override
			public void clickLeftButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		}, null);
		initView();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** 初始化组件 */
	private void initView() {

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColorResource(R.color.TextColorWhite);
		tabs.setTabBackground(R.color.TitleBackground);
		tabs.setTabWidth(3);
		viewPager = (ViewPager) findViewById(R.id.mg_pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Opens on the "全部" tab.
		viewPager.setCurrentItem(0);		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabs.setViewPager(viewPager);
	}

	/*** 设置Fragment数据 */
	private void setFragment() {
		// Relies on fragments already being allocated, which the adapter constructor does just
		// before calling this.
		fragments.add(BJOrderFragment.newInstance("1"));
		fragments.add(BJOrderFragment.newInstance("2"));
		fragments.add(BJOrderFragment.newInstance("3"));
		
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}

	/**
	 * viewpagre适配器
	 * 
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Indexed by position in getPageTitle, so it must cover every fragment added in
		 * setFragment.
		 */
		private final String[] TITLES = { "全部", "服务中", "待评价"};
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// Allocation has to precede setFragment, which adds to this list.
			fragments = new ArrayList<Fragment>();
			setFragment();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The broadcast carries no extras; only its action tells receivers that this order screen
		// has closed, and it is sent before super.onDestroy.
		Intent intent = new Intent();
		intent.setAction(MenuLeftFragment.MEANLEFTUPDATE);
		sendBroadcast(intent);
		super.onDestroy();
	}
}
