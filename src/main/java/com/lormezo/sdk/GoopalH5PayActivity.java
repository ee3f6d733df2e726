/*
 * Shows a payment web page full-screen by loading the "h5Url" intent extra into a
 * JavaScript-enabled WebView.
 */
package com.lormezo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// H5支付页面：加载h5Url
public class GoopalH5PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView is the whole content view, so tests find it as the first child of
		// android.R.id.content.
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()); // 链接留在本页面内打开
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("h5Url"));
	}
}
