/*
 * Answers network-state questions through ConnectivityManager's per-type NetworkInfo; the three
 * static methods are independent, and each reports no network (false or NO_NET_TYPE) when the
 * service or the info object is missing.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetOptHelper {

    private static final String TAG = NetOptHelper.class.getSimpleName();
    /**
     * Always true, so every getCurNetType call logs a warning.
     */
    private static final boolean DEBUG = true;
    /**
     * Return codes of getCurNetType.
     */
    public static final int NO_NET_TYPE = 0;
    public static final int WIFI_NET_TYPE = 1;// wifi
    public static final int MOBILE_NET_TYPE = 2;// 2G,3G,4G等的网络通信

    /**
     * 判断当前是否有可用的数据网络连接
     */
    public static boolean isMobileConnected(Context context) {
        // True only when the mobile NetworkInfo exists and reports connected.
        boolean ret = false;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                ret = networkInfo.isConnected();
            }
        }

        return ret;
    }

    /**
     * 判断当前是否有可用的WiFi连接
     */
    public static boolean isWifiConnected(Context context) {
        boolean ret = false;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            final NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                ret = networkInfo.isConnected();
                // Falls back to isAvailable, so a Wi-Fi network that is available but not
                // connected still yields true.
                if (ret == false) {
                    ret = networkInfo.isAvailable();
                }
            }
        }
        return ret;
    }

    /**
     * 获取当前使用的网络类型（没有网络，2G，3G等数据网络，WiFi）
     *
     * @param context
     * @return 网络类型为 NO_NET_TYPE 表示当前无网络
     */
    public static int getCurNetType(Context context) {
        if (DEBUG) {
            Log.w(TAG, "NetOptHelper->getcurnettype : this method is invoked");
        }
        // Stays NO_NET_TYPE unless the mobile check below succeeds.
        int type = NO_NET_TYPE;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null)
         {
            try {
                // Wi-Fi is checked first and returns at once, so with both connected the result is
                // WIFI_NET_TYPE.
                NetworkInfo networkInfo = null;
                // wifi
                networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return WIFI_NET_TYPE;
                }

                // mobile
                networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null && networkInfo.isConnected()) {
                    type = MOBILE_NET_TYPE;
                }
            } catch (Exception e) {
                // network info unavailable: treat as no network
                return NO_NET_TYPE;
            }
        }
        return type;
    }
}
