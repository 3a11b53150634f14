/*
 * Holds the appId, registerId and StackConfig used to start the push term agent. An instance can
 * be built from plain values, read from a Bundle, or assembled through the setter-style Build
 * helper.
 */
package com.qihoo.pushsdk.local;

import android.os.Bundle;

import com.qihoo.pushsdk.config.StackConfig;

public class PushInitParam {

    private static final String TAG = "PushInitParam";
    public String appId;
    public String registerId;
    public StackConfig stackConfig;

    public PushInitParam() {
    }

    public PushInitParam(String appId, String registerId, StackConfig stackConfig) {
        this.appId = appId;
        this.registerId = registerId;
        this.stackConfig = stackConfig;
    }

    /**
     * Missing string keys become empty strings. The config is read under the lowercase key
     * "stackConfig", the key reloadPushConfig writes, not the "StackConfig" key that init puts on
     * its intent. A null bundle leaves every field null.
     */
    public PushInitParam(Bundle data) {
        if (data != null) {
            String packageName = data.getString("packageName", "");
            this.appId = data.getString("appId", "");
            this.registerId = data.getString("registerId", "");
            this.stackConfig = data.getParcelable("stackConfig");
        }
    }

    /**
     * The setters return void, so calls cannot be chained. build copies the current values into a
     * new PushInitParam and may be called any number of times.
     */
    public static class Build {
        public String appId;
        public String registerId;
        public StackConfig stackConfig;

        public void appid(String appId) {
            this.appId = appId;
        }

        public void registerId(String registerId) {
            this.registerId = registerId;
        }

        public void stackConfig(StackConfig stackConfig) {
            this.stackConfig = stackConfig;
        }

        public PushInitParam build() {
            PushInitParam initParam = new PushInitParam(this.appId, this.registerId, this.stackConfig);
            return initParam;
        }
    }
}
