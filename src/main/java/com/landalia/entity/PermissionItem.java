package com.landalia.entity;

/** One permission row: the device's permission index, its state (1 on, 0 off, -1 not loaded), its name. */
public class PermissionItem {
    private final int index;
    private int state;
    private final String name;

    public PermissionItem(int index, int state, String name) {
        this.index = index;
        this.state = state;
        this.name = name;
    }

    public int getPermissionIndex() {
        return index;
    }

    public int getSwitchState() {
        return state;
    }

    public void setSwitchState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }
}
