package com.landalia;

/** What the live monitor is doing, for the rest of the app: whether a panorama monitor is open, and
 * the monitor state (1 connecting or connected, 0 none). */
public class MonitorState {
    private static boolean panoramaMonitoring;
    private static int monitorState;

    public static void setPanoramaMonitoring(boolean monitoring) {
        panoramaMonitoring = monitoring;
    }

    public static boolean isPanoramaMonitoring() {
        return panoramaMonitoring;
    }

    public static void setMonitorState(int state) {
        monitorState = state;
    }

    public static int getMonitorState() {
        return monitorState;
    }
}
