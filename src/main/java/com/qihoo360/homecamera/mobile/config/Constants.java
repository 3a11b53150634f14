/*
 * Process-wide state and constants kept as public static fields, which any class reads and writes
 * directly without locking. Their values last only as long as the running process and start again
 * from the initialisers shown here.
 */
package com.qihoo360.homecamera.mobile.config;

import com.qihoo360.homecamera.mobile.entity.CommonMessageEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 全局状态与常量。
 */
public class Constants {

    /** 已登录，MessageService 与各接收器据此决定是否工作。 */
    public static boolean IS_LOGIN = false;

    /** 通知设置的位：1 总开关，2 分享消息，4 系统消息；默认全开。 */
    public static int userSettingNotification = 7;

    /** 本次运行收到的通用消息，下标即通知 id。 */
    public static List<CommonMessageEntity> CommonMessageList = new ArrayList<>();

    /** 家庭成员称呼，顺序与 PadRelaxActivity 的图标一致，第 8 项可换成自定义称呼。 */
    public static List<String> TAG_LIST = new ArrayList<>(Arrays.asList(
            "爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥", "哥哥", "姐姐", "其他"));

    /** 视频通话 SDK 的应用标识。 */
    public static final String MY_APP_KEY = "homecamera";

    /**
     * Nothing in this class sets these flags. They start false, so what they record depends on the
     * code that writes them.
     */
    public static boolean mMtcHasInit = false;
    public static boolean mInitSuccess = false;
    public static boolean mInitAudioSuccess = false;
    public static boolean mInitVideoSuccess = false;

    public static boolean IS_CALLING = false;
    public static boolean IS_INNER = false;
    public static boolean IS_CALLING_OR_INNER = false;

    /**
     * Of these three flags, only NEED_4G_TOAST starts true.
     */
    public static boolean NEED_4G_TOAST = true;
    public static boolean HAS_SHOW_NET_TIPS = false;
    public static boolean HAS_SHOW_NOISE_HIGH = false;
}
