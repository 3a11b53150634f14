package com.qihoo360.homecamera.mobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family member's relation to the baby: the index of the chosen tag and its title.
 */
public class RelationInfoEntity implements Parcelable {

    public int relation_tag;

    public String relation_title;

    public RelationInfoEntity() {
    }

    protected RelationInfoEntity(Parcel in) {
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
