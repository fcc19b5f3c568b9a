package com.my.daguanjia;

import android.app.Activity;
import android.os.Bundle;

/**
 * 二级页面的基类: registers the screen with BJApp, and the back key closes it with the slide-right
 * animation.
 */
public class BackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
