/*
 * Builds a popup list with one row per name, each a check box beside a text, followed by a delete
 * button. A tap on a text closes the popup and reports that row's index through onSelect. The
 * boxes share one list, so a click on any box clears all the others. The delete button reports the
 * ticked names and the lowest ticked index through onDelete, and the popup stays open. setUpSheet
 * gives this popup and SensorListDialog the same full-width sheet shape.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.owl.ezns.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list: a tap on an entry picks it; the entry ticked (one at a time: ticking another unticks
 * it) and then the delete button is offered for deletion.
 */
public class SelectPopup extends PopupWindow {
    /**
     * The taps call it without a null check, so setSelectListener must run before the popup can be
     * touched.
     */
    private SelectListener listener;

    public SelectPopup(Context context, final List<String> names) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        final List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            // Copied into a final local so each anonymous listener keeps its own row index.
            final int position = i;
            LinearLayout row = new LinearLayout(context);
            CheckBox box = new CheckBox(context);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CheckBox other : boxes) {
                        // A CheckBox toggles itself before its click listener runs, so the clicked
                        // box keeps its new state, ticked or not, while every other box is
                        // cleared; with row 1 ticked, a tap on row 3's box leaves only row 3
                        // ticked.
                        other.setChecked(other == v && other.isChecked());
                    }
                }
            });
            boxes.add(box);
            row.addView(box);
            TextView name = new TextView(context);
            name.setText(names.get(i));
            name.setTextColor(Color.BLACK);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onSelect(position);
                }
            });
            // Width 0 with weight 1 gives the text all the width the box leaves, so the rest of
            // the row is the tap target.
            row.addView(name, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            list.addView(row);
        }
        Button delete = new Button(context);
        delete.setText(R.string.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = new ArrayList<>();
                int first = -1;
                for (int i = 0; i < boxes.size(); i++) {
                    if (boxes.get(i).isChecked()) {
                        selected.add(names.get(i));
                        // Holds the first ticked index; at most one box can be ticked, so it is
                        // that row, and it stays -1 when none is.
                        first = first < 0 ? i : first;
                    }
                }
                listener.onDelete(selected, first);
            }
        });
        list.addView(delete);
        setUpSheet(this, list, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Lays a popup out as a white sheet as wide as the screen that an outside tap closes. */
    static void setUpSheet(PopupWindow popup, View content, int height) {
        popup.setContentView(content);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(height);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        /** dates: the name ticked, if any; position: its index, -1 when none is. */
        void onDelete(List<String> dates, int position);

        void onSelect(int position);
    }
}
