package com.qihoo360.homecamera.mobile.entity;

/**
 * Push: cloud space is running out (status 2: already full).
 */
public class SpaceMessageInfoEntity {

    public Data data;

    public static class Data {
        public int status;
    }
}
