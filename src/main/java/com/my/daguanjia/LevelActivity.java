/*
 * Shows the ac_personal layout under a TitleBar whose left button closes the screen with a
 * right-slide animation and whose right button does nothing.
 */
package com.my.daguanjia;

import android.os.Bundle;

import com.my.daguanjia.views.TitleBar;

/**
 * 会员等级
 */
public class LevelActivity extends MainBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_personal);

		// Apart from the layout, this call differs from DemoActivity's title-bar setup only in its
		// last boolean argument.
		new TitleBar().setTitleBarSytle(this, "工长大本营", 0, 0, true, false,
				new TitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						LevelActivity.this.finish();
						LevelActivity.this.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}, null);
	}
}
