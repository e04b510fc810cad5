package com.landalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.landalia.utils.ControlUtils;

import java.util.List;

/** Still picture over the video area until the stream shows: the contact's newest capture. */
public class HeaderView extends ImageView {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts from a plain black frame. */
    public void initHeader() {
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.BLACK);
    }

    /** Shows the contact's newest capture, when it has one. */
    public void updateImage(String contactId) {
        List<String> paths = ControlUtils.getCapturePaths(contactId, 1);
        if (!paths.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeFile(paths.get(0));
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }
    }
}
