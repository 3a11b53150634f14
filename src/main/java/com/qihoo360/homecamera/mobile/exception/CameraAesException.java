/*
 * A CameraException subtype that carries only a message, passed straight to the parent
 * constructor.
 */
package com.qihoo360.homecamera.mobile.exception;

public class CameraAesException extends CameraException {

    private static final long serialVersionUID = 1L;

    public CameraAesException(String msg) {
        super(msg);
    }
}
