/*
 * Singleton that initialises the SDK and caches its switches in static fields, so later code can
 * read them without going back to SdkInfo. init must run first. It stores the activity that the
 * device and package getters use, loads SdkInfo, starts the advertising-id fetch, reads the
 * switches and SDK type, and may start AppLog or move saved YH accounts. Only then does it report
 * INIT_OK. Before init, the static switches keep their defaults and getPackageName throws
 * NullPointerException on the null activity.
 */
package com.jaltano.sdk.union;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.AndroidOSInfo;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.DeviceInfo;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;

/**
 * SDK 初始化与公共信息入口: 开关在 init 时从 manifest 读取, 其余信息转交 SdkInfo / DeviceInfo / AndroidOSInfo.
 */
public class SDKManager {

    private static final SDKManager instance = new SDKManager();

    /**
     * These defaults hold until init overwrites them. isPayActivity is not touched by init and
     * changes only through setIsPayActivity.
     */
    private static boolean isTouTiaoSdk = false;
    private static boolean showBnInfo = true;
    private static boolean isShowSignUp = true;
    private static boolean isOpenASdk = true;
    private static boolean isRealName = false;
    private static boolean isRealNameTime = false;
    private static boolean isPayActivity = false;   // false: 网页支付
    private static int mySdkType = MyCommon.SDK_TYPE.JALTANO;

    private Activity activity;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        return instance;
    }

    public void init(Activity activity, ICallback callback) {
        Log.d("SDKManager init");
        this.activity = activity;
        SdkInfo.getInstance().initSdk(activity);
        // 后台线程获取广告 id
        DeviceInfo.getInstance(activity).fetchADID();

        isTouTiaoSdk = SdkInfo.getInstance().getIsTouTiaoSdk();
        showBnInfo = SdkInfo.getInstance().getShowBnInfo();
        isShowSignUp = SdkInfo.getInstance().getIsShowSignUp();
        isOpenASdk = SdkInfo.getInstance().getIsOpenASdk();
        isRealName = SdkInfo.getInstance().getIsRealName();
        isRealNameTime = SdkInfo.getInstance().getIsRealNameTime();
        String sdkType = getChannelXml(activity, SdkInfo.SDK_TYPE);
        // An empty or missing sdk_type falls back to JALTANO. A non-numeric value throws
        // NumberFormatException out of init, so the callback is never called.
        mySdkType = TextUtils.isEmpty(sdkType) ? MyCommon.SDK_TYPE.JALTANO : Integer.parseInt(sdkType);
        Log.d("sdk_type : " + mySdkType);

        // AppLog is initialised only when the switch is on, and each repeated init call
        // initialises it again.
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().init(activity);
        }
        // 迁移 YH 账号
        if (mySdkType == MyCommon.SDK_TYPE.BN_YH_BAO) {
            UserManager.getInstance().moveBnMergeYhUserInfo(activity);
        }
        // The callback runs on the calling thread right after these steps, while the
        // advertising-id fetch may still be running.
        callback.onFinished(Constants.Init.INIT_OK, MyCommon.jsonMsg("初始化成功"));
    }

    public String getAppKey() {
        return SdkInfo.getInstance().getAppKey();
    }

    public String getChannelId() {
        return SdkInfo.getInstance().getChannelId();
    }

    public String getChannelXml(Context context, String key) {
        return SdkInfo.getInstance().getChannelXml(context, key);
    }

    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign();
    }

    /**
     * Each device getter passes the activity saved by init to DeviceInfo.getInstance.
     */
    public String getIMEI() {
        return DeviceInfo.getInstance(activity).getIMEI();
    }

    // 设备 uuid
    public String getDeviceId() {
        return DeviceInfo.getInstance(activity).getDeviceUUID();
    }

    public String getDeviceName() {
        return DeviceInfo.getInstance(activity).getDeviceName();
    }

    public String getADID() {
        return DeviceInfo.getInstance(activity).getAD_ID();
    }

    public String getAndroidID() {
        return DeviceInfo.getInstance(activity).getAndroidID();
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    public int getAndroidSDKLevel() {
        return AndroidOSInfo.getAndroidSDKInt();
    }

    public String getMySDKVersion() {
        return getChannelXml(activity, SdkInfo.MY_SDK_VERSION);
    }

    public String getPackageName() {
        return activity.getPackageName();
    }

    /**
     * True only when init read BN_YH_BAO as the SDK type, the same check that triggers the account
     * move.
     */
    public boolean getIsBnGame() {
        return mySdkType == MyCommon.SDK_TYPE.BN_YH_BAO;
    }

    // manifest 的 BN_QQ_CUSTOMER_SERVICE 形如 "类型,号码"; 没有时为 null
    public String[] getQQCustomerService() {
        String customer = getChannelXml(activity, "BN_QQ_CUSTOMER_SERVICE");
        // The limit of 2 keeps any further commas in the second part: "1,123,4" gives ["1",
        // "123,4"], and a value with no comma gives a one-element array.
        return TextUtils.isEmpty(customer) ? null : customer.split(",", 2);
    }

    public static boolean getIsTouTiaoSdk() {
        return isTouTiaoSdk;
    }

    public static boolean getShowBnInfo() {
        return showBnInfo;
    }

    public static boolean getIsShowSignUp() {
        return isShowSignUp;
    }

    public static boolean getIsOpenASdk() {
        return isOpenASdk;
    }

    public static boolean getIsRealName() {
        return isRealName;
    }

    /**
     * The setters change only the cached value; the next init overwrites it from SdkInfo.
     */
    public static void setIsRealName(boolean realName) {
        isRealName = realName;
    }

    public static boolean getIsRealNameTime() {
        return isRealNameTime;
    }

    public static void setIsRealNameTime(boolean realNameTime) {
        isRealNameTime = realNameTime;
    }

    public static boolean getIsPayActivity() {
        return isPayActivity;
    }

    public static void setIsPayActivity(boolean payActivity) {
        isPayActivity = payActivity;
    }

    public static int getMySdkType() {
        return mySdkType;
    }
}
