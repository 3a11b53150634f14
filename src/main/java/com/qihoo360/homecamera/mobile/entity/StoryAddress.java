package com.qihoo360.homecamera.mobile.entity;

/**
 * Where a story's media lives: video and lrc for a library story, downloadUrl for a recorded one,
 * local for a copy already cached on the phone.
 */
public class StoryAddress {

    public String video;

    public String lrc;

    public String downloadUrl;

    public String local;
}
