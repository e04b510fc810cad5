/*
 * Builds a label in white on translucent black that centers itself in a RelativeLayout parent,
 * with larger text in landscape, 20 sp against 16 sp.
 */
package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owl.ezns.R;

/** Overlay in the middle of the video while the user talks to the device. */
public class SpeakVoiceState extends TextView {

    public SpeakVoiceState(Context context, int orientation) {
        super(context);
        setText(R.string.speak_voice_state);
        setTextColor(Color.WHITE);
        // Alpha 0x99 lets the video show through behind the label.
        setBackgroundColor(0x99000000);
        setPadding(24, 16, 24, 16);
        setTextSize(orientation == Configuration.ORIENTATION_LANDSCAPE ? 20 : 16);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }
}
