/*
 * Runs PanoramaActivity under Robolectric; before each test b_2.a() is reset and device 7012 gets
 * the password 123. Each test starts the activity with a contact and a connect type, idles the
 * main looper, and then checks views, dialogs, toasts and the strings from getCommands. The cases
 * are an accepted password, a wrong stored one, a missing one, a cancelled prompt and an offline
 * device, along with what leaving the screen restores. PanoramaControlsTest also uses the static
 * helpers.
 */
package com.landalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.global.ContactCache;
import com.landalia.widget.MonitorLoadErrorView;
import com.landalia.widget.WaitDialog;
import com.owl.ezns.R;
import com.p2p.core.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanoramaConnectTest {
    static final String ID = "7012";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b_2.a().reset();
        b_2.a().device(ID).password = "123";
    }

    static Contact contact(String id, String password, int permission) {
        Contact contact = new Contact();
        contact.contactId = id;
        // A null password becomes the empty string, which the tests use for a contact with nothing
        // stored; any other password is kept in the form c returns.
        contact.contactPassword = password == null ? "" : b_2.a().c(password);
        contact.permission = permission;
        contact.panorama = true;
        return contact;
    }

    static ActivityController<PanoramaActivity> start(Contact contact, int connectType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra("contact", contact).putExtra("connectType", connectType);
        ActivityController<PanoramaActivity> controller =
                Robolectric.buildActivity(PanoramaActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (String command : b_2.a().getCommands()) {
            // Keeps the text before the first '[', so "disconnect[]" gives "disconnect"; a string
            // without '[' would throw.
            labels.add(command.substring(0, command.indexOf('[')));
        }
        return labels;
    }

    static String last() {
        List<String> commands = b_2.a().getCommands();
        return commands.get(commands.size() - 1);
    }

    static void type(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(password);
        // Acts on the latest dialog, which must be the password prompt holding et_input and
        // btn_input_confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_input_confirm).performClick();
        // Idles so the activity's answer, a toast or a new connection, is in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MonitorLoadErrorView errorView(PanoramaActivity activity) {
        ViewGroup video = (ViewGroup) activity.findViewById(R.id.layout_p2p);
        // Checks layout_p2p's children in order and returns the first MonitorLoadErrorView.
        for (int i = 0; ; i++) {
            if (video.getChildAt(i) instanceof MonitorLoadErrorView) {
                return (MonitorLoadErrorView) video.getChildAt(i);
            }
        }
    }

    private static String errorText(PanoramaActivity activity) {
        // Child 0 of the error view holds the message; the wrong password test taps child 1 to try
        // again.
        return ((TextView) errorView(activity).getChildAt(0)).getText().toString();
    }

    private static void assertVideoShows(PanoramaActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.header_view).getVisibility());
        assertEquals(View.GONE, errorView(activity).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.rl_parent)).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void acceptedCameraShowsVideo_andLeavingRestoresVolumeAndState() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is set first so the test can see that leaving the screen restores it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityController<PanoramaActivity> controller = start(contact(ID, "123", 0), 0);
        PanoramaActivity activity = controller.get();

        assertVideoShows(activity);
        ArrayList<View> count = new ArrayList<>();
        activity.findViewById(R.id.layout_p2p).findViewsWithText(count,
                app.getString(R.string.monitor_number, 1), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, count.size());
        // With an accepted password, getLamp, getWhiteLight, checkPassword and getSensorWorkMode
        // all come after connect and before startStream, which is the last command.
        assertEquals(Arrays.asList("connect", "getLamp", "getWhiteLight", "checkPassword",
                "getSensorWorkMode", "startStream"), labels());
        assertEquals(ID, ActiveContactHolder.getContactId());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        // A disconnect with an empty argument list must be the last thing sent after back.
        assertEquals("disconnect[]", last());
        controller.pause().stop().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(MonitorState.isPanoramaMonitoring());
        assertEquals(0, MonitorState.getMonitorState());
        assertEquals("", ActiveContactHolder.getContactId());
    }

    @Test
    public void wrongPasswordRetriesOnce_thenPrompts_andTheRightOneIsSavedAndShowsVideo() {
        Contact contact = contact(ID, "999", 1);
        // Putting the contact in ContactCache lets the test read the saved password back from it
        // later.
        ContactCache.getInstance().update(contact);
        PanoramaActivity activity = start(contact, 0).get();
        // With password 999 and permission 1 the sequence ends in a second connect rather than
        // startStream.
        assertEquals(Arrays.asList("connect", "getLamp", "getWhiteLight", "checkPassword",
                "getSensorWorkMode", "connect"), labels());
        assertEquals(app.getString(R.string.insufficient_permissions), errorText(activity));
        errorView(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last().startsWith("connect["));

        // A blank entry brings the input_device_pwd toast and a 31-character one the
        // device_password_invalid toast; the prompt then still takes "123".
        type(" ");
        assertEquals(app.getString(R.string.input_device_pwd), ShadowToast.getTextOfLatestToast());
        type("0123456789012345678901234567890");
        assertEquals(app.getString(R.string.device_password_invalid), ShadowToast.getTextOfLatestToast());
        type("123");
        String encoded = b_2.a().c("123");
        assertEquals(encoded, ContactCache.getInstance().find(ID).contactPassword);
        // Reads contact.db from disk to check the password was also written there, in the same
        // form c gives.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("contact.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT contactPassword FROM contact WHERE contactId = ?",
                new String[]{ID});
        assertTrue(row.moveToFirst());
        assertEquals(encoded, row.getString(0));
        db.close();
        assertVideoShows(activity);
    }

    @Test
    public void noStoredPasswordPromptsFirst_andTheAnswersAndTheVoiceAfterItWork() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityController<PanoramaActivity> controller = start(contact(ID, null, 0), 0);
        PanoramaActivity activity = controller.get();
        // With nothing stored, no command goes out until the prompt is answered.
        assertTrue(b_2.a().getCommands().isEmpty());
        type("123");
        assertVideoShows(activity);
        // The portrait voice tap must leave volume 5, while the landscape one must drop it to 0.
        activity.findViewById(R.id.iv_p_voice).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.iv_l_voice).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.pause().stop().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void cancellingThePromptCloses() {
        PanoramaActivity activity = start(contact(ID, null, 0), 0).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_input_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableCameraOnConnectType1Waits_andDismissingExits() {
        PanoramaActivity activity = start(contact("404", "123", 0), 1).get();
        assertEquals("The device is offline", errorText(activity));
        // With connect type 1 the offline case keeps the activity open under a WaitDialog; only
        // dismissing it finishes the activity and sends disconnect.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("disconnect[]", last());
    }
}
