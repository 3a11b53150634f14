package com.qihoo360.homecamera.mobile.entity;

/**
 * Push: a user asks to befriend one of the user's devices with one of theirs.
 */
public class FriendMessageInfoEntity {

    public Data data;

    public static class Data {
        public MessageInfoEntity.UserInfo rqstUserInfo;
        public MessageInfoEntity.IpcInfo rqstIpcInfo;
        public MessageInfoEntity.IpcInfo rspsIpcInfo;
    }
}
