/*
 * Opens the payment screen and routes the chosen method to its IPay through one shared instance.
 * It holds the game's callback, the latest IPay and an isPay flag. The first invokePay checks the
 * user's token, stores the parameters and opens PayActivity or WebViewActivity. It sets isPay,
 * which PayActivity clears through setIsPay. The second invokePay is called from those screens,
 * gets an IPay from PayFactory and runs it, but returns silently while isPay is set. onResume and
 * onActivityResult are passed on to that IPay.
 */
package com.jaltano.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.product.IPay;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
	private ICallback payCallback;
	private IPay iPay;
	/**
	 * Set by the first invokePay before a screen opens; the JSON overload does nothing while it is
	 * true.
	 */
	private boolean isPay = false;	// 防止用户重复点击，多次打开支付界面
	
	private static PayManager instance = new PayManager();
	
	private PayManager() {
		
	}
	
	public static PayManager getInstance() {
		return instance;
	}
	
	// 日志用：复制参数并隐藏 access_token
	public static String maskedParams(HashMap<String, Object> params) {
		// Null input gives the string "null".
		if (params == null) {
			return String.valueOf(params);
		}
		// Masks a copy so the caller's map keeps the real token, e.g. {total_fee=600,
		// access_token=***} in the log.
		HashMap<String, Object> copy = new HashMap<String, Object>(params);
		if (copy.containsKey(PayParams.ACCESS_TOKEN)) {
			copy.put(PayParams.ACCESS_TOKEN, "***");
		}
		return copy.toString();
	}
	
	private void setPayParams(HashMap<String, Object> params) {
		Log.i("pay params: " + maskedParams(params));
		// Hands the JSON form to JavaInterface before either screen is opened.
		JavaInterface.setPayParams(HttpParam.map2JsonString(params));
	}
	
	public ICallback getPayCallback() {
		return payCallback;
	}
	
	// 打开支付界面
	public void invokePay(Activity activity, HashMap<String, Object> basicParams, ICallback callback) {
		this.payCallback = callback;
		this.basicParams = basicParams;

		Log.d(maskedParams(basicParams));

		// 确保 basicParams 中 包含 access_token
		String ACCESS_TOKEN = UserManager.getInstance().getUserInfo().getAccessToken();
		String USERNAME = UserManager.getInstance().getUserInfo().getUserName();
		String UID = UserManager.getInstance().getUserInfo().getUid();

		if (TextUtils.isEmpty(ACCESS_TOKEN) || TextUtils.isEmpty(USERNAME) || TextUtils.isEmpty(UID)) {
			Log.d("二次验证回传的 Token为空 , 尝试使用 支付接口传进来的 Token");
			// With incomplete user info, the caller's own non-empty access_token is required;
			// otherwise the callback gets code 33 and nothing opens.
			if(!basicParams.containsKey(PayParams.ACCESS_TOKEN) || TextUtils.isEmpty(basicParams.get(PayParams.ACCESS_TOKEN).toString())) {
				error(activity, "用户信息异常，请重新登陆", callback);
				return;
			}

		} else {
			// A logged-in user's token replaces any token passed in.
			basicParams.put(PayParams.ACCESS_TOKEN, ACCESS_TOKEN);
		}

		setPayParams(basicParams);

		// The check comes after the parameters and callback are stored, so a repeated call
		// replaces them but opens no second screen.
		if(isPay) {
			Log.e("当前正在支付中 , 禁止多次打开支付界面");
			return;
		}
		isPay = true;

		// 支付网址
		StringBuilder urlBuilder = new StringBuilder();
		// The query is built from type, exchange_rate, total_fee and product in basicParams, plus
		// the user name and SDK version fields. Product and user name are URL-encoded.
		urlBuilder.append("https://union.example/index/pay?").append("type=").append(basicParams.get("type")).append("&").append("exchange_rate").append("=").append(basicParams.get("exchange_rate")).append("&")
						.append("total_fee").append("=").append(basicParams.get("total_fee")).append("&").append("product").append("=").append(Uri.encode(String.valueOf(basicParams.get("product"))))
						.append("&userName=").append(Uri.encode(UserManager.getInstance().getUserInfo().getUserName())).append("&")
						.append("sdk_version").append("=").append("3.0").append("&")
						.append("sdk_type").append("=").append("bnsdk").append("&")
						.append("my_sdk_version").append("=").append(SDKManager.getInstance().getMySDKVersion());

		String payUrl = urlBuilder.toString();

		// PayActivity gets only the parameters as JSON; WebViewActivity gets the built URL plus
		// the same JSON.
		if (SDKManager.getIsPayActivity()) {
			Intent payintent = new Intent(activity, PayActivity.class);
			payintent.putExtra(PayActivity.ORDER_INFO, HttpParam.map2JsonString(basicParams));
			activity.startActivity(payintent);
		} else {
			Intent intent = new Intent(activity, WebViewActivity.class);

			Log.i("pay call , user info: " + UserManager.getInstance().getUserInfo());
			Log.i("pay url: " + payUrl);
			Log.i("启动WebViewActivity..................................................");

			intent.putExtra("PARAM_URL", payUrl);
			intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(basicParams));

			activity.startActivity(intent);
		}
	}
	
	private HashMap<String, Object> basicParams;
	
	/**
	 * When SDKManager.getIsPayActivity() is false, activity must be a WebViewActivity and the
	 * params argument is ignored in favour of its getPayParams().
	 */
	public void invokePay(Activity activity, PayFactory.PayType type, JSONObject params, ICallback callback) {
		
		if (isPay) {
			return;
		}
			
		Log.i(getClass().getSimpleName() + ", invokePay(context, payType, prams), payType: " + type + ", params: "
				+ (params == null ? null : maskedParams(HttpParam.jsonToMap(params))));
		
		// Replaces the previous IPay even when null is returned, so later onResume calls skip
		// forwarding.
		iPay = PayFactory.getInstance().getPay(type);
		if (iPay != null) {
			if (SDKManager.getIsPayActivity()) {
				Log.d(maskedParams(HttpParam.jsonToMap(params)));
				iPay.invokePay(activity, HttpParam.jsonToMap(params), callback);
			} else {
				WebViewActivity webViewActivity = (WebViewActivity) activity;
				Log.d(maskedParams(webViewActivity.getPayParams()));
				iPay.invokePay(activity, webViewActivity.getPayParams(), callback);
			}
		} else {
			Toast.makeText(activity, "不支持的支付类型", Toast.LENGTH_SHORT).show();
			Log.e("invalid pay type");
		}
	}
	
	public void onResume(Context context) {
		if (iPay != null) {
			iPay.onResume(context);
		}
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (iPay != null) {
			iPay.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void error(Activity activity, String msg, ICallback callback) {

		// Reports failure code 33 with the message under msg; if building the JSON fails, a
		// generic failure message is sent instead.
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		JSONObject jsonMsg = new JSONObject();
		try {
			jsonMsg.put("msg", msg);
			callback.onFinished(33, jsonMsg);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFinished(33, MyCommon.jsonMsg("支付失败"));
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean getIsPay() {
		return isPay;
	}

	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}
}
