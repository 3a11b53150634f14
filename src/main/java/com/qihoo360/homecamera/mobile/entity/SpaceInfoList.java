package com.qihoo360.homecamera.mobile.entity;

import java.util.List;

/**
 * Answer of the cloud space request, one entry per kind of storage.
 */
public class SpaceInfoList extends Head {

    public List<SpaceInfo> data;

    public static class SpaceInfo {
        /**
         * "0" whole space, "1" time house, "3" recorded stories.
         */
        public String stype;

        /**
         * 0 enough space, 1 full, 2 almost full.
         */
        public int status;

        /**
         * Bytes used.
         */
        public long used;
    }
}
