/*
 * JavaScript bridge for the payment page. The page reads the order JSON and calls pay with its
 * chosen method. The type, payType and startUrl arguments are kept in static fields for other
 * classes to read through the static getters. Payment is then started on the UI thread through
 * PayManager. The channel's return code is mapped to one of 32, 34, 35, 37 or 33, then handed to
 * PayManager's pay callback, and the hosting activity is closed unless the code was 36.
 */
package com.jaltano.sdk.union.ui.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.pay.PayManager;

import org.json.JSONObject;

/**
 * 支付页的 JS 桥 (window.android). 页面读取订单参数, 再以所选支付方式调用 pay().
 */
public class JavaInterface {

	/**
	 * Static, so one value is shared by every bridge instance; it is filled through setPayParams,
	 * and pay() does not read it.
	 */
	private static String payParams;
	/** 下单类型 (IPay.requestOrder 的 type) */
	private static int type;
	/** H5 支付的打开方式: "weixin" 或 "web" */
	private static String payType = "";
	/** 以此开头的 H5 支付地址直接交给系统打开 */
	private static String startUrl = "";

	private final WebViewActivity activity;

	public JavaInterface(WebViewActivity activity) {
		this.activity = activity;
	}

	public static void setPayParams(String json) {
		payParams = json;
	}

	public static int getType() {
		return type;
	}

	public static String getPayType() {
		return payType;
	}

	public static String getStartUrl() {
		return startUrl;
	}

	/** 订单参数 (JSON), 供页面显示 */
	@JavascriptInterface
	public String getPayParams() {
		return payParams;
	}

	/**
	 * 页面选定支付方式: type 1 支付宝, 20 正维星微信, 其他为 H5 支付 (payType, startUrl 见上).
	 * 结果按 PayActivity 的方式交给 PayManager 的支付回调.
	 */
	@JavascriptInterface
	public void pay(final int type, final String payType, final String startUrl) {
		Log.i("JavaInterface, pay, type: " + type + ", payType: " + payType + ", startUrl: " + startUrl);
		// The statics are written before the UI-thread hop, so they already hold this call's
		// choice when invokePay runs.
		JavaInterface.type = type;
		JavaInterface.payType = payType;
		JavaInterface.startUrl = startUrl;

		// Bridge methods are called on a WebView background thread, so the activity and PayManager
		// work is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ALIPAY and ZWXPAY map to their factory types; every other type, including the H5
				// ones, becomes UNKNOWN.
				PayFactory.PayType payFactoryType = type == Constants.Pay.Type.ALIPAY ? PayFactory.PayType.ALIPAY
						: type == Constants.Pay.Type.ZWXPAY ? PayFactory.PayType.ZWX_PAY : PayFactory.PayType.UNKNOWN;
				// The order sent to the channel comes from the activity's BASIC_PARAMS map.
				PayManager.getInstance().invokePay(activity, payFactoryType, new JSONObject(activity.getPayParams()), new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						Log.i("JavaInterface, pay finished. retCode: " + retCode + ", data: " + data);
						int code = retCode;
						JSONObject result = data;
						// Example: 32, 34 and 35 keep their codes with a fixed message, 37 passes
						// data through unchanged, and 36 falls to default, so the game receives
						// 33.
						switch (retCode) {
						case 32:
							result = MyCommon.jsonMsg("支付成功");
							break;
						case 34:
							result = MyCommon.jsonMsg("支付取消");
							break;
						case 35:
							result = MyCommon.jsonMsg("支付中");
							break;
						case 37:
							break;
						default:
							// 33 及其他都报 33, 渠道的 msg 原样交给游戏
							code = 33;
							// A channel's own data is kept when present; only a null result gets
							// the generic failure message.
							if (data == null) {
								result = MyCommon.jsonMsg("支付失败");
							}
							break;
						}
						// The toast is shown only when the result carries a non-empty msg.
						if (!TextUtils.isEmpty(result.optString("msg"))) {
							Toast.makeText(activity, result.optString("msg"), Toast.LENGTH_SHORT).show();
						}
						PayManager.getInstance().getPayCallback().onFinished(code, result);
						// 36 (下单失败) 留在页面上, 可再次选择
						if (retCode != 36) {
							activity.finish();
						}
					}
				});
			}
		});
	}
}
