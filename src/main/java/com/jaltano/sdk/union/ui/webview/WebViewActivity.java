/*
 * Hosts either the payment page or the agreement page in a WebView. The intent carries the URL,
 * plus the order JSON for payment. A JavaInterface bound to this activity lets the page start
 * payment. The order is parsed on demand into a map for PayManager. Pressing back on a payment
 * page reports cancel code 34, and resume events are forwarded to PayManager.
 */
package com.jaltano.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网页界面: 支付页 (PayManager 传入 PARAM_URL 和订单 BASIC_PARAMS) 或用户协议页 (只有 PARAM_URL).
 * 页面通过 JavaInterface ("android") 选择支付方式.
 */
public class WebViewActivity extends Activity {

	public static final String PARAM_URL = "PARAM_URL";
	public static final String BASIC_PARAMS = "BASIC_PARAMS";

	private String basicParams;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra(PARAM_URL);
		// Stays null when the intent has no BASIC_PARAMS; getPayParams and onBackPressed both use
		// that to tell the agreement page apart.
		basicParams = getIntent().getStringExtra(BASIC_PARAMS);
		Log.i("WebViewActivity, url: " + url);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// A new bridge is created per activity so pay() can call back into this instance.
		webView.addJavascriptInterface(new JavaInterface(this), "android");
		webView.loadUrl(url);

		// 支付界面已打开: 清除 PayManager 的标记, 页面才能发起支付 (同 PayActivity)
		PayManager.getInstance().setIsPay(false);
	}

	/** 订单参数; 协议页没有订单时为空 */
	public HashMap<String, Object> getPayParams() {
		try {
			// Any parse failure, including a null or malformed basicParams, is caught and yields
			// an empty map.
			return HttpParam.jsonToMap(new JSONObject(basicParams));
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}

	@Override
	public void onBackPressed() {
		// The platform back handling runs first; the cancel is reported afterwards, and only for a
		// payment page.
		super.onBackPressed();
		// 支付页返回视为取消, 同 PayActivity
		if (basicParams != null) {
			PayManager.getInstance().getPayCallback().onFinished(34, MyCommon.jsonMsg("支付取消"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so PayManager can react when the user returns
		// from another app.
		PayManager.getInstance().onResume(this);
	}
}
