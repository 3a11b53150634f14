// Stand-in for the 360 statistics SDK (not available here): records page and event statistics in the log.
package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each call only writes a debug log line under the tag QHStatAgent; nothing is collected or sent.
 */
public class QHStatAgent {

    private static final String TAG = "QHStatAgent";

    public static void onPageStart(Context context, String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Log.d(TAG, "event " + event + " " + values);
    }

    public static void survivalFeedback(Context context) {
        Log.d(TAG, "alive");
    }
}
