package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A push about devices and family (bind, unbind, friends, device commands, online state). Its
 * "data" holds the fields of the push type at hand; device is "story" for a story machine.
 */
public class MessageInfoEntity implements Parcelable {

    public String message;

    public String title;

    public String device;

    /**
     * Seconds.
     */
    public String time;

    public Data data;

    public static class Data {
        public String sn;
        public String title;
        public String phone;
        public String ownerPhone;
        /**
         * "0" the user removed a member, "1" the user was removed.
         */
        public String operatorRole;
        public String cmd;
        public String isOnline;
        public UserInfo reqUserInfo;
        public IpcInfo ipcInfo;
        public IpcInfo rqstIpcInfo;
        public IpcInfo rspsIpcInfo;
        public IpcInfo senderInfo;
        public AppInfo appInfo;
        public CommandReceipt content;
    }

    public static class UserInfo {
        public String nickName;
        public String phone;
    }

    public static class IpcInfo {
        public String sn;
        public String title;
    }

    public static class AppInfo {
        /**
         * JSON, read as RelationInfoEntity.
         */
        public String relation;
    }

    public MessageInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<MessageInfoEntity> CREATOR = new Creator<MessageInfoEntity>() {
        @Override
        public MessageInfoEntity createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MessageInfoEntity.class);
        }

        @Override
        public MessageInfoEntity[] newArray(int size) {
            return new MessageInfoEntity[size];
        }
    };
}
