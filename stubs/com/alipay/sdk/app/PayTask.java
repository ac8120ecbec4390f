package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Alipay payment SDK's PayTask (billing). pay() answers in Alipay's result shape
 * resultStatus={..};memo={..};result={..} and always answers unpaid: 6001 (user cancelled), or
 * 4000 when there is no order info. Only a test's own setNextResultStatus call gives another
 * status, for the next pay() alone.
 */
public class PayTask {

	private static String nextStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() answers, e.g. "9000". */
	public static void setNextResultStatus(String status) {
		nextStatus = status;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = TextUtils.isEmpty(orderInfo) ? "4000" : nextStatus != null ? nextStatus : "6001";
		nextStatus = null;
		Log.i("PayTask", "pay: " + orderInfo + " -> " + status);
		String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户取消" : "支付未完成";
		String result = "9000".equals(status) ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
