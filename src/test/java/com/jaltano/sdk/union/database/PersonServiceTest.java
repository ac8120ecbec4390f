/*
 * Checks PersonService's local account table. Rows written with save come back from checkUserInfo
 * newest first, with their stored fields. Each row also carries an info value, taken from the
 * isMoveYhInfo shared preferences and keyed by account name. update and delete change what later
 * queries return.
 */
package com.jaltano.sdk.union.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonServiceTest {

    @Test
    public void accountsComeNewestFirstWithTheirFields() {
        Context app = RuntimeEnvironment.getApplication();
        // Only o'neil gets an entry in these preferences, so new_2's info reads back as an empty
        // string.
        app.getSharedPreferences("isMoveYhInfo", 0).edit().putString("o'neil", "游戏 | 角色").commit();
        PersonService db = new PersonService(app);
        db.save("o'neil", "md5a", 16, 1000L, "plain");
        db.save("new_2", "md5b", 18, 2000L, "");
        List<Map<String, Object>> rows = db.checkUserInfo("user", null, null);
        assertEquals("new_2", rows.get(0).get("name"));
        assertEquals("", rows.get(0).get("info"));
        Map<String, Object> old = rows.get(1);
        assertEquals("md5a|16|1000|plain|游戏 | 角色", old.get("pass") + "|" + old.get("status") + "|"
                + old.get("time") + "|" + old.get("normalPass") + "|" + old.get("info"));
        // time_2 is a formatted form of the saved time and is checked only by its shape,
        // year-month-day hour:minute.
        assertTrue(old.get("time_2").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        db.update("status", "19", "name", "o'neil");
        db.delete("new_2");
        rows = db.checkUserInfo("user", "name", "o'neil");
        assertEquals(1, db.checkUserInfo("user", null, null).size());
        // status comes back as the Integer 19 even though update was given the string "19"; a
        // String value would fail this equality.
        assertEquals(19, rows.get(0).get("status"));
    }
}
