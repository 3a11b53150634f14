/*
 * Message codes for call-state events. Codes 1 and 2 toggle the surface view's visibility. The OBJ
 * codes, 101 to 104, carry call time, an interruption, a disconnect reason or toast info. Two
 * string flags mark when howling starts and ends.
 */
package com.qihoo360.homecamera.mobile.model.justalk;

/**
 * justalk消息常量
 * 
 */
public class JustalkMsgConst {
    // 监听通话状态，显示surfaceview
    public static final int JUSTALK_MSG_LISTEN_SHOW_SURFACE_VIEW = 1;
    // 监听通话状态，继续隐藏surfaceview
    public static final int JUSTALK_MSG_LISTEN_HIDE_SURFACE_VIEW = 2;
    // 监听通话状态，更新通话时间
    public static final int JUSTALK_MSG_OBJ_UPDATE_CONNECT_TIME = 101;
    // 监听通话状态，通话被打断
    public static final int JUSTALK_MSG_OBJ_CALL_INTERRUPT = 102;
    // 监听通话状态，设备端断开连接的原因
    public static final int JUSTALK_MSG_OBJ_DISCONNECT_REASON = 103;
    // 弹出justalk信息错误框
    public static final int JUSTALK_MSG_OBJ_SHOW_TOAST_INFO = 104;

    public static final String PAD_HOWLING_END = "0"; // 结束啸叫
    public static final String PAD_HOWLING = "1"; // 啸叫
}
