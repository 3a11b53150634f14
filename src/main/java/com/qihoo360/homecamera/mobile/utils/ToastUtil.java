/*
 * Thin wrappers that pass a text or string-resource message and its duration to CameraToast.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;

public class ToastUtil {

    public static void showToast(Context context, String msg, int duration) {
        CameraToast.show(msg, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        CameraToast.show(resId, duration);
    }
}
