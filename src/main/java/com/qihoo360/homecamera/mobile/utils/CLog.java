/*
 * Static logging helpers over android.util.Log. Most methods log under a fixed default tag or a
 * given one, and json pretty-prints before logging. justalkFile and debugJustalkFile use a
 * separate fixed tag, and a synchronized map of start times backs the named timers.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具：d/i/e 写到 logcat，json 先格式化，justalkFile 记录视频通话的过程，startTimer/endTimer 计时。
 */
public class CLog {

    private static final String TAG = "homecamera";
    private static final String JUSTALK_TAG = "justalk";
    private static final Map<String, Long> sTimers = new HashMap<>();

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        // A Throwable goes to Log.e as the throwable argument, so its stack trace is logged; the
        // two-argument e only logs the string form.
        if (msg instanceof Throwable) {
            Log.e(TAG, "", (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void json(String json) {
        json(TAG, json);
    }

    public static void json(String tag, String json) {
        Log.d(tag, formatJson(json));
    }

    private static String formatJson(String json) {
        if (json == null) {
            return "null";
        }
        // Valid JSON is re-indented by two spaces. Text that does not start with a brace or
        // bracket, or does not parse, is logged trimmed as it came.
        String s = json.trim();
        try {
            if (s.startsWith("{")) {
                return new org.json.JSONObject(s).toString(2);
            }
            if (s.startsWith("[")) {
                return new org.json.JSONArray(s).toString(2);
            }
        } catch (org.json.JSONException e) {
            // not JSON: logged as it is
        }
        return s;
    }

    public static void justalkFile(String msg) {
        Log.i(JUSTALK_TAG, String.valueOf(msg));
    }

    public static void debugJustalkFile(String tag, String msg) {
        // tag is prepended to msg with no separator, and the line goes out under the fixed second
        // tag rather than under tag.
        Log.d(JUSTALK_TAG, tag + msg);
    }

    public static synchronized void startTimer(String name) {
        sTimers.put(name, System.currentTimeMillis());
    }

    /**
     * Milliseconds since startTimer(name), or -1 when that timer was never started.
     */
    public static synchronized long endTimer(String name) {
        // Removing the entry means a second endTimer for the same name returns -1, and a repeated
        // startTimer restarts the count.
        Long start = sTimers.remove(name);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }
}
