// Stand-in for the P2P library's usage statistics: a(...) records an event, b(...) and c(...)
// the start and end of a timed one. It only logs them.
package com.p2p.core.g;

import android.content.Context;
import android.util.Log;

public class b_2 {
    private static final String TAG = "UsageStats";

    public static void a(Context context, String event, String label) {
        Log.i(TAG, "event " + event + ": " + label);
    }

    public static void b(Context context, String event, String label) {
        Log.i(TAG, "begin " + event + ": " + label);
    }

    public static void c(Context context, String event, String label) {
        Log.i(TAG, "end " + event + ": " + label);
    }
}
