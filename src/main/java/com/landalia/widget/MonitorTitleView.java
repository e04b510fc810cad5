package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owl.ezns.R;

/**
 * Bar over the top of the video: a back button (landscape only, it leaves full screen), the
 * number of people watching and the bit rate.
 */
public class MonitorTitleView extends LinearLayout {
    private final TextView back;
    private final TextView number;
    private final TextView bitRate;
    private BackClickListener listener;

    public MonitorTitleView(Context context) {
        super(context);
        setId(R.id.monitor_title);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        back = addText();
        back.setText(R.string.monitor_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
        number = addText();
        bitRate = addText();
        number.setVisibility(GONE);
        updateOrientation(1);
    }

    private TextView addText() {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        addView(view);
        return view;
    }

    public void setBackClickListener(BackClickListener listener) {
        this.listener = listener;
    }

    /** Shows how many are watching, or hides the count when show is false. */
    public void setMonitorNumber(int count, boolean show) {
        number.setText(getContext().getString(R.string.monitor_number, count));
        number.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBitRate(int rate) {
        bitRate.setText(getContext().getString(R.string.monitor_bit_rate, rate));
    }

    /** 0 is landscape, which shows the back button; 1 is portrait. */
    public void updateOrientation(int orientation) {
        back.setVisibility(orientation == 0 ? VISIBLE : GONE);
    }

    public interface BackClickListener {
        void onBack();
    }
}
