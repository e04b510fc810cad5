/*
 * Robolectric tests for VisitorPermissionSetActivity, which shows a visitor's permission switches
 * for one device. The screen reads the visitor's permission mask from P2PManager and copies that
 * value to RequestManager and PreferenceHelper. Tapping a switch sends a new mask and locks the
 * switch until the device answers. The tests also cover the device's ack codes, a device without
 * visitor support, deleting a visitor and a stored password that no longer matches. Each screen is
 * started with visitor and contact extras and then idled for 50 ms, so replies have arrived before
 * the assertions. Masks are bit sets: ALARM is bit 4 (16), and switching on the second row adds
 * 64, which gives 80.
 */
package com.landalia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.data.PreferenceHelper;
import com.landalia.global.ContactCache;
import com.landalia.utils.DeviceCheckHelper;
import com.landalia.widget.InputDialog;
import com.landalia.widget.SwitchView;
import com.landalia.widget.WaitDialog;
import com.libhttp.entity.GetGuestListResult;
import com.owl.ezns.R;
import com.p2p.core.P2PManager;
import com.p2p.core.b_2;
import com.p2p.core.network.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorPermissionSetActivityTest {
    /**
     * 1 << 4 is 16, which is the value the server is seen holding as the string "16".
     */
    private static final long ALARM = 1 << 4;
    private final P2PManager device = P2PManager.getInstance();
    private final RequestManager server = RequestManager.getInstance();

    private static void idle() {
        // Moves the clock 50 ms, so delayed replies and posted work run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Contact contact(String deviceId, String password) {
        Contact contact = new Contact();
        contact.contactId = deviceId;
        contact.contactPassword = b_2.a().c(password);
        return contact;
    }

    private static VisitorPermissionSetActivity start(String deviceId, String guestId) {
        return start(contact(deviceId, "pwd"), guestId);
    }

    private static VisitorPermissionSetActivity start(Contact contact, String guestId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorPermissionSetActivity.class)
                .putExtra("visitor", new GetGuestListResult.GuestListBean(guestId, "2026-12-01 10:00"))
                .putExtra("contact", contact);
        VisitorPermissionSetActivity activity =
                Robolectric.buildActivity(VisitorPermissionSetActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static SwitchView switchAt(VisitorPermissionSetActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only the
        // first rows of the list can be used this way.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_permission);
    }

    private static void confirmDelete(VisitorPermissionSetActivity activity) {
        activity.findViewById(R.id.btn_delete).performClick();
        // The delete button opens a confirm dialog, and the latest dialog is that one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    private static String text(VisitorPermissionSetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTogglesMirrorsAndDeletesVisitor() {
        device.addDevice("dev-job", "pwd", 5, 4, 6);
        device.putVisitor("dev-job", "guest-job", ALARM);
        VisitorPermissionSetActivity activity = start("dev-job", "guest-job");

        assertEquals("guest-job", text(activity, R.id.tx_visitor_id));
        assertEquals("2026-12-01 10:00", text(activity, R.id.tx_time));
        // Bit 16 turns on the switch in row 0; row 1's bit is not set, so that switch is off.
        assertEquals(SwitchView.MODE_ON, switchAt(activity, 0).getModeState());
        assertEquals(SwitchView.MODE_OFF, switchAt(activity, 1).getModeState());
        // When it loads, the screen sends the device's mask to the server as a decimal string.
        assertEquals("16", server.getPermission("dev-job", "guest-job"));

        switchAt(activity, 1).performClick();
        // The switch stays locked until the device answers, and the idle below delivers that
        // answer.
        assertEquals(SwitchView.MODE_LOCKED, switchAt(activity, 1).getModeState());
        idle();
        assertEquals(SwitchView.MODE_ON, switchAt(activity, 1).getModeState());
        // 16 | 64 = 80: the row 1 bit is added to ALARM, and the same value is also saved in
        // preferences as a number.
        assertEquals("80", server.getPermission("dev-job", "guest-job"));
        assertEquals(80, PreferenceHelper.getInstance().getPermission(activity, "guest-job", "dev-job"));
        // The device kept the value: a new screen shows both permissions on.
        assertEquals(SwitchView.MODE_ON, switchAt(start("dev-job", "guest-job"), 1).getModeState());

        confirmDelete(activity);
        // Deleting returns result code 100 along with the visitor, so the calling screen can
        // remove it, and then the screen closes.
        assertEquals(100, shadowOf(activity).getResultCode());
        GetGuestListResult.GuestListBean visitor = (GetGuestListResult.GuestListBean)
                shadowOf(activity).getResultIntent().getSerializableExtra("visitor");
        assertEquals("guest-job", visitor.getGuestID());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unchangedLoadSkipsServerBusyAckResendsRefusedSetOnlyToasts() {
        device.addDevice("dev-fail", "pwd", 5, 4, 6);
        device.putVisitor("dev-fail", "guest-fail", ALARM);
        // The saved preference already equals the device's value, so loading sends nothing to the
        // server, as the null check shows.
        PreferenceHelper.getInstance().savePermission(RuntimeEnvironment.getApplication(), "guest-fail", "dev-fail", ALARM);
        VisitorPermissionSetActivity activity = start("dev-fail", "guest-fail");
        assertNull(server.getPermission("dev-fail", "guest-fail"));
        // A busy device acks 9998: the value is sent again, and the device's answer is mirrored.
        activity.sendBroadcast(new Intent("com.owl.ezns.ACK_RET_SET_VISITOR_AUTHORITY")
                .putExtra("deviceId", "dev-fail").putExtra("result", 9998));
        idle();
        assertEquals("16", server.getPermission("dev-fail", "guest-fail"));

        // A device that no longer has the visitor refuses the change.
        device.removeVisitor("guest-fail");
        switchAt(activity, 0).performClick();
        idle();
        assertEquals(activity.getString(R.string.set_wifi_pwd_fail), ShadowToast.getTextOfLatestToast());
        // After a refusal the switch stays locked and the server keeps its old 16; only a toast is
        // shown.
        assertEquals(SwitchView.MODE_LOCKED, switchAt(activity, 0).getModeState());
        assertEquals("16", server.getPermission("dev-fail", "guest-fail"));
    }

    @Test
    public void pushLimitResultIsKeptAndMirroredWithHint() {
        device.addDevice("dev-limit", "pwd", 1, 4, 6);
        // Another visitor on this device already has ALARM when guest-limit asks for it.
        device.putVisitor("dev-limit", "other", ALARM);
        device.putVisitor("dev-limit", "guest-limit", 0);
        VisitorPermissionSetActivity activity = start("dev-limit", "guest-limit");

        switchAt(activity, 0).performClick();
        idle();
        assertEquals(activity.getString(R.string.alarm_push_limit), ShadowToast.getTextOfLatestToast());
        // The device answers with the push-limit hint but keeps the value, so the switch shows on
        // and 16 is sent to the server.
        assertEquals(SwitchView.MODE_ON, switchAt(activity, 0).getModeState());
        assertEquals("16", server.getPermission("dev-limit", "guest-limit"));
    }

    @Test
    public void unsupportedDeviceShowsDialogAndTapOnlyHints() {
        // This device is added with a single number, and the screen treats it as unable to set
        // visitor permissions.
        device.addDevice("dev-old", "pwd", 0);
        VisitorPermissionSetActivity activity = start("dev-old", "guest-old");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A WaitDialog is left showing, and tapping a switch only shows the update hint without
        // changing its state.
        assertTrue(dialog instanceof WaitDialog && dialog.isShowing());
        assertEquals(SwitchView.MODE_OFF, switchAt(activity, 0).getModeState());
        switchAt(activity, 0).performClick();
        assertEquals(activity.getString(R.string.update_device_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(SwitchView.MODE_OFF, switchAt(activity, 0).getModeState());
    }

    @Test
    public void deletingAnAlreadyDeletedVisitorToastsTheCode() {
        device.addDevice("dev-del", "pwd", 5, 4, 6);
        // The first screen deletes the visitor; the second screen then tries to delete the same
        // visitor again.
        confirmDelete(start("dev-del", "guest-del"));
        VisitorPermissionSetActivity activity = start("dev-del", "guest-del");

        confirmDelete(activity);
        // The device's error code, 10002, is inserted into the error toast, and the screen stays
        // open.
        assertEquals(activity.getString(R.string.operator_error, "10002"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordAsksAgain_keepsTheTypedOne_andCloses() {
        // The device has password "new-1" while the contact carries "old-1", so the check fails
        // and the password prompt opens.
        device.addDevice("dev-pwd", "new-1", 5, 4, 6);
        device.putVisitor("dev-pwd", "guest-pwd", ALARM);
        Contact contact = contact("dev-pwd", "old-1");
        // The contact is put in the cache first, so the password typed in the prompt can be saved
        // to it.
        ContactCache.getInstance().update(contact);
        VisitorPermissionSetActivity activity = start(contact, "guest-pwd");
        InputDialog prompt = (InputDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing() && DeviceCheckHelper.getInstance().isChecking());

        ((EditText) prompt.findViewById(R.id.et_input)).setText("new-1");
        prompt.findViewById(R.id.btn_input_confirm).performClick();
        // Confirming closes the prompt, ends the check and finishes this screen.
        assertFalse(prompt.isShowing() || DeviceCheckHelper.getInstance().isChecking());
        assertTrue(activity.isFinishing());
        Contact cached = ContactCache.getInstance().find("dev-pwd");
        // The cached contact now holds the typed password in encoded form, and a screen started
        // from it loads row 0 as on.
        assertEquals(b_2.a().c("new-1"), cached.contactPassword);
        assertEquals(SwitchView.MODE_ON, switchAt(start(cached, "guest-pwd"), 0).getModeState());
    }
}
