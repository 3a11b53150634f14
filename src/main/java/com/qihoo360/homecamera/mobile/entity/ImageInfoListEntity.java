package com.qihoo360.homecamera.mobile.entity;

import java.util.ArrayList;

/**
 * Answer of one album page.
 */
public class ImageInfoListEntity extends Head {

    public Data data;

    public static class Data {
        public ArrayList<ImageInfoEntity> list;

        /**
         * "1" when the device may capture small videos, "0" when not.
         */
        public String captureVideo;
    }

    /**
     * Appends the entries of a later page.
     */
    public void addData(ImageInfoListEntity page) {
        if (page == null || page.data == null) {
            return;
        }
        if (data == null) {
            data = page.data;
            return;
        }
        if (data.list == null) {
            data.list = new ArrayList<>();
        }
        if (page.data.list != null) {
            data.list.addAll(page.data.list);
        }
    }
}
