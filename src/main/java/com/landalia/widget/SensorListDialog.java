/*
 * Shows a work mode header above one text row per given sensor, and reports a row tap with its
 * index and sensor. The list is kept as given, and refreshItem rereads a sensor's lamp state from
 * it to rewrite that row, so a caller changes the sensor first and then refreshes its position.
 * The header stays empty until setWorkMode is called.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landalia.entity.Sensor;
import com.owl.ezns.R;

import java.util.List;

/** The device's control sensors, each with its lamp state, under the sensors' work mode. */
public class SensorListDialog extends PopupWindow {
    private final List<Sensor> sensors;
    private final TextView workMode;
    private final LinearLayout rows;
    private SensorListListener listener;

    public SensorListDialog(Context context, int height, List<Sensor> sensors) {
        super(context);
        this.sensors = sensors;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        workMode = addText(content);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        content.addView(rows);
        for (int i = 0; i < sensors.size(); i++) {
            final int position = i;
            addText(rows).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the listener may be set after construction but must be
                    // set before a row is tapped.
                    listener.onSensorClick(position, SensorListDialog.this.sensors.get(position));
                }
            });
            // Must follow addText, since refreshItem finds the row through
            // rows.getChildAt(position).
            refreshItem(i);
        }
        SelectPopup.setUpSheet(this, content, height);
    }

    private TextView addText(LinearLayout parent) {
        TextView view = new TextView(parent.getContext());
        view.setTextColor(Color.BLACK);
        view.setPadding(16, 12, 16, 12);
        parent.addView(view);
        return view;
    }

    public void setSensorListener(SensorListListener listener) {
        this.listener = listener;
    }

    public void setWorkMode(int mode) {
        workMode.setText(workMode.getContext().getString(R.string.sensor_work_mode, mode));
    }

    /** Redraws the row of the sensor at position from its current lamp state. */
    public void refreshItem(int position) {
        byte state = sensors.get(position).getLampState();
        // Lamp states 1 and 3 read on, 2 and 4 read off, and any other value, zero included, reads
        // unknown.
        int text = state == 1 || state == 3 ? R.string.sensor_lamp_on
                : state == 2 || state == 4 ? R.string.sensor_lamp_off : R.string.sensor_lamp_unknown;
        // Rows exist only for the sensors given at construction, so position must be below that
        // count.
        TextView row = (TextView) rows.getChildAt(position);
        // Numbers are one-based: position 0 with state 2 reads as row 1 with the off text.
        row.setText(row.getContext().getString(R.string.sensor_item, position + 1,
                row.getContext().getString(text)));
    }

    public interface SensorListListener {
        void onSensorClick(int position, Sensor sensor);
    }
}
