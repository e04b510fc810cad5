/*
 * Robolectric tests that drive PanoramaActivity's media controls (screenshot, recording, voice,
 * talk and hang-up) and check the files written, the toasts shown, the music stream volume and the
 * overlay views added over the video. Each test starts the monitor through
 * PanoramaConnectTest.start with a contact whose password matches the "123" that setUp gives the
 * b_2 device, so the video comes up. Buttons are pressed through click, which first moves the main
 * looper clock one second. Screenshot work runs inline on the overridden AsyncTask executor, and
 * its result reaches the screen only when the main looper idles. The child helper finds the views
 * the activity adds to the video layout.
 */
package com.landalia;

import static com.landalia.PanoramaConnectTest.ID;
import static com.landalia.PanoramaConnectTest.contact;
import static com.landalia.PanoramaConnectTest.labels;
import static com.landalia.PanoramaConnectTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landalia.data.Contact;
import com.landalia.global.AppConfig;
import com.landalia.global.AppPaths;
import com.landalia.widget.ScreenshotDialog;
import com.landalia.widget.SpeakVoiceState;
import com.owl.ezns.R;
import com.p2p.core.b_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PanoramaMediaTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears device state left by other tests, so every test begins from the same device.
        b_2.a().reset();
        // Contacts built with "123" match this, while the "999" contact in the recording test does
        // not.
        b_2.a().device(ID).password = "123";
        // The screenshot task runs where it is started; its answer then waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Undoes the executor override, so later test classes get the default AsyncTask behaviour
        // again.
        ShadowPausedAsyncTask.reset();
    }

    /** Lets the clock pass the click guard (ControlUtils.isClickBlocked), then clicks. */
    private static void click(PanoramaActivity activity, int id) {
        // Without this second of clock time, a click soon after the previous one or after start is
        // blocked and the assertions that follow would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // Runs work the click posted, such as toasts and results delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest view of exactly this class over the video. */
    static <T extends View> T child(PanoramaActivity activity, Class<T> type) {
        ViewGroup video = (ViewGroup) activity.findViewById(R.id.layout_p2p);
        // Walks from the last-added child backwards and matches the exact class only, so
        // subclasses are skipped; the view must exist, because the loop has no lower bound and
        // getChildAt(-1) gives null, which then fails on getClass.
        for (int i = video.getChildCount() - 1; ; i--) {
            if (video.getChildAt(i).getClass() == type) {
                return type.cast(video.getChildAt(i));
            }
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void screenshotSavesAnImage_andShowsItsThumbnail_whichOpensThePreview() {
        PanoramaActivity activity = start(contact(ID, "123", 0), 0).get();
        click(activity, R.id.iv_p_screenshot);

        // The first capture of a device is named 0.jpg inside a folder named after the device ID;
        // the second one, taken further down, is 1.jpg.
        assertTrue(new File(new File(AppConfig.Paths.screenshotDir, ID), "0.jpg").length() > 0);
        // The success toast is the string resource followed directly by the screenshot folder
        // path.
        assertEquals(app.getString(R.string.capture_success) + AppConfig.Paths.screenshotDir, toast());
        ImageView thumbnail = child(activity, ImageView.class);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // The thumbnail added over the video opens the preview dialog when tapped.
        thumbnail.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScreenshotDialog);
        click(activity, R.id.iv_l_screenshot);
        assertTrue(new File(new File(AppConfig.Paths.screenshotDir, ID), "1.jpg").length() > 0);
    }

    @Test
    public void recordingStartsByItselfWhenAsked_andStopsIntoTheRecordFolder() {
        // commit writes the setting synchronously, so the activity sees auto-record as on when it
        // is created just below.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("alarm_monitor_auto_record", true).commit();
        Intent intent = new Intent(app, PanoramaActivity.class)
                .putExtra("contact", contact(ID, "123", 0)).putExtra("requestRecord", true);
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent)
                .setup().get();
        // Recording is not started during setup; it begins only after a delay.
        assertFalse(labels().contains("startRecord"));
        // 600 ms of main looper time lets the delayed start run, and its toast is then the latest
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(app.getString(R.string.recoder_start), toast());

        click(activity, R.id.iv_l_video);
        // Recordings go to recordDir, then the user ID, then the device ID, and the stop toast
        // ends with this path.
        String folder = AppConfig.Paths.recordDir + File.separator + AppPaths.userId
                + File.separator + ID;
        assertEquals(app.getString(R.string.recoder_stop) + folder, toast());
        // The first file in that folder must have content, which shows the recording was written
        // before it stopped.
        assertTrue(new File(folder).listFiles()[0].length() > 0);
    }

    @Test
    public void recordingDoesNothingBeforeVideo_andWithNoStorageShowsTheFailureToasts() {
        // With "999" the password does not match the device, so there is no video and the record
        // button starts nothing.
        click(start(contact(ID, "999", 0), 0).get(), R.id.iv_p_video);
        assertFalse(labels().contains("startRecord"));

        PanoramaActivity activity = start(contact(ID, "123", 0), 0).get();
        String recordDir = AppConfig.Paths.recordDir;
        // A null record folder is how this test gets the no-storage branch; the finally block puts
        // the path back so other tests still have one.
        AppConfig.Paths.recordDir = null;
        try {
            click(activity, R.id.iv_p_video);
        } finally {
            AppConfig.Paths.recordDir = recordDir;
        }
        assertEquals(app.getString(R.string.sd_no_exist), toast());
        assertFalse(labels().contains("startRecord"));
    }

    @Test
    public void voiceOffSilencesTheStream_andOnRestoresIt() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 with no flags gives a known non-zero level to compare against after muting.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        PanoramaActivity activity = start(contact(ID, "123", 0), 0).get();
        // The stored voice setting is off, so the monitor starts muted.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity, R.id.iv_p_voice);
        // Turning voice on brings back the level set before the monitor started, not a default.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity, R.id.iv_l_voice);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void holdingSpeakShowsTheTalkOverlayAndMutesTheDevice_releasingUndoes() {
        PanoramaActivity activity = start(contact(ID, "123", 0), 0).get();
        ImageView speak = (ImageView) activity.findViewById(R.id.iv_p_speak);
        // obtain takes down time, event time, action, x, y and meta state; only the action matters
        // to the speak button.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SpeakVoiceState overlay = child(activity, SpeakVoiceState.class);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While talking, the monitor's own sound is off and the button shows its pressed image.
        assertFalse(activity.isSoundPlaying());
        assertEquals(R.drawable.portrait_speak_p, shadowOf(speak.getDrawable()).getCreatedFromResId());

        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing hides the overlay, turns sound back on and restores the normal image.
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(activity.isSoundPlaying());
        assertEquals(R.drawable.portrait_speak, shadowOf(speak.getDrawable()).getCreatedFromResId());
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A cancelled touch also hides the overlay, just as a release does.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void tappingSpeakOnAType5CameraTurnsTalkOnAndOff() {
        Contact contact = contact(ID, "123", 0);
        // With contact type 5 the speak button toggles talk on each tap instead of needing to be
        // held.
        contact.contactType = 5;
        PanoramaActivity activity = start(contact, 0).get();
        click(activity, R.id.iv_p_speak);
        SpeakVoiceState overlay = child(activity, SpeakVoiceState.class);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        click(activity, R.id.iv_l_speak);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void hangUpClosesTheMonitor() {
        PanoramaActivity activity = start(contact(ID, "123", 0), 0).get();
        click(activity, R.id.iv_hangup);
        assertTrue(activity.isFinishing());
    }
}
