/*
 * Turns an OkHttpRequestBuilder into an OkHttp Request and runs it in one of two ways:
 * synchronously, returning the body text, or asynchronously, handing the parsed result or the
 * error to a Callback on the main thread. Relative URLs are resolved against the server URL, and
 * non-static requests carry the signed-in user's qid and sid headers. Multipart uploads that have
 * a callback are wrapped so that write progress reaches inProgress. Separately, a static registry
 * keyed by taskid lets code wait for the push that answers a device command; pushArrived removes
 * the waiter before calling it, so each waiter fires at most once.
 */
package com.qihoo360.homecamera.mobile.http.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.entity.MessageInfoEntity;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
import com.qihoo360.homecamera.mobile.http.callback.Callback;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One built request: execute() runs it and returns the body text, execute(callback) runs it in
 * the background.
 */
public class RequestCall {

    /**
     * Every callback method except parseNetworkResponse is posted through this handler, so those
     * methods may touch views.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final OkHttpRequestBuilder mBuilder;

    /** Waits for the push that answers a device command, by the command's taskid. */
    public interface PushListener {
        void onPush(String push);
    }

    /**
     * Concurrent because waitPush and pushArrived can run on different threads; a second waitPush
     * for the same taskid replaces the first listener.
     */
    private static final Map<String, PushListener> sPushWaiters = new ConcurrentHashMap<>();

    /** listener gets the push whose data.content.taskid is taskid (once). */
    public static void waitPush(String taskid, PushListener listener) {
        sPushWaiters.put(taskid, listener);
    }

    public static void cancelWaitPush(String taskid) {
        sPushWaiters.remove(taskid);
    }

    /**
     * A push answering a device command (decrypted JSON with data.content.taskid): handed to the
     * one waiting for that taskid; dropped when nobody waits (any more).
     */
    public static void pushArrived(String push) {
        try {
            MessageInfoEntity message = new Gson().fromJson(push, MessageInfoEntity.class);
            if (message != null && message.data != null && message.data.content != null
                    && message.data.content.taskid != null) {
                // remove rather than get consumes the listener, so a repeated push for the same
                // taskid finds nobody and is dropped.
                PushListener listener = sPushWaiters.remove(message.data.content.taskid);
                if (listener != null) {
                    listener.onPush(push);
                }
            }
        } catch (Exception e) {
            // Malformed JSON is logged and dropped instead of reaching the push receiver.
            CLog.e(e);
        }
    }

    public RequestCall(OkHttpRequestBuilder builder) {
        mBuilder = builder;
    }

    private Request buildRequest(final Callback<?> callback) {
        String url = mBuilder.url.trim();
        // Only absolute http or https URLs pass unchanged; for example, both "app/x" and "/app/x"
        // become the server URL followed by "/app/x".
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = SysConfig.getServerUrl() + (url.startsWith("/") ? "" : "/") + url;
        }
        Request.Builder rb = new Request.Builder().tag(mBuilder.tag);
        for (Map.Entry<String, String> h : mBuilder.headers.entrySet()) {
            // Headers with a null key or value are skipped.
            if (h.getKey() != null && h.getValue() != null) {
                rb.header(h.getKey(), h.getValue());
            }
        }
        if (!mBuilder.isStatic) {
            AccUtil acc = AccUtil.getInstance();
            String qid = acc.getQID();
            String sid = acc.getSessionId();
            // Falls back to the login-success session id when the current one is empty; each
            // header is left out if its value is still empty.
            if (TextUtils.isEmpty(sid)) {
                sid = acc.getLoginSuccessSessionId();
            }
            if (!TextUtils.isEmpty(qid)) {
                rb.header("qid", qid);
            }
            if (!TextUtils.isEmpty(sid)) {
                rb.header("sid", sid);
            }
        }
        if ("GET".equals(mBuilder.method)) {
            // For GET, the parameters go into the query string and no body is built.
            HttpUrl.Builder ub = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> p : mBuilder.params.entrySet()) {
                ub.addQueryParameter(p.getKey(), p.getValue());
            }
            return rb.url(ub.build()).get().build();
        }
        RequestBody body;
        // Without files a URL-encoded form is sent; in both body kinds, params with a null value
        // are dropped.
        if (mBuilder.files.isEmpty()) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> p : mBuilder.params.entrySet()) {
                if (p.getValue() != null) {
                    fb.add(p.getKey(), p.getValue());
                }
            }
            body = fb.build();
        } else {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : mBuilder.params.entrySet()) {
                if (p.getValue() != null) {
                    mb.addFormDataPart(p.getKey(), p.getValue());
                }
            }
            for (OkHttpRequestBuilder.FileInput f : mBuilder.files) {
                mb.addFormDataPart(f.name, f.filename,
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.file));
            }
            // Progress is wrapped in only for multipart bodies with a callback, so form posts and
            // execute() report no progress.
            body = callback == null ? mb.build() : new ProgressBody(mb.build(), callback);
        }
        return rb.url(url).post(body).build();
    }

    /**
     * Runs the request on the calling thread: the body text (also for an HTTP error status), or
     * an answer with errorCode and statusCode -1 when the server can't be reached.
     */
    public String execute() {
        Request request = buildRequest(null);
        try {
            Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            try {
                String text = response.body().string();
                // Logs the body only in debug mode or on an error status; the text is returned
                // either way, so callers must read errorCode themselves.
                if (mBuilder.debug || !response.isSuccessful()) {
                    CLog.d("http", request.url() + " -> " + response.code() + " " + text);
                }
                return text;
            } finally {
                // Frees the connection; the body has already been read into text.
                response.close();
            }
        } catch (IOException e) {
            CLog.e("http", request.url() + " failed: " + e);
            // A made-up JSON answer, so callers that parse errorCode see -1 instead of getting a
            // null string.
            return "{\"errorCode\":-1,\"statusCode\":-1}";
        }
    }

    public <T> void execute(final Callback<T> callback) {
        final Request request = buildRequest(callback);
        // Runs on the calling thread before the request is enqueued, unlike the other callback
        // methods.
        callback.onBefore(request);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                deliverError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx statuses become an IOException so they reach onError instead of
                        // parseNetworkResponse.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Parsed on OkHttp's thread; only the finished result crosses to the main
                    // thread.
                    final T result = callback.parseNetworkResponse(response);
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                            // Runs in the same posted runnable right after onResponse, just as
                            // deliverError does after onError.
                            callback.onAfter();
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, e);
                } finally {
                    // In finally, so the response is closed whether parsing succeeded or threw.
                    response.close();
                }
            }
        });
    }

    /**
     * Both network failures and status or parse errors end up here and are reported on the main
     * thread.
     */
    private static void deliverError(final Callback<?> callback, final Call call, final Exception e) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }

    /** Reports the share of the body written so far to the callback. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody mDelegate;
        private final Callback<?> mCallback;

        ProgressBody(RequestBody delegate, Callback<?> callback) {
            mDelegate = delegate;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // When the length is not positive, progress is reported as 0 throughout.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // For example, 4096 of 16384 bytes written gives 0.25; the value is captured
                    // as final so each posted runnable reports its own snapshot.
                    final float progress = total > 0 ? written / (float) total : 0;
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.inProgress(progress, total);
                        }
                    });
                }
            };
            // The delegate writes into a buffer over the counting sink, and the flush pushes the
            // last buffered bytes through write(), so with a known length the final update reaches
            // 1.
            BufferedSink buffered = Okio.buffer(counting);
            mDelegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
