package com.qihoo360.homecamera.mobile.entity;

/**
 * One way to invite family: its icon and label.
 */
public class ShareWayInfo {

    public int icon;

    public String name;

    public ShareWayInfo(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
