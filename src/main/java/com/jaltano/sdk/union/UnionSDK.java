/*
 * Serves as the single entry point a game calls into: one eager singleton that records the first
 * Activity given to init and then gates login, pay, float widget and lifecycle work on that. Login
 * and account switching open screens through ActivityContainer and share the static isLoginView
 * flag, so a new login screen is not opened while one is still waiting for its result. onLoginRsp
 * stores the uid and token, saves them, and shows the float widget on the activity that last asked
 * for login. Payment can run a real-name check before PayManager, and it wraps the game callback
 * so purchases are reported to AppLogSDK when that SDK is switched on. Lifecycle hooks pause,
 * resume and remove the float window, and they use isBackground to upload online time when the app
 * leaves the foreground and to restart the timer when it returns.
 */
package com.jaltano.sdk.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.IAppStatus;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.IntenetUtil;
import com.jaltano.sdk.union.pay.PayManager;
import com.jaltano.sdk.union.statistics.UploadData;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.SignUpPromptFragment;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;
import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.jaltano.sdk.union.ui.floatwidget.ScreenUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class UnionSDK implements IAppStatus {

    /**
     * Created when the class loads; the constructor is private, so every caller shares this one
     * object and its fields.
     */
    private static final UnionSDK instance = new UnionSDK();

    /**
     * The flags and saCallBack are static while the two contexts are instance fields, but with a
     * single instance they all act as global state.
     */
    private static boolean isFloatWidgetShowed = false;
    private static boolean isBackground = false;
    /**
     * Set to true only when a login screen is actually opened, and cleared only in that screen's
     * callback; while it is true, further login requests are logged and dropped.
     */
    private static boolean isLoginView = false;
    /**
     * Receives the result of switchingAccount; while it is null, switchingAccount only shows a
     * toast.
     */
    private static ICallback saCallBack = null;
    /**
     * Set by the first init and never reset in this class; its null check is the "initialised"
     * test for invokeAction, onPay, onShowFloatWidget and the lifecycle hooks, and onLoginRsp and
     * the role uploads use it as their Context.
     */
    private Activity initContext = null;
    /**
     * Updated on every login action, even when no screen opens; onLoginRsp shows the float widget
     * on it, so login should be invoked before onLoginRsp.
     */
    private Activity loginContext = null;

    public static UnionSDK getInstance() {
        return instance;
    }

    private UnionSDK() {
        // Logging is turned off here and turned back on only by the first init.
        Log.disableLog();
    }

    /**
     * Gathers the same device fields the role uploads send and posts them through uploadStartGame;
     * the response is only logged, with no retry and no report to the game.
     */
    private void updateStartGame(Activity activity) {
        String appKey = SDKManager.getInstance().getAppKey();
        String network = IntenetUtil.getNetworkType(activity);

        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("channel", SDKManager.getInstance().getChannelId());
        deviceInfo.put("deviceid", SDKManager.getInstance().getDeviceId());
        deviceInfo.put("screen_size", ScreenUtils.getScreen(activity));
        deviceInfo.put("device_name", SDKManager.getInstance().getDeviceName());
        deviceInfo.put("os_version", SDKManager.getInstance().getAndroidVersion());
        deviceInfo.put("ad_id", SDKManager.getInstance().getADID());
        deviceInfo.put("and_id", SDKManager.getInstance().getAndroidID());
        deviceInfo.put("network", network);
        deviceInfo.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        deviceInfo.put("imsi", SDKManager.getInstance().getIMEI());

        UploadData.uploadStartGame(appKey, deviceInfo, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("updateStartGame Failuer");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("updateStartGame Success");
            }
        });
    }

    public Activity getInitContext(){
        return initContext;
    }

    public Activity getLoginContext(){
        return loginContext;
    }

    @Override
    public void init(final Activity activity, int orientation, ICallback callback) {
        // Only the first call does any work; a later call with another activity or callback is
        // logged and ignored, so its callback is never registered.
        if (initContext == null) {
            Log.d("UnionSDK init");
            initContext = activity;

            // 仅接受 6、7、4，其余取 6
            if (orientation == SdkInfo.LANDSCAPE || orientation == SdkInfo.PORTRAIT || orientation == SdkInfo.SENSOR) {
                SdkInfo.getInstance().setOrientation(orientation);
            } else {
                SdkInfo.getInstance().setOrientation(SdkInfo.LANDSCAPE);
            }

            Log.enableLog();
            // 注册结果回调
            SDKManager.getInstance().init(activity, callback);
            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one; the runnable fires one second later, after SDKManager.init has
            // returned.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    updateStartGame(activity);
                    UploadData.retryOnlineTime(activity);
                }
            }, 1000);
        } else {
            Log.d("UnionSDK init， 忽略重复初始化");
        }
    }

    public void invokeAction(final Activity activity, final int action, final Bundle params, final ICallback callback) {
        // Action 35 is the only one allowed before init; any other action shows a toast and
        // returns without calling the callback.
        if (initContext == null && (action != 35)) {
            MyCommon.showText(activity, "请先初始化");
            return;
        }
        switch (action) {
            case 33:
                // 调起登录
                loginContext = activity;
                Log.d("invoke Login");
                if (isLoginView == false) {
                    // If SignUpPromptFragment.isLogin is false, no screen opens and the callback
                    // is never called.
                    if (SignUpPromptFragment.isLogin == true) {
                        isLoginView = true;
                        Log.d("invoke Login, show ui");
                        ActivityContainer.invokeAction(activity, action, params, new ICallback() {
                            @Override
                            public void onFinished(int statusCode, JSONObject data) {
                                // Cleared first so that later logins are allowed whatever happens
                                // to the data below.
                                isLoginView = false;
                                // SDK类型为3时在授权码后附加IMEI
                                try {
                                    // For example, with SDK type 3 the code "abc" becomes "abc,"
                                    // plus the IMEI; any exception, including one from null data,
                                    // is caught and the game callback still receives the data.
                                    String authorize_code = data.optString("authorize_code", "");
                                    if (SDKManager.getMySdkType() == 3) {
                                        authorize_code = authorize_code + "," + SDKManager.getInstance().getIMEI();
                                        data.put("authorize_code", authorize_code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.onFinished(statusCode, data);
                            }
                        });
                    }
                } else {
                    Log.d("invoke Login, not show ui");
                }
                break;
            case 34:
                ActivityContainer.invokeAction(activity, action, params, new ICallback() {
                    @Override
                    public void onFinished(int statusCode, JSONObject data) {
                        callback.onFinished(statusCode, data);
                    }
                });
                break;
            case 35:
                // 此动作无需先初始化
                ActivityContainer.invokeAction(activity, action, params, new ICallback() {
                    @Override
                    public void onFinished(int statusCode, JSONObject data) {
                        // Both branches pass on the same status and data; a quit only adds an
                        // online-time upload, which runs before the game callback.
                        if (statusCode == Constants.User.QUIT_GAME) {
                            // 上传在线时长
                            UploadData.uploadOnlineTime();
                            callback.onFinished(statusCode, data);
                        } else {
                            callback.onFinished(statusCode, data);
                        }
                    }
                });
                break;
            default:
                ActivityContainer.invokeAction(activity, action, params, callback);
                break;
        }
    }

    public void onPay(final Activity activity, final HashMap<String, Object> params,
                      final ICallback callback) {
        Log.d("UnionSDK onPay");
        // Without init, a toast is shown and the callback is never called.
        if (initContext != null) {
            // 自定义回调
            ICallback payCallBack = new ICallback() {
                @Override
                public void onFinished(int statusCode, JSONObject data) {
                    // The game callback runs before the try block, so a throw from it is not
                    // caught here and skips the purchase report.
                    callback.onFinished(statusCode, data);
                    Log.d("Enter Custom Buy Callback");
                    try {
                        if (!SDKManager.getIsTouTiaoSdk()) {
                            return;
                        }

                        // A missing key throws NullPointerException, which the catch below
                        // swallows, so no report is sent.
                        String product_name = params.get("product").toString();
                        String product_id = params.get("product_id").toString();
                        String fee = params.get("total_fee").toString();
                        int amount = 0;
                        boolean success = false;

                        // Integer division drops the remainder: a fee of "1999" gives 19, and "50"
                        // gives 0.
                        amount = Double.valueOf(fee).intValue()/100;
                        // Status 32 is reported as a success, status 34 is not reported at all,
                        // and any other status is reported as a failed purchase.
                        if (statusCode == 32) {
                            success = true;
                        }

                        if (statusCode != 34) {
                            AppLogSDK.getInstance().buy(product_name, product_id, "平台支付", success, amount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // 无需实名检测时直接支付
            if (SDKManager.getIsRealName() == false) {
                PayManager.getInstance().invokePay(activity, params, payCallBack);
                return;
            }

            // 需要请求实名接口
            String userName = UserManager.getInstance().getUserInfo().getUserName();
            UserAction.getInstance().checkRealName(userName, new ICallback() {
                @Override
                public void onFinished(int statusCode, JSONObject data) {
                    // Only status 38 can lead to payment; any other status shows a toast and never
                    // calls the game callback.
                    if (statusCode == 38) {
                        try {
                            String name = data.getString("name");
                            String id = data.getString("id");
                            // A missing key throws JSONException, which is logged below, and
                            // payment then goes ahead.
                            boolean isOpen = data.getBoolean("isOpen");

                            if (isOpen) {
                                // Payment is blocked only when both name and id are empty; if
                                // either is filled in, or isOpen is false, the code falls through
                                // to invokePay.
                                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(id)) {
                                    MyCommon.showText(activity, "由于账号未实名认证,暂时不能使用支付功能");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "pay");
                                    // 打开实名认证界面
                                    ActivityContainer.invokeAction(activity, 49, bundle, null);
                                    callback.onFinished(33,
                                            MyCommon.jsonMsg("由于账号未实名认证,暂时不能使用支付功能"));
                                    return;
                                }
                                Log.d("Current Account is RealName");
                            }
                        } catch (Exception e) {
                            Log.d("RealName Analysis Fail");
                        }
                        PayManager.getInstance().invokePay(activity, params, payCallBack);
                    } else {
                        Log.d("Request RealName API Fail");
                        MyCommon.showText(activity, "请求支付失败");
                    }
                }
            });
        } else {
            Toast.makeText(activity, "请先初始化", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces any earlier callback; it must be set before switchingAccount or no login opens.
     */
    public void setSwitchingAccountCallBack(ICallback callBack) {
        saCallBack = callBack;
    }

    public void switchingAccount(final Activity activity) {
        if (saCallBack != null) {
            if (isLoginView == false) {
                // isSA stays true for as long as the login screen is open and is cleared in the
                // callback together with isLoginView.
                FloatButtonView.isSA = true;
                isLoginView = true;
                Log.d("invoke Login, show ui");
                // Calls ActivityContainer directly rather than through invokeAction, so there is
                // no init check, no loginContext update, no isLogin check and no authorize_code
                // change.
                ActivityContainer.invokeAction(activity, 33, null, new ICallback() {
                    @Override
                    public void onFinished(int statusCode, JSONObject data) {
                        FloatButtonView.isSA = false;
                        isLoginView = false;
                        saCallBack.onFinished(statusCode, data);
                    }
                });
            } else {
                Log.d("invoke Login, not show ui");
            }
        } else {
            Toast.makeText(activity, "调用登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void onLoginRsp(HashMap<String, Object> data, ICallback callBack) {
        try {
            // A missing key throws NullPointerException, which the catch below turns into
            // LOGIN_RSP_FAIL.
            String uid           = data.get("uid").toString();
            String access_token  = data.get("access_token").toString();
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(access_token)) {
                callBack.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("参数缺失"));
                return;
            }

            // 形如 "token#uid" 时拆分
            String[] token = access_token.split("#");
            if (token.length >= 2) {
                access_token = token[0];
                uid = token[1];
            }
            UserManager.getInstance().getUserInfo().setUid(uid);
            UserManager.getInstance().getUserInfo().setAccessToken(access_token);
            if (SDKManager.getIsTouTiaoSdk()) {
                AppLogSDK.getInstance().setUserID(uid);
            }
            String userName = UserManager.getInstance().getUserInfo().getUserName();
            // The token is saved under the current user name, using the init activity as Context.
            UserManager.getInstance().saveLoginToken(initContext, userName, access_token);
        } catch (Exception e) {
            callBack.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("参数缺失"));
            return;
        }

        // A float widget failure is only printed and does not make the login fail.
        try {
            // 显示悬浮按钮
            getInstance().onShowFloatWidget(loginContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the success callback throws, the same callback is called a second time with
        // LOGIN_RSP_FAIL.
        try {
            callBack.onFinished(Constants.User.LOGIN_RSP_SUCCESS, null);
        } catch (Exception e) {
            callBack.onFinished(Constants.User.LOGIN_RSP_FAIL, MyCommon.jsonMsg("参数缺失"));
        }
    }

    public void onShowFloatWidget(Activity activity) {
        Log.i("onShowFloatWidget");
        try {
            if (initContext != null) {
                // The flag is set before the window is shown. If showing throws, later calls still
                // return early until onCloseFloatWidget() or onDestroy() clears the flag.
                if (isFloatWidgetShowed) {
                    return;
                }

                isFloatWidgetShowed = true;
                // 显示浮动窗口
                FloatWindowSmallView.showFloatWindow(activity);
            } else {
                MyCommon.showText(activity, "请先初始化");
            }
        } catch (Exception e) {
            android.util.Log.w("UnionSDK.java", "Floatwidget Load Fail\n" + e.getMessage());
        }
    }

    public void onCloseFloatWidget() {
        // Cleared before the destroy call, so even if it throws, the next onShowFloatWidget builds
        // the window again.
        isFloatWidgetShowed = false;
        try {
            FloatWindowSmallView.onDestroy();
        } catch (Exception e) {
            android.util.Log.w("UnionSDK.java", "Floatwidget Close Fail\n" + e.getMessage());
        }
    }

    public void setPayActivity(boolean isPayActivity) {
        SDKManager.setIsPayActivity(isPayActivity);
    }

    /**
     * The network type and screen size come from initContext, so this relies on init having stored
     * it; the role details are sent together with the device map.
     */
    public void initRoleInfo(HashMap<String, Object> details) {
        String appKey = SDKManager.getInstance().getAppKey();
        String net = IntenetUtil.getNetworkType(initContext);

        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("channel", SDKManager.getInstance().getChannelId());
        deviceInfo.put("deviceid", SDKManager.getInstance().getDeviceId());
        deviceInfo.put("screen_size", ScreenUtils.getScreen(initContext));
        deviceInfo.put("device_name", SDKManager.getInstance().getDeviceName());
        deviceInfo.put("os_version", SDKManager.getInstance().getAndroidVersion());
        deviceInfo.put("ad_id", SDKManager.getInstance().getADID());
        deviceInfo.put("and_id", SDKManager.getInstance().getAndroidID());
        deviceInfo.put("network", net);
        deviceInfo.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        deviceInfo.put("imsi", SDKManager.getInstance().getIMEI());

        UploadData.uploadLoginInfo(appKey, deviceInfo, details, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("initRoleInfo Failuer");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("initRoleInfo Success");
            }
        });
    }

    /**
     * Builds the same device map as initRoleInfo but sends it through uploadRoleInfo; the result
     * is only logged.
     */
    public void updateRoleInfo(HashMap<String, Object> data) {
        String appKey = SDKManager.getInstance().getAppKey();
        String net = IntenetUtil.getNetworkType(initContext);

        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("channel", SDKManager.getInstance().getChannelId());
        deviceInfo.put("deviceid", SDKManager.getInstance().getDeviceId());
        deviceInfo.put("screen_size", ScreenUtils.getScreen(initContext));
        deviceInfo.put("device_name", SDKManager.getInstance().getDeviceName());
        deviceInfo.put("os_version", SDKManager.getInstance().getAndroidVersion());
        deviceInfo.put("ad_id", SDKManager.getInstance().getADID());
        deviceInfo.put("and_id", SDKManager.getInstance().getAndroidID());
        deviceInfo.put("network", net);
        deviceInfo.put("sdk_version", SDKManager.getInstance().getMySDKVersion());
        deviceInfo.put("imsi", SDKManager.getInstance().getIMEI());

        UploadData.uploadRoleInfo(appKey, deviceInfo, data, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("updateRoleInfo Failuer");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("updateRoleInfo Success");
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("UnionSDK onActivityResult");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i("UnionSDK onDestroy");
        // Like every lifecycle hook here, this does nothing before init.
        if (initContext == null) {
            return;
        }
        // The ball goes with the activity, so the next show call makes it again.
        isFloatWidgetShowed = false;
        FloatWindowSmallView.onDestroy();
        FloatWindowSmallView.onClosePopupWindow();
    }

    @Override
    public void onPause(Activity activity) {
        Log.i("UnionSDK onPause");
        if (initContext == null) {
            return;
        }

        // AppLogSDK is told about pause and resume only when that SDK is switched on.
        if (SDKManager.getIsTouTiaoSdk()) {
            AppLogSDK.getInstance().onPause(activity);
        }

        FloatWindowSmallView.onPause();
        FloatWindowSmallView.onClosePopupWindow();
    }

    @Override
    public void onResume(Activity activity) {
        Log.i("UnionSDK onResume");
        if (initContext == null) {
            return;
        }
        FloatWindowSmallView.onResume();

        if (SDKManager.getIsTouTiaoSdk()) {
            AppLogSDK.getInstance().onResume(activity);
        }

        // Pairs with onStop: once the app has left the foreground, coming back resets the start
        // time, so the next online-time upload counts from this point.
        if (isBackground && MyCommon.isAppOnForeground(activity)) {
            Log.i("示例 , 应用回到 前台");
            isBackground = false;
            UploadData.initStartTime();
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.i("UnionSDK onStop");
        if (initContext == null) {
            return;
        }
        FloatWindowSmallView.onPause();
        FloatWindowSmallView.onClosePopupWindow();
        // Stopping one activity while the app is still in the foreground uploads nothing; the
        // upload happens once per trip to the background, because onResume clears isBackground
        // only when the app returns.
        if (!MyCommon.isAppOnForeground(activity)) {
            Log.i("示例 , 应用进入 后台");
            isBackground = true;
            // 上传在线时长
            UploadData.uploadOnlineTime();
        }
    }

}
