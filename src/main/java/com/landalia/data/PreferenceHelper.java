package com.landalia.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Switches live in the "settings" file; named values (lock names) in a
 * file of their own name; each visitor's permission, as the server last confirmed it, in
 * "visitor_permission" under guestId:deviceId.
 */
public class PreferenceHelper {
    private static final String SETTINGS = "settings";
    private static final String PERMISSIONS = "visitor_permission";
    private static PreferenceHelper instance;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key) {
        return prefs(context, SETTINGS).getBoolean(key, false);
    }

    public String getString(Context context, String name, String key) {
        return prefs(context, name).getString(key, "");
    }

    public void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    /** -1 when nothing was saved, so a first load always reaches the server. */
    public long getPermission(Context context, String guestId, String deviceId) {
        return prefs(context, PERMISSIONS).getLong(guestId + ":" + deviceId, -1);
    }

    public void savePermission(Context context, String guestId, String deviceId, long permission) {
        prefs(context, PERMISSIONS).edit().putLong(guestId + ":" + deviceId, permission).apply();
    }
}
