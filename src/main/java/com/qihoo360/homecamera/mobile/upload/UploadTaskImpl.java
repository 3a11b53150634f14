/*
 * Uploads the file held by uploadToken in stages and reports to an UploadSuccCallBack. run takes
 * that callback's monitor and calls doUpload, which posts the token's parameters to
 * /storyRecord/upload. On errorCode 0 it posts the file to the storage URL from the reply, with
 * this object as the OkHttp callback. parseNetworkResponse reads the storage reply and starts a
 * thread that sends fsize and fhash to /storyRecord/addInfo, calling succ on acceptance.
 * inProgress forwards percentages, and fail carries a stage code saying which step went wrong.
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

public class UploadTaskImpl implements UploadTask, Callback<Response> {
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
    /**
     * Last progress fraction passed to inProgress.
     */
    private float tempProgress = 0f;
    private Timer timer;
    private TimerTask timerTask;

    public UploadTaskImpl(UploadToken uploadToken, UploadSuccCallBack uploadSuccCallBack) {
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
        // Tasks sharing one callback object run doUpload one at a time; the callback methods
        // invoked later take no lock of their own.
        synchronized (uploadSuccCallBack) {
            doUpload(uploadToken, uploadSuccCallBack);
        }
    }

    public void doUpload(final UploadToken uploadToken, final UploadSuccCallBack uploadSuccCallBack) {
        Gson gson = new Gson();
        //请求数据
        try {
            // Blocking call whose no-argument execute returns the reply body as text.
            final String responseStr = OkHttpUtils.post().params(uploadToken.toRequesParam()).headers(null).url("/storyRecord/upload").build().execute();
            CLog.d("the responseStr:" + responseStr);
            final UploadOOS uploadOOS = gson.fromJson(responseStr, UploadOOS.class);
            // The parsed reply is stored on the token before the check, so the upload step reads
            // its data back through uploadToken.
            uploadToken.setUploadOOS(uploadOOS);
            if (uploadOOS.errorCode == 0) {
                CLog.d(gson.toJson(uploadToken));
                // data.post is turned back into JSON and parsed as a Map of strings, so it can be
                // sent as request headers. The TypeToken subclass keeps the generic type at
                // runtime.
                String json = gson.toJson(uploadToken.getUploadOOS().getData().getPost());
                CLog.json(json);
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> maps = gson.fromJson(json, type);
                // Multipart post of uploadToken.file under the field name file, plus the server's
                // token, to the URL from the reply. This object receives the progress, the
                // response and any errors.
                OkHttpUtils.post()
                        .addFile("file", "file", uploadToken.file).isDebug(false)
                        .headers(maps)
                        .addParams("token", uploadOOS.getData().getToken())
                        .addParams("file", "file")
                        .url(uploadOOS.getData().getUrl())
                        .build()
                        .execute(this);
            } else {
                // A non-zero errorCode hands the raw reply text to fail.
                uploadSuccCallBack.fail(responseStr, 1, uploadToken);
                progresssb=0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Fail codes are 0 when the info request threw, 1 when it was refused, 2 when the
            // upload failed, and 3 when addInfo was refused or failed.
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
        // A transport error of the file post becomes a Head with errorCode -1 and a fixed message,
        // sent as JSON at stage 2.
        uploadSuccCallBack.fail(head.toJson(), 2, uploadToken);
    }

    @Override
    public void onResponse(Response response) {
        // Only logs; the outcome is decided in parseNetworkResponse.
        CLog.d(response);
    }

    @Override
    public Response parseNetworkResponse(Response response) throws Exception {
        try {
            CLog.d(response.headers());
            // string() consumes the body, so the rest of the method works from r, and the returned
            // response holds an already-read body.
            final String r = response.body().string();
            final Gson gson = new Gson();
            final UploadSucc uploadSucc = gson.fromJson(r, UploadSucc.class);
            if (uploadSucc != null) {
                CLog.json(uploadSucc.toString());
            }
            // Registers the uploaded file with the server off the callback thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only errorCode 0 proceeds to addInfo; a null parse or any other code sends
                    // the raw reply r to fail at stage 2.
                    if (uploadSucc != null && uploadSucc.errorCode == 0) {
                        // fsize arrives as text and must hold an integer; for example, " 20480 "
                        // trims and parses to 20480.
                        uploadToken.fsize = Integer.parseInt(uploadSucc.getFsize().trim());
                        uploadToken.fhash = uploadSucc.getFhash();
                        try {
                            // Blocking request with the token, which now carries fsize and fhash.
                            String re = OkHttpUtils.post().params(uploadToken.toRequesParam()).headers(null).url("/storyRecord/addInfo").build().execute();
                            CLog.json(re);
                            Head head = gson.fromJson(re, Head.class);
                            if (head.errorCode == 0) {
                                // succ receives the addInfo reply text, not the storage reply.
                                uploadSuccCallBack.succ(re, uploadToken);
                            } else {
                                progresssb=0;
                                uploadSuccCallBack.fail(re, 3, uploadToken);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            //请求服务器失败
                            progresssb=0;
                            uploadSuccCallBack.fail(e.getMessage(), 3, uploadToken);
                        }
                    } else {
                        uploadSuccCallBack.fail(r, 2, uploadToken);
                        progresssb=0;
                    }

                }
            }).start();


        } catch (IOException e) {
            // If reading the body throws, no thread is started and the failure is reported at
            // stage 2.
            uploadSuccCallBack.fail(e.getMessage(), 2, uploadToken);
            e.printStackTrace();
        }

        // The same response object is returned, with its body already consumed.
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
        // progress is a fraction: 0.425f times 100 truncates to 42. The first argument is always
        // 0, and totla is only logged.
        uploadSuccCallBack.progress(0, (int) (progress * 100));
        tempProgress = progress;
    }
}
