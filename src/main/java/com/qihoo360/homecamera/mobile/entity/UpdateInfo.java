package com.qihoo360.homecamera.mobile.entity;

/**
 * A version check's result, hasNew 1 when a newer version exists.
 */
public class UpdateInfo {

    private int hasNew;

    public int getHasNew() {
        return hasNew;
    }
}
