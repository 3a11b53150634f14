/*
 * Queues one upload task per call on a single shared background thread, so story and voice-message
 * uploads run strictly one after another in submission order. The builder itself is a lazily
 * created singleton.
 */
package com.qihoo360.homecamera.mobile.http.builder;

import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.callback.UploadSuccCallBack;
import com.qihoo360.homecamera.mobile.upload.UploadTaskImpl;
import com.qihoo360.homecamera.mobile.upload.VoiceUploadTaskImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to the object store in the background, one at a time: recorded stories and
 * voice messages.
 */
public class PostFile2OOSBuilder {

    /**
     * Static and single-threaded, so both upload kinds share this one queue and a long upload
     * delays every later one.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static PostFile2OOSBuilder sInstance;

    public static synchronized PostFile2OOSBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new PostFile2OOSBuilder();
        }
        return sInstance;
    }

    public void doUpload(UploadToken uploadToken, UploadSuccCallBack callBack) {
        sExecutor.execute(new UploadTaskImpl(uploadToken, callBack));
    }

    public void doVioceUpload(UploadToken uploadToken, UploadSuccCallBack callBack) {
        sExecutor.execute(new VoiceUploadTaskImpl(uploadToken, callBack));
    }
}
