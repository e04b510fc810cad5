/*
 * Shows short or long toasts from a string resource or from text; every overload ends in
 * show(Context, String, int), which maps a duration to one of Toast's two lengths.
 */
package com.landalia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        // The resource is resolved first, so an unknown id throws here before any toast is made.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    /** Durations above 2000 ms show as long toasts, any other as short ones. */
    public static void show(Context context, String text, int duration) {
        // Toast takes only its two constants, so a millisecond count is mapped: 3500 gives long,
        // 1500 gives short, and Toast.LENGTH_LONG itself stays long.
        Toast.makeText(context, text, duration > 2000 || duration == Toast.LENGTH_LONG
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
