/*
 * Process-wide holder of the push client's preferences file, written through a lazily made
 * singleton that sets the isUnRegister flag.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent flags of the push client.
 */
public class SharePerferenceUtils {
    private static final String PREF_NAME = "qihoo_pushsdk";
    private static final String KEY_IS_UNREGISTER = "isUnRegister";
    /**
     * Made on the first getInstance call; contexts passed in later calls are ignored.
     */
    private static SharePerferenceUtils mInstance;
    private final SharedPreferences mPreferences;

    private SharePerferenceUtils(Context context) {
        // The application context is kept, so no activity or service is held.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharePerferenceUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharePerferenceUtils(context);
        }
        return mInstance;
    }

    public void setIsUnRegisger(boolean isUnRegister) {
        // apply writes to disk in the background, and reads in this process see the new value at
        // once.
        mPreferences.edit().putBoolean(KEY_IS_UNREGISTER, isUnRegister).apply();
    }
}
