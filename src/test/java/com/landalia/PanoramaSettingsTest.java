/*
 * Robolectric tests for the monitor's settings button and its function bar. Clicking iv_set shows
 * a CheckingDialog while the device password is checked; the ACK_RET_CHECK_PASSWORD broadcast then
 * carries a result code that decides the outcome. In the cases run here, 9997 starts
 * MainControlActivity and finishes the monitor, 9999 opens the password prompt, 9996 shows a
 * permission toast and closes the check, and 9998 runs the check again. Replies come either from
 * the b_2 device when the looper idles or from answerCheck, and deliverWithActivityContext must be
 * called before the click so the receiver gets the activity as its Context. The last tests rotate
 * by hand with configurationChange and use the bar that appears in landscape.
 */
package com.landalia;

import static com.landalia.PanoramaConnectTest.ID;
import static com.landalia.PanoramaConnectTest.contact;
import static com.landalia.PanoramaConnectTest.last;
import static com.landalia.PanoramaConnectTest.start;
import static com.landalia.PanoramaMediaTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.activity.MainControlActivity;
import com.landalia.data.Contact;
import com.landalia.global.AppConfig;
import com.landalia.widget.CheckingDialog;
import com.landalia.widget.InputDialog;
import com.landalia.widget.control.PanDisplayView;
import com.landalia.widget.control.PanFunctionView;
import com.owl.ezns.R;
import com.p2p.core.b_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PanoramaSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b_2.a().reset();
        b_2.a().device(ID).password = "123";
    }

    @After
    public void tearDown() {
        // Resets the executor override that the full-screen test installs itself.
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerCheck(int result) {
        // The receiver reads the device ID and the numeric result code from these extras.
        app.sendBroadcast(new Intent("com.owl.ezns.ACK_RET_CHECK_PASSWORD")
                .putExtra("deviceId", ID).putExtra("result", result));
        // The receiver's work runs on the main looper, so the broadcast only takes effect after
        // idling.
        idle();
    }

    /** Android hands the receiver the activity it was registered on, which 9997 starts the
     * settings from; Robolectric hands it a ContextImpl, so this passes the activity instead. */
    private static void deliverWithActivityContext(final PanoramaActivity activity) {
        // Unregistering first keeps the original registration from also handling each broadcast,
        // so every reply is handled once.
        activity.unregisterReceiver(activity.p2pReceiver);
        // Only the password-check reply is routed through this wrapper, so the test sees no other
        // broadcasts.
        activity.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.p2pReceiver.onReceive(activity, intent);
            }
        }, new IntentFilter("com.owl.ezns.ACK_RET_CHECK_PASSWORD"));
    }

    @Test
    public void settingsWithTheRightPasswordOpenTheSettingsScreen_andCloseTheMonitor() {
        Contact contact = contact(ID, "123", 0);
        contact.contactName = "Porch";
        // The 1 passed to start here comes back below as the connectType extra of the settings
        // intent.
        PanoramaActivity activity = start(contact, 1).get();
        deliverWithActivityContext(activity);
        activity.findViewById(R.id.iv_set).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckingDialog);
        // Idling lets the device answer; its password matches, so the 9997 path starts the
        // settings.
        idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainControlActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("connectType", 0));
        // Opening the settings also closes the monitor, and the last call made to the device is a
        // disconnect with no arguments.
        assertTrue(activity.isFinishing());
        assertEquals("disconnect[]", last());

        // The settings screen is built from the very intent the monitor sent, so the name and ID
        // shown below come from its extras.
        MainControlActivity screen = Robolectric.buildActivity(MainControlActivity.class, settings)
                .setup().get();
        assertEquals("Porch", ((TextView) screen.findViewById(R.id.tv_control_name)).getText());
        assertEquals(ID, ((TextView) screen.findViewById(R.id.tv_control_id)).getText());
        screen.findViewById(R.id.btn_control_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordCheckAnswersAndTimeout() {
        PanoramaActivity activity = start(contact(ID, "123", 0), 0).get();
        deliverWithActivityContext(activity);
        // 9999: the device's password has changed, so the prompt opens.
        b_2.a().device(ID).password = "456";
        activity.findViewById(R.id.iv_set).performClick();
        CheckingDialog checking = (CheckingDialog) ShadowDialog.getLatestDialog();
        // The device answers with the changed password, and the prompt replaces the checking
        // dialog instead of opening the settings.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 9996 while checking: no permission. From here the camera answers only when asked again.
        b_2.a().reset();
        // A 9996 reply is handled even though the prompt is up, and it closes the checking state.
        answerCheck(9996);
        assertEquals(app.getString(R.string.insufficient_permissions), ShadowToast.getTextOfLatestToast());
        assertFalse(checking.isCheckingShowing());

        // Unanswered for 10 s: the user is told; 9998 then repeats the check, which the camera,
        // back again, answers 9997: the settings open.
        activity.findViewById(R.id.iv_set).performClick();
        // Ten seconds with no reply triggers the timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(app.getString(R.string.other_was_checking), ShadowToast.getTextOfLatestToast());
        // The password is put back so the repeated check that 9998 starts passes.
        b_2.a().device(ID).password = "123";
        answerCheck(9998);
        assertEquals(MainControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotatingWhileThePasswordPromptIsUpShowsTheFunctionBar() {
        // A null contact password means the password prompt is up when the screen is rotated.
        ActivityController<PanoramaActivity> controller = start(contact(ID, null, 0), 0);
        // Copying the current configuration changes only the orientation, so every other setting
        // stays the same.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // The function bar is shown in landscape even while the prompt is open.
        assertEquals(View.VISIBLE, child(controller.get(), PanFunctionView.class).getVisibility());
    }

    @Test
    public void fullScreenShowsTheFunctionBar_whoseItemsRecordMuteCaptureAndCruise() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // This test captures a screenshot, so it runs AsyncTask work inline here, since setUp does
        // not.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Contact contact = contact(ID, "123", 0);
        // Cruise is only available when the contact says it is supported, and bar item 4 needs it.
        contact.autoCruiseSupported = true;
        ActivityController<PanoramaActivity> controller = start(contact, 0);
        PanoramaActivity activity = controller.get();
        activity.findViewById(R.id.iv_full_screen).performClick();
        // Full screen only asks for landscape; Robolectric does not rotate by itself, so the
        // configuration change is applied by hand below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);

        PanFunctionView bar = child(activity, PanFunctionView.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_title).getVisibility());

        // One second passes the click guard before the bar's items are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bar's children are used by index: 0 records, 1 toggles voice, 2 captures and 4
        // starts cruising; index 3 is not used here.
        bar.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.recoder_start), ShadowToast.getTextOfLatestToast());
        bar.getChildAt(1).performClick();
        // Voice starts off, so this tap turns it on and the stream returns to the 5 set at the
        // top.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.getChildAt(2).performClick();
        // The capture's result is delivered on the main looper, so the success toast only appears
        // after idling.
        idle();
        assertEquals(app.getString(R.string.capture_success) + AppConfig.Paths.screenshotDir,
                ShadowToast.getTextOfLatestToast());
        bar.getChildAt(4).performClick();
        assertTrue(activity.isCruising());
        // Tapping the video area stops the cruise.
        activity.findViewById(R.id.rl_parent).performClick();
        assertFalse(activity.isCruising());

        PanDisplayView modes = child(activity, PanDisplayView.class);
        ((ViewGroup) modes.getChildAt(1)).getChildAt(3).performClick();
        assertEquals("PM_CYLINDER", activity.getProjection());

        // The same configuration object is reused with portrait, which hides the bar and brings
        // the title back.
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_title).getVisibility());
    }
}
