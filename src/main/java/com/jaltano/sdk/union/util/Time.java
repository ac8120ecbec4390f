package com.jaltano.sdk.union.util;

/**
 * 时间戳工具
 */
public class Time {

    // 当前 Unix 时间 (秒)
    public static String unixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
