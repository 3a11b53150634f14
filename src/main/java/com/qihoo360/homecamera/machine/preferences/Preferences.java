package com.qihoo360.homecamera.machine.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * The story machine side's own settings: server settings fetched with AppServerManager.doMethod
 * and when they were fetched.
 */
public class Preferences {

    private static final String SP_NAME = "machine_preferences";
    /** Raise when the meaning of a stored value changes, so old values are dropped. */
    private static final int PREFERENCE_VERSION = 1;
    private static final String KEY_VERSION = "preference_version";
    private static final String KEY_QUERY_MIC_TYPE_TS = "query_mic_type_timestamp";
    private static final String KEY_METHOD_PREFIX = "method_";

    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** Drops the values stored under another preference version. */
    public static void testPreferenceVersion() {
        if (sp().getInt(KEY_VERSION, 0) != PREFERENCE_VERSION) {
            sp().edit().clear().putInt(KEY_VERSION, PREFERENCE_VERSION).commit();
        }
    }

    /** When the mic type was last fetched, in seconds; 0 never. */
    public static int getQueryMicTypeTimestamp() {
        return sp().getInt(KEY_QUERY_MIC_TYPE_TS, 0);
    }

    public static void setQueryMicTypeTimestamp(int seconds) {
        sp().edit().putInt(KEY_QUERY_MIC_TYPE_TS, seconds).commit();
    }

    /** The data the server answered for method (JSON text). */
    public static void saveMethodResult(String method, String data) {
        sp().edit().putString(KEY_METHOD_PREFIX + method, data).commit();
    }
}
