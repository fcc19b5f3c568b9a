/*
 * Shows the confirmation screen after an order. The order number and the payment-success texts
 * come from the launching intent's extras. The title bar closes the screen or opens the main
 * screen, and the link opens the order list.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.views.SubTitleBarText;

public class OrderSuccessActivity extends Activity
{


	TextView tv_dingdan;
	TextView tv_chakan;
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	
	@Override
	protected void onResume() {
		StatService.onResume(this);	//集成统计SDK
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);	//集成统计SDK
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_ordersuccess);
		
		tv_dingdan = (TextView)findViewById(R.id.tv_dingdan);
		tv_chakan = (TextView)findViewById(R.id.tv_chakan);
		
		textView1 = (TextView)findViewById(R.id.textView1);
		textView2 = (TextView)findViewById(R.id.textView2);
		textView3 = (TextView)findViewById(R.id.textView3);
		// A missing extras bundle or a null type makes one of the next calls throw. The empty
		// catch then keeps the layout's default texts, and the title bar below is still set up.
		try {
			Intent intent = this.getIntent();
			Bundle b = intent.getExtras(); 
			String orderNum = b.getString("orderNum");
			String type = b.getString("type");

			tv_dingdan.setText("订单编号:"+orderNum);
			// Only type "1" swaps in the payment-success texts and blanks the third line. By then
			// the order number is already shown.
			if(type.equals("1"))  //支付成功
			{
				textView1.setText("恭喜支付成功！");
				textView2.setText("感谢您使用掌上大管家！");
				textView3.setText("");
			}
			
		} catch (Exception e) {
		}
		
		new SubTitleBarText().setTitleBarSytles(
				OrderSuccessActivity.this, 
				"支付成功", 
				R.drawable.back_button_state,
				"关闭", 
				true,
				true,
				new SubTitleBarText.ClickListener() {
					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out); 
					}
					@Override
					public void clickRightText() {
						// Starts the main screen without finishing this one, using the stay
						// animation so no slide is visible.
						Intent intent = new Intent();   
						intent.setClass(OrderSuccessActivity.this, Main_Activity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.stay,R.anim.stay); 
					}
					
				},
				null
			);
		
		tv_chakan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing right after starting the order list takes this screen off the back
				// stack, so Back from the order list skips it.
				startActivity(new Intent(OrderSuccessActivity.this,MyOrderActivity.class));
				OrderSuccessActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
