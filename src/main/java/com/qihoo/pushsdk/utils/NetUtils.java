/*
 * Connectivity and address helpers. The network checks read the active NetworkInfo from
 * ConnectivityManager and do not throw when the service or the network is absent; they fall back
 * to false or an empty string.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

public class NetUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * True for a dotted IPv4 address literal such as "10.0.0.1".
     */
    public static boolean validate(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active, which the callers below treat
        // as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean networkIsConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Being connected is not enough: a connected mobile network gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The APN name (for example "cmwap") on a mobile network, else the type name ("WIFI"); ""
     * without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "";
        }
        // On mobile the extra info is used, and it can be null; null becomes "" below.
        String type = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getExtraInfo() : info.getTypeName();
        return type == null ? "" : type;
    }

    /**
     * SSID of the current Wi-Fi without the quotes, "" when unknown.
     */
    public static String getSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The system reports "<unknown ssid>" when it cannot tell the SSID, and that is folded
        // into "" as well.
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // The length check keeps a lone quote character, which both starts and ends with a quote,
        // away from substring(1, 0), which would throw. A quoted "Home" becomes Home.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
