/*
 * Wraps the TeaAgent analytics library as a singleton that reports lifecycle, user ID, sign-up and
 * purchase events. init reads an app name and numeric app ID from a bundled JSON asset, takes the
 * channel from SDKManager, and only on success stores the context and sets isInit. Every other
 * public method is a no-op until then. Purchases pass a per-day counter in shared preferences,
 * checked by isUploadBuyInfo and incremented by savaTouTiaoInfo after each reported purchase.
 */
package com.jaltano.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.TimeUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AppLogSDK {
    private static final AppLogSDK instance = new AppLogSDK();
    private Context context;

    /**
     * Set only after TeaAgent.init returns normally, so a config error leaves every reporting
     * method silent.
     */
    private boolean isInit = false;

    /**
     * Reparses the whole asset on each call, so init reads the file twice.
     */
    private String getConfig(Context context, String name) {
        String json = getJson(context, "bnsdk/config/app_log_config.json");
        return getJsonDataValue(json, name);
    }

    public static AppLogSDK getInstance() {
        return instance;
    }

    /**
     * Lines are joined with no separator, which is harmless for JSON. Any read failure yields an
     * empty string rather than an exception.
     */
    private String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Returns an empty string both for a missing key and for unparsable input, including the empty
     * string from a failed asset read.
     */
    private static String getJsonDataValue(String strData,
                                           String strKey) {
        String strResult = "";
        try {
            JSONObject jsonObject = new JSONObject(strData);

            if (jsonObject.has(strKey)) {
                strResult = jsonObject.optString(strKey, "");
            }
        } catch (Exception exception) {
            strResult = "";
        }
        return strResult;
    }

    public void buy(String item, String itemType, String money, boolean isSuccess, int number) {
        if (!this.isInit) {
            return;
        }
        // Each call of buy that reaches setPurchase counts toward the daily limit, whether
        // isSuccess is true or false.
        if (!isUploadBuyInfo((Activity) this.context)) {
            return;
        }

        try {
            EventUtils.setPurchase("元宝", item, itemType, 1, money, "RMB", isSuccess, number);
            // The counter is bumped only after setPurchase returns without throwing, so a failed
            // report does not use up a daily slot.
            savaTouTiaoInfo((Activity) this.context);
            Log.i("AppLogSDK buy Success , Result : " + isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("AppLogSDK buy Fail");
        }
    }

    public void init(Context context) {
        try {
            String appName = getConfig(context, "AppName");
            String channel = SDKManager.getInstance().getChannelId();
            // A missing AppID gives an empty string, and Integer.valueOf throws
            // NumberFormatException, which the catch below absorbs, leaving the SDK uninitialised.
            int appID = Integer.valueOf(getConfig(context, "AppID"));

            Log.i("AppName : " + appName + " , Channel : " + channel + " , AppID : " + appID);
            if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(channel)) {
                return;
            }

            if (appID <= 0) {
                return;
            }

            TeaAgent.init(TeaConfigBuilder.create(context)
                    .setAppName(appName)
                    .setChannel(channel)
                    .setAid(appID)
                    .createTeaConfig());

            this.context = context;
            this.isInit = true;
            Log.i("AppLogSDK Init Success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Purchases are reported at most twice per day; the count is kept per day in preferences.
    public boolean isUploadBuyInfo(Activity activity) {
        int buyNumber = 0;

        try {
            SharedPreferences ret = activity.getSharedPreferences("toutiaoBuyInfo", 0);
            // The count is keyed by today's value of TimeUtil.nowDay(), so each day starts from
            // zero. Stored counts of 0 and 1 allow a report, and 2 blocks it.
            buyNumber = ret.getInt(TimeUtil.nowDay(), 0);
            if (buyNumber < 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("AppLogSDK buy Fail, Num > 2 , Num : " + buyNumber);
        return false;
    }

    public void onPause(Activity activity) {
        if (this.isInit) {
            Log.i("AppLogSDK onPause Success");
            TeaAgent.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        if (this.isInit) {
            Log.i("AppLogSDK onResume Success");
            TeaAgent.onResume(activity);
        }
    }

    public void savaTouTiaoInfo(Activity activity) {
        try {
            // Mode 0 is Context.MODE_PRIVATE. This must be the same preferences file that
            // isUploadBuyInfo reads.
            SharedPreferences ret = activity.getSharedPreferences("toutiaoBuyInfo", 0);
            int buyNumber = ret.getInt(TimeUtil.nowDay(), 0) + 1;
            Editor editor = ret.edit();
            editor.putInt(TimeUtil.nowDay(), buyNumber);
            // apply writes asynchronously, but the in-memory value is updated at once, so an
            // immediate isUploadBuyInfo call sees the new count.
            editor.apply();
            Log.i("AppLogSDK buy sava Num : " + buyNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls made before init succeeds are dropped, not queued.
     */
    public void setUserID(String mUID) {
        if (this.isInit) {
            Log.i("AppLogSDK SetUserID Success , UID : " + mUID);
            TeaAgent.setUserUniqueID(mUID);
        }
    }

    public void signUp(String signWay, boolean isSuccess) {
        if (this.isInit) {
            Log.i("AppLogSDK SignUp Success , Type : " + signWay + " ;  " + isSuccess);
            EventUtils.setRegister(signWay, isSuccess);
        }
    }
}
