package com.qihoo360.homecamera.mobile.entity;

/**
 * One day section of the album, with its check state.
 */
public class ImageInfoKey {

    public String key;

    public boolean isChecked;

    public ImageInfoKey(String key) {
        this.key = key;
    }
}
