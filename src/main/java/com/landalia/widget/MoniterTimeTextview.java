/*
 * White text view that formats a millisecond timestamp as date and time and lays itself out below
 * the view with id monitor_title in a RelativeLayout.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owl.ezns.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current frame's time over the video, below its title bar; it is also drawn onto panorama
 * captures. */
public class MoniterTimeTextview extends TextView {
    /**
     * Locale.US keeps the digits ASCII in any device locale; the time zone is the device default.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public MoniterTimeTextview(Context context, long time) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW takes effect only when the parent is a RelativeLayout holding a view with this id.
        params.addRule(RelativeLayout.BELOW, R.id.monitor_title);
        setLayoutParams(params);
        setTextColor(Color.WHITE);
        setPadding(8, 8, 8, 8);
        setTime(time);
    }

    public void setTime(long time) {
        // time is in milliseconds since the epoch, e.g. 0 shows 1970-01-01 00:00:00 on a device
        // set to UTC.
        setText(format.format(new Date(time)));
    }
}
