package com.ss.android.common.lib;

import android.util.Log;

/**
 * Stand-in for ByteDance AppLog's EventUtils (analytics events): logs each event under the tag
 * "AppLog"; nothing is sent anywhere.
 */
public class EventUtils {

    public static void setRegister(String method, boolean isSuccess) {
        Log.i("AppLog", "register method=" + method + ", success=" + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("AppLog", "purchase type=" + contentType + ", name=" + contentName + ", id=" + contentId
                + ", number=" + contentNumber + ", channel=" + paymentChannel + ", currency=" + currency
                + ", success=" + isSuccess + ", amount=" + currencyAmount);
    }
}
