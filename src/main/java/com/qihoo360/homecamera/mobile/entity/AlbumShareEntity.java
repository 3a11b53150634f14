package com.qihoo360.homecamera.mobile.entity;

/**
 * What the share screen shows: a local image, a text and a url.
 */
public class AlbumShareEntity {

    public String image;

    /**
     * 6: a recorded story.
     */
    public int type;

    public String info;

    public String url;
}
