package com.qihoo360.homecamera.mobile.entity;

/**
 * Types of an album share: where it goes, what it carries, and the share itself.
 */
public class AlbumInfo {

    public enum ShareDicTypes {
        WXFriend, WXCircle, Weibo, QQ, QQZone, MORE
    }

    public enum ShareDataTypes {
        Text, Image, Gif, MESSAGE_HTML
    }

    public static class AlbumShareInfo {
        public ShareDicTypes shareDicType;
        public ShareDataTypes shareDataType;
        public String shareUrl;
        public String QQText;
        public String WeiboText;
        public String WXCircleText;
        public String WXFriendTitle;
        public String WXFriendDescription;
        public String sharePath;

        /**
         * Local file of the shared image.
         */
        public String getSharePath() {
            return sharePath;
        }
    }
}
