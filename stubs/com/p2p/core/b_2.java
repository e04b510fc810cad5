// Stand-in for the P2P client library and the cameras behind it. A camera is a Device set up
// through device(id); requests are logged in order as "label[arguments]" (getCommands()); answers
// are broadcast to the app context on the main thread. Members as taken, with their log label:
// a() the client; c(String) encodes a password as commands carry it; a(13 args) connect:
// P2P_ACCEPT, or P2P_REJECT code 0 (wrong password) or 9 (camera unreachable); a(int, int)
// startStream: P2P_READY, P2P_MONITOR_NUMBER_CHANGE, RET_P2PDISPLAY; b() getLamp and s() setLamp:
// GET_LAMP_STATUS (0 open, 1 closed); r() getWhiteLight: RET_GET_WHITELIGHT_SUPPORT (3 when it has
// one) and the state; A() getWhiteLightState: RET_GET_WHITELIGHT_STATE; F() setWhiteLight:
// RET_SET_WHITELIGHT (0, 1 failed); d(id, pwd) checkPassword: ACK_RET_CHECK_PASSWORD 9997 or 9999;
// d(id, pwd, cmd) custom; n() unlock; a(id, pwd, int, int, int[]) lock; e(path) startRecord and
// h() stopRecord; c() disconnect. Commands with a wrong password go unanswered.
package com.p2p.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.landalia.global.MyApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class b_2 {
    private static final String ACTION = "com.owl.ezns.";
    private static b_2 instance;

    /** A stand-in camera: password in plain text; lamp -1 for none; white light state 1 on;
     * sensors of 24 bytes each, sent in record layout 0 or 1 (see Sensor). */
    public static class Device {
        public String password = "";
        public int lamp = -1;
        public boolean whiteLight;
        public int whiteLightState;
        public boolean refusesWhiteLight;
        public int sensorLayout;
        public final List<byte[]> sensors = new ArrayList<>();
        /** Viewers watching besides this client. */
        public int otherViewers;
    }

    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private String connectedId;
    private String connectedContactId;
    private FileOutputStream record;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** The camera with this id, made on first use. */
    public Device device(String id) {
        Device device = devices.get(id);
        if (device == null) {
            device = new Device();
            devices.put(id, device);
        }
        return device;
    }

    public List<String> getCommands() {
        return commands;
    }

    /** Contact id of the accepted connection, or null. */
    public String getConnectedContactId() {
        return connectedContactId;
    }

    /** Forgets every camera, command and connection. */
    public void reset() {
        devices.clear();
        commands.clear();
        connectedId = null;
        connectedContactId = null;
        record = null;
    }

    public String c(String password) {
        CRC32 crc = new CRC32();
        crc.update(password.getBytes(StandardCharsets.UTF_8));
        return String.valueOf(crc.getValue());
    }

    public void a(String userId, String pwd, boolean b, int i, String realId, String ip, String path,
                  int j, String contactId, int subType, int connectFlag, int connectOption,
                  String connectExtra) {
        log("connect", userId, pwd, b, i, realId, ip, path, j, contactId, subType, connectFlag,
                connectOption, connectExtra);
        boolean known = devices.containsKey(realId);
        boolean accepted = accepting(realId, pwd) != null;
        connectedId = accepted ? realId : null;
        connectedContactId = accepted ? contactId : null;
        if (accepted) {
            post(new Intent(ACTION + "P2P_ACCEPT"));
        } else {
            post(new Intent(ACTION + "P2P_REJECT").putExtra("code", known ? 0 : 9)
                    .putExtra("error", known ? "Wrong device password" : "The device is offline"));
        }
    }

    public void a(int type, int quality) {
        log("startStream", type, quality);
        if (connectedId != null) {
            post(new Intent(ACTION + "P2P_READY"));
            post(new Intent(ACTION + "P2P_MONITOR_NUMBER_CHANGE")
                    .putExtra("number", devices.get(connectedId).otherViewers + 1));
            post(new Intent(ACTION + "RET_P2PDISPLAY"));
        }
    }

    public void b(String id, String pwd) {
        log("getLamp", id, pwd);
        postLamp(id, accepting(id, pwd));
    }

    public void s(String id, String pwd, int state) {
        log("setLamp", id, pwd, state);
        Device device = accepting(id, pwd);
        if (device != null && device.lamp >= 0) {
            device.lamp = state;
        }
        postLamp(id, device);
    }

    public void r(String id, String pwd) {
        log("getWhiteLight", id, pwd);
        Device device = accepting(id, pwd);
        if (device != null) {
            answer("RET_GET_WHITELIGHT_SUPPORT", id, device.whiteLight ? 3 : 0);
            postWhiteLight(id, device);
        }
    }

    public void A(String id, String pwd) {
        log("getWhiteLightState", id, pwd);
        postWhiteLight(id, accepting(id, pwd));
    }

    public void F(String id, String pwd, int state) {
        log("setWhiteLight", id, pwd, state);
        Device device = accepting(id, pwd);
        if (device != null && device.whiteLight) {
            if (!device.refusesWhiteLight) {
                device.whiteLightState = state;
            }
            answer("RET_SET_WHITELIGHT", id, device.refusesWhiteLight ? 1 : 0);
        }
    }

    public void d(String id, String pwd) {
        log("checkPassword", id, pwd);
        Device device = devices.get(id);
        if (device != null) {
            answer("ACK_RET_CHECK_PASSWORD", id, c(device.password).equals(pwd) ? 9997 : 9999);
        }
    }

    public void d(String id, String pwd, String command) {
        log("custom", id, pwd, command);
    }

    public void n(String id, String pwd) {
        log("unlock", id, pwd);
    }

    public void a(String id, String pwd, int lock, int action, int[] timing) {
        log("lock", id, pwd, lock, action, timing);
    }

    /** Sends a control option with a sensor's bytes to the device. */
    public void setSensor(String id, String pwd, byte option, byte[] sensor) {
        log("setSensor", id, pwd, option, sensor);
    }

    /** Asks the sensor work mode: RET_GET_SENSOR_WORKMODE, boption 1, with its sensors. */
    public void getSensorWorkMode(String id, String pwd) {
        log("getSensorWorkMode", id, pwd);
        Device device = accepting(id, pwd);
        if (device == null) {
            return;
        }
        // A 14-byte header, then the records; the camera holds no alarm entries, so their count
        // (byte 4) and block length (offset 5) stay 0 and the records start at byte 14.
        int size = device.sensorLayout == 1 ? 49 : 24;
        byte[] data = new byte[14 + size * device.sensors.size()];
        data[3] = (byte) device.sensorLayout;
        data[9] = (byte) device.sensors.size();
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(10, size * device.sensors.size());
        for (int i = 0; i < device.sensors.size(); i++) {
            System.arraycopy(device.sensors.get(i), 0, data, 14 + size * i, 24);
        }
        post(new Intent(ACTION + "RET_GET_SENSOR_WORKMODE").putExtra("boption", (byte) 1)
                .putExtra("data", data));
    }

    /** Preset point command: op 1 goes to the point, 3 deletes it. */
    public void setPresetMotor(String id, String pwd, int op, int position) {
        log("preset", id, pwd, op, position);
    }

    public boolean e(String path) {
        log("startRecord", path);
        if (connectedId == null || record != null) {
            return false;
        }
        try {
            record = new FileOutputStream(path);
            record.write(("stream " + connectedId + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            record = null;
            return false;
        }
    }

    public int h() {
        log("stopRecord");
        if (record == null) {
            return 0;
        }
        try {
            record.close();
        } catch (IOException e) {
            // The bytes written so far stay in the file.
        }
        record = null;
        return 1;
    }

    public void c() {
        log("disconnect");
        connectedId = null;
        connectedContactId = null;
    }

    /** The camera, if it exists and the password matches. */
    private Device accepting(String id, String pwd) {
        Device device = devices.get(id);
        return device != null && c(device.password).equals(pwd) ? device : null;
    }

    private void postLamp(String id, Device device) {
        if (device != null && device.lamp >= 0) {
            answer("GET_LAMP_STATUS", id, device.lamp);
        }
    }

    private void postWhiteLight(String id, Device device) {
        if (device != null && device.whiteLight) {
            answer("RET_GET_WHITELIGHT_STATE", id, device.whiteLightState);
        }
    }

    private void answer(String action, String id, int result) {
        post(new Intent(ACTION + action).putExtra("deviceId", id).putExtra("result", result));
    }

    private void log(String label, Object... args) {
        commands.add(label + Arrays.deepToString(args));
    }

    /** Broadcasts to the app on the main thread, as the client's answers arrive. */
    static void post(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MyApp.appContext.sendBroadcast(intent);
            }
        });
    }
}
