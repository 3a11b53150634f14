/*
 * Feature flags of a device parsed from DeviceInfo.support. The fields have getters but no
 * setters, and a flag left unset stays 0, i.e. not supported.
 */
package com.qihoo360.homecamera.mobile.entity;

/**
 * Features a device supports (DeviceInfo.support), 1 supported.
 */
public class DeviceCloudSettingSupport {

    private int setting_v1;

    private int lock_screen;

    private int change_pwd;

    private int unlock_screen;

    public int getSetting_v1() {
        return setting_v1;
    }

    public int getLock_screen() {
        return lock_screen;
    }

    public int getChange_pwd() {
        return change_pwd;
    }

    public int getUnlock_screen() {
        return unlock_screen;
    }
}
