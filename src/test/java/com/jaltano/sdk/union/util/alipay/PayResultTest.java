/*
 * Checks that PayResult reads the braced items of a payment answer by name, in any order.
 */
package com.jaltano.sdk.union.util.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void itemsAreReadWhateverTheirOrderAndContent() {
        // Braces inside a value, even inside a quoted JSON string, stay part of it; an empty memo
        // reads as "" and a missing result reads as null.
        PayResult paid = new PayResult("memo={};result={a=1;b={\"c\":\"}\"}};resultStatus={9000}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("", paid.getMemo());
        assertEquals("a=1;b={\"c\":\"}\"}", paid.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消}");
        assertEquals("用户取消", cancelled.getMemo());
        assertNull(cancelled.getResult());
    }
}
