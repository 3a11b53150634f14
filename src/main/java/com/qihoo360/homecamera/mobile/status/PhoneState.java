/*
 * The four states a phone call can be in, ended through established.
 */
package com.qihoo360.homecamera.mobile.status;

/**
 * 电话状态的表述
 */
public enum PhoneState {
    Ended,
    Calling,
    Incoming,
    Established,//已建立



}
