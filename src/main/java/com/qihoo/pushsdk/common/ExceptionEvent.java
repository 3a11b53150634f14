package com.qihoo.pushsdk.common;

/**
 * Told when sending a message fails.
 */
public interface ExceptionEvent {

    void onException(Exception exception);
}
