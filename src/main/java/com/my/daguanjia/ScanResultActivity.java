/*
 * Shows the text passed in the "RESULT" intent extra under a title bar whose back button closes
 * the screen with a slide-right animation.
 */
package com.my.daguanjia;

import android.os.Bundle;
import android.widget.TextView;

import com.my.daguanjia.views.SubTitleBar;
import com.my.daguanjia.views.SubTitleBar.ClickListener;

public class ScanResultActivity extends BackActivity{
	
	private TextView content;
	private String result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result);
		
		
		// If the extra is absent the value is null, and TextView.setText then shows empty text.
		result=getIntent().getStringExtra("RESULT");
		
		initViews();
	}
	
	private void initViews(){
		SubTitleBar titleBar=new SubTitleBar();
		titleBar.setTitleBarSytle(ScanResultActivity.this, "二维码扫描", R.drawable.back_button_state, R.drawable.ic_like_btn, true, false, new ClickListener() {
			
			@Override
			public void clickRightButton() {
				
			}
			
			@Override
			public void clickLeftButton() {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
			}
		}, null);
			
		content=(TextView)findViewById(R.id.scan_result_text);
		
		content.setText(result);
	}
	
	/**
	 * finish() and the animation run before super.onBackPressed(), which also finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
		super.onBackPressed();
		
	}
	
}
