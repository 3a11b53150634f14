package com.qihoo360.homecamera.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.homecamera.mobile.utils.Utils;

/**
 * 运行时的系统信息与服务器设置。
 */
public class SysConfig {

    public static String VERSION_NAME;
    public static int VERSION_CODE;
    public static String DEV_ID;
    public static String CHANNEL_ID = "100000";
    public static int BASE_SCREEN_WIDTH = 720;
    public static float DENSITY = 2.0f;
    public static int limitCacheSize;

    private static final String SP_NAME = "server";
    private static final String KEY_SERVER_URL = "server_url";

    /**
     * The one setting through which the app reaches its servers (API, files, push dispatcher):
     * the address saved by setServerUrl, else the string resource server_url.
     */
    public static String getServerUrl() {
        Context context = Utils.getContext();
        return getSp(context).getString(KEY_SERVER_URL, context.getString(R.string.server_url));
    }

    public static void setServerUrl(Context context, String url) {
        getSp(context).edit().putString(KEY_SERVER_URL, url).commit();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
