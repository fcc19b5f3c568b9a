/*
 * Lets the user rate a finished order: it shows the person tied to the order and submits a text
 * appraisal with a star score. The order number comes from the launching intent and is sent by
 * both background tasks. Both tasks post to the same endpoint and differ only in the "type"
 * parameter. LoadCommentInforAsyn starts in onCreate and fills the name, phone, plate and photo
 * views. LoadCommentAsyn runs on the submit button with the typed text and the rating held in
 * startNum. A successful submission, like the back key, finishes this screen and opens
 * MyOrderActivity.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.OrderData;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.AsyncOnlyImageLoader;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBar;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 评价
*/
public class CommemtActivity extends Activity {

	private Activity activity;
	AlertDialog alertDialog;
	OrderData data;
	private EditText coEt;
	private TextView people_name;
	private TextView people_tel;
	private TextView people_carnum;
	private ImageView people_image;
	private Button coBtn;
	private String Order_num;
	private RatingBar ratingBar;
	/**
	 * Score sent with the appraisal. It starts at 5.0 and then follows the rating bar, so an
	 * untouched bar submits "5.0".
	 */
	private float startNum=5.0f;
	AsyncOnlyImageLoader asyncImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.ac_appraise);
		activity = this;
		BJApp.getApp().addActivity(this);
		new SubTitleBar().setTitleBarSytle(this, "我的评价",
				R.drawable.back_button_state, R.drawable.ic_like_btn, true,
				false, new SubTitleBar.ClickListener() {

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
		// Order number supplied by the caller. Both requests send it to identify the order being
		// rated.
		Order_num=getIntent().getStringExtra("order_num");
		// The task's onPostExecute runs on the main thread only after onCreate returns. By then
		// initView below has already looked up the views it fills.
		new LoadCommentInforAsyn().execute();
		initView();
		
	}

	private void initView(){
		people_image=(ImageView)findViewById(R.id.imagePhoto);
		people_name=(TextView)findViewById(R.id.name);
		people_tel=(TextView)findViewById(R.id.tel);
		people_carnum=(TextView)findViewById(R.id.carnum);
		coBtn=(Button)findViewById(R.id.co_btn);
		coBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String content= coEt.getText().toString(); 
				// The score is sent as text, so a rating of 3.5 becomes "3.5". coEt is looked up
				// further down, but this handler runs only on a tap, after initView has finished.
				new LoadCommentAsyn().execute(new String[]{content,startNum+""});
			}
			
		});
		coEt=(EditText)findViewById(R.id.co_et);
		ratingBar=(RatingBar)findViewById(R.id.co_score);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				startNum=rating;
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		/**
		 * 设置此次Activity界面的起始，必须与onPause成对出现，放在Activity的onResume函数中
		 */
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 结束此次界面统计，放在Activity的onPause函数中
		 */
		StatService.onPause(this);
	}
	
	/**
	 * Submits the appraisal. Parameter 0 is the comment text and parameter 1 is the score string.
	 */
	class LoadCommentAsyn extends AsyncTask<String, Void, String>{

		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog=new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.USER_ORDER_NEW),new Parmas("username",BJApp.tel),
					new Parmas("type","appraise"),new Parmas("order_num",Order_num),new Parmas("content",params[0]),new Parmas("score",params[1]));
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing() && dialog.isShowing())
				dialog.dismiss();
			// An empty response shows a retry toast. If the response fails the JSON check and is
			// cleaned to null, no toast is shown and the screen stays as it is.
			if (Tools.isNotNull(result)) {
				result=Tools.getValiateJson(result);
				if(result!=null)
				try {
					JSONObject jso=new JSONObject(result);
					String errorCode=jso.getString("errorcode");
					// Only an empty errorcode counts as success. Then the thanks toast shows and
					// onBackPressed returns to the order list. Any other code leaves the screen
					// open without a message.
					if("".equals(errorCode)){
						Toast.makeText(activity, "谢谢您的评价!", Toast.LENGTH_SHORT).show(); 
						onBackPressed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show(); 
			}
			super.onPostExecute(result);
		}
	}
	
	class LoadCommentInforAsyn extends AsyncTask<String, Void, String>{

		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog=new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the same endpoint as the submission, with type "appraise_info" to read the
			// person's details instead of writing an appraisal.
			return new HttpCon().getHttpPostReponse(Constant.updateConStant(Constant.USER_ORDER_NEW),new Parmas("username",BJApp.tel),
					new Parmas("type","appraise_info"),new Parmas("order_num",Order_num));
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (!isFinishing() && dialog.isShowing())
				dialog.dismiss();
			if (Tools.isNotNull(result)) {
				result=Tools.getValiateJson(result);
				if(result!=null)
				try {
					JSONObject jso=new JSONObject(result);
					String errorCode=jso.getString("errorcode");
					if("".equals(errorCode)){
						jso.getString("order_num");
						// Any of these keys missing throws JSONException, which is logged. The
						// labels are then left as the layout set them.
						String people_name1=jso.getString("people_name");
						String people_tel1=jso.getString("people_tel");
						String people_carnum1=jso.getString("car_plate");
						String people_image1=jso.getString("people_img");
						people_name.setText(people_name1);
						people_tel.setText("电话："+people_tel1);
						people_carnum.setText("车牌："+people_carnum1);
						
						// The photo is loaded asynchronously. A malformed URL is logged and a null
						// bitmap is ignored, so in both cases the ImageView keeps its layout
						// image.
						try {
							URL imgurl=new URL(people_image1);
							asyncImageLoader=new AsyncOnlyImageLoader();
							AsyncOnlyImageLoader.onLoadImage(imgurl, new AsyncOnlyImageLoader.OnLoadImageListener() {
								
								@Override
								public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
									if (bitmap != null) {
										people_image.setImageBitmap(bitmap);
									}
								}
							});
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(activity, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT).show(); 
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onBackPressed() {
		// This screen is finished and the order list is opened with the right-slide animation, so
		// back always leads to MyOrderActivity.
		finish();
		Intent intent = new Intent();
		intent.setClass( CommemtActivity.this, MyOrderActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}
	
}
