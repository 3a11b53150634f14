package com.qihoo360.homecamera.mobile.entity;

/**
 * A family member's rights on a device, "1" allowed.
 */
public class PrivateEntity {

    public String remote_view;

    public String capture_video;
}
