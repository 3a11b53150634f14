package com.qihoo360.homecamera.machine.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content (JSON text) of the commands sent to a story machine.
 */
public class JsonManager {

    /** Asks the machine for its state: what it plays and its device info (firmware). */
    public static String getPlayStatusContent() {
        return object("playStatus", 1);
    }

    /** Asks the machine to install the newest firmware, over the one it runs (systemCode). */
    public static String getFMUpgradeContent(int systemCode) {
        return object("systemCode", systemCode);
    }

    private static String object(String key, Object value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
