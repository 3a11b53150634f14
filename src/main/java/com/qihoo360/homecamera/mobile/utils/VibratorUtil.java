package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    /**
     * Holds the vibrator from the two-argument Vibrate so stopVibrate can cancel it. The array
     * version is not stored here.
     */
    private static Vibrator vib;

    public static void Vibrate(Context context, long milliseconds) {
        vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 loops the whole pattern, about 1210 ms per cycle, until stopVibrate is
        // called.
        vib.vibrate(pattern, 0);
    }

    public static void stopVibrate() {
        if (vib != null) vib.cancel();
    }

    private static long[] pattern = { 100, 10, 100, 1000 }; // OFF/ON/OFF/ON...

    /**
     * @param context
     * @param pattern An array of longs of times for which to turn the vibrator
     *        on or off.
     * @param repeat 是否重复震动
     */
    public static void Vibrate(Context context, long[] pattern, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat ? 1 : -1); // 重复时从下标1开始循环pattern，不重复时参数2为-1
    }
}
