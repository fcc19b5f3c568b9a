/*
 * Opens a payment page in a WebView. The base address and the order fields arrive as intent extras
 * and are joined into one GET query that is loaded once in onCreate. A progress bar follows the
 * load and hides at 100, and a load error only shows a toast. The left title-bar button finishes
 * with a slide-out animation, and the right one does nothing.
 */
package com.my.daguanjia;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.my.daguanjia.views.SubTitleBar;

/** 
 * @Description: 网页支付。
 */
public class PayWebViewActivity extends BackActivity {
	
	private WebView webView;
	private String baseUrl;
	private String title;
	private ProgressBar loadingBar;
    
    private String WIDout_trade_no;
    private String WIDtotal_fee;
    private String WIDseller_email;
    private String WIDsubject;
    private String username;
    private String urlStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);		
		//这几个变量分别为，网址，标题，订单号，金额...
		baseUrl=getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");	
		WIDout_trade_no=getIntent().getStringExtra("WIDout_trade_no");
		WIDtotal_fee=getIntent().getStringExtra("WIDtotal_fee");
		WIDseller_email=getIntent().getStringExtra("WIDseller_email");
		WIDsubject=getIntent().getStringExtra("WIDsubject");
		username=getIntent().getStringExtra("username");
		
		// Parameters go in a fixed order: trade number, total fee, seller email, subject,
		// username. A missing extra is concatenated as the text null, for example
		// "&username=null".
		urlStr=baseUrl+"?WIDout_trade_no=" + WIDout_trade_no+ "&WIDtotal_fee="+ WIDtotal_fee
				+"&WIDseller_email="+ WIDseller_email+"&WIDsubject="+ WIDsubject + "&username="+ username;
		
		// A null title falls back to the generic web-page caption.
		new SubTitleBar().setTitleBarSytle(this,title==null? "网页":title, R.drawable.back_button_state,
				R.drawable.ic_like_btn,
				true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {//返回键回退
						finish();
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out); 
					}
				},
				null
				);
		
		webView=(WebView)findViewById(R.id.webview_view);
		loadingBar=(ProgressBar)findViewById(R.id.webloging);
		 WebSettings mWebSettings = webView.getSettings();  
				 //设置缩放控制
		       mWebSettings.setBuiltInZoomControls(true);
		       	//设置是否可以缩放，默认为true
		       mWebSettings.setSupportZoom(true);  
		       
		//设置websettting的加载进度条
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is made visible again on every callback, so a second load, such as a
				// redirect, brings it back after it was hidden.
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.setProgress(newProgress);
				// At 100 or more the bar hides; below that it stays visible with the current
				// percentage.
				if (newProgress>=100) {
					loadingBar.setVisibility(View.GONE);
				}
			}
		});
		//加载出错时提示
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The page stays open after the toast, so the user can still go back.
				Toast.makeText(PayWebViewActivity.this, "亲，加载出错了，稍后再试吧~~~", Toast.LENGTH_LONG).show();
			}
		});
		webView.loadUrl(urlStr);
		Log.i("payweb", urlStr);
	}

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
	protected void onDestroy() {
		super.onDestroy();
	}

}
