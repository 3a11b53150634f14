package com.qihoo360.homecamera.mobile.entity;

import java.util.List;

/**
 * Answer of the device list request: data.device holds the devices.
 */
public class DeviceInfoList extends Head {

    public Data data;

    public static class Data {
        public List<DeviceInfo> device;
    }
}
