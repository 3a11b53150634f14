package com.qihoo360.homecamera.mobile.core.net;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.entity.DeviceInfoList;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
import com.qihoo360.homecamera.mobile.utils.CLog;

/**
 * Blocking calls of the app server API (run them off the main thread). A failed call answers an
 * entity whose errorCode is not 0: the server's error, or -1 with no message when the server
 * can't be reached or answers something else than JSON.
 */
public class Api {

    public static class Camera {

        /** The signed-in user's devices; page 0 holds them all. */
        public static DeviceInfoList getCameraList(int page) {
            return execute(OkHttpUtils.get().url("/app/device/list")
                    .addParams("page", String.valueOf(page)), DeviceInfoList.class);
        }
    }

    /** A GET or form POST of key/value pairs (a null value is left out), read as type. */
    public static <T extends Head> T request(boolean post, String url, Class<T> type, String... keyValues) {
        OkHttpRequestBuilder builder = post ? OkHttpUtils.post() : OkHttpUtils.get();
        builder.url(url);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                builder.addParams(keyValues[i], keyValues[i + 1]);
            }
        }
        return execute(builder, type);
    }

    /** Runs the request and reads its answer as type. */
    public static <T extends Head> T execute(OkHttpRequestBuilder request, Class<T> type) {
        try {
            T answer = new Gson().fromJson(request.build().execute(), type);
            if (answer != null) {
                return answer;
            }
        } catch (Exception e) {
            CLog.e(e);
        }
        try {
            T failed = type.newInstance();
            failed.errorCode = -1;
            return failed;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
