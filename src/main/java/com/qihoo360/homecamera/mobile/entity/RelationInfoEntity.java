/*
 * Reads a family member's relation either from relation JSON through Gson or from a Parcel.
 * titleOf turns a stored relation string into its title. The Parcel constructor and writeToParcel
 * use the same field order: relation_tag first, then relation_title.
 */
package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * A family member's relation to the baby: the index of the chosen tag and its title.
 */
public class RelationInfoEntity implements Parcelable {

    public int relation_tag;

    public String relation_title;

    public RelationInfoEntity() {
    }

    /** relation_title of the relation JSON, or null when there is none. */
    public static String titleOf(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Any parse failure, such as text that is not a JSON object, gives null instead of
        // throwing, so callers get null for a bad relation and a missing one alike.
        try {
            RelationInfoEntity info = new Gson().fromJson(json, RelationInfoEntity.class);
            // fromJson can return null for some input, so this check avoids a
            // NullPointerException.
            return info != null ? info.relation_title : null;
        } catch (Exception e) {
            return null;
        }
    }

    protected RelationInfoEntity(Parcel in) {
        // Reads in the order writeToParcel writes; changing only one side shifts every later
        // field.
        relation_tag = in.readInt();
        relation_title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(relation_tag);
        dest.writeString(relation_title);
    }

    public static final Creator<RelationInfoEntity> CREATOR = new Creator<RelationInfoEntity>() {
        @Override
        public RelationInfoEntity createFromParcel(Parcel in) {
            return new RelationInfoEntity(in);
        }

        @Override
        public RelationInfoEntity[] newArray(int size) {
            return new RelationInfoEntity[size];
        }
    };
}
