// Stand-in for the P2P client (com.p2p.core) and the cameras behind it, for visitor permissions.
// Each device keeps its password in plain text (requests carry it encoded by b_2.c, as with b_2's
// cameras), the permission indices it supports, how many visitors it may push alarms to
// (permission 4), and each visitor's permission value. Answers are broadcast on the main thread,
// with the data in PermissionPacket's layout:
//   [0] result, [1] supported indices (bit i = permission i), [2] visitor count n,
//   then n times: id length (1 byte), id (UTF-8), value (8 bytes, big-endian);
//   the visitor the request was about comes first.
package com.p2p.core;

import android.content.Intent;

import com.p2p.core.packet.PermissionPacket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class P2PManager {
    private static final String ACTION = "com.owl.ezns.";
    private static final int ALARM = 4;
    private static P2PManager instance;

    private final Map<String, Device> devices = new HashMap<>();

    private static class Device {
        String password;
        int supported;
        int pushLimit;
        final Map<String, Long> visitors = new LinkedHashMap<>();
    }

    public static synchronized P2PManager getInstance() {
        if (instance == null) {
            instance = new P2PManager();
        }
        return instance;
    }

    /** Sets a device up. One that supports no permission index has no visitor permissions. */
    public void addDevice(String deviceId, String password, int pushLimit, int... supported) {
        Device device = new Device();
        device.password = password;
        device.pushLimit = pushLimit;
        for (int index : supported) {
            device.supported |= 1 << index;
        }
        devices.put(deviceId, device);
    }

    public void putVisitor(String deviceId, String guestId, long permission) {
        devices.get(deviceId).visitors.put(guestId, permission);
    }

    /** A visitor the device does not know has no permissions. */
    public void getVisitorPermission(String deviceId, String password, String guestId) {
        Device device = reach(deviceId, password, "ACK_RET_GET_VISITOR_AUTHORITY");
        if (device != null) {
            answer(deviceId, "RET_GET_VISITOR_AUTHORITY", pack(0, device, guestId));
        }
    }

    /**
     * Only a visitor the device knows can be set (else result 1); result 4 when the visitor's alarm
     * is on and more visitors have alarms on than the device may push to.
     */
    public void setVisitorPermission(String deviceId, String password, PermissionPacket.GuestPermission guest) {
        Device device = reach(deviceId, password, "ACK_RET_SET_VISITOR_AUTHORITY");
        if (device == null) {
            return;
        }
        String guestId = guest.getGuestId();
        int result = 1;
        if (device.visitors.containsKey(guestId)) {
            device.visitors.put(guestId, guest.getPermissionValue());
            int alarmed = 0;
            for (long value : device.visitors.values()) {
                alarmed += (int) (value >> ALARM & 1);
            }
            result = guest.getPermissionState(ALARM) == 1 && alarmed > device.pushLimit ? 4 : 0;
        }
        answer(deviceId, "RET_SET_VISITOR_AUTHORITY", pack(result, device, guestId));
    }

    public void removeVisitor(String guestId) {
        for (Device device : devices.values()) {
            device.visitors.remove(guestId);
        }
    }

    /**
     * The device when it can take the request; otherwise it answers why not (not supported, or
     * 9999 for a wrong password). A device never set up is offline and answers nothing.
     */
    private Device reach(String deviceId, String password, String ackAction) {
        Device device = devices.get(deviceId);
        if (device == null) {
            return null;
        }
        if (device.supported == 0) {
            b_2.post(new Intent(ACTION + "RET_DEVICE_NOT_SUPPORT").putExtra("deviceId", deviceId));
            return null;
        }
        if (!b_2.a().c(device.password).equals(password)) {
            b_2.post(new Intent(ACTION + ackAction).putExtra("deviceId", deviceId).putExtra("result", 9999));
            return null;
        }
        return device;
    }

    private byte[] pack(int result, Device device, String guestId) {
        Map<String, Long> visitors = new LinkedHashMap<>();
        visitors.put(guestId, device.visitors.containsKey(guestId) ? device.visitors.get(guestId) : 0L);
        visitors.putAll(device.visitors);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(result);
        out.write(device.supported);
        out.write(visitors.size());
        for (Map.Entry<String, Long> visitor : visitors.entrySet()) {
            byte[] id = visitor.getKey().getBytes(StandardCharsets.UTF_8);
            out.write(id.length);
            out.write(id, 0, id.length);
            out.write(ByteBuffer.allocate(8).putLong(visitor.getValue()).array(), 0, 8);
        }
        return out.toByteArray();
    }

    private void answer(String deviceId, String action, byte[] data) {
        b_2.post(new Intent(ACTION + action).putExtra("deviceId", deviceId).putExtra("data", data));
    }
}
