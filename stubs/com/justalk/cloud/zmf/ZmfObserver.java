// Stand-in for Justalk media engine (not available here): receives media engine notifications.
package com.justalk.cloud.zmf;

import org.json.JSONObject;

public interface ZmfObserver {
    void handleNotification(int nMsg, JSONObject jo);
}
