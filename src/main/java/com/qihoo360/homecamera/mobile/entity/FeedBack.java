package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of the feedback service, errno 0 on success.
 */
public class FeedBack {

    public int errno;

    public String errmsg;
}
