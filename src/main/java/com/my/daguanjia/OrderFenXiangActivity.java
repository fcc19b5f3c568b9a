/*
 * Fetches share content for the signed-in user from the server and shares it to WeChat (a friend
 * or Moments), Sina Weibo or QQ through ShareSDK. A button tap starts a FenXiang task tagged with
 * the chosen platform. The task posts the username off the main thread. Back on the main thread it
 * checks that the reply is JSON and dispatches on the tag: WeChat opens a chooser dialog, while
 * Weibo and QQ share straight away. Each share path parses the JSON again, goes ahead only if
 * errorcode or error is empty, and trims the query from the url. Share outcomes reach the user as
 * toasts through handler messages 1 to 3.
 */
package com.my.daguanjia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.my.daguanjia.config.Constant;
import com.my.daguanjia.entity.Parmas;
import com.my.daguanjia.net.HttpCon;
import com.my.daguanjia.util.Tools;
import com.my.daguanjia.views.SubTitleBarText;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFenXiangActivity extends Activity implements
		View.OnClickListener {
	/**
	 * ORDER_FENXIANG, ORDER_FENXIANG_WEIBO and ORDER_FENXIANG_QQ tag tasks. ORDER_FENXIANG_WEIXINF
	 * and ORDER_FENXIANG_WEIXINP are the chooser dialog's item indices, not task tags.
	 */
	private static int ORDER_FENXIANG = 1001;
	private static int ORDER_FENXIANG_WEIXINF = 0;
	private static int ORDER_FENXIANG_WEIXINP = 1;
	private static int ORDER_FENXIANG_WEIBO = 2;
	private static int ORDER_FENXIANG_QQ = 3;
	private IWXAPI api;
	/**
	 * Holds this activity, set in onCreate before initView reads it as the context and the click
	 * listener.
	 */
	Activity activity;
	private Button btnWeiXin, btnWeiBo, btnQQ;
	OnekeyShare oks;
	/**
	 * The handler is built while the activity is constructed, so it is bound to that thread's
	 * looper. Messages sent from the share listeners are therefore handled there, whatever thread
	 * the callbacks run on.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// These codes must match the ones the platform listeners send: 1 error, 2 success, 3
			// cancelled.
			switch (msg.what) {
			case 1:
				Toast.makeText(OrderFenXiangActivity.this, "分享出错", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(OrderFenXiangActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(OrderFenXiangActivity.this, "取消了分享 ", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BJApp.getApp().addActivity(this);
		setContentView(R.layout.fr_content_fenxiang);
		// Must be assigned before initView, which calls findViewById on it and casts it to a click
		// listener.
		this.activity = this;
		new SubTitleBarText().setTitleBarSytles(OrderFenXiangActivity.this,
				"分享有礼", R.drawable.back_button_state, "", true, false,
				new SubTitleBarText.ClickListener() {

					@Override
					public void clickRightText() {
					}

					@Override
					public void clickLeftButton() {
						// The slide animation is set right after finish so it applies to this
						// close.
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}, null);
		initView();
	}

	private void initView() {
		// The share paths call initSDK again before each share.
		ShareSDK.initSDK(OrderFenXiangActivity.this);
		// Creates a WeChat API handle and registers the app id with it; this class does not read
		// api anywhere else.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		btnWeiXin = (Button) activity.findViewById(R.id.fr_order_weixin);
		btnWeiBo = (Button) activity.findViewById(R.id.fr_order_weibo);
		btnQQ = (Button) activity.findViewById(R.id.fr_order_qq);
		// The cast holds because this class implements View.OnClickListener, so all three buttons
		// route to onClick.
		btnWeiXin.setOnClickListener((View.OnClickListener) activity);
		btnWeiBo.setOnClickListener((View.OnClickListener) activity);
		btnQQ.setOnClickListener((View.OnClickListener) activity);
	}

	@Override
	public void onClick(View v) {
		// Each tap starts a new task and shows a new progress dialog. The empty Parmas array is
		// ignored, since doInBackground builds its own parameter.
		switch (v.getId()) {
		case R.id.fr_order_weixin:
			// The WeChat button uses tag 1001, so the task opens the friend or Moments chooser
			// instead of sharing directly.
			new FenXiang(ORDER_FENXIANG)
					.execute(new Parmas[0]);
			break;
		case R.id.fr_order_weibo:
			new FenXiang(ORDER_FENXIANG_WEIBO).execute(new Parmas[0]);
			break;
		case R.id.fr_order_qq:
			new FenXiang(ORDER_FENXIANG_QQ).execute(new Parmas[0]);
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 is a WeChat friend and index 1 is Moments.
	 */
	private String[] shareTargets = new String[] { "微信好友", "朋友圈" };

	/**
	 * result is JSON text that onPostExecute has already validated; each branch below parses it
	 * again.
	 */
	private void showListDialog(final String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选择:");
		builder.setItems(shareTargets, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index, so the values 0 and 1 must stay in step with
				// the order of the shareTargets array.
				if (which == ORDER_FENXIANG_WEIXINF) {
					try {
						JSONObject object = new JSONObject(result);
						String errorcode = object.getString("errorcode");
						String error = object.getString("error");
						// Goes ahead when either field is an empty string. A missing key makes
						// getString throw, and the catch below shows the share error.
						if ((errorcode != null && errorcode.equals(""))
								|| (error != null && error.equals(""))) {
							ShareSDK.initSDK(activity);
							Wechat.ShareParams sp = new Wechat.ShareParams();
							sp.text = object.getString("text");
							String url = object.getString("url");
							sp.url = url;
							// Keeps everything before the last '?', so "a/b?x=1" becomes "a/b";
							// a url with no '?' stays whole.
							String urlwei = url.lastIndexOf("?") < 0 ? url : url.substring(0,
									url.lastIndexOf("?"));
							sp.url = urlwei;
							sp.imageUrl = object.getString("img");
							sp.shareType = 4;
							Platform plat = ShareSDK
									.getPlatform(Wechat.NAME);
							// Turns the share outcome into handler codes: 1 for an error, 2 for
							// completion, 3 for a cancel.
							plat.setPlatformActionListener(new PlatformActionListener() {

								@Override
								public void onError(
										Platform arg0, int arg1,
										Throwable arg2) {
									handler.sendEmptyMessage(1);
									Log.i("error", "---error="
											+ arg2.getLocalizedMessage());
								}

								@Override
								public void onComplete(
										Platform arg0, int arg1,
										HashMap<String, Object> arg2) {
									handler.sendEmptyMessage(2);
									Log.i("onComplete",
											"--oncomplete=" + arg1);
								}

								@Override
								public void onCancel(Platform arg0,
										int arg1) {
									handler.sendEmptyMessage(3);
								}
							});
							plat.share(sp);
						} else {
							// Reached when both errorcode and error are non-empty; the server's
							// error text is shown as is.
							Toast.makeText(OrderFenXiangActivity.this,
									object.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A missing key, bad JSON or a failure thrown by the SDK all end here and
						// show the generic share error.
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}

				}
				if (which == ORDER_FENXIANG_WEIXINP) {
					try {
						JSONObject object = new JSONObject(result);
						String errorcode = object.getString("errorcode");
						String error = object.getString("error");
						if ((errorcode != null && errorcode.equals(""))
								|| (error != null && error.equals(""))) {
							ShareSDK.initSDK(OrderFenXiangActivity.this.activity);
							WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
							String url = object.getString("url");
							sp.url = url;
							String urlwei = url.lastIndexOf("?") < 0 ? url : url.substring(0,
									url.lastIndexOf("?"));
							sp.url = urlwei;
							// Moments text carries the trimmed link at its end, so text "Hi" with
							// url "a/b?x=1" becomes "Hia/b".
							sp.text = object.getString("text") + urlwei;
							sp.imageUrl = object.getString("img");
							sp.shareType = 4;
							Platform plat = ShareSDK
									.getPlatform(WechatMoments.NAME);
							plat.share(sp);
						} else {
							Toast.makeText(OrderFenXiangActivity.this,
									object.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}
		});
		builder.create().show();
	}

	/**
	 * The tag chosen at construction decides what onPostExecute does with the server reply.
	 */
	class FenXiang extends AsyncTask<Parmas, Void, String> {
		ProgressDialog dialog;
		public int tag = 0;

		public FenXiang(int type) {
			this.tag = type;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up, and does not close on outside touches, until
			// onPostExecute dismisses it.
			dialog = new ProgressDialog(activity);
			dialog.setMessage("数据加载中...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Parmas... params) {
			try {
				// Waits 200 ms before the request, and ignores an interruption of that wait.
				Thread.sleep(200);
			} catch (Exception e) {
			}
			// Posts the username field, taken from BJApp.tel, to the share-text URL from Constant.
			// The returned string goes to onPostExecute.
			return new HttpCon().getHttpPostReponse(
					Constant.updateConStant(Constant.SHARE_TEXT), new Parmas(
							"username", BJApp.tel));
		}

		protected void onPostExecute(String result) {
			// Dismisses the dialog only while the activity is not finishing and the dialog is
			// still showing.
			if (!activity.isFinishing() && dialog.isShowing()) {
				dialog.dismiss();
			}
			// When Tools.isNotNull rejects the reply, nothing beyond dismissing the dialog
			// happens.
			if (Tools.isNotNull(result)) {
				// A null result from getValiateJson means the reply could not be validated, so the
				// data-error toast is shown instead.
				result = Tools.getValiateJson(result);
				if (result != null) {
					try {
						// Parsing here only checks that the text is JSON before dispatch; a
						// failure here or in a Weibo or QQ share shows the share error.
						JSONObject object = new JSONObject(result);
						// A tag other than the three handled here shows the reply's error field.
						if (this.tag == ORDER_FENXIANG) {
							showListDialog(result);
						} else if (this.tag == ORDER_FENXIANG_WEIBO) {
							weSina(result);
						} else if (this.tag == ORDER_FENXIANG_QQ) {
							tencentQQ(result);
						} else {
							Toast.makeText(OrderFenXiangActivity.this,
									object.getString("error"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				} else {
					Toast.makeText(OrderFenXiangActivity.this, "获取数据有误，请稍后再试!", Toast.LENGTH_SHORT)
							.show();
				}

			}
			super.onPostExecute(result);
		}

		/**
		 * Uses the same empty-errorcode-or-error check as the WeChat paths. The trimmed url goes
		 * into titleUrl and is not appended to the text.
		 */
		private void tencentQQ(String result) throws JSONException {
			JSONObject object = new JSONObject(result);
			String errorcode = object.getString("errorcode");
			String error = object.getString("error");
			if ((errorcode != null && errorcode.equals(""))
					|| (error != null && error.equals(""))) {
				ShareSDK.initSDK(activity);
				QQ.ShareParams sp = new QQ.ShareParams();
				sp.text = object.getString("text");
				String url = object.getString("url");
				// A url without '?' is kept whole.
				String urlwei = url.lastIndexOf("?") < 0 ? url : url.substring(0, url.lastIndexOf("?"));
				sp.titleUrl = urlwei;
				sp.imageUrl = object.getString("img");
				sp.setShareType(4);
				Platform plat = ShareSDK.getPlatform(QQ.NAME);
				plat.share(sp);
			} else {
				Toast.makeText(OrderFenXiangActivity.this,
						object.getString("error"), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Trims the url in place and uses it both as the link and as a suffix of the text. This
		 * path reports its outcome through the same handler codes as the WeChat friend share.
		 */
		private void weSina(String result) throws JSONException {
			JSONObject object = new JSONObject(result);
			String errorcode = object.getString("errorcode");
			String error = object.getString("error");
			if ((errorcode != null && errorcode.equals(""))
					|| (error != null && error.equals(""))) {
				ShareSDK.initSDK(OrderFenXiangActivity.this);
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				String url = object.getString("url");
				url = url.lastIndexOf("?") < 0 ? url : url.substring(0, url.lastIndexOf("?"));
				sp.setUrl(url);
				sp.setText(object.getString("text") + url);
				sp.setImageUrl(object.getString("img"));
				sp.setShareType(4);
				// Looks up the platform by its literal name string.
				Platform plat = ShareSDK.getPlatform("SinaWeibo");
				plat.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1,
							Throwable arg2) {
						handler.sendEmptyMessage(1);
						Log.i("error", "---error="
								+ arg2.getLocalizedMessage());
					}

					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						handler.sendEmptyMessage(2);
						Log.i("onComplete", "--oncomplete=" + arg1);
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						handler.sendEmptyMessage(3);
					}
				});
				plat.share(sp);
			} else {
				Toast.makeText(OrderFenXiangActivity.this,
						object.getString("error"), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
