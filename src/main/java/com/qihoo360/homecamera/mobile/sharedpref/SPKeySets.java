package com.qihoo360.homecamera.mobile.sharedpref;

/**
 * Some default SharedPrefKey
 */
public class SPKeySets {
    // 记录登录界面的密码
    public static final String KEY_LOGIN_PWD = "key_login_pwd";

    // 视频通话的清晰度
    public static final String KEY_VIDEO_CALL_DEFINITION = "key_video_call_definition";



}
