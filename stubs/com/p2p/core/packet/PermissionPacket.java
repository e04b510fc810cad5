// Stand-in for the P2P client's visitor-permission packet (com.p2p.core.packet): reads a device's
// answer as P2PManager writes it. Layout:
//   [0] result: 0 set, 4 set but the alarm push limit is reached, anything else failed
//   [1] supported permissions: bit i set when the device has permission i
//   [2] visitor count n, then n times: id length (1 byte), id (UTF-8), value (8 bytes, big-endian)
// The first visitor is the one the request was about. Bit i of a value is permission i's state.
package com.p2p.core.packet;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionPacket {
    private final int result;
    private final int supported;
    private final Map<String, GuestPermission> guests = new LinkedHashMap<>();

    public PermissionPacket(String deviceId, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        result = buffer.get();
        supported = buffer.get() & 0xff;
        int count = buffer.get() & 0xff;
        for (int i = 0; i < count; i++) {
            byte[] id = new byte[buffer.get() & 0xff];
            buffer.get(id);
            GuestPermission guest = new GuestPermission(new String(id, StandardCharsets.UTF_8), buffer.getLong());
            guests.put(guest.getGuestId(), guest);
        }
    }

    public int getResult() {
        return result;
    }

    public boolean hasPermission(int index) {
        return (supported >> index & 1) == 1;
    }

    public GuestPermission getGuestPermission(String guestId) {
        return guests.get(guestId);
    }

    /** One visitor's permission value on the device. */
    public static class GuestPermission {
        private final String guestId;
        private long value;

        GuestPermission(String guestId, long value) {
            this.guestId = guestId;
            this.value = value;
        }

        public String getGuestId() {
            return guestId;
        }

        public int getPermissionState(int index) {
            return (int) (value >> index & 1);
        }

        public void setPermissionState(int index, int state) {
            value = state == 1 ? value | 1L << index : value & ~(1L << index);
        }

        public long getPermissionValue() {
            return value;
        }
    }
}
