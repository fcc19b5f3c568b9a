/*
 * Static screen about the "camp" that adds only a title bar whose back button closes it with a
 * slide-out animation, plus statistics tracking. On creation it registers itself with BJApp so
 * clearAllActivity can close it along with the other screens.
 */
package com.my.daguanjia;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.views.SubTitleBar;

public class AboutCampActivity extends BackActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to BJApp's weak activity set so BJApp.clearAllActivity can finish it.
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_about_camp);
		SubTitleBar subTitleBar = new SubTitleBar();
		subTitleBar.setTitleBarSytle(this, "关于大本营",
				R.drawable.ic_back_btn, R.drawable.ic_like_btn,
				true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						finish();
						// Called right after finish so that the slide animations replace the
						// default close transition.
						AboutCampActivity.this.overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}

				}, null);
		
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
}
