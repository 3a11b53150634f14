/*
 * Splash-screen entry parsed from JSON and passed between Android components as a Parcelable. Gson
 * maps the server names sdate, edate, descurl and imgUrl to fields here. Besides plain accessors,
 * it checks whether the current time falls inside the date window and whether the end date has
 * passed. It also derives the image file name from the server path. writeToParcel and the Parcel
 * constructor handle the same nine fields in the same order.
 */
package com.qihoo360.homecamera.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.utils.TimeUtilNew;

import java.io.File;

/**
 * 开屏表
 */

public class Splash extends Head implements Parcelable {

    private static final long serialVersionUID = 1063211791139918771L;

    private int id;//Splash id

    @SerializedName("sdate")
    private String fromDate;

    @SerializedName("edate")
    private String endDate;

    /**
     * These string fields default to empty rather than null, so TextUtils checks see empty until
     * data is set. The date fields have no default and start null.
     */
    @SerializedName("descurl")
    private String destinationUrl = "";

    private String isClick = "";

    @SerializedName("imgUrl")
    private String imageServeLocal = "";

    private String iamgeLocal = "";

    private String imgMd5 = "";

    private int splashShowCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getSplashShowCount() {
        return splashShowCount;
    }

    public void setSplashShowCount(int splashShowCount) {
        this.splashShowCount = splashShowCount;
    }

    public boolean judgeEventIsAvaliable() {
        boolean isAvaliable = false;
        try {
            long current = System.currentTimeMillis();
            // Both bounds are inclusive. Any exception thrown by TimeUtilNew.getMillis leaves the
            // result false. Example: with fromDate at 10:00 and endDate at 12:00, the result is
            // true at exactly 12:00 and false one millisecond later.
            if (current >= TimeUtilNew.getMillis(fromDate) && current <= TimeUtilNew.getMillis(endDate)) {
                isAvaliable = true;
            } else {
                isAvaliable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvaliable;
    }

    public boolean isEndTimeExpired() {
        boolean isAvaliable = false;
        try {
            long current = System.currentTimeMillis();
            // A null or empty end date counts as never expiring and returns false. A parse
            // exception also yields false.
            if (!TextUtils.isEmpty(endDate)) {
                // At exactly the end instant this returns true, while judgeEventIsAvaliable still
                // returns true for the same instant.
                if (current >= TimeUtilNew.getMillis(endDate)) {
                    isAvaliable = true;
                } else {
                    isAvaliable = false;
                }
            } else {
                isAvaliable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvaliable;

    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public void setDestinationUrl(String destinationUrl) {
        this.destinationUrl = destinationUrl;
    }

    public String getIsClick() {
        return isClick;
    }

    public void setIsClick(String isClick) {
        this.isClick = isClick;
    }

    public String getImageServeLocal() {
        return imageServeLocal;
    }

    public void setImageServeLocal(String imageServeLocal) {
        this.imageServeLocal = imageServeLocal;
    }

    public String getIamgeLocal() {
        return iamgeLocal;
    }

    public void setIamgeLocal(String iamgeLocal) {
        this.iamgeLocal = iamgeLocal;
    }

    public String getLastImgName() {
        String res = "";
        if (!TextUtils.isEmpty(getImageServeLocal())) {
            // Keeps everything after the last File.separator. If there is no separator,
            // lastIndexOf gives -1, so the whole string is returned. Example: "a/b/c.png" yields
            // "c.png".
            res = getImageServeLocal().substring(getImageServeLocal().lastIndexOf(File.separator) + 1, getImageServeLocal().length());
        }
        return res;
    }

    public String getImgMd5() {
        return imgMd5;
    }

    public void setImgMd5(String imgMd5) {
        this.imgMd5 = imgMd5;
    }

    public Splash() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods together. Inherited Head state is not read here.
     */
    protected Splash(Parcel in) {
        id = in.readInt();
        fromDate = in.readString();
        endDate = in.readString();
        destinationUrl = in.readString();
        isClick = in.readString();
        imageServeLocal = in.readString();
        iamgeLocal = in.readString();
        imgMd5 = in.readString();
        splashShowCount = in.readInt();
    }

    @Override
    public String toString() {
        return "fromDate=" + fromDate + ", endDate=" + endDate + ", splashShowCount=" + splashShowCount + ", imageServeLocal=" + imageServeLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fromDate);
        dest.writeString(endDate);
        dest.writeString(destinationUrl);
        dest.writeString(isClick);
        dest.writeString(imageServeLocal);
        dest.writeString(iamgeLocal);
        dest.writeString(imgMd5);
        dest.writeInt(splashShowCount);
    }

    /**
     * Required by the Parcelable contract. Android uses it to rebuild single Splash instances and
     * Splash arrays from a Parcel.
     */
    public static final Creator<Splash> CREATOR = new Creator<Splash>() {
        @Override
        public Splash createFromParcel(Parcel in) {
            return new Splash(in);
        }

        @Override
        public Splash[] newArray(int size) {
            return new Splash[size];
        }
    };

}
