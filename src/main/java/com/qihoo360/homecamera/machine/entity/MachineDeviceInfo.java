package com.qihoo360.homecamera.machine.entity;

/**
 * What a story machine reports about itself.
 */
public class MachineDeviceInfo {

    public Info deviceInfo;

    public static class Info {
        public String systemVersion;

        /**
         * Numeric firmware code as text.
         */
        public String systemCode;

        public String getSystemVersion() {
            return systemVersion;
        }

        public String getSystemCode() {
            return systemCode;
        }
    }
}
