/*
 * Shows the "商户简介" screen, where the title-bar back button and the device back key both close it
 * with a slide-right transition, and keeps the "num" string extra from the launching intent.
 */
package com.my.daguanjia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.my.daguanjia.views.SubTitleBar;

/**
 *  搬家师傅更多页面
 *
 */
public class MoverMoreActivity extends FragmentActivity{
	
	private String num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_mover_more);
		new SubTitleBar().setTitleBarSytle(this, "商户简介", R.drawable.back_button_state, R.drawable.ic_like_btn,
				true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {

					}

					@Override
					public void clickLeftButton() {
						finish();
						// The slide-right pair replaces the default exit animation; onBackPressed
						// applies the same pair.
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}

				}, null);
		// Null when the starting intent carries no "num" extra.
		num = getIntent().getStringExtra("num");
		initView();
	}
	
	private void initView(){
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
}
