/*
 * Shows the time recorded as minutes and seconds at the right of a RelativeLayout parent. start
 * resets the clock and runs a tick that posts itself every second only while state is 2 and the
 * view is visible; otherwise the loop stops after that update. setState alone never restarts it:
 * start must run again, which also resets the count.
 */
package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owl.ezns.R;

/** Recording mark in the upper right of the video with the time recorded, while state is 2. */
public class VideoStatusView extends TextView {
    private static final int STATE_RECORDING = 2;
    private int state;
    private long startTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime ignores wall-clock changes; 125000 ms elapsed gives 125 s, shown as
            // 2 and 5.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            setText(getContext().getString(R.string.video_status_recording, seconds / 60, seconds % 60));
            if (state == STATE_RECORDING && getVisibility() == VISIBLE) {
                postDelayed(this, 1000);
            }
        }
    };

    public VideoStatusView(Context context, int orientation, int state) {
        super(context);
        this.state = state;
        setTextColor(Color.RED);
        setTextSize(orientation == Configuration.ORIENTATION_LANDSCAPE ? 18 : 14);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(params);
        setPadding(8, 8, 8, 8);
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Counts the recorded time from now. */
    public void start() {
        // Drops a pending tick so a second start does not leave two loops posting.
        removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        tick.run();
    }
}
