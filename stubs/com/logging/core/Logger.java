// Stand-in for the outside logging library's Logger: writes to the Android log.
package com.logging.core;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
