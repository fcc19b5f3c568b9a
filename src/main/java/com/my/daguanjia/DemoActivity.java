/*
 * Shows the ac_more layout under a TitleBar whose left button closes the screen with a right-slide
 * animation and whose right button does nothing.
 */
package com.my.daguanjia;

import android.os.Bundle;

import com.my.daguanjia.views.TitleBar;

/**
 * 工长大本营
 */
public class DemoActivity extends MainBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_more);

		new TitleBar().setTitleBarSytle(this, "工长大本营", 0, 0, true, true,
				new TitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						DemoActivity.this.finish();
						DemoActivity.this.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}, null);
		
	}
}
