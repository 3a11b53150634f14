package com.qihoo360.homecamera.mobile;

public final class BuildConfig {

    /** Release build: debug-only toasts stay off. */
    public static final boolean isDebug = false;
}
