package com.my.daguanjia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 首页各页的基类 (the tab pages and the home tiles): a FragmentActivity, since AdView hosts its
 * pages in the support fragment manager; registers the screen with BJApp.
 */
public class MainBaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
	}
}
