/*
 * A checked exception that adds nothing to Exception but a serial version id.
 */
package com.qihoo360.homecamera.mobile.upload;

public class UploadException extends Exception {

    private static final long serialVersionUID = 1L;
}
