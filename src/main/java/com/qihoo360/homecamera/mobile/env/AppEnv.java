/*
 * Holds compile-time constants: a debug switch and version strings, with APP_VERSION_BUILD joined
 * as "0.1.1.1001".
 */
package com.qihoo360.homecamera.mobile.env;

public class AppEnv {

    public static final boolean DEBUG = true;

    public static final String APP_VERSION = "0.1.1";
    public static final String APP_BUILD = "1001";
    public static final String APP_VERSION_BUILD = APP_VERSION + "." + APP_BUILD;
}
