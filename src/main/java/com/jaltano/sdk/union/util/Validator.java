/*
 * Static checks for user names, passwords and phone numbers, plus masking of a phone number for
 * display.
 */
package com.jaltano.sdk.union.util;

/**
 * 输入校验
 */
public class Validator {

    /** 字母、数字、下划线; isPointS 时允许快速注册账号的 ".s" 结尾 */
    public static boolean validateUserName(String name, boolean isPointS) {
        // matches() needs the whole string to fit and + needs at least one character, so "" fails;
        // "abc.s" passes only when isPointS is true.
        return name != null && name.matches(isPointS ? "\\w+(\\.s)?" : "\\w+");
    }

    /** 可见的 ASCII 字符, 不含空格和中文 */
    public static boolean validatePassword(String password) {
        // 0x21 to 0x7E starts just after the space character, so "ab c" fails.
        return password != null && password.matches("[\\x21-\\x7E]+");
    }

    /** 11 位, 以 1 开头 */
    public static boolean validatePhoneNum(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    /** "13812345678" → "138****5678" */
    public static String ellipsesTel(String tel) {
        // Anything not exactly 11 characters comes back unchanged, null included.
        if (tel == null || tel.length() != 11) {
            return tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(7);
    }
}
