package com.my.daguanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.daguanjia.config.Constant;

/**
 * 支付: hands the order to the pay page (PayWebViewActivity) and closes. The order number comes as
 * "order_num" (or "num"), the amount as "price" and the subject as "order_titll".
 */
public class StartPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent order = getIntent();
		String orderNum = order.getStringExtra("order_num");
		if (orderNum == null) {
			orderNum = order.getStringExtra("num");
		}
		String subject = order.getStringExtra("order_titll");
		Intent intent = new Intent(this, PayWebViewActivity.class);
		intent.putExtra("url", Constant.PAY);
		intent.putExtra("title", "订单支付");
		intent.putExtra("WIDout_trade_no", orderNum);
		intent.putExtra("WIDtotal_fee", order.getStringExtra("price"));
		intent.putExtra("WIDsubject", subject == null ? "大管家搬家" : subject);
		intent.putExtra("username", BJApp.tel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		finish();
	}
}
