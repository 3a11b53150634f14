package com.qihoo360.homecamera.mobile.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * One family member a device is shared with.
 */
public class ShareUserEntity {

    public String sn;

    public String qid;

    public String phone;

    /**
     * "3" for a robot friend.
     */
    public String role;

    public String nickName;

    public String remarkName;

    public String userName;

    public String imgUrl;

    /**
     * JSON, read as RelationInfoEntity.
     */
    public String relation;

    /**
     * JSON of the member's rights, read as PrivateEntity.
     */
    public String aclInfo;

    /**
     * relation_title of the relation JSON, or null when there is none.
     */
    public String getRelation() {
        if (TextUtils.isEmpty(relation)) {
            return null;
        }
        try {
            RelationInfoEntity info = new Gson().fromJson(relation, RelationInfoEntity.class);
            return info != null ? info.relation_title : null;
        } catch (Exception e) {
            return null;
        }
    }
}
