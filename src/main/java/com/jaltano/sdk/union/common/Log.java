/*
 * Gates every SDK log call on one static switch that starts off. String.valueOf turns a null
 * message into "null", so android.util.Log never receives null.
 */
package com.jaltano.sdk.union.common;

/**
 * SDK 日志, 以 Constants.TAG 输出, 仅在 enableLog() 之后打印.
 */
public class Log {

    private static boolean isEnable = false;

    public static void enableLog() {
        isEnable = true;
    }

    public static void disableLog() {
        isEnable = false;
    }

    public static void d(String msg) {
        if (isEnable) android.util.Log.d(Constants.TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isEnable) android.util.Log.i(Constants.TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (isEnable) android.util.Log.w(Constants.TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isEnable) android.util.Log.e(Constants.TAG, String.valueOf(msg));
    }
}
