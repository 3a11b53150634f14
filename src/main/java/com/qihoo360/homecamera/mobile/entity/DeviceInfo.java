package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One device (robot or story machine) bound to the user.
 */
public class DeviceInfo implements Parcelable {

    public String sn;

    public String title;

    /**
     * "2" story machine, "3" story machine without camera (605); other values are robots.
     */
    public String deviceType;

    /**
     * 1 when the user is the device's admin.
     */
    public int role;

    /**
     * Firmware version, "name|code".
     */
    public String version;

    /**
     * JSON of the device's features, read as DeviceCloudSettingSupport.
     */
    public String support;

    public String coverUrl;

    /**
     * JSON of the user's relation to the device, read as RelationInfoEntity.
     */
    public String relation;

    /**
     * "1" when small videos may be captured.
     */
    public String captureVideo;

    public DeviceInfo() {
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTitle() {
        return title;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getRole() {
        return role;
    }

    public String getSupport() {
        return support;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * relation_title of the relation JSON, or null when there is none.
     */
    public String getRelationTitle() {
        return RelationInfoEntity.titleOf(relation);
    }

    public boolean isStoryMachine() {
        return "2".equals(deviceType) || "3".equals(deviceType);
    }

    public boolean isAllowCaptureVideo() {
        return "1".equals(captureVideo);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    protected DeviceInfo(Parcel in) {
        sn = in.readString();
        title = in.readString();
        deviceType = in.readString();
        role = in.readInt();
        version = in.readString();
        support = in.readString();
        coverUrl = in.readString();
        relation = in.readString();
        captureVideo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(title);
        dest.writeString(deviceType);
        dest.writeInt(role);
        dest.writeString(version);
        dest.writeString(support);
        dest.writeString(coverUrl);
        dest.writeString(relation);
        dest.writeString(captureVideo);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
