/*
 * Uploads a file in two stages like the story upload, but for chat. run takes the
 * UploadSuccCallBack monitor and calls doUpload, which posts the token's family-group parameters
 * to /chat/getUploadInfo. It keeps the download URL from the reply and posts the file to that
 * reply's upload URL, with this object as the OkHttp callback. parseNetworkResponse decides the
 * result itself, with no follow-up request or extra thread, and calls succ with the saved download
 * URL. Stage codes for fail are 0 when the info request throws, 1 when it is refused, and 2 for
 * the file post or its reply.
 */
package com.qihoo360.homecamera.mobile.upload;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.UploadOOS;
import com.qihoo360.homecamera.mobile.entity.UploadSucc;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.callback.Callback;
import com.qihoo360.homecamera.mobile.http.callback.UploadSuccCallBack;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class VoiceUploadTaskImpl implements UploadTask, Callback<Response> {
    /**
     * Status code that the is methods compare with 104 through 108.
     */
    private volatile int mStatus;
    /**
     * Holds 106 after pause and 107 after cancel.
     */
    private volatile int mCommend = 0;
    private float pro = 0;
    private int progresssb = 0;
    private UploadSuccCallBack uploadSuccCallBack;
    private UploadToken uploadToken;
    private float tempProgress = 0f;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Filled in doUpload before the file post and read in parseNetworkResponse, so it is null
     * until an info request succeeds.
     */
    private String downLoadUrl;

    public VoiceUploadTaskImpl(UploadToken uploadToken, UploadSuccCallBack uploadSuccCallBack) {
        this.uploadSuccCallBack = uploadSuccCallBack;
        this.uploadToken = uploadToken;
    }

    @Override
    public void cancel() {
        mCommend = 107;
    }

    @Override
    public void pause() {
        mCommend = 106;
    }


    @Override
    public boolean isUploading() {
        return mStatus == 104;
    }

    @Override
    public boolean isComplete() {
        return mStatus == 105;
    }

    @Override
    public boolean isPaused() {
        return mStatus == 106;
    }

    @Override
    public boolean isCanceled() {
        return mStatus == 107;
    }

    @Override
    public boolean isFailed() {
        return mStatus == 108;
    }

    @Override
    public void run() {
        // Tasks sharing one callback object run doUpload one at a time.
        synchronized (uploadSuccCallBack) {
            doUpload(uploadToken, uploadSuccCallBack);
        }
    }

    public void doUpload(final UploadToken uploadToken, final UploadSuccCallBack uploadSuccCallBack) {
        Gson gson = new Gson();
        //请求数据
        try {
            // Blocking call that returns the reply body as text; an IOException goes to the catch
            // below with code 0.
            final String responseStr = OkHttpUtils.post().params(uploadToken.toFamilyGroupParam()).headers(null).url("/chat/getUploadInfo").build().execute();
            CLog.e("zt","the responseStr:" + responseStr);
            final UploadOOS uploadOOS = gson.fromJson(responseStr, UploadOOS.class);
            // Stored on the token before the check, so the data is read back through uploadToken
            // below.
            uploadToken.setUploadOOS(uploadOOS);
            if (uploadOOS.errorCode == 0) {
                CLog.d(gson.toJson(uploadToken));
                // Saved now for parseNetworkResponse, which passes it to succ.
                downLoadUrl=uploadOOS.getData().getDownUrl();
                String json = gson.toJson(uploadToken.getUploadOOS().getData().getPost());
                CLog.json(json);
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                // The post object becomes a string map used as request headers, with the TypeToken
                // keeping the generic type.
                Map<String, String> maps = gson.fromJson(json, type);
                // The file goes to getUploadUrl, while the download URL kept above is what the
                // caller receives on success.
                OkHttpUtils.post()
                        .addFile("file", "file", uploadToken.file).isDebug(false)
                        .headers(maps)
                        .addParams("token", uploadOOS.getData().getToken())
                        .addParams("file", "file")
                        .url(uploadOOS.getData().getUploadUrl())
                        .build()
                        .execute(this);
            } else {
                // A refused info request passes the raw reply to fail with code 1.
                uploadSuccCallBack.fail(responseStr, 1, uploadToken);
                progresssb=0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            uploadSuccCallBack.fail(e.getMessage(), 0, uploadToken);
            progresssb=0;
        }

    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
        CLog.d("------------>");
        Head head = new Head();
        head.errorCode = -1;
        head.errorMsg = "上传失败";
        // A transport error of the file post is reported as a Head with errorCode -1 at stage 2.
        uploadSuccCallBack.fail(head.toJson(), 2, uploadToken);
    }

    @Override
    public void onResponse(Response response) {
        CLog.d(response);
    }

    @Override
    public Response parseNetworkResponse(Response response) throws Exception {
        try {
            CLog.d(response.headers());
            // string() consumes the body, so only r is used afterwards.
            final String r = response.body().string();
            final Gson gson = new Gson();
            final UploadSucc uploadSucc = gson.fromJson(r, UploadSucc.class);
            if (uploadSucc != null && uploadSucc.errorCode == 0) {
                // Success reports the download URL saved in doUpload rather than the storage reply
                // text.
                uploadSuccCallBack.succ(downLoadUrl,uploadToken);
            } else {
                Head head=new Head();
                // The storage errorCode is kept when the reply parsed, so 5 stays 5; -1 marks a
                // reply that parsed to null.
                head.errorCode=uploadSucc != null ? uploadSucc.errorCode : -1;
                head.errorMsg="上传失败";
                uploadSuccCallBack.fail(head.toJson(), 2, uploadToken);
            }
            if (uploadSucc != null) {
                // Logged only after the callback has already run.
                CLog.json(uploadSucc.toString());
            }
        } catch (IOException e) {
            // An IOException while reading the body is reported at stage 2.
            uploadSuccCallBack.fail(e.getMessage(), 2, uploadToken);
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public void onBefore(Request request) {

    }

    @Override
    public void onAfter() {

    }

    @Override
    public void inProgress(float progress, float totla) {
        CLog.d(progress + " ----------->" + totla);
        // progress is a fraction: 0.6f becomes 60. The first argument is always 0, and totla is
        // only logged.
        uploadSuccCallBack.progress(0, (int) (progress * 100));
        tempProgress = progress;
    }
}
