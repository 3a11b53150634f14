package com.qihoo360.homecamera.mobile.entity;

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
        return RelationInfoEntity.titleOf(relation);
    }
}
