/*
 * Static helpers shared across the SDK. They convert a parameter map to strings, build an MD5
 * request signature from sorted key=value pairs plus a secret, check whether the app's process is
 * in the foreground, wrap a message in JSON, percent-encode values, and show a toast from any
 * thread. None of the methods keep state, so they can be called in any order.
 */
package com.jaltano.sdk.union.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltano.sdk.union.util.Cryptography;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public class MyCommon {

    /**
     * sdk类型
     *
     */
    public static final class SDK_TYPE {
        @Deprecated
        public static final int H5_SDK = 2;
        @Deprecated
        public static final int BN_YH_SDK = 3;
        public static final int BN_YH_BAO = 0;
        public static final int JALTANO = 1;
    }


    public static Map<String, String> getMapString(Map<String, Object> map) {
        Map<String, String> smap = new HashMap<>();

        // Building the TreeSet throws NullPointerException if the map holds a null key. The sorted
        // order is not kept once entries go into the HashMap, so callers that need order must sort
        // again, as getSign does.
        TreeSet<String> sortedKeys = new TreeSet<String>(map.keySet());

        for (String key : sortedKeys) {
            // A null value becomes the four-letter text "null" through String.valueOf.
            smap.put(key, String.valueOf(map.get(key)));
        }

        return smap;
    }



    /**
     * 获取签名参数
     *
     */
    public static String getSign(Map<String, String> map, String KEY) {
        String signSource = "";

        TreeSet<String> sortedKeys = new TreeSet<String>(map.keySet());

        for (String key : sortedKeys) {
            String value = String.valueOf(map.get(key));
            // Pairs are joined with no separator, so {b=2, a=1} with KEY "k" gives "a=1b=2k"
            // before hashing. An empty map hashes just KEY.
            signSource += key + "=" + value;
        }

        signSource += KEY;

        return Cryptography.md5(signSource);
    }

    public static boolean isAppOnForeground(Activity activity) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = activity.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager == null ? null : activityManager.getRunningAppProcesses();

        if (appProcesses == null)
            return false;

        // A process counts only if its name equals the package name exactly and its importance is
        // IMPORTANCE_FOREGROUND. A missing service or process list yields false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public static JSONObject jsonMsg(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, put with a null value removes the key, so a null msg yields an empty
            // object.
            jsonObject.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * URL编码（utf-8）
     *
     * @param input 参数
     * @return 编码后的字符串
     */
    public static String percentEncode(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        String result = "";

        try {
            // URLEncoder does form encoding, and the replacements turn it into percent-encoding.
            // For example, "a b*~" encodes to "a+b*%7E" and then to "a%20b%2A~". A literal + in
            // the input is already %2B by then, so the first replace only affects spaces.
            result = URLEncoder.encode(input, "UTF-8");

            result = result.replace("+", "%20");
            result = result.replace("*", "%2A");
            result = result.replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void showText(final Context context, final String text) {

        // Posting to the main looper lets callers on any thread show the toast; it appears
        // asynchronously, after this method returns.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
