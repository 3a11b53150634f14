/*
 * A checked exception that carries only a message text.
 */
package com.qihoo360.homecamera.mobile.exception;

public class CameraException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraException(String msg) {
        super(msg);
    }
}
