/*
 * Pays by placing an order with the server and then opening the returned payment URL in whichever
 * app handles it. The caller is told that payment is in progress as soon as that app opens, not
 * when the payment completes.
 */
package com.jaltano.sdk.union.pay.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.PayManager;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 拓网银科（正维星）微信支付: 下单后用系统打开订单的支付地址 (url), 结果以服务端到账为准
 */
public class ZwxPay extends IPay {

	@Override
	public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
		Log.i(getClass().getSimpleName() + ", invokePay, params: " + PayManager.maskedParams(params));
		// Stores the caller's callback in the IPay field, and the order callback below reports
		// through it. A second invokePay before the first order returns replaces it, so both
		// results go to the newer callback.
		payCallback = callback;

		PayAction.getInstance().requestOrder(context, Constants.Pay.Type.ZWXPAY, params, new ICallback() {
			@Override
			public void onFinished(int code, JSONObject data) {
				Log.i(ZwxPay.class.getSimpleName() + ", requestOrder, retCode: " + code + ", data: " + data);

				switch (code) {
				// 下单成功: 拉起微信
				case 38:
					// Opens the order response's url field with ACTION_VIEW. If the field is
					// missing, optString yields an empty string.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url")));
					context.startActivity(intent);
					// Code 35 only confirms that the payment page was opened. Whether the payment
					// succeeded is settled on the server side.
					payCallback.onFinished(35, MyCommon.jsonMsg("支付中"));
					break;
				case 39:
					// The order response is passed to the caller unchanged under code 33.
					payCallback.onFinished(33, data);
					break;
				default:
					// Any other order result code is reported as 36 with a network-error message.
					payCallback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
					break;
				}
			}
		});
	}
}
