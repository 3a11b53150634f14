/*
 * Kinds of phone-call events, from callbacks to call-control actions.
 */
package com.qihoo360.homecamera.mobile.status;

/**
 * 电话事件
 */
public enum PhoneEvent {
    PhoneCallbackEvent,//电话回调事件
    PhoneCallbackStatusUpdate,
    Call,
    VideoCall,
    Decline,
    Hangup,
    Answer,
    SwitchCamera,



}
