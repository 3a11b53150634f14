package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of the file upload itself: the stored size (as text) and hash.
 */
public class UploadSucc extends Head {

    private String fsize;

    private String fhash;

    public String getFsize() {
        return fsize;
    }

    public String getFhash() {
        return fhash;
    }
}
