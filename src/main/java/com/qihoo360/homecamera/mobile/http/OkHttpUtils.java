package com.qihoo360.homecamera.mobile.http;

import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
import com.qihoo360.homecamera.mobile.http.builder.PostFile2OOSBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP client. A relative url goes to the server that SysConfig.getServerUrl() names
 * (the robot API, the story machine API and the static pages alike); an absolute url is used as
 * it is.
 */
public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder("GET");
    }

    /** A form POST to the robot API. */
    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder("POST");
    }

    /** A form POST to the story machine API. */
    public static OkHttpRequestBuilder machinePost() {
        return new OkHttpRequestBuilder("POST");
    }

    public static PostFile2OOSBuilder postFile2OOS() {
        return PostFile2OOSBuilder.getInstance();
    }

    /** Cancels the queued and running calls made with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
