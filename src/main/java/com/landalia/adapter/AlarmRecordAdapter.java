/*
 * Binds a list of AlarmRecord objects to list rows; the caller owns and fills the list and then
 * calls refresh, because refresh only notifies and never reloads. Each row shows the device and
 * type through formatted string resources and the time converted from epoch milliseconds. The area
 * name appears only for TYPE_AREA records.
 */
package com.landalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landalia.b.AlarmRecord;
import com.owl.ezns.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Rows of alarm records: device, alarm type, time, and the area name of area alarms. */
public class AlarmRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlarmRecord> records;
    /**
     * One formatter for the whole adapter, reused for every row; it uses the device's default
     * locale and time zone.
     */
    private final SimpleDateFormat timeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public AlarmRecordAdapter(Context context, List<AlarmRecord> records) {
        this.context = context;
        this.records = records;
    }

    /** Redraws the rows from the list given at construction, which its owner changes in place. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is given, inflating a new one only when there is none.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_alarm_record, parent, false);
        }
        AlarmRecord record = records.get(position);
        ((TextView) view.findViewById(R.id.tv_alarm_device)).setText(
                context.getString(R.string.alarm_record_device, record.deviceId));
        ((TextView) view.findViewById(R.id.tv_alarm_type)).setText(
                context.getString(R.string.alarm_record_type, record.type));
        ((TextView) view.findViewById(R.id.tv_alarm_time)).setText(
                timeFormat.format(new Date(record.alarmTime)));
        TextView area = (TextView) view.findViewById(R.id.tv_alarm_area);
        // Rows are recycled, so the area view has to be hidden for records that are not area
        // alarms, or a reused row would still show an earlier record's area name.
        if (record.type == AlarmRecord.TYPE_AREA) {
            area.setText(record.areaName);
            area.setVisibility(View.VISIBLE);
        } else {
            area.setVisibility(View.GONE);
        }
        return view;
    }
}
