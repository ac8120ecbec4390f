/*
 * Reports game start, login role info, role info and play time to the union server. Start-game and
 * role uploads share one set of common parameters and take the caller's response handler. Play
 * time is measured from the last initStartTime, which uploadStartGame calls. The result is sent
 * with this class's own handler, and on failure the value is kept in SharedPreferences until
 * retryOnlineTime sends it again.
 */
package com.jaltano.sdk.union.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.util.HttpParam;
import com.jaltano.sdk.union.util.Time;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 数据上报: 启动游戏, 登录角色信息, 角色信息, 在线时长
 */
public class UploadData {

    /**
     * Each URL goes through AsyncHttpClientInstance, so a BN_SERVER override changes its host.
     */
    private static final String URL_START_GAME = "https://union.example/index/startGame";
    private static final String URL_LOGIN_INFO = "https://union.example/index/loginInfo";
    private static final String URL_ROLE_INFO = "https://union.example/index/roleInfo";
    private static final String URL_ONLINE_TIME = "https://union.example/index/onlineTime";

    // 上传失败的在线时长保存在这里, 下次启动时重传
    private static final String PREF_ONLINE_TIME = "bn_online_time";

    /**
     * Zero means no timing is running. uploadOnlineTime checks for it and resets it.
     */
    private static long startTime = 0;

    // 公共参数: app key, 时间, 设备信息
    private static RequestParams baseParams(String appKey, HashMap<String, Object> deviceInfo) {
        RequestParams params = new RequestParams();
        params.put(Constants.Sdk.APP_ID, appKey);
        params.put(Constants.HttpCommon.TIME_STAMP, Time.unixTime());
        // Every device-info entry is added after the app key and timestamp as a flat request
        // parameter.
        for (Map.Entry<String, Object> entry : deviceInfo.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }

    public static void uploadStartGame(String appKey, HashMap<String, Object> deviceInfo, TextHttpResponseHandler handler) {
        // Starting the game restarts the play-time clock, so an earlier unsent period is dropped
        // unless it was uploaded first.
        initStartTime();
        AsyncHttpClientInstance.post(URL_START_GAME, baseParams(appKey, deviceInfo), handler);
    }

    public static void uploadLoginInfo(String appKey, HashMap<String, Object> deviceInfo, HashMap<String, Object> details, TextHttpResponseHandler handler) {
        RequestParams params = baseParams(appKey, deviceInfo);
        // The role details are sent as one JSON string under role_info, not as separate
        // parameters.
        params.put("role_info", HttpParam.map2JsonString(details));
        AsyncHttpClientInstance.post(URL_LOGIN_INFO, params, handler);
    }

    public static void uploadRoleInfo(String appKey, HashMap<String, Object> deviceInfo, HashMap<String, Object> data, TextHttpResponseHandler handler) {
        RequestParams params = baseParams(appKey, deviceInfo);
        params.put("role_info", HttpParam.map2JsonString(data));
        AsyncHttpClientInstance.post(URL_ROLE_INFO, params, handler);
    }

    // 开始计算在线时长
    public static void initStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 上传从 initStartTime 起的在线秒数; 未开始计时则不上传. 失败时保存, 由 retryOnlineTime 重传.
     */
    public static void uploadOnlineTime() {
        if (startTime == 0) {
            return;
        }
        // Integer division drops partial seconds. A start of 1,000,000 ms and a current time of
        // 1,125,900 ms give 125 seconds.
        long seconds = (System.currentTimeMillis() - startTime) / 1000L;
        // The clock is cleared before sending, so a second call returns early instead of reporting
        // the same period twice.
        startTime = 0;
        postOnlineTime(UnionSDK.getInstance().getInitContext(),
                UserManager.getInstance().getUserInfo().getUid(), seconds);
    }

    // 重传上次保存的在线时长
    public static void retryOnlineTime(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREF_ONLINE_TIME, Context.MODE_PRIVATE);
        // If nothing was saved by an earlier failure, there is nothing to resend.
        if (!preferences.contains("online_time")) {
            return;
        }
        long seconds = preferences.getLong("online_time", 0);
        String uid = preferences.getString("uid", "");
        // The saved entry is cleared before resending. If the resend fails, onFailure stores it
        // again, so the value is neither lost nor sent twice.
        preferences.edit().clear().apply();
        Log.d("retry upload online time : " + seconds);
        postOnlineTime(activity, uid, seconds);
    }

    /**
     * Sends play time without device info, using the app key from SDKManager. The context is
     * needed only to save the value if the request fails.
     */
    private static void postOnlineTime(final Context context, final String uid, final long seconds) {
        RequestParams params = new RequestParams();
        params.put(Constants.Sdk.APP_ID, SDKManager.getInstance().getAppKey());
        params.put(Constants.RoleData.UID, uid);
        params.put("online_time", String.valueOf(seconds));
        params.put(Constants.HttpCommon.TIME_STAMP, Time.unixTime());
        AsyncHttpClientInstance.post(URL_ONLINE_TIME, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("uploadOnlineTime Success : " + seconds);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("uploadOnlineTime Failure, keep it : " + seconds);
                // Only one pending value is kept. A later failure overwrites the uid and seconds
                // of an earlier unsent one.
                context.getSharedPreferences(PREF_ONLINE_TIME, Context.MODE_PRIVATE).edit()
                        .putString("uid", uid)
                        .putLong("online_time", seconds)
                        .apply();
            }
        });
    }
}
