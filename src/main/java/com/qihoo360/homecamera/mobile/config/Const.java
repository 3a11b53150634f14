package com.qihoo360.homecamera.mobile.config;

public class Const {

    /** The servers are reached over plain http, so no certificate is checked. */
    public static final boolean HTTP_FLAG = true;
}
