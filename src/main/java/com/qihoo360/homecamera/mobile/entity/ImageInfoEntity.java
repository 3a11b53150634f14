package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.utils.FileUtil;

import java.io.File;

/**
 * One picture or small video of a device's album.
 */
public class ImageInfoEntity implements Parcelable {

    public String sn;

    public String ipcTitle;

    public String imageId;

    /**
     * 1 for a video.
     */
    public int ftype;

    /**
     * Video length in ms.
     */
    public long playtime;

    public String fileName;

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public String triggerTime;

    public UrlToken thumbnail;

    public UrlToken preview;

    public UrlToken file;

    public boolean isChecked;

    /**
     * Local copy of the thumbnail, once there is one.
     */
    public String filePath;

    /**
     * A file on the server: the url is fetched with "&Authorization=" + token.
     */
    public static class UrlToken {
        public String url;
        public String token;
    }

    public ImageInfoEntity() {
    }

    /**
     * The day part of triggerTime, "yyyy-MM-dd".
     */
    public String getDateString() {
        if (triggerTime == null) {
            return "";
        }
        return triggerTime.length() > 10 ? triggerTime.substring(0, 10) : triggerTime;
    }

    public String getThumbUrl() {
        if (thumbnail == null) {
            return null;
        }
        return thumbnail.url + "&Authorization=" + thumbnail.token;
    }

    /**
     * Where the thumbnail is saved on the phone.
     */
    public String getThumbFilePath() {
        return new File(FileUtil.getInstance().getEventThumbFile(), "thumb_" + fileName + ".jpg").getAbsolutePath();
    }

    /**
     * The local thumbnail: filePath, else the saved thumbnail when it exists, else null.
     */
    public String getThumbPath() {
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            String path = getThumbFilePath();
            if (new File(path).exists()) {
                filePath = path;
            }
        }
        return filePath;
    }

    /**
     * Same album entry: same device, id and file.
     */
    public boolean isEqualWith(ImageInfoEntity other) {
        return other != null && TextUtils.equals(sn, other.sn) && TextUtils.equals(imageId, other.imageId)
                && TextUtils.equals(fileName, other.fileName);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ImageInfoEntity && isEqualWith((ImageInfoEntity) o));
    }

    @Override
    public int hashCode() {
        return (imageId != null ? imageId.hashCode() : 0) * 31 + (fileName != null ? fileName.hashCode() : 0);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
    }

    public static final Creator<ImageInfoEntity> CREATOR = new Creator<ImageInfoEntity>() {
        @Override
        public ImageInfoEntity createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ImageInfoEntity.class);
        }

        @Override
        public ImageInfoEntity[] newArray(int size) {
            return new ImageInfoEntity[size];
        }
    };
}
