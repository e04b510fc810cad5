// Stand-in for the panorama renderer's base activity: once the stream is ready it draws a plain
// frame into the layout b() returns and reports the frame time and bit rate each second.
// Members as taken: be the content root; b() the layout drawn into and c() connect (subclass);
// l() opens the session through c(); K() stream ready: draw frames; L() stream ready: start the
// device's sound; c(boolean) let that sound through to the phone or not; c(String) the panorama
// projection; e(boolean) auto-cruise; b(int) 0 full screen (landscape), 1 leave it, or leave the
// screen through a_() when in portrait; n() time of the frame shown, ms; a_() leaving: stop
// drawing; a(int tag, int index) capture: index >= 0 writes the frame to <index>.jpg in the
// connected contact's folder under the screenshot folder (the one ControlUtils.getCapturePaths
// lists) and reports a(boolean, path); onParentClick a tap on the video. Callbacks: a(long) frame
// time, a(int) bit rate in kbit/s. h() (capture type), i() (renderer's own capture) and d() answer
// the real renderer; this stand-in does not ask them. It takes b() as soon as the content view is
// set, as a renderer holds its container from the start.
package com.p2p.core.pano;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landalia.global.AppConfig;
import com.p2p.core.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BasePanoActivity extends Activity {
    protected View be;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView frameView;
    private Bitmap frame;
    private long frameTime;
    private boolean audioStarted;
    private boolean soundOn = true;
    private boolean cruising;
    private String projection;
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            frameTime = System.currentTimeMillis();
            a(frameTime);
            // One frame a second.
            a(frame.getByteCount() * 8 / 1000);
            handler.postDelayed(this, 1000);
        }
    };

    public abstract PanoParentRelativelayout b();

    public abstract void c();

    public abstract void onParentClick(View v);

    public abstract void a(boolean success, String path);

    protected abstract void a(long time);

    protected abstract void a(int rate);

    public abstract int h();

    public abstract void i();

    public abstract int d();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        be = findViewById(android.R.id.content);
        b();
    }

    public void l() {
        c();
    }

    public void K() {
        if (frameView == null) {
            frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff305070);
            frameView = new ImageView(this);
            frameView.setScaleType(ImageView.ScaleType.FIT_XY);
            frameView.setImageBitmap(frame);
            b().addView(frameView, 0, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        handler.removeCallbacks(frameTick);
        frameTick.run();
    }

    public void L() {
        audioStarted = true;
    }

    public void c(boolean soundOn) {
        this.soundOn = soundOn;
    }

    /** Whether the device's sound reaches the phone now. */
    public boolean isSoundPlaying() {
        return audioStarted && soundOn;
    }

    public void c(String projection) {
        this.projection = projection;
    }

    public String getProjection() {
        return projection;
    }

    public void e(boolean cruise) {
        cruising = cruise;
    }

    public boolean isCruising() {
        return cruising;
    }

    public void b(int mode) {
        if (mode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mode == 1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                a_();
            }
        }
    }

    public long n() {
        return frameTime;
    }

    public void a_() {
        handler.removeCallbacks(frameTick);
    }

    public void a(int tag, int index) {
        if (index < 0) {
            return;
        }
        String contactId = b_2.a().getConnectedContactId();
        if (frame == null || contactId == null) {
            a(false, null);
            return;
        }
        File file = new File(new File(AppConfig.Paths.screenshotDir, contactId), index + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            a(false, file.getPath());
            return;
        }
        a(true, file.getPath());
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(frameTick);
        super.onDestroy();
    }
}
