package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One titled group of stories; total is the size of the whole list on the server. Parcelable:
 * a group travels to the pages that show all of it.
 */
public class StoryList implements Parcelable {

    public String title;

    public List<Story> data;

    public int total;

    public StoryList() {
    }

    protected StoryList(Parcel in) {
        title = in.readString();
        data = in.createTypedArrayList(Story.CREATOR);
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(data);
        dest.writeInt(total);
    }

    public static final Creator<StoryList> CREATOR = new Creator<StoryList>() {
        @Override
        public StoryList createFromParcel(Parcel in) {
            return new StoryList(in);
        }

        @Override
        public StoryList[] newArray(int size) {
            return new StoryList[size];
        }
    };
}
