/*
 * Drives a URL-based payment. requestOrder returns a prepay URL and trade number, and
 * JavaInterface.getPayType() picks what happens next. The URL is opened with an ACTION_VIEW
 * intent, loaded in a WebView whose client waits for a matching redirect, or shown in
 * PayWebViewActivity. The outcome is not delivered directly: an onResume while a payment is
 * outstanding schedules an order-status query two seconds later and maps the server's answer to a
 * code on payCallback. The isPaying, isWeb and isChecking flags decide whether a resume polls.
 */
package com.jaltano.sdk.union.pay.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonH5Pay extends IPay {

    /**
     * prepay_url and trade_no are static, so every instance sees the latest order, and the status
     * query sends whatever trade_no was stored last.
     */
    private static String prepay_url;
    private static String trade_no;
    /**
     * Set when startPay or the WebView client hands the URL to another app, and cleared only after
     * a status response is mapped.
     */
    private boolean isPaying = false;
    private boolean isWeb = false;
    /**
     * True from scheduling a status query until its response or failure arrives.
     */
    private boolean isChecking = false;
    private Activity mActivity;
    private WebView web;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void invokePay(final Activity context, HashMap<String, Object> params, ICallback callback) {
        // The base invokePay does nothing, so the callback and activity must be stored here.
        super.invokePay(context, params, callback);
        this.payCallback = callback;
        mActivity  = context;

        // The order type comes from JavaInterface.getType() rather than a fixed constant, so this
        // class serves whatever type the web layer selects.
        PayAction.getInstance().requestOrder(context, JavaInterface.getType(), params, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                Log.i(CommonH5Pay.class.getSimpleName() + ", requestOrder, retCode: " + code + ", data: " + data);

                switch (code) {
                    // 下单成功
                    case 38:
                        // Both values are read from the top level of data, which requestOrder
                        // passes unwrapped only when the type maps to ZWX_PAY or UNKNOWN.
                        prepay_url = data.optString("url");
                        trade_no = data.optString("jh_trade_no");

                        if (JavaInterface.getPayType().equals("weixin")) {
                            if (!TextUtils.isEmpty(prepay_url)) {
                                if (prepay_url.startsWith("weixin://wap/pay?")) {
                                    startPay(prepay_url);
                                } else if (prepay_url.startsWith(JavaInterface.getStartUrl())) {
                                    startPay(prepay_url);
                                } else {
                                    web = new WebView(context);
                                    web.loadUrl(prepay_url);
                                    web.getSettings().setJavaScriptEnabled(true);
                                    web.setWebViewClient(new MyWebViewClient());
                                }
                            } else {
                                // A null or empty prepay URL reports 33 right away, and no polling
                                // flag is set.
                                payCallback.onFinished(33, getJsonData("Url为空"));
                            }
                        } else if (JavaInterface.getPayType().equals("web")) {
                            Intent intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("PARAM_URL", prepay_url);
                            context.startActivity(intent);
                            isWeb = true;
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
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onResume(Context context) {
        // Polling happens only after a payment page or app was launched. The flags are cleared
        // only once a query is parsed; a resume while a query is pending posts no other.
        if ((isWeb || isPaying) && !isChecking) {
            isChecking = true;
            checkingOrder();
        }
    }

    //查询订单状态
    private void checkingOrder() {
        // 启动一个Handler, 2秒后执行一段代码
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 2秒后执行代码的区域
                RequestParams params = new RequestParams();
                params.put("order_sn", trade_no);
                AsyncHttpClientInstance.get(COMMON_URL.getPayUrl("CHECKING_ORDER_URL"), params,
                        new TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseBody, Throwable error) {
                                // On a network failure the polling flags stay set, so the next
                                // onResume queries again after this 34 report.
                                isChecking = false;
                                mActivity.finish();
                                payCallback.onFinished(34, getJsonData("查询订单失败,网络异常~"));

                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String responseBody) {
                                isChecking = false;
                                     try {
                                    // The "content" value is compared as a string: "2", "3" or "4"
                                    // report 32, "1" reports 34 as closed, and anything else
                                    // reports 34 as an unclear result. For example,
                                    // {"ret":1,"content":3} becomes "3" and reports 32. A missing
                                    // "ret" or "content" throws JSONException and lands in the
                                    // catch below.
                                    JSONObject jsonstatus = new JSONObject(responseBody);
                                    jsonstatus.get("ret").toString();
                                    switch (jsonstatus.get("content").toString()) {
                                        case "2": //支付成功
                                        case "3": //支付成功
                                        case "4": //支付成功
                                            payCallback.onFinished(32, getJsonData("支付成功"));
                                            break;
                                        case "1":
                                            payCallback.onFinished(34, getJsonData("支付关闭,结果以游戏币到账为准"));
                                            break;
                                        default:
                                            payCallback.onFinished(34, getJsonData("查询订单异常,结果以游戏币到账为准"));
                                            break;
                                    }
                                    // The flags are cleared only after a content value was mapped,
                                    // so later resumes stop polling.
                                    isPaying = false;
                                    isWeb = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    payCallback.onFinished(34, getJsonData("查询订单异常,结果以游戏币到账为准"));
                                }
                            }
                        });
            }
        }, 2000);
    }

    /**
     * 通过msg返回jsonObject
     */
    private JSONObject getJsonData(String msg) {
        // Any exception from put is swallowed, so callers always get an object, even if it has no
        // "msg".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * 拉起支付界面
     */
    private void startPay(String url) {
        // ACTION_VIEW hands the URL to whichever app handles its scheme, and isPaying makes the
        // next onResume poll the order status.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
        isPaying = true;
    }

        /**
         * Watches the WebView created in invokePay and intercepts its navigation.
         */
        private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书无效时不继续加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //判断开头是否是weixin://wap/pay? 返回
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                mActivity.startActivity(intent);
                isPaying = true;
                web.destroy();
            } else if (url.startsWith(JavaInterface.getStartUrl())) {
                startPay(url);
                web.destroy();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error destroys the page and reports 36, but isPaying and isWeb are left unchanged.
            super.onReceivedError(view, errorCode, description, failingUrl);

            //加载失败
            web.destroy();
            payCallback.onFinished(36, getJsonData("加载失败"));
        }
    }
}
