package com.qihoo.pushsdk;

/**
 * Build switches of the push SDK. isDebug selects the dispatcher address in ConfigDispatcher and
 * turns on LogUtils output.
 */
public final class BuildConfig {
    public static final boolean isDebug = true;
}
