package com.qihoo360.homecamera.mobile.entity;

import java.util.List;

/**
 * Answer of the list of family members a device is shared with.
 */
public class ShareGetListEntity extends Head {

    public Data data;

    public static class Data {
        public List<ShareUserEntity> data;
    }
}
