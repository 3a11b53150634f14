package com.qihoo360.homecamera.mobile.entity;

/**
 * A received push as the app keeps it: its notification id, the kind of message and the parsed
 * push.
 */
public class CommonMessageEntity<T> {

    public int id;

    public int messageType;

    public T data;
}
