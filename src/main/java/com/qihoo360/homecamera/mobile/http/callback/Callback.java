package com.qihoo360.homecamera.mobile.http.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What an asynchronous request reports: parseNetworkResponse runs on the network thread, the
 * others on the main thread.
 */
public interface Callback<T> {

    void onBefore(Request request);

    void onAfter();

    /** Upload progress: the fraction sent so far (0..1) and the total bytes. */
    void inProgress(float progress, float total);

    T parseNetworkResponse(Response response) throws Exception;

    void onError(Call call, Exception e);

    void onResponse(T response);
}
