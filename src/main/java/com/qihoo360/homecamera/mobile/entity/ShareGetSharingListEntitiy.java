package com.qihoo360.homecamera.mobile.entity;

import java.util.List;

/**
 * Answer of the list of invitations still pending for a device.
 */
public class ShareGetSharingListEntitiy extends Head {

    public Data data;

    public static class Data {
        public List<SharingUser> data;
    }

    /**
     * One pending invitation.
     */
    public static class SharingUser {
        /**
         * The invited account (its phone number).
         */
        public String account_id;
        public String phone;
        /**
         * JSON, read as RelationInfoEntity.
         */
        public String relation;
    }
}
