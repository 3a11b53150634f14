package com.qihoo360.homecamera.mobile.http.callback;

import com.qihoo360.homecamera.mobile.entity.UploadToken;

/**
 * upload pic callback function, succ->succ callback fail->faile callback
 * progress->upload pic progression callback
 */

public interface UploadSuccCallBack {
    void succ(String path, UploadToken token);

    /**
     * Failure reports a status code along with the same path and token that success gets.
     */
    void fail(String path, int status, UploadToken token);

    void progress(int process, int max);
}
