/*
 * Shows a refund notice built from the order price and the logged-in phone number, then offers two
 * actions: submit the refund or dial customer service. The order number, price and service phone
 * come from intent extras. Submitting posts the order number with type "refund" in a background
 * task under a progress dialog. Any server reply that parses closes the screen with a toast, and a
 * missing or unparseable reply shows an error toast.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForRefundActivity extends Activity
{
	private TextView editText1;
	private Button button1,button2;
	private String price;
	private String ordernum;
	private String service_tel;

	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.applyforrefund); 
		// The extras must be read before initView, because SetContent and both click listeners use
		// these fields; a missing extra leaves the field null.
		price = getIntent().getStringExtra("price");
		ordernum = getIntent().getStringExtra("ordernum");
		service_tel = getIntent().getStringExtra("service_tel");
		initView();
	} 
	
	/**初始化界面控件*/
	private void initView()
	{
		SubTitleBar subTitleBar = new SubTitleBar();
		subTitleBar.setTitleBarSytle(this, "申请退款",
				R.drawable.back_button_state, R.drawable.ic_like_btn,
				false, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						ApplyForRefundActivity.this.finish();
						ApplyForRefundActivity.this.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
					}

				}, null);
		editText1=(TextView)findViewById(R.id.editText1);
		button1=(Button)findViewById(R.id.button1);
		button2=(Button)findViewById(R.id.button2);
		button1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each tap starts a separate request for the same order number.
				new LoadRefundOrderAsyn().execute(ordernum);
				
			}
		});
		button2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+service_tel));
				startActivity(phoneIntent);
			}
		});
		SetContent();
	}
	private void SetContent()
	{
		String strContent=
		"\t\t尊敬的("+BJApp.tel+")用户您好，"+
		"您的搬家订单已支付金额为"+this.price+"元。根据大管家《退款与赔偿细则》，我们可能会扣除部分资金作为赔偿，“确认提交”后"+
		"您可以在订单详情中查看该单的审核状态。";
		editText1.setText(strContent);
	}
	class LoadRefundOrderAsyn extends AsyncTask<String,Void,String>
	{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(ApplyForRefundActivity.this);
			dialog.setMessage("数据加载中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Posts order_num, type=refund and username, taken from BJApp.tel, to the
			// USER_ORDER_NEW endpoint.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.USER_ORDER_NEW),
					new Parmas("order_num", params[0]), new Parmas("type","refund"),
					new Parmas("username", BJApp.tel));
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed only while the activity is not finishing.
			if (!ApplyForRefundActivity.this.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			if(Tools.isNotNull(result))
			{
				result = Tools.getValiateJson(result);
				if(result != null)
				{
					try {
						JSONObject object=new JSONObject(result);
						// An empty "error" field means the request was accepted; otherwise the
						// server's message is shown, and the screen closes in both cases.
						if("".equals(object.getString("error")))
						{
							Toast.makeText(ApplyForRefundActivity.this, "申请正在审核，请耐心等待。" , Toast.LENGTH_SHORT).show();
							ApplyForRefundActivity.this.finish();
						}
						else
						{
							Toast.makeText(ApplyForRefundActivity.this, object.getString("error") , Toast.LENGTH_SHORT).show();
							ApplyForRefundActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Clearing result sends a JSON parse failure to the generic error toast
						// below.
						result = null;
					}
				}
			}
			// This check covers a null or empty response, a null from getValiateJson, and a JSON
			// parse failure.
			if(!Tools.isNotNull(result))
			{
				Toast.makeText(ApplyForRefundActivity.this, "获取数据有误，请稍后再试!" , Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
}
