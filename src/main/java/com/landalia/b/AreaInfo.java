package com.landalia.b;

/** A named alarm area of a device, keyed by group and item. */
public class AreaInfo {
    public int group;
    public int item;
    public String name;

    public void setGroup(int group) {
        this.group = group;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public String getName() {
        return name;
    }
}
