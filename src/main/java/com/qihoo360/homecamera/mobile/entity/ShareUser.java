package com.qihoo360.homecamera.mobile.entity;

/**
 * A family member handed to ShareUserCallback.
 */
public class ShareUser {
}
