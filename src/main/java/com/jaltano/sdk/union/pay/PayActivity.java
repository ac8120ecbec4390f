/*
 * Shows a checkout screen for one order and starts the chosen payment method. The order arrives as
 * JSON in the launching intent. After a one-second loading dialog, the views are bound and the
 * product name and price are filled in. Tapping a method row switches between Alipay and the
 * ZWX_PAY WeChat route. The pay button hands the order to PayManager, whose result callback
 * reports a code and message to the game's pay callback. A static dialog and a static isPay flag,
 * together with PayManager's own flag, keep a payment from being started twice.
 */
package com.jaltano.sdk.union.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {

	class PayType {
		public static final int AliPay = Constants.Pay.Type.ALIPAY;
		public static final int WXPay = Constants.Pay.Type.ZWXPAY;
	}

	public static final String ORDER_INFO = "order_info";
	private Activity mActivity;
	private TextView productName;
	private TextView productAmount;
	private Button btn_ok;
	private Button btn_close;
	/**
	 * Holds -1 until initData parses total_fee, in fen, from the order.
	 */
	private int amount = -1;
	private RelativeLayout alipay_view;
	private RelativeLayout wxpay_view;

	private ImageView alipay_payment_select;// 支付宝勾选
	private ImageView wx_payment_select;// 微信勾选
	/**
	 * Alipay is preselected until the user taps another method row.
	 */
	private int payType = PayType.AliPay;

	/**
	 * Filled only by initData from the intent's ORDER_INFO JSON, then sent back out as JSON when
	 * the pay button is tapped.
	 */
	private HashMap<String, Object> orderParams;

	/**
	 * Static so that the static closeDialog can reach it. It belongs to this screen's window, so
	 * onDestroy closes it.
	 */
	private static ProgressDialog pay_dialog = null;

	/**
	 * Re-entry guard for invokePay. It is set just before PayManager is called and cleared only
	 * inside closeDialog, when a showing dialog is dismissed.
	 */
	private static boolean isPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		setContentView(UIManager.getLayout(mActivity, "bn_activity_pay"));

		// The dialog is static, so one may already exist and is reused rather than stacked.
		if (pay_dialog == null) {
			pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
		}

		// Listeners are attached only in initView, so the buttons do nothing until this delayed
		// block runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// PayManager raised its flag when it opened this screen; clearing it lets
				// PayManager.invokePay with a JSON order proceed instead of returning early.
				PayManager.getInstance().setIsPay(false);
				// 初始化界面
				initView();

				// 初始化数据
				initData();

				closeDialog();

				Log.d("加载支付界面成功 , 把支付按钮 开启");

			}
		}, 1000);
	}

	// 初始化数据
	public void initData() {
		Bundle bundleExtra = getIntent().getExtras();
		if (bundleExtra != null) {
			try {
				String order_info = bundleExtra.getString(ORDER_INFO);
				orderParams = HttpParam.jsonToMap(new JSONObject(order_info));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The order must hold product and total_fee, and total_fee must parse as an integer.
		String product = orderParams.get("product").toString();
		amount = Integer.valueOf(orderParams.get("total_fee").toString());

		productName.setText(product);
		// total_fee is in fen: 600 shows as 6, and 1999 as 19.99.
		productAmount.setText(amount % 100 == 0 ? amount / 100 + "" : amount / 100.0 + "");
	}

	// 初始化 界面
	public void initView() {
		productName = (TextView) findViewById(UIManager.getID(mActivity, "bn_tv_product_name"));
		productAmount = (TextView) findViewById(UIManager.getID(mActivity, "bn_tv_product_amount"));
		alipay_payment_select = (ImageView) findViewById(UIManager.getID(mActivity, "bn_iv_alipay_payment_select"));
		wx_payment_select = (ImageView) findViewById(UIManager.getID(mActivity, "bn_iv_wx_payment_select"));
		alipay_view = (RelativeLayout) findViewById(UIManager.getID(mActivity, "bn_alipay_view"));
		wxpay_view = (RelativeLayout) findViewById(UIManager.getID(mActivity, "bn_wxpay_view"));
		btn_close = (Button) findViewById(UIManager.getID(mActivity, "bn_btn_pay_close"));
		btn_ok = (Button) findViewById(UIManager.getID(mActivity, "bn_btn_ok"));
		alipay_view.setOnClickListener(this);
		wxpay_view.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// 选择支付宝
		if (vid == alipay_view.getId()) {
			payType = PayType.AliPay;
			updateView(payType);
		}

		// 选择 微信支付
		if (vid == wxpay_view.getId()) {
			payType = PayType.WXPay;
			updateView(payType);
		}

		// 关闭支付界面
		if (vid == btn_close.getId()) {
			finish();
			// Closing is reported to the game as code 34 with a cancel message.
			PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
		}

		// 立即支付
		if (vid == btn_ok.getId()) {
			// The order map is turned back into a JSON string for the chosen method.
			invokePay(payType, HttpParam.map2JsonString(orderParams));
		}
	}

	/**
	 * Only the selected payType field is mapped to a PayFactory type; the type argument is passed
	 * on unchanged when a call is retried.
	 */
	public void invokePay(final int type, final String params) {
		if (isPay) {
			return;
		}
		// The body shows dialogs and toasts, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("WebViewActivity, invokePay");
				try {
					if (pay_dialog == null) {
						pay_dialog = ProgressDialog.show(mActivity, null, "努力加载中，请稍候……", true, false);
					}

					// While PayManager still flags a payment, this shows a toast and retries every
					// 500 ms until the flag clears.
					if (PayManager.getInstance().getIsPay()) {
						MyCommon.showText(mActivity, "请不要过快点击");

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								invokePay(type, params);
							}
						}, 500);
						return;
					}

					isPay = true;

					PayFactory.PayType payFactoryType = mapPayType(payType);
					JSONObject jsonObject = new JSONObject(params);
					// Codes 32, 33, 34 and 35 are success, failure, cancel and in progress; each
					// is reported to the game callback and the screen finishes. For 33, the toast
					// shows data's msg when data is present. Code 36 is reported as 33 with the
					// given data, but the screen stays open.
					PayManager.getInstance().invokePay(mActivity, payFactoryType, jsonObject, new ICallback() {
						@Override
						public void onFinished(int retCode, JSONObject data) {
							Log.i("WebViewActivity, pay finished. retCode: " + retCode + ", data: " + data);
							switch (retCode) {
							case 32:
								Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
								PayManager.getInstance().getPayCallback().onFinished(32, jsonData("支付成功"));
								mActivity.finish();
								break;

							case 33:
								if (data != null) {
									try {
										Toast.makeText(mActivity, data.getString("msg"), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
								}

								PayManager.getInstance().getPayCallback()
																	.onFinished(33, (data == null) ? jsonData("支付失败") : data);
								mActivity.finish();
								break;

							case 34:
								PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
								mActivity.finish();
								break;

							case 35:
								Toast.makeText(mActivity, "支付中..", Toast.LENGTH_SHORT).show();
								PayManager.getInstance().getPayCallback().onFinished(35, jsonData("支付中"));
								mActivity.finish();
								break;

							case 36:
								Toast.makeText(mActivity, data.optString("msg"), Toast.LENGTH_LONG).show();
								PayManager.getInstance().getPayCallback().onFinished(33, data);
								break;

							case 37:
								Toast.makeText(mActivity, "支付关闭,结果请以游戏币到账为准", Toast.LENGTH_LONG).show();
								mActivity.finish();

							default:
								PayManager.getInstance().getPayCallback().onFinished(33, jsonData("支付失败"));
								mActivity.finish();
								break;
							}

							// Runs after every branch, so the dialog closes and isPay is cleared
							// for another tap.
							closeDialog();
						}
					});
				} catch (Exception e) {
					// A bad order string or any error while starting the payment lands here; the
					// dialog is closed so the button can be used again.
					Toast.makeText(mActivity, "获取订单参数出错", Toast.LENGTH_LONG).show();

					e.printStackTrace();
					Log.e("WebViewActivity, invokePay error: " + e.getMessage());

					closeDialog();

				}
			}
		});
	}

	/**
	 * Both marks are reset first, then the chosen one is set; any other type leaves both
	 * unselected.
	 */
	public void updateView(int type) {
		alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_unselect"));
		wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_unselect"));

		if (type == PayType.AliPay) {
			alipay_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_select"));
		}

		if (type == PayType.WXPay) {
			wx_payment_select.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_payment_select"));
		}
	}

	/**
	 * UNKNOWN makes PayFactory return its H5 payment.
	 */
	private PayFactory.PayType mapPayType(int type) {

		switch (type) {

		case PayType.AliPay:
			return PayFactory.PayType.ALIPAY;
		case PayType.WXPay:
			return PayFactory.PayType.ZWX_PAY;
		default:
			return PayFactory.PayType.UNKNOWN;
		}

	}

	/**
	 * isPay is reset only when a showing dialog is found, so with no dialog up the flag keeps its
	 * value.
	 */
	public static void closeDialog() {
		try {
			if (pay_dialog != null && pay_dialog.isShowing()) {
				isPay = false;
				pay_dialog.dismiss();
				pay_dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns an object with a msg key; null or empty input gives {"msg":""}.
	 */
	public JSONObject jsonData(String msg) {
		JSONObject jsonMsg = new JSONObject();

		try {
			jsonMsg.put("msg", "");

			if (!TextUtils.isEmpty(msg)) {
				jsonMsg.put("msg", msg);
			}

		} catch (Exception e) {

		}

		return jsonMsg;
	}

	@Override
	public void onBackPressed() {
		// super finishes the screen; the game is then told of a cancel with code 34.
		super.onBackPressed();

		PayManager.getInstance().getPayCallback().onFinished(34, jsonData("支付取消"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards to whichever IPay PayManager created last, if any.
		PayManager.getInstance().onResume(mActivity);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing goes with this screen's window.
		closeDialog();
		super.onDestroy();
	}

}
