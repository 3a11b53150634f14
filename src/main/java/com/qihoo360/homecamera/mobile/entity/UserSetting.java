package com.qihoo360.homecamera.mobile.entity;

/**
 * Answer of a user setting request: data.val is the setting's value.
 */
public class UserSetting extends Head {

    public Data data;

    public static class Data {
        public String val;
    }
}
