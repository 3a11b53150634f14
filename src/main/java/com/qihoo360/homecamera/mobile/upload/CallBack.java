/*
 * Listener for transfer events: start, connecting, connected with total size and range support,
 * progress, completion, pause, cancel, and failure with an UploadException.
 */
package com.qihoo360.homecamera.mobile.upload;

public interface CallBack {
    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRanges);

    void onProgress(long progress, long total, int progresspercent);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(UploadException e);
}
