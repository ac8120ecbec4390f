/*
 * Robolectric test of ProtocolAction.parse. It checks which JSON action objects become typed
 * actions and how their params array is copied.
 */
package com.alipay.sdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActionTest {

    @Test
    public void parseTakesAKnownActionWithItsParamsAndDropsOthers() throws Exception {
        // A WapPay object yields one action whose params keep their JSON order.
        List<ProtocolAction> actions = ProtocolAction.parse(new JSONObject("{\"name\":\"WapPay\",\"params\":[\"https://a/p\",\"x\"]}"));
        assertEquals(1, actions.size());
        assertEquals(ActionType.WapPay, actions.get(0).type);
        assertArrayEquals(new String[]{"https://a/p", "x"}, actions.get(0).params);

        // A missing params array gives an empty array, not null.
        assertEquals(0, ProtocolAction.parse(new JSONObject("{\"name\":\"WapPay\"}")).get(0).params.length);
        // A name parse does not take, here Login, gives an empty list even with params present.
        assertTrue(ProtocolAction.parse(new JSONObject("{\"name\":\"Login\",\"params\":[\"u\"]}")).isEmpty());
        // An empty object also gives an empty list.
        assertTrue(ProtocolAction.parse(new JSONObject("{}")).isEmpty());
    }
}
