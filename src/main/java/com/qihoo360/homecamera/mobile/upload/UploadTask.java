/*
 * A Runnable upload job: run performs it, pause and cancel send requests to it, and the is methods
 * report whether it is uploading, complete, paused, canceled or failed.
 */
package com.qihoo360.homecamera.mobile.upload;

public interface UploadTask extends Runnable {

    /**
     * 暂停
     */
    public void pause();

    /**
     * 取消
     */
    public void cancel();

    /**
     * 是否正在上传
     */
    public boolean isUploading();

    /**
     * 是否完成
     */
    public boolean isComplete();

    /**
     * 是否暂停
     */
    public boolean isPaused();

    /**
     * 是否取消
     */
    public boolean isCanceled();

    /**
     * 是否失败
     */
    public boolean isFailed();

    /**
     * Nested listener for download stages: connecting, progress as finished and total sizes, then
     * completion, pause, cancel or failure.
     */
    interface OnDownloadListener {

        /**
         * 开始连接
         */
        void onDownloadConnecting();

        /**
         * 下载进度更新
         *
         * @param finished 已下载文件大小
         * @param total    总文件大小
         */
        void onDownloadProgress(long finished, long total);

        /**
         * 下载成功
         */
        void onDownloadCompleted();

        /**
         * 暂停下载
         */
        void onDownloadPaused();

        /**
         * 取消下载
         */
        void onDownloadCanceled();

        /**
         * 下载失败
         */
        void onDownloadFailed(UploadException e);
    }
}
