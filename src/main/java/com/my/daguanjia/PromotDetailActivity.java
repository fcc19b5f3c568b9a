/*
 * Shows the static promotion-detail layout under a title bar. Its left button finishes the screen
 * with a slide-right animation, and its right button does nothing.
 */
package com.my.daguanjia;

import android.os.Bundle;

import com.my.daguanjia.views.SubTitleBar;

public class PromotDetailActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_promot_detail);

		new SubTitleBar().setTitleBarSytle(
				PromotDetailActivity.this, "促销活动", R.drawable.ic_back_btn,
				R.drawable.ic_like_btn, true, true,
				new SubTitleBar.ClickListener() {
					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out); 
					}
				}, null);

	}

}
