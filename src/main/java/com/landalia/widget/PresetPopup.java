package com.landalia.widget;

import android.content.Context;

import com.landalia.data.Contact;
import com.owl.ezns.R;

import java.util.ArrayList;
import java.util.List;

/** The camera's preset points, numbered from 1: pick one to go to it, or tick some to delete. */
public class PresetPopup extends SelectPopup {
    private static final int POINTS = 5;

    public PresetPopup(Context context, Contact contact, byte panMode) {
        super(context, names(context));
    }

    private static List<String> names(Context context) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= POINTS; i++) {
            names.add(context.getString(R.string.preset_point, i));
        }
        return names;
    }
}
