package com.landalia.command;

import com.p2p.core.b_2;

/** Sends the sensor commands of the monitor to the device. */
public class SensorCommander {
    private static SensorCommander instance;

    public static synchronized SensorCommander getInstance() {
        if (instance == null) {
            instance = new SensorCommander();
        }
        return instance;
    }

    /** Option 1 asks a control sensor's state, 2 and 3 switch it (see Sensor). */
    public void sendSensorControl(String id, String pwd, byte option, byte[] sensorData) {
        b_2.a().setSensor(id, pwd, option, sensorData);
    }

    /** The device answers with RET_GET_SENSOR_WORKMODE and its sensors. */
    public void requestSensorWorkMode(String deviceId, String pwd) {
        b_2.a().getSensorWorkMode(deviceId, pwd);
    }
}
