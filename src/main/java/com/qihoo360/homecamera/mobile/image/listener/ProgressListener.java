/*
 * Receives the bytes read so far against the total length, plus a completion flag.
 */
package com.qihoo360.homecamera.mobile.image.listener;

public interface ProgressListener {

    void update(long bytesRead, long contentLength, boolean done);

}
