/*
 * Mutable global fields for the game's login state and app identifiers.
 */
package com.leishen.utils;

/**
 * 游戏侧保存的登录状态与应用 ID.
 */
public class Config {
    public static boolean isLoginDone = false;
    public static String uid = "";
    public static String sid = "";
    public static String extra = "";
    public static String gameId = "";
    public static String channelId = "";
    public static String appId = "";
}
