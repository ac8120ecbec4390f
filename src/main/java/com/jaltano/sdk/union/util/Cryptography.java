/*
 * Computes a lowercase hexadecimal MD5 of a string's UTF-8 bytes.
 */
package com.jaltano.sdk.union.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class Cryptography {

    // 32 位小写十六进制 md5 (UTF-8)
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps the byte unsigned and %02x pads it, so a byte of -1
                // becomes "ff" and 16 bytes always give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
