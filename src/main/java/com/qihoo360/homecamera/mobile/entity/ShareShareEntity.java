package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of a share request: the link to send and its share code.
 */
public class ShareShareEntity extends Head {

    public Data data;

    public static class Data {
        public String downUrl;
        public String shareCode;
    }
}
