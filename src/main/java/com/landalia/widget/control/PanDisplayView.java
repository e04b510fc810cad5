/*
 * Builds a vertical menu at the right edge and vertical center of a RelativeLayout parent: a
 * header text above a list with one text per MODES entry. The header toggles the list between
 * shown and gone. Picking an entry stores its index as the mode, recolors the list, closes it and
 * reports the pick. The constructor leaves every entry white, so the current mode is marked only
 * after initMode, reset or a pick.
 */
package com.landalia.widget.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.owl.ezns.R;

/**
 * Menu of a panorama's display modes: its button opens the list; a tap on mode i marks it and
 * calls onItemClick(v, i, 0).
 */
public class PanDisplayView extends LinearLayout {
    /**
     * An entry's index in this array is the position reported to the listener, so reordering
     * changes what callers receive.
     */
    private static final int[] MODES = {R.string.pano_mode_quarter, R.string.pano_mode_two_plane,
            R.string.pano_mode_mix, R.string.pano_mode_cylinder, R.string.pano_mode_sphere};
    private final LinearLayout modeList;
    private int mode;
    private PanFunctionView.PanFunctionClickListener listener;

    public PanDisplayView(Context context, Contact contact) {
        super(context);
        setOrientation(VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);
        TextView menu = addText(this, R.string.pano_mode_menu);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // modeList is read at tap time, by which point the constructor below has assigned
                // it.
                modeList.setVisibility(modeList.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        modeList = new LinearLayout(context);
        modeList.setOrientation(VERTICAL);
        addView(modeList);
        for (int i = 0; i < MODES.length; i++) {
            final int position = i;
            addText(modeList, MODES[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before initMode so the picked entry is the one drawn yellow.
                    mode = position;
                    initMode();
                    collapseMenu();
                    // Called without a null check, so setOnMonitorPanClickListener must run before
                    // a pick; the status argument is always 0 from this view.
                    listener.onItemClick(v, position, 0);
                }
            });
        }
        collapseMenu();
    }

    private TextView addText(LinearLayout parent, int text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 12, 16, 12);
        parent.addView(view);
        return view;
    }

    public void setOnMonitorPanClickListener(PanFunctionView.PanFunctionClickListener listener) {
        this.listener = listener;
    }

    /** Marks the current mode in the list. */
    public void initMode() {
        for (int i = 0; i < modeList.getChildCount(); i++) {
            ((TextView) modeList.getChildAt(i)).setTextColor(i == mode ? Color.YELLOW : Color.WHITE);
        }
    }

    /** Back to the first mode with the list closed. */
    public void reset() {
        mode = 0;
        initMode();
        collapseMenu();
    }

    public void collapseMenu() {
        modeList.setVisibility(GONE);
    }
}
