/*
 * Helper that always throws IllegalArgumentException with the given message and never returns
 * normally.
 */
package com.qihoo360.homecamera.mobile.http.utils;

public class Exceptions {
	public static void illegalArgument(String msg) {
		throw new IllegalArgumentException(msg);
	}
}
