/*
 * Callback contract for one HTTP exchange: error codes, the outgoing entity request, the server
 * response, and transfer progress, which may be interrupted.
 */
package com.qihoo360.homecamera.mobile.http;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;

public interface IHttpEngineProgressHandler {
    void onError(int errorCode, String error);

    void onRequest(HttpEntityEnclosingRequest req);

    void onServerResponse(HttpResponse res);

    void onProgress(long current, long length) throws InterruptedException;
}
