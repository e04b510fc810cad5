/*
 * Full-size vertical layout that centres a white status text over a refresh button; showLoading
 * shows the loading text with the button hidden, and setError shows an error with the button. The
 * constructor leaves it in the loading state. A refresh tap calls the RefreshClickListener without
 * a null check, so the listener must be set before setError shows the button.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owl.ezns.R;

/** Covers the video area while it loads, or shows why it failed with a refresh button. */
public class MonitorLoadErrorView extends LinearLayout {
    private final TextView text;
    private final Button refresh;
    private RefreshClickListener listener;

    public MonitorLoadErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // RelativeLayout params make it fill a RelativeLayout parent, covering the video area.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        addView(text);
        refresh = new Button(context);
        refresh.setText(R.string.monitor_refresh);
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefresh();
            }
        });
        addView(refresh);
        showLoading();
    }

    public void showLoading() {
        text.setText(R.string.monitor_loading);
        // Unlike setError, this does not change the view's own visibility.
        refresh.setVisibility(GONE);
    }

    /** Shows the error text and the refresh button. */
    public void setError(String error) {
        text.setText(error);
        refresh.setVisibility(VISIBLE);
        // Makes the view visible even if the caller had hidden it, so an error always shows.
        setVisibility(VISIBLE);
    }

    public void setRefreshClickListener(RefreshClickListener listener) {
        this.listener = listener;
    }

    public interface RefreshClickListener {
        void onRefresh();
    }
}
