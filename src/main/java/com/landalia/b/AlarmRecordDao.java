/*
 * Stores each signed-in user's alarm records and each device's area names in one SQLite file,
 * through a single helper that all static calls share. getAlarmRecords reads one page of a user's
 * records, newest first, and deleteAlarmRecords removes all of them. findArea looks up the name
 * stored for a device's group and item. Records come back with areaName unset.
 */
package com.landalia.b;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Alarm records of each user and the names of device areas, kept in SQLite. */
public class AlarmRecordDao {

    /** Opens "alarm.db"; its CREATE TABLE statements are the shipped schema. */
    public static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            // At version 1, onCreate builds both tables the first time the file is opened.
            super(context, "alarm.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE alarm_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " active_user TEXT NOT NULL, device_id TEXT NOT NULL, alarm_type INTEGER,"
                    + " alarm_group INTEGER, alarm_item INTEGER, alarm_time INTEGER)");
            // The UNIQUE constraint allows at most one name per device, group and item, so
            // findArea only needs the first row.
            db.execSQL("CREATE TABLE alarm_area (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " device_id TEXT NOT NULL, area_group INTEGER, area_item INTEGER, name TEXT,"
                    + " UNIQUE (device_id, area_group, area_item))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Context helperContext;
    private static DbHelper helper;

    /** One helper, and so one open database, per application. */
    private static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        // Compares against the application context, so a call from any activity reuses the same
        // helper; a new helper is made only on the first call or when the application context
        // differs.
        if (helper == null || helperContext != app) {
            helperContext = app;
            helper = new DbHelper(app);
        }
        // After the first call, the same helper hands back its already opened database.
        return helper.getWritableDatabase();
    }

    /** One page of the user's records, newest first; page holds the offset and the row count. */
    public static List<AlarmRecord> getAlarmRecords(Context context, String user, int[] page) {
        List<AlarmRecord> records = new ArrayList<AlarmRecord>();
        // page[0] is the offset and page[1] the limit, so {20, 10} returns the 21st to 30th newest
        // rows. Ties on alarm_time are ordered by _id, which keeps pages from overlapping.
        Cursor cursor = open(context).rawQuery("SELECT device_id, alarm_type, alarm_group,"
                + " alarm_item, alarm_time FROM alarm_record WHERE active_user = ?"
                + " ORDER BY alarm_time DESC, _id DESC LIMIT ? OFFSET ?",
                new String[]{user, String.valueOf(page[1]), String.valueOf(page[0])});
        try {
            while (cursor.moveToNext()) {
                AlarmRecord record = new AlarmRecord();
                record.deviceId = cursor.getString(0);
                record.type = cursor.getInt(1);
                record.group = cursor.getInt(2);
                record.item = cursor.getInt(3);
                record.alarmTime = cursor.getLong(4);
                records.add(record);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }
        return records;
    }

    public static void deleteAlarmRecords(Context context, String user) {
        open(context).delete("alarm_record", "active_user = ?", new String[]{user});
    }

    /** The stored area of the device with the key's group and item, or null. */
    public static AreaInfo findArea(Context context, String deviceId, AreaInfo key) {
        Cursor cursor = open(context).rawQuery("SELECT name FROM alarm_area"
                + " WHERE device_id = ? AND area_group = ? AND area_item = ?",
                new String[]{deviceId, String.valueOf(key.group), String.valueOf(key.item)});
        try {
            // No row means no name has been stored for that device area.
            if (!cursor.moveToFirst()) {
                return null;
            }
            AreaInfo area = new AreaInfo();
            // Group and item are copied from the key, because the query selects only the name.
            area.group = key.group;
            area.item = key.item;
            area.name = cursor.getString(0);
            return area;
        } finally {
            cursor.close();
        }
    }
}
