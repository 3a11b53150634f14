/*
 * Holds the sharer and the shared device of a share code lookup. It writes itself to a Parcel as
 * one Gson JSON string, and CREATOR parses that string back, so the head fields and data travel
 * together without a hand-kept field order.
 */
package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Answer of a share code lookup: who shares which device.
 */
public class ShareGetInfoEntity extends Head implements Parcelable {

    public Data data;

    public static class Data {
        public String sn;
        public String title;
        public String qid;
        public String nickName;
        public String userName;
        public String phone;
        public String avatarUrl;
        /**
         * JSON, read as BabyInfoEntity.
         */
        public String babyInfo;
    }

    public ShareGetInfoEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // toJson comes from Head and writes errorCode, errorMsg, statusCode and time as well as
        // data.
        dest.writeString(toJson());
    }

    public static final Creator<ShareGetInfoEntity> CREATOR = new Creator<ShareGetInfoEntity>() {
        @Override
        public ShareGetInfoEntity createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ShareGetInfoEntity.class);
        }

        @Override
        public ShareGetInfoEntity[] newArray(int size) {
            return new ShareGetInfoEntity[size];
        }
    };
}
