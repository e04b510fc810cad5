package com.landalia.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws an overlay (the monitor's time) onto the upper left of a saved capture and writes it
 * back, then sends message 1000 to the handler. Run with the capture's path.
 */
public class ScreenshotSaveTask extends AsyncTask<String, Void, Void> {
    private final Handler handler;
    private final Bitmap overlay;

    public ScreenshotSaveTask(Handler handler, Bitmap overlay) {
        this.handler = handler;
        this.overlay = overlay;
    }

    @Override
    protected Void doInBackground(String... paths) {
        if (overlay != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap image = BitmapFactory.decodeFile(paths[0], options);
            new Canvas(image).drawBitmap(overlay, 0, 0, null);
            try (FileOutputStream out = new FileOutputStream(paths[0])) {
                image.compress(paths[0].endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        handler.sendEmptyMessage(1000);
    }
}
