/*
 * Loads the "url" extra into a WebView with zoom enabled, shows a progress bar while pages load
 * and a toast on load errors, and reports resume and pause to Baidu's StatService.
 */
package com.my.daguanjia;

import android.os.Bundle;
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
 * 网页: shows the "url" extra under a title bar titled by the "title" extra.
 */
public class WebViewActivity extends BackActivity {

	private WebView webView;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		// A missing "title" extra falls back to "网页".
		new SubTitleBar().setTitleBarSytle(this, title == null ? "网页" : title, R.drawable.back_button_state,
				R.drawable.ic_like_btn, true, false, new SubTitleBar.ClickListener() {

					@Override
					public void clickRightButton() {
					}

					@Override
					public void clickLeftButton() {
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}
				}, null);

		webView = (WebView) findViewById(R.id.webview_view);
		loadingBar = (ProgressBar) findViewById(R.id.webloging);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setSupportZoom(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shown on every progress step and hidden at 100, so each new page load brings the
				// bar back.
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.setProgress(newProgress);
				if (newProgress >= 100) {
					loadingBar.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only a toast; the WebView is left showing whatever it has.
				Toast.makeText(WebViewActivity.this, "亲，加载出错了，稍后再试吧~~~", Toast.LENGTH_LONG).show();
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		// StatService.onResume here and StatService.onPause below are called as a pair around the
		// page's visible time.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
