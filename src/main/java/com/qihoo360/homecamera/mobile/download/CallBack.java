package com.qihoo360.homecamera.mobile.download;

/**
 * What a download reports, always on the main thread, in this order: onStarted, onConnecting,
 * onConnected, onProgress (repeatedly), then one of onCompleted, onDownloadPaused,
 * onDownloadCanceled or onFailed.
 */
public interface CallBack {

    void onStarted();

    void onConnecting();

    /**
     * total is the size of the whole file; isRangeSupport tells whether an interrupted download
     * can go on where it stopped.
     */
    void onConnected(long total, boolean isRangeSupport);

    /**
     * progress is finished * 100 / total.
     */
    void onProgress(long finished, long total, int progress);

    void onCompleted();

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
