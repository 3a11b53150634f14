/*
 * Null-safe emptiness check: null and zero length both count as empty.
 */
package com.qihoo.pushsdk.utils;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
