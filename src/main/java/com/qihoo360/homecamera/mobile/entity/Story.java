/*
 * Describes a story for lists, playback and uploads. It is Parcelable through a hand-written field
 * order: the Parcel constructor reads exactly what writeToParcel writes, in the same order. toJson
 * serializes the whole object through Gson instead. In the parcel, StoryUrl is flattened to its
 * url string.
 */
package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One story of the library, or one story recorded on a device.
 */
public class Story implements Parcelable {

    public String id;

    public String name;

    public String cover;

    /**
     * Preferred over cover when not empty.
     */
    public String cover_url;

    /**
     * Answers the addresses of the story's video and lyrics (StoryAddress).
     */
    public String video_url;

    /**
     * Answers the play address of a recorded story (StoryAddress).
     */
    public StoryUrl storyUrl;

    /**
     * Base name of the downloaded files.
     */
    public String unique;

    public String duration;

    public String size;

    /**
     * Id the server gave the recorded story.
     */
    public String serverIntID;

    public String mp4_path;

    public String lrc_path;

    public boolean checked;

    public boolean isRecord;

    public static class StoryUrl {
        public String url;

        public String getUrl() {
            return url;
        }
    }

    public Story() {
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    protected Story(Parcel in) {
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        cover_url = in.readString();
        video_url = in.readString();
        // The nested StoryUrl is carried as its url only. A null url recreates no StoryUrl, so a
        // StoryUrl whose url was null comes back as storyUrl null.
        String url = in.readString();
        if (url != null) {
            storyUrl = new StoryUrl();
            storyUrl.url = url;
        }
        unique = in.readString();
        duration = in.readString();
        size = in.readString();
        serverIntID = in.readString();
        mp4_path = in.readString();
        lrc_path = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, matching the writeByte
        // calls.
        checked = in.readByte() != 0;
        isRecord = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(cover_url);
        dest.writeString(video_url);
        // Writing null when storyUrl is absent keeps this slot filled, so the fields after it stay
        // aligned with the reader.
        dest.writeString(storyUrl != null ? storyUrl.url : null);
        dest.writeString(unique);
        dest.writeString(duration);
        dest.writeString(size);
        dest.writeString(serverIntID);
        dest.writeString(mp4_path);
        dest.writeString(lrc_path);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (isRecord ? 1 : 0));
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
