/*
 * Sends two chat-screen statistics events through QHStatAgentHelper, each as a one-entry map under
 * the key "type".
 */
package com.qihoo360.homecamera.mobile.ui.chat.utils;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;

import java.util.HashMap;

public class ChatReportUtil {

    public static final String ROBOT_PANEL_EVENT_MONITOR = "monitor";   // 监控

    /**
     * 底部面板点击上报
     */
    public static void callRobotPanelEvent(String msg) {
        // Null or empty messages are dropped without reporting.
        if (!TextUtils.isEmpty(msg)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", msg);
            QHStatAgentHelper.commitCommonEventHash("callRobotPanelEvent", params);
        }
    }

    /**
     * 弹幕开关上报
     */
    public static void showBarrage(boolean isShow) {
        HashMap<String, String> params = new HashMap<>();
        // Maps true to "on" and false to "off".
        String show = "on";
        if (!isShow){
            show = "off";
        }
        params.put("type", show);
        QHStatAgentHelper.commitCommonEventHash("showBarrage", params);
    }
}
