/*
 * Popup sheet with two equal-width columns, one for each lock numbered 1 and 2, each an icon over
 * a name; taps go to the LockListListener with the lock number. Names are read from
 * PreferenceHelper under the key "lock" + contactId. setLockListener must be called before the
 * user taps, since the click handlers call the listener without a null check.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landalia.data.PreferenceHelper;
import com.owl.ezns.R;

/**
 * The door's locks 1 and 2, each with its icon (tap to open it) and its name (tap to rename it);
 * a name set by the user is kept under "lock" + contact id.
 */
public class LockListPopup extends PopupWindow {
    private LockListListener listener;

    public LockListPopup(Context context, View parent, int height, int lockType, String contactId) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        for (int i = 1; i <= 2; i++) {
            // Copies the loop counter into a final so each click handler keeps its own lock
            // number.
            final int lockNo = i;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            final ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.monitor_control_key);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLockClick(icon, lockNo);
                }
            });
            item.addView(icon);
            final TextView name = new TextView(context);
            String custom = PreferenceHelper.getInstance().getString(context, "lock" + contactId, "" + i);
            // An empty stored name falls back to the lock string followed by the number, e.g. 2
            // for the second lock.
            name.setText(TextUtils.isEmpty(custom) ? context.getString(R.string.lock) + i : custom);
            name.setTextColor(Color.BLACK);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLockNameClick(name, lockNo);
                }
            });
            item.addView(name);
            // Width 0 with weight 1 splits the row evenly between the two locks.
            list.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        SelectPopup.setUpSheet(this, list, height);
    }

    public void setLockListener(LockListListener listener) {
        this.listener = listener;
    }

    public interface LockListListener {
        void onLockClick(ImageView imageView, int lockNo);

        void onLockNameClick(TextView textView, int lockNo);
    }
}
