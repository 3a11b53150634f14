/*
 * Looks up configuration by key with a fallback default, and gives a context-dependent external
 * storage directory path.
 */
package com.qihoo360.homecamera.mobile.interfaces;

import android.content.Context;

public interface IAppConfig {

    public abstract String get(String key, String defaultValue);

    public abstract String getExternalDataStoreDir(Context context);

}
