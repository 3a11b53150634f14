package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of a version check.
 */
public class Update extends Head {

    private UpdateInfo result;

    public UpdateInfo getResult() {
        return result;
    }
}
