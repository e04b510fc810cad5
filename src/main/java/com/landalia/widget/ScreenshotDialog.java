/*
 * Untitled dialog whose whole content is one ImageView decoded from the LocalRec's file; tapping
 * the image dismisses it, and showDialog only shows it.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.landalia.entity.LocalRec;

/** Shows a saved capture full size; a tap closes it. */
public class ScreenshotDialog extends Dialog {

    public ScreenshotDialog(Context context, LocalRec rec) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        // The bitmap is decoded at full size on the calling thread when the dialog is built; a
        // file that can't be decoded leaves the image empty.
        image.setImageBitmap(BitmapFactory.decodeFile(rec.file.getPath()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(image);
    }

    public void showDialog() {
        show();
    }
}
