/*
 * Holds a shared small-video push and writes it to a Parcel field by field: device as a string,
 * then the ImageInfoEntity nested as a Parcelable, which itself travels as Gson JSON.
 */
package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push: a small video was shared with the user. device is "story" for a story machine.
 */
public class ShareMessageInfoEntity implements Parcelable {

    public String device;

    public ImageInfoEntity data;

    public ShareMessageInfoEntity() {
    }

    protected ShareMessageInfoEntity(Parcel in) {
        device = in.readString();
        // The class loader of ImageInfoEntity lets the parcel find its CREATOR; this read order
        // must match writeToParcel.
        data = in.readParcelable(ImageInfoEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device);
        // writeParcelable also accepts a null data, which readParcelable reads back as null.
        dest.writeParcelable(data, flags);
    }

    public static final Creator<ShareMessageInfoEntity> CREATOR = new Creator<ShareMessageInfoEntity>() {
        @Override
        public ShareMessageInfoEntity createFromParcel(Parcel in) {
            return new ShareMessageInfoEntity(in);
        }

        @Override
        public ShareMessageInfoEntity[] newArray(int size) {
            return new ShareMessageInfoEntity[size];
        }
    };
}
