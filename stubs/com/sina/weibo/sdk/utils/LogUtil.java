// Stand-in for Weibo SDK (not available here): the SDK's log switch.
package com.sina.weibo.sdk.utils;

public final class LogUtil {

    public static boolean sIsLogEnable = false;
}
