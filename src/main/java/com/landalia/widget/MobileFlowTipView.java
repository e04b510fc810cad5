/*
 * Text view that starts hidden and, on showTip, shows a white-on-translucent-black mobile data
 * warning for three seconds.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.owl.ezns.R;

/** Warns for a few seconds that the video uses mobile data. */
public class MobileFlowTipView extends TextView {

    public MobileFlowTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.mobile_flow_tip);
        setTextColor(Color.WHITE);
        // 0x99000000 is black with alpha 0x99, about 60 percent opaque.
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
    }

    public void showTip() {
        setVisibility(VISIBLE);
        // Each call posts its own hide: two calls one second apart both end at the first call's
        // 3000 ms mark.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 3000);
    }
}
