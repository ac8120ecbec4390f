/*
 * Full-screen WebView cashier that loads the URL passed under PARAM_URL. It exposes itself to the
 * page as "android". The page's single payResult call stores the result in AliPay.buyResult and
 * closes the activity. The stored value is the only hand-off; nothing is called back from here.
 */
package com.jaltano.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.pay.product.AliPay;

/**
 * H5 收银台: 加载 PARAM_URL, 页面通过 window.android.payResult(result) 告知结果后关闭.
 * 结果记入 AliPay.buyResult, 由渠道在 onResume 时回调.
 */
public class PayWebViewActivity extends Activity {

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 每个收银台都从无结果开始, 上一个收银台的结果不带入
		AliPay.buyResult = -1;

		String url = getIntent().getStringExtra(WebViewActivity.PARAM_URL);
		Log.i("PayWebViewActivity, url: " + url);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// The activity itself is the bridge object, so payResult below is what the page invokes.
		webView.addJavascriptInterface(this, "android");
		webView.loadUrl(url);
	}

	/** 支付结果: 0 失败, 1 成功, 2 取消 */
	@JavascriptInterface
	public void payResult(int result) {
		Log.i("PayWebViewActivity, payResult: " + result);
		// Stored exactly as the page sends it, with no range check: payResult(1) leaves buyResult
		// at 1.
		AliPay.buyResult = result;
		finish();
	}
}
