/*
 * RelativeLayout for the video that adds, on the first showScreenshot, one thumbnail ImageView
 * that later calls reuse. Each call resizes it, loads the picture from the path and sends a tap to
 * the ScreenshotListener with that path. The listener must be set first, since the handler does
 * not check for null.
 */
package com.landalia.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** The video area; it also shows the last capture as a thumbnail that opens it when tapped. */
public class RelativeP2PView extends RelativeLayout {
    private ImageView thumbnail;
    private ScreenshotListener listener;

    public RelativeP2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the capture in the lower left, larger in landscape, its size times scale. */
    public void showScreenshot(final String path, int orientation, float scale) {
        // Created only once, so repeated captures replace the image instead of stacking views.
        if (thumbnail == null) {
            thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(thumbnail);
        }
        // Base width is 240 in landscape and 160 otherwise, times scale, and the height keeps
        // 16:9, e.g. portrait with scale 1.5 gives 240 by 135.
        int width = (int) ((orientation == Configuration.ORIENTATION_LANDSCAPE ? 240 : 160) * scale);
        LayoutParams params = new LayoutParams(width, width * 9 / 16);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_LEFT);
        thumbnail.setLayoutParams(params);
        // decodeFile returns null for a path it can't read or decode, which leaves the thumbnail
        // empty.
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(path));
        thumbnail.setVisibility(VISIBLE);
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScreenshotClick(path);
            }
        });
    }

    public void setScreenShotListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public interface ScreenshotListener {
        void onScreenshotClick(String imgPath);
    }
}
