/*
 * Tests the panorama's control items against device 7012, set up with password 123, lamp 0,
 * whiteLight true and three sensors, for a contact of type 5 with sensors supported. Each test
 * starts the activity, finds a control in control_list by funType and taps it. It then checks the
 * popup, dialog, item state or toast that follows, and the command strings built by command().
 * FunTypes 0 to 4 are used here for presets, sensors, unlock, lamp and white light.
 */
package com.landalia;

import static com.landalia.PanoramaConnectTest.ID;
import static com.landalia.PanoramaConnectTest.contact;
import static com.landalia.PanoramaConnectTest.last;
import static com.landalia.PanoramaConnectTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landalia.command.SensorCommander;
import com.landalia.data.Contact;
import com.landalia.widget.menulist.MenuItemView;
import com.owl.ezns.R;
import com.p2p.core.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanoramaControlsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Computed from "123", the password setUp gives the device, so expected commands carry the
     * same value the activity sends.
     */
    private final String pwd = b_2.a().c("123");
    private b_2.Device camera;
    private Contact contact;

    @Before
    public void setUp() {
        b_2.a().reset();
        camera = b_2.a().device(ID);
        camera.password = "123";
        camera.lamp = 0;
        camera.whiteLight = true;
        // Arguments are address, kind and lamp: sensors 1 and 2 are kind 1 with lamp states 1 and
        // 2, and sensor 3 is kind 2.
        camera.sensors.addAll(Arrays.asList(sensor(1, 1, 1), sensor(2, 1, 2), sensor(3, 2, 1)));
        contact = contact(ID, "123", 0);
        contact.contactType = 5;
        contact.sensorSupported = true;
    }

    /** A sensor in Sensor's layout: kind (1 control), address, lamp state. */
    private static byte[] sensor(int address, int kind, int lamp) {
        // Bytes not set stay zero, so sensor(2, 1, 2) gives 1, 2, 0, 0, 2 and then nineteen zeros.
        byte[] data = new byte[24];
        data[0] = (byte) kind;
        data[1] = (byte) address;
        data[4] = (byte) lamp;
        return data;
    }

    private static String command(String label, Object... args) {
        // deepToString prints nested arrays by content, so byte array arguments compare by value;
        // command("setLamp", ID, pwd, 1) gives "setLamp[7012, " then pwd then ", 1]".
        return label + Arrays.deepToString(args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItemView item(PanoramaActivity activity, int funType) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.control_list);
        for (int i = 0; ; i++) {
            if (((MenuItemView) list.getChildAt(i)).getFunType() == funType) {
                return (MenuItemView) list.getChildAt(i);
            }
        }
    }

    private static ViewGroup open(PanoramaActivity activity, int funType) {
        item(activity, funType).performClick();
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
    }

    private static List<String> sensorList(PanoramaActivity activity) {
        ViewGroup content = open(activity, 1);
        List<String> texts = new ArrayList<>();
        // Child 0 is the work mode header and child 1 the row container, as SensorListDialog lays
        // them out; a size of 3 means the header and two rows.
        texts.add(((TextView) content.getChildAt(0)).getText().toString());
        ViewGroup rows = (ViewGroup) content.getChildAt(1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private String row(int number, int state) {
        return app.getString(R.string.sensor_item, number, app.getString(state));
    }

    @Test
    public void sensorListShowsControlSensors_andATapSendsTheCommand() {
        PanoramaActivity activity = start(contact, 0).get();
        // Only the kind 1 sensors get rows, so sensor 3 is left out; lamp states 1 and 2 read on
        // and off.
        assertEquals(Arrays.asList(app.getString(R.string.sensor_work_mode, 1),
                row(1, R.string.sensor_lamp_on), row(2, R.string.sensor_lamp_off)), sensorList(activity));

        TextView first = (TextView) ((ViewGroup) open(activity, 1).getChildAt(1)).getChildAt(0);
        first.performClick();
        // The tap sends byte 3 with sensor 1's 24 bytes, after which the row must read unknown.
        assertEquals(command("setSensor", ID, pwd, (byte) 3, sensor(1, 1, 1)), last());
        assertEquals(row(1, R.string.sensor_lamp_unknown), first.getText());
    }

    @Test
    public void sensorPayloadRules() {
        PanoramaActivity activity = start(contact, 0).get();
        // Layout 0 gave the two control sensors; a second answer adds no duplicates.
        SensorCommander.getInstance().requestSensorWorkMode(ID, pwd);
        idle();
        assertEquals(3, sensorList(activity).size());
        // Too short: dropped before anything is read or sent.
        int sent = b_2.a().getCommands().size();
        app.sendBroadcast(new Intent("com.owl.ezns.RET_GET_SENSOR_WORKMODE")
                .putExtra("boption", (byte) 1).putExtra("data", new byte[13]));
        idle();
        assertEquals(sent, b_2.a().getCommands().size());
        // Layout 1: 49-byte records whose first 24 bytes are the sensor; only the new one is added.
        camera.sensorLayout = 1;
        camera.sensors.add(sensor(4, 1, 4));
        SensorCommander.getInstance().requestSensorWorkMode(ID, pwd);
        idle();
        // Sensor 4's lamp state 4 reads off in the third row, and the last command carries byte 1
        // with its bytes.
        assertEquals(Arrays.asList(row(1, R.string.sensor_lamp_on), row(2, R.string.sensor_lamp_off),
                row(3, R.string.sensor_lamp_off)), sensorList(activity).subList(1, 4));
        assertEquals(command("setSensor", ID, pwd, (byte) 1, sensor(4, 1, 4)), last());
    }

    @Test
    public void unlockAsksThenSends() {
        PanoramaActivity activity = start(contact, 0).get();
        // The tap only opens a confirm dialog; btn_confirm must then send the custom command and
        // unlock as the last two.
        item(activity, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        List<String> commands = b_2.a().getCommands();
        assertEquals(Arrays.asList(command("custom", ID, pwd, "IPC1anerfa:unlock"), command("unlock", ID, pwd)),
                commands.subList(commands.size() - 2, commands.size()));
    }

    @Test
    public void lampItemShowsItsStateAndATapSwitchesIt() {
        PanoramaActivity activity = start(contact, 0).get();
        MenuItemView lamp = item(activity, 3);
        // With camera.lamp 0 the item starts open, and a tap sends setLamp with 1 and leaves it
        // closed.
        assertTrue(lamp.isOpen());
        lamp.performClick();
        idle();
        assertTrue(b_2.a().getCommands().contains(command("setLamp", ID, pwd, 1)));
        assertFalse(lamp.isOpen());
    }

    @Test
    public void whiteLightTurnsOn_andARefusingCameraTurnsItBack() {
        PanoramaActivity activity = start(contact, 0).get();
        MenuItemView light = item(activity, 4);
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        idle();
        assertEquals(1, light.getTag());
        assertEquals(1, camera.whiteLightState);

        // After the device refuses, the tag must still be 1 and a set_wifi_pwd_fail toast must
        // appear.
        camera.refusesWhiteLight = true;
        light.performClick();
        idle();
        assertEquals(1, light.getTag());
        assertEquals(app.getString(R.string.set_wifi_pwd_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetsWaitForVideo_thenGoToAPoint_andDeleteTheOneTickedLast() {
        // An empty password makes the activity prompt first, so the first tap on presets comes
        // before any video.
        contact.contactPassword = "";
        PanoramaActivity activity = start(contact, 0).get();
        item(activity, 0).performClick();
        assertEquals(app.getString(R.string.prepoint_cannottosee), ShadowToast.getTextOfLatestToast());

        PanoramaConnectTest.type("123");
        ((ViewGroup) open(activity, 0).getChildAt(1)).getChildAt(1).performClick();
        // The click above taps the popup's child 1, the second row, at its child 1, the name text,
        // which must send preset with 1 and 1.
        assertEquals(command("preset", ID, pwd, 1, 1), last());
        ViewGroup points = open(activity, 0);
        // The last child is the delete button; with no box ticked it only shows the
        // selecte_least_one toast.
        points.getChildAt(points.getChildCount() - 1).performClick();
        assertEquals(app.getString(R.string.selecte_least_one), ShadowToast.getTextOfLatestToast());

        CheckBox second = (CheckBox) ((ViewGroup) points.getChildAt(1)).getChildAt(0);
        second.performClick();
        ((ViewGroup) points.getChildAt(3)).getChildAt(0).performClick();
        // Ticking row 3's box after row 1's clears row 1, so delete and btn_confirm then send
        // preset with 3 and 3.
        assertFalse(second.isChecked());
        points.getChildAt(points.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(command("preset", ID, pwd, 3, 3), last());
    }
}
