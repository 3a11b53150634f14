/*
 * Checked exception carrying a failed download's message and underlying cause.
 */
package com.qihoo360.homecamera.mobile.download;

/**
 * Why a download failed.
 */
public class DownloadException extends Exception {

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
