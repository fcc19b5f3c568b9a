/*
 * Shows the works detail layout under a title bar. The left button closes the screen with a
 * slide-right animation, and the right button does nothing.
 */
package com.my.daguanjia;

import android.os.Bundle;

import com.my.daguanjia.views.SubTitleBar;

public class WorksDetailActivity extends BackActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_detail);
		SubTitleBar titleBar = new SubTitleBar();
		titleBar.setTitleBarSytle(WorksDetailActivity.this, "设计作品详情", R.drawable.ic_back_btn,
				R.drawable.ic_like_btn,true, false,
				new SubTitleBar.ClickListener() {
					@Override
					public void clickRightButton() {
						
					}
					@Override
					public void clickLeftButton() {
                      finish();
                      // Called right after finish() so that this animation, not the default one,
                      // plays as the screen closes.
                      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				},null);
	}

}
