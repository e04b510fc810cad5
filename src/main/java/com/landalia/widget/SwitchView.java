/*
 * Keeps one of four modes and shows the image found at that mode's index in IMAGES, starting at
 * MODE_NOT_LOADED.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.owl.ezns.R;

/** A tappable switch image. Mode 0 is locked: a change was sent and its answer is awaited. */
public class SwitchView extends ImageView {
    public static final int MODE_LOCKED = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 2;
    public static final int MODE_NOT_LOADED = 3;

    /**
     * Ordered to match the MODE constants, which are used as indexes; setting a mode outside 0 to
     * 3 throws.
     */
    private static final int[] IMAGES = {R.drawable.switch_loading, R.drawable.visitor_switch_on,
            R.drawable.visitor_switch_off, R.drawable.visitor_switch_unloaded};

    private int mode;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setModeState(MODE_NOT_LOADED);
    }

    public int getModeState() {
        return mode;
    }

    public void setModeState(int mode) {
        this.mode = mode;
        setImageResource(IMAGES[mode]);
    }
}
