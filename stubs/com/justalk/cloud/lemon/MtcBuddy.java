// Stand-in for Justalk cloud SDK (not available here): asks for a buddy's login properties.
package com.justalk.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MtcBuddy {

    private MtcBuddy() {
    }

    /**
     * Answers with MtcBuddyQueryLoginPropertiesOkNotification (the uri and an empty property list:
     * the stand-in knows no other clients); 1 when not logged in.
     */
    public static int Mtc_BuddyQueryLoginProperties(long cookie, String uri) {
        if (MtcCli.sState != MtcCli.STATE_LOGINED || uri == null) {
            return 1;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("MtcBuddyUriKey", uri);
            json.put("MtcBuddyLoginPropertiesKey", new JSONArray());
        } catch (JSONException e) {
            return 1;
        }
        MtcApi.post("MtcBuddyQueryLoginPropertiesOkNotification", json, 0);
        return 0;
    }
}
