/*
 * Every level method funnels into log. It checks the debug switch, appends any stack trace and
 * prints to logcat. It then appends the same text to the file when file logging is on and init has
 * set a path. The file flag is per process and starts off.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.util.Log;

import com.qihoo.pushsdk.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log output of the push SDK: logcat while BuildConfig.isDebug, plus an optional log file in the
 * files dir of the process that called init (switched by toggleFileLog).
 */
public class LogUtils {
    private static final String LOG_FILE_NAME = "pushsdk.log";
    /**
     * Null until init gets a non-null context. While it is null, nothing is written to the file,
     * even with the flag on.
     */
    private static File sLogFile;
    private static boolean sFileLogEnabled = false;

    public static void init(Context context) {
        if (context != null) {
            // Each call replaces the path, pointing it into the calling process's own files
            // directory.
            sLogFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        }
    }

    public static synchronized void toggleFileLog() {
        sFileLogEnabled = !sFileLogEnabled;
        Log.i("LogUtils", "file log " + (sFileLogEnabled ? "on: " + sLogFile : "off"));
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // With isDebug false neither logcat nor the file gets anything, errors included.
        if (!BuildConfig.isDebug) {
            return;
        }
        // A null msg becomes the text "null" instead of failing.
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, text);
        if (sFileLogEnabled && sLogFile != null) {
            writeFile(tag, text);
        }
    }

    /**
     * Synchronized so lines from different threads land whole. The file is opened in append mode
     * and closed after every line, so no handle stays open between calls.
     */
    private static synchronized void writeFile(String tag, String text) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(sLogFile, true);
            writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + tag + ": " + text + "\n");
        } catch (IOException e) {
            // A write failure goes to logcat only and never reaches the caller.
            Log.e("LogUtils", "write log file failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
