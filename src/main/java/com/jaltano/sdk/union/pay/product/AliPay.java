/*
 * Runs an Alipay payment in one of two ways. invokePay first asks the server for an order through
 * PayAction.requestOrder. It then either opens the returned URL in PayWebViewActivity or passes
 * the order string to the Alipay PayTask on a worker thread. PayTask's raw result goes to
 * payHandler, which maps the result status to a numeric code on payCallback. In the web path the
 * outcome arrives later through the static buyResult, which onResume consumes once. invokePay must
 * run before onResume, because onResume uses the payCallback and mActivity that invokePay stores.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;
import com.jaltano.sdk.union.util.alipay.PayResult;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 支付宝
 */
public class AliPay extends IPay {

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Static, so it is shared by all instances and set from outside this class; -1 means no web
	 * result is pending, and onResume maps 0, 1, 2 and any other value to separate outcomes.
	 */
	public static int buyResult = -1;
	/**
	 * True only from launching PayWebViewActivity until the next onResume that consumes buyResult.
	 */
	private boolean isWeb = false;
	private Activity mActivity;

	/**
	 * PayTask.pay blocks until the payment finishes, so it runs on a new thread, and the result
	 * string is handed to payHandler as an SDK_PAY_FLAG message instead of calling payCallback
	 * from the worker thread.
	 */
	private void invokeAlipay(final Activity context, final String payInfo) {
		Log.i(getClass().getSimpleName() + ", invokeAlipay, payInfo: " + payInfo);
		
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				String result = alipay.pay(payInfo, false);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);

				Log.d("alipay payResult: " + payResult);

				String returnResult = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				String memoStr = payResult.getMemo();

	            String resultInfo = payResult.getResult();

	            JSONObject content = null;

				// Status "9000" reports 32 with null data. Any other status, null included,
				// reports a JSON whose "msg" is the memo or an empty string: "8000" gives 37,
				// "6001" gives 34, and the rest give 33. For example, status "6001" with memo "x"
				// gives onFinished(34, {"msg":"x"}).
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.d("alipay success");
					payCallback.onFinished(32, null);

				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败 `
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					// 最后交易是否成功，请以服务端的异步通知为准（小概率状态）

					content = new JSONObject();
					try {
						if (!TextUtils.isEmpty(memoStr)) {
							content.put("msg", memoStr);
						} else {
							content.put("msg", "");
						}
					} catch (Exception e) {
					}

					if (TextUtils.equals(resultStatus, "8000")) {
						Log.d("alipay in process");

						payCallback.onFinished(37, content);
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Log.d("alipay fail");
						payCallback.onFinished(34, content);
					} else {
						// 其他值就可以判断为支付失败
						Log.d("alipay fail");
						payCallback.onFinished(33, content);
					}
				}
				break;
			case SDK_CHECK_FLAG:
				Log.d("alipay, check result");
				break;
			default:
				Log.d("alipay fail.");
				break;
			}
		}
	};

	@Override
	public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
		Log.i(getClass().getSimpleName() + ", invokePay, params: " + PayManager.maskedParams(params));

		mActivity = context;
		payCallback = callback;

		// requestOrder reports 38 when the order is placed, 39 when the server refuses it or the
		// response can't be parsed, and 36 on network failure; any other code also falls to 36
		// here.
		PayAction.getInstance().requestOrder(context, Constants.Pay.Type.ALIPAY, params, new ICallback() {
			@Override
			public void onFinished(int code, JSONObject data) {
				Log.i(AliPay.class.getSimpleName() + ", requestOrder, retCode: " + code + ", data: " + data);

				switch (code) {
				// 下单成功
				case 38:
					if(!SDKManager.getIsOpenASdk()){
						// requestOrder adds as_type=1 when the A sdk flag is off, and wraps the
						// full server response under "order_info", so the page URL is read from
						// there.
						String url = data.optJSONObject("order_info").optString("url");
						Intent intent = new Intent(context, PayWebViewActivity.class);
						intent.putExtra("PARAM_URL", url);
						context.startActivity(intent);
						isWeb = true;
					}else{
						try {
							// "order" holds the server response's "content" field, copied by
							// requestOrder.
							String payInfo = data.optString("order");

							invokeAlipay(context, payInfo);
						} catch (Exception e) {
							e.printStackTrace();

							payCallback.onFinished(33, MyCommon.jsonMsg("支付宝 , 支付异常~"));
						}
					}
					break;
				case 39:
					payCallback.onFinished(33, data);
					break;				
				default:
					payCallback.onFinished(36, MyCommon.jsonMsg("网络异常~"));
					break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// Even when buyResult is still -1, no callback fires but web mode is cleared and mActivity
		// is finished. For example, buyResult 2 reports onFinished(34, {"msg":"支付取消"}) and then
		// resets to -1.
		if(isWeb){
			switch (buyResult) {
			case -1:
				break;
			case 0:
				payCallback.onFinished(33,MyCommon.jsonMsg("支付失败"));
				break;
			case 1:
				payCallback.onFinished(32,MyCommon.jsonMsg("支付成功"));
				break;
			case 2:
				payCallback.onFinished(34,MyCommon.jsonMsg("支付取消"));
				break;
			default:
				payCallback.onFinished(37,MyCommon.jsonMsg("支付关闭,结果以游戏币到账为准"));
				break;
			}
			buyResult = -1;
			isWeb = false;
			mActivity.finish();
		}
	}
};
