/*
 * Builds a full-width translucent bar of five equal-width texts, one per LABELS entry. Item 3
 * reports press and release through onItemTouch. The others report taps through onItemClick with a
 * status taken from the tapped view's selected flag. Only item 4 has that flag flipped here, so it
 * alternates 1 and 0. setItemIcons places a pressable icon above an item's text.
 */
package com.landalia.widget.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landalia.widget.menulist.MenuItemView;
import com.owl.ezns.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen function bar of a panorama: 0 record, 1 voice, 2 capture, 3 intercom (held), 4
 * auto-cruise (a tap switches it on, status 1, or off, status 0). It sits above the landscape
 * controls (l_control).
 */
public class PanFunctionView extends LinearLayout {
    private static final int[] LABELS = {R.string.pan_record, R.string.pan_voice,
            R.string.pan_capture, R.string.pan_intercom, R.string.pan_cruise};
    private final List<TextView> items = new ArrayList<>();
    private PanFunctionClickListener listener;

    public PanFunctionView(Context context, int subType) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The parent must hold a sibling with id l_control for this rule to place the bar above
        // it.
        params.addRule(RelativeLayout.ABOVE, R.id.l_control);
        setLayoutParams(params);
        setBackgroundColor(0x66000000);
        for (int i = 0; i < LABELS.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            if (i == 3) {
                item.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Reports true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL,
                            // so a gesture the parent takes over still ends with a release; moves
                            // report nothing.
                            listener.onItemTouch(v, position, true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            listener.onItemTouch(v, position, false);
                        }
                        // Consuming ACTION_DOWN is what lets the rest of the gesture reach this
                        // listener; it also keeps this item from ever firing a click.
                        return true;
                    }
                });
            } else {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == 4) {
                            // Flipped before the report, so the first tap sends status 1 and the
                            // next sends 0.
                            v.setSelected(!v.isSelected());
                        }
                        listener.onItemClick(v, position, v.isSelected() ? 1 : 0);
                    }
                });
            }
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items.add(item);
        }
    }

    public void setOnMonitorPanClickListener(PanFunctionClickListener listener) {
        this.listener = listener;
    }

    /** icons: the normal and the pressed drawable of the item at position. */
    public void setItemIcons(int position, int[] icons) {
        // The pressable icon takes the top slot, above the text; position must be 0 to 4, the
        // indexes of items.
        items.get(position).setCompoundDrawablesWithIntrinsicBounds(null,
                MenuItemView.pressable(getContext(), icons[0], icons[1]), null, null);
    }

    public interface PanFunctionClickListener {
        void onItemClick(View v, int position, int status);

        void onItemTouch(View v, int position, boolean status);
    }
}
