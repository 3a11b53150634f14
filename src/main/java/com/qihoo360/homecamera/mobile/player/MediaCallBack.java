/*
 * Reports muxer outcomes as either a status message string or a microphone failure.
 */
package com.qihoo360.homecamera.mobile.player;

public interface MediaCallBack {
	public void endback(String message);
	public void micerror();
}
