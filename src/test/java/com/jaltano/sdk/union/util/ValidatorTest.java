/*
 * Checks Validator's user name, password and phone rules and the phone mask on accepted and
 * rejected samples.
 */
package com.jaltano.sdk.union.util;

import static com.jaltano.sdk.union.util.Validator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void validatorRules() {
        assertTrue(validateUserName("alice_1", false));
        assertFalse(validateUserName("bn123.s", false));
        // The second argument decides whether a dot is accepted; Chinese characters fail in both
        // modes.
        assertTrue(validateUserName("bn123.s", true));
        assertFalse(validateUserName("张三", true));
        assertFalse(validateUserName("", false));
        assertTrue(validatePassword("pa$$w0rd"));
        assertFalse(validatePassword("pass 123"));
        assertFalse(validatePassword("密码"));
        assertTrue(validatePhoneNum("13812345678"));
        assertFalse(validatePhoneNum("23812345678"));
        assertFalse(validatePhoneNum("1381234567"));
        // The middle four digits of an 11-digit number are masked.
        assertEquals("138****5678", ellipsesTel("13812345678"));
    }
}
