/*
 * Stores saved accounts in a local SQLite table and reads them back as maps for list display. Each
 * method gets the database from the helper, does one query or write, and closes the helper again,
 * so no connection stays open between calls. checkUserInfo combines each row with the account's
 * migration info from SharedPreferences and a formatted time.
 */
package com.jaltano.sdk.union.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本机保存的账号 (SQLite 表 user)
 */
public class PersonService {

    private final Context context;
    private final SQLiteOpenHelper helper;

    public PersonService(Context context) {
        this.context = context;
        // onCreate runs only when bn_user.db does not exist yet.
        helper = new SQLiteOpenHelper(context, "bn_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pass TEXT,"
                        + " status INTEGER, time INTEGER, normalPass TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 按 column = value 查询, column 为 null 时查全部; 最近的在前.
     * 每行另有 time_2 (显示用时间) 与 info (SharedPreferences "isMoveYhInfo" 中该账号的信息, 没有为 "")
     */
    public List<Map<String, Object>> checkUserInfo(String table, String column, String value) {
        SharedPreferences moveInfo = context.getSharedPreferences("isMoveYhInfo", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        List<Map<String, Object>> list = new ArrayList<>();
        // Rows with the same time come out with the newest id first.
        Cursor cursor = helper.getReadableDatabase().query(table, null,
                column == null ? null : column + " = ?", column == null ? null : new String[]{value},
                null, null, "time DESC, id DESC");
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<>();
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            long time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            map.put("id", cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            map.put("name", name);
            map.put("pass", cursor.getString(cursor.getColumnIndexOrThrow("pass")));
            map.put("status", cursor.getInt(cursor.getColumnIndexOrThrow("status")));
            map.put("time", time);
            map.put("normalPass", cursor.getString(cursor.getColumnIndexOrThrow("normalPass")));
            // time is read as epoch milliseconds and formatted in the device's default time zone.
            map.put("time_2", format.format(new Date(time)));
            map.put("info", moveInfo.getString(name, ""));
            list.add(map);
        }
        cursor.close();
        // The rows are copied into maps before the helper is closed, so the returned list stays
        // usable afterwards.
        helper.close();
        return list;
    }

    public void save(String name, String pass, int status, long time, String normalPass) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pass", pass);
        values.put("status", status);
        values.put("time", time);
        values.put("normalPass", normalPass);
        // Each call inserts a new row, so saving a name again leaves duplicate rows, all of which
        // delete later removes together.
        helper.getWritableDatabase().insert("user", null, values);
        helper.close();
    }

    public void delete(String name) {
        helper.getWritableDatabase().delete("user", "name = ?", new String[]{name});
        helper.close();
    }

    public void update(String column, String value, String whereColumn, String whereValue) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Every row whose whereColumn equals whereValue is updated, and value is stored as text.
        helper.getWritableDatabase().update("user", values, whereColumn + " = ?", new String[]{whereValue});
        helper.close();
    }
}
