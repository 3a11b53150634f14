package com.qihoo360.homecamera.mobile.entity;

/**
 * A created story share: the page it is shown on.
 */
public class ShareStory {

    public String url;
}
