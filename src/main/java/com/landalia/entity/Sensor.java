package com.landalia.entity;

/**
 * A sensor as the device reports it in RET_GET_SENSOR_WORKMODE. Its data is 24 bytes:
 * <pre>
 * byte 0      kind: 1 for a control sensor (a switch or lamp the phone can set), others alarm only
 * bytes 0-3   its identity (kind and a 3-byte address); no two sensors share them
 * byte 4      lamp state: 1 or 3 on, 2 or 4 off, 0 not known
 * bytes 5-23  reserved
 * </pre>
 * The payload: a 14-byte header (byte 3 the record layout, byte 4 the count of 21-byte alarm entries
 * and offset 5 their block length, byte 9 the count of sensor records and offset 10 their block
 * length; lengths are 4-byte little-endian), the alarm entries from byte 14, then the sensor records:
 * 24 bytes each in layout 0, 49 bytes each in layout 1, of which the first 24 are the data above.
 */
public class Sensor {
    private static final byte CONTROL = 1;
    private static final int LAMP = 4;
    private final byte[] data;
    private final byte kind;

    /** type is the list it came from (0 for sensors); data is copied; first is its byte 0. */
    public Sensor(int type, byte[] data, byte first) {
        this.data = data.clone();
        this.kind = first;
    }

    public byte[] getSensorData() {
        return data;
    }

    public boolean isControlSensor() {
        return kind == CONTROL;
    }

    public byte getLampState() {
        return data[LAMP];
    }

    public void setLampState(byte state) {
        data[LAMP] = state;
    }
}
