/*
 * Sends the free text the user typed as feedback. The send button copies the text into content,
 * rejects an empty entry and starts SendAsync. SendAsync URL-encodes the user and the content,
 * then posts them to Constant.FEEDBACK with "&action=add". onPostExecute thanks the user and
 * closes the screen, or shows the server's "error" text in a toast.
 */
package com.my.daguanjia;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BackActivity {
	/**
	 * Both buttons are the title-bar buttons from ac_feedback: one closes the screen and the other
	 * sends.
	 */
	private Button sendBtn, backBtn;
	private EditText et_feedback;
	/**
	 * The click handler writes this value and SendAsync.doInBackground reads it on the worker
	 * thread.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_feedback);
		backBtn = (Button) findViewById(R.id.t_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
				FeedBackActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		sendBtn = (Button) findViewById(R.id.t_right_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// et_feedback is assigned in initView, which runs at the end of onCreate, before
				// any click can happen.
				content = et_feedback.getText().toString();
				if (content.length() == 0) {
					Toast.makeText(FeedBackActivity.this, "反馈内容不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					new SendAsync().execute();
				}
			}
		});
		initView();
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
	
	private void initView() {
		et_feedback = (EditText) findViewById(R.id.et);
	}
	

	class SendAsync extends AsyncTask<Integer, Integer, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(FeedBackActivity.this);
			dialog.setMessage("正在发送...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			try {
				// The action goes into the URL, not into the POST parameters.
				String action = "&action=add";
				HttpCon con = new HttpCon();
				// When BJApp.tel is null or empty, the user is sent as "0". Both values are UTF-8
				// URL-encoded before being handed to getHttpPostReponse, so "a b" is sent as
				// "a+b".
				return con.getHttpPostReponse(Constant.FEEDBACK + action,
						new Parmas("user", URLEncoder.encode(BJApp.tel==null || BJApp.tel.equals("") ? "0" : BJApp.tel, "UTF-8")),
						new Parmas("content", URLEncoder.encode(content, "UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The method returns null only when the UTF-8 encoding threw.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// An empty reply, a reply that fails validation or a parse exception ends silently,
			// once the progress dialog has been dismissed.
			if (Tools.isNotNull(result)) {
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						JSONObject data = new JSONObject(result);
						// Success means an empty "errorcode", and only then does the screen close.
						if (data.getString("errorcode").equals("")) {
							Toast.makeText(FeedBackActivity.this, "谢谢你的建议!",
									Toast.LENGTH_SHORT).show();
							FeedBackActivity.this.finish();
						} else {
							Toast.makeText(FeedBackActivity.this,
									data.getString("error"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}

	}
}
