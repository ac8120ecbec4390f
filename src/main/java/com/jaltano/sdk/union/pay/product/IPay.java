/*
 * Base class for payment channels, plus the shared order request they all use. IPay holds the
 * payCallback that subclasses store in invokePay, and its lifecycle hooks are empty defaults.
 * PayAction builds a signed order request from the caller's params and from device data read
 * through SDKManager. It posts the request to the PAY_URL endpoint with the type appended. It
 * reports 38 with order data, 39 when the server refuses the order or the response can't be used,
 * and 36 on network failure.
 */
package com.jaltano.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.pay.PayFactory;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.jaltano.sdk.union.util.Cryptography;
import com.jaltano.sdk.union.util.HttpParam;
import com.jaltano.sdk.union.util.Time;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 支付基类
 */
public class IPay {

	public static final String TAG = "YOUYUN";

	// 支付结果回调
	protected ICallback                      payCallback         = null;

	public void invokePay(Activity context, HashMap<String, Object> params, ICallback callback) {
		// child implement this method
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// child implement this method
	}

	public void onResume(Context context) {
		// child implement this method
	}

	public static class PayAction {
		/**
		 * Eagerly created single instance; requestOrder keeps no per-call fields, so all channels
		 * share it.
		 */
		private static PayAction instance = new PayAction();

		private PayAction() {
		}

		private HashMap<String, Object> getExtraParam() {
			// Device and SDK fields are read fresh on each call and sent JSON-encoded as
			// extra_data.
			HashMap<String, Object> extraParamMap = new HashMap<String, Object>();

			extraParamMap.put("jh_channel", SDKManager.getInstance().getChannelId());

			extraParamMap.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
			extraParamMap.put("imei", SDKManager.getInstance().getIMEI());
			extraParamMap.put("os", "Android");
			extraParamMap.put("device_id", SDKManager.getInstance().getDeviceId());

			extraParamMap.put("ad_id", SDKManager.getInstance().getADID());
			extraParamMap.put("and_id", SDKManager.getInstance().getAndroidID());
			extraParamMap.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
			extraParamMap.put("android_version", SDKManager.getInstance().getAndroidVersion());

			Log.d("==== IPay getExtraParam: " + extraParamMap);

			return extraParamMap;
		}

		public static PayAction getInstance() {
			return instance;
		}

		/**
		 * Scans every installed package for the name com.tencent.mm; a null package list gives
		 * false.
		 */
		private static boolean isWeixinAvilible(Context context) {
			final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * map the numeric pay type to PayType
		 */
		private PayFactory.PayType mapPayType(int type) {
			// Types 4, 8 to 19 and anything above 20 or below 0 map to UNKNOWN. requestOrder only
			// tells ZWX_PAY and UNKNOWN apart from the rest.
			switch (type) {
				case 0:
					return PayFactory.PayType.ALIPAY;
				case 1:
					return PayFactory.PayType.TEN_PAY;
				case 2:
					return PayFactory.PayType.UNION_PAY;
				case 3:
					return PayFactory.PayType.WANYIN_PAY;
				case 5:
					return PayFactory.PayType.YIBAO_PAY;
				case 6:
					return PayFactory.PayType.WEIXIN_PAY;
				case 7:
					return PayFactory.PayType.LIAOLIAO_PAY;
				case 20:
					return PayFactory.PayType.ZWX_PAY;
				default:
					return PayFactory.PayType.UNKNOWN;
			}
		}

		public Bundle getOrderParam(Activity context, Bundle extras) {
			return extras;
		}

		public void requestOrder(final Activity context, final int type, HashMap<String, Object> params, final ICallback callback) {

			Log.i("IPay, requestOrder, params from web: " + params);

			// The same time, jh_app_id and encoded strings go into both the signed message and the
			// request parameters.
			String time = Time.unixTime();
			String jh_app_id = SDKManager.getInstance().getAppKey();
			HashMap<String, Object> extraParamMap = getExtraParam();

			String extra_data = HttpParam.map2JsonURLEncodeString(extraParamMap);
			String order_data = HttpParam.map2JsonURLEncodeString(params);

			String sign;
			String message;
			try{
				// Fields are joined in a fixed order, for example
				// order_data=A&extra_data=B&jh_app_id=K&jh_sign=S&time=T. The getPaySign value is
				// part of the hashed message but is not sent as a parameter itself.
				message = "order_data"+"="+order_data+"&"+
						"extra_data"+"="+extra_data+"&"+
						"jh_app_id"+"="+ jh_app_id +"&"+
						"jh_sign"+"="+SDKManager.getInstance().getPaySign()+"&"+
						"time"+"="+time;
			}catch (Exception e){
				e.printStackTrace();
				Log.e("requestOrder error: " + e.getMessage());
				// If building the message throws, the method returns without calling callback.
				return;
			}

			sign = Cryptography.md5(message);

			RequestParams requestParams = new RequestParams();
			requestParams.put("extra_data", extra_data);
			requestParams.put("order_data", order_data);
			requestParams.put("sign", sign);
			requestParams.put("type", type);
			requestParams.put("jh_app_id", jh_app_id);
			requestParams.put("time", time);
			// as_type=1 is sent only for Alipay when the A sdk flag is off, which is the case
			// where AliPay opens order_info.url in a web page.
			if(type == Constants.Pay.Type.ALIPAY && !SDKManager.getIsOpenASdk()){
				requestParams.put("as_type", "1");
			}

			if(SDKManager.getInstance().getIsBnGame()){
				requestParams.put("yh",1);
			}

			Log.i("orderParams: " + params);
			Log.i("extraParams: " + extraParamMap);
			Log.i("requestParams: " + requestParams);

			Log.i("sign: " + sign);

			// The endpoint is PAY_URL with the numeric type appended; type 20, for example, posts
			// to PAY_URL + "20".
			AsyncHttpClientInstance.post(COMMON_URL.getPayUrl("PAY_URL") + type,  requestParams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorBody, Throwable e) {
					e.printStackTrace();
					Log.e("connect to server fail, header: " + Arrays.toString(headers) + "\n, errorBody: " + errorBody + ", exception: " + e.getMessage());
					callback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final String content) {
					Log.i("requestOrder, server response: " + content);

					try {
						JSONObject json = new JSONObject(content);

						// A missing "ret" defaults to 0 and takes the refusal branch. If that
						// branch has no "msg", getString throws, and the catch reports 39 instead.
						int ret = json.optInt("ret", 0);
						if(ret == 1){
							// For ZWX_PAY, 38 with the raw response is sent only when the
							// com.tencent.mm package is installed. UNKNOWN also gets the raw
							// response. Every other type gets {"order": content string,
							// "order_info": full response}.
							if(mapPayType(type) == PayFactory.PayType.ZWX_PAY){
								if(isWeixinAvilible(context)){
									callback.onFinished(38, json);
								}else{
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("msg","请确认 是否已安装微信客户端");
									callback.onFinished(39, jsonObject);
								}
							}else if(mapPayType(type) == PayFactory.PayType.UNKNOWN){
								callback.onFinished(38, json);
							}else {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("order", json.optString("content"));
								jsonObject.put("order_info",json);
								callback.onFinished(38, jsonObject);
							}
						}else{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("msg",json.getString("msg"));
							callback.onFinished(39, jsonObject);
						}

					} catch (Exception e) {
						// Any exception while parsing or building the reply, not just
						// JSONException, reports 39 with a generic order-failure message.
						callback.onFinished(39, MyCommon.jsonMsg("下单失败,订单异常"));
					}
				}
			});
		}
	}
}
