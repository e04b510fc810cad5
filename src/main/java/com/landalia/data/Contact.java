package com.landalia.data;

import java.io.Serializable;

/**
 * A device in the user's list. contactPassword is the encoded password that P2P commands carry;
 * userPassword is what the user typed. permission 0 is the owner, 2 a viewer.
 */
public class Contact implements Serializable {
    public String contactId;
    public String contactName;
    public String contactPassword;
    public String userPassword;
    public String ipAddress;
    public String updateTime;
    public int status;
    public int contactType;
    public int subType;
    public int permission;
    public int connectFlag;
    public int connectOption;
    public String connectExtra;
    public boolean sensorSupported;
    public boolean autoCruiseSupported;
    public boolean panoControlSupported;
    public boolean panorama;

    public String getDeviceId() {
        return contactId;
    }

    public String getRealId() {
        return contactId;
    }

    public String getPassword() {
        return contactPassword;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPermission() {
        return permission;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean hasPassword() {
        return contactPassword != null && contactPassword.length() > 0;
    }

    public boolean supportsSensor() {
        return sensorSupported;
    }

    public boolean supportsAutoCruise() {
        return autoCruiseSupported;
    }

    public boolean supportsPanoControl() {
        return panoControlSupported;
    }

    public boolean isPanorama() {
        return panorama;
    }

    /** The capture type the renderer is asked for: 33 for a panorama, 0 for a flat image. */
    public int getCaptureType() {
        return panorama ? 33 : 0;
    }
}
