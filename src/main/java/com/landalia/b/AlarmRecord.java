package com.landalia.b;

/** One alarm a device raised for a user; areaName is filled in by the list for area alarms. */
public class AlarmRecord {
    /** Alarm type of an area alarm, named by group and item. */
    public static final int TYPE_AREA = 1;

    public String deviceId;
    public int type;
    public int group;
    public int item;
    /** Milliseconds since the epoch. */
    public long alarmTime;
    public String areaName;
}
