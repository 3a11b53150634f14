package com.qihoo360.homecamera.mobile.interfaces;

/**
 * what selects the meaning, and result holds any number of untyped values.
 */
public interface CommandMessageInterface {

    /**
     * Callback processing command execution result
     *
     * @param result
     */
    void onMessage(int what, Object... result);

}
