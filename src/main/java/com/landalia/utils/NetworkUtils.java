/*
 * Tells whether the active connection is mobile data, by asking the system ConnectivityManager for
 * its active network.
 */
package com.landalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** Whether the phone is online through mobile data now. */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network counts as offline, so the result is false instead of a null
        // dereference.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
