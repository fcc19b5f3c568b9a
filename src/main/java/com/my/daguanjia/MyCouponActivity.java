/*
 * Shows the user's coupons in two swipeable tabs, unused and used, each a CouponFragment created
 * with argument "1" or "2". initView wires the back button and a help link that opens
 * WebViewActivity on the coupon-instructions page, then sets up the tab strip and pager.
 * setFragment fills the fragments list before the adapter is attached. MyPagerAdapter reads that
 * same list for its page count and pages, while its own TITLES array supplies the tab labels by
 * the same index.
 */
package com.my.daguanjia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.fragment.CouponFragment;
import com.my.daguanjia.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	
	List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_coupon);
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
		Button but = (Button) findViewById(R.id.t_back_btn);
		but.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		
		TextView tv_uese_doc = (TextView) findViewById(R.id.useDocu);
		tv_uese_doc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern as the other web pages: a title plus a fixed address whose query
				// string is Constant.PARM.
				String url = "http://www.app-api.example/Api/web/coupon_intro.php?"+Constant.PARM;
				Intent intent = new Intent();
				intent.putExtra("title", "优惠券使用说明");
				intent.putExtra("url", url);
				intent.setClass(MyCouponActivity.this, WebViewActivity.class);
				startActivity(intent);
				
			}
		});

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setBackgroundResource(R.color.TitleBackground);
		tabs.setIndicatorColorResource(R.color.TextColorWhite);
		tabs.setTabWidth(2);
		viewPager = (ViewPager) findViewById(R.id.mg_pager);
		// Must come before the adapter is set, because getCount returns fragments.size() and an
		// empty list would give the pager no pages.
		setFragment();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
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
		// Bound last, once the pager has its adapter and page titles.
		tabs.setViewPager(viewPager);
	}

	/*** 设置Fragment数据 */
	private void setFragment() {
		// Index order here fixes tab order: position 0 holds "1" under "未使用的优惠卷", and position 1
		// holds "2" under "已使用的优惠卷".
		fragments.add(CouponFragment.newInstance("1"));
		fragments.add(CouponFragment.newInstance("2"));
	}

	@Override
	public void onBackPressed() {
		// Closes with the same slide-right pair as the back button.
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
		 * Must have at least as many entries as fragments; with a third fragment, getPageTitle(2)
		 * would throw ArrayIndexOutOfBoundsException.
		 */
		private final String[] TITLES = { "未使用的优惠卷", "已使用的优惠卷" };
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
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
}
