/*
 * Passes a Context to native engine setup; native failures reach the caller as thrown exceptions.
 */
package com.qihoo360.homecamera.mobile.player;

import android.content.Context;

public class Engine {
	public static void init(Context context) throws Exception {
		nativeInit(context);
	}

	private static native void nativeInit(Context context) throws Exception;
}
