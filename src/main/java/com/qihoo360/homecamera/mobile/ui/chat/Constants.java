/*
 * Integer codes that tell text emoticon clicks apart from big-image emoticon clicks.
 */
package com.qihoo360.homecamera.mobile.ui.chat;

public class Constants {

    // 表情点击事件响应
    public static int EMOTICON_CLICK_TEXT = 0x1;
    public static int EMOTICON_CLICK_BIGIMAGE = 0x2;
}
