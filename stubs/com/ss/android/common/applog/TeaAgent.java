package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ByteDance AppLog's TeaAgent (analytics service): logs each call under the tag
 * "AppLog"; nothing is sent anywhere.
 */
public class TeaAgent {

    public static void init(TeaConfig config) {
        Log.i("AppLog", "init " + config);
    }

    public static void onResume(Context context) {
        Log.i("AppLog", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("AppLog", "onPause " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        Log.i("AppLog", "setUserUniqueID " + id);
    }
}
