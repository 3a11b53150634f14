/*
 * Shared constants: the minimum splash time in milliseconds, the SharedPreferences file name and
 * keys, and the default ringtone file name.
 */
package com.qihoo360.homecamera.mobile.utils;

public class ConstantUtils {
    /** 最低切换时间 */
    public final static long SPLASH_DURATION_TIME   = 3000;

    /**
     * 默认存取SharedPreferences的文件名
     */
    public final static String  DEFAULT_PREF_NAME   = "camera_pref";

    /** 默认铃声 */
    public final static String RINGING =  "RingBack.ogg";
    
    /** SharedPreferences中键值对的键key */
    public final static String KEY_ACCOUNT          = "account";

    public final static String KEY_PWD              = "pwd";

    /**
     * Unlike the rest, this is not final, so any code can reassign it at runtime.
     */
    public static int SWITCH_PHONE_NUMBER_TEST      = 1;
}
