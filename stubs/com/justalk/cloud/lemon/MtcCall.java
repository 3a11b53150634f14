// Stand-in for Justalk cloud SDK (not available here): outgoing video calls that ring, connect and talk without media.
package com.justalk.cloud.lemon;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A call placed with Mtc_CallJ is answered by the stand-in peer: it sends
 * MtcCallAlertedNotification, MtcCallConnectingNotification and MtcCallTalkingNotification in
 * that order (one step every 200 ms on the main thread), each with {"MtcCallIdKey": id}.
 * Mtc_CallTerm ends it and sends MtcCallDidTermNotification. A callee the router does not know
 * as online ends the call after one step with MtcCallTermedNotification, status
 * TERM_STATUS_OFFLINE and no description.
 */
public final class MtcCall {

    /** The callee is not logged in (offline). */
    static final int TERM_STATUS_OFFLINE = 1007;

    static final class Call {
        final int id;
        final String peerUri;
        final boolean video;
        int[] videoParm;

        Call(int id, String peerUri, boolean video) {
            this.id = id;
            this.peerUri = peerUri;
            this.video = video;
        }
    }

    private static final Map<Integer, Call> sCalls = new HashMap<Integer, Call>();
    private static int sNextId = 0;

    private MtcCall() {
    }

    static synchronized Call find(int callId) {
        return sCalls.get(callId);
    }

    static void termAll() {
        List<Integer> ids;
        synchronized (MtcCall.class) {
            ids = new ArrayList<Integer>(sCalls.keySet());
        }
        for (int id : ids) {
            Mtc_CallTerm(id, 1000, "");
        }
    }

    /** Returns the new call id, or -1 when not logged in or uri is empty. */
    public static int Mtc_CallJ(String uri, long cookie, String info) {
        if (MtcCli.sState != MtcCli.STATE_LOGINED || uri == null || uri.length() == 0) {
            return -1;
        }
        boolean video = false;
        if (info != null) {
            try {
                video = new JSONObject(info).optBoolean("MtcCallInfoHasVideoKey", false);
            } catch (JSONException e) {
                video = false;
            }
        }
        final int id;
        synchronized (MtcCall.class) {
            id = ++sNextId;
            sCalls.put(id, new Call(id, uri, video));
        }
        long step = MtcApi.stepDelay();
        if (!online(uri)) {
            final JSONObject term = idInfo(id);
            try {
                term.put("MtcCallStatusCodeKey", TERM_STATUS_OFFLINE);
                term.put("MtcCallDescriptionKey", "");
            } catch (JSONException e) {
                // plain values
            }
            MtcApi.postIf("MtcCallTermedNotification", term, step, id);
            MtcApi.later(new Runnable() {
                @Override
                public void run() {
                    synchronized (MtcCall.class) {
                        sCalls.remove(id);
                    }
                }
            }, step);
            return id;
        }
        MtcApi.postIf("MtcCallAlertedNotification", idInfo(id), step, id);
        MtcApi.postIf("MtcCallConnectingNotification", idInfo(id), 2 * step, id);
        MtcApi.postIf("MtcCallTalkingNotification", idInfo(id), 3 * step, id);
        return id;
    }

    /** Asks the router whether the user of uri ("[username:sn]") is online; false when it can't be asked. */
    private static boolean online(String uri) {
        String user = uri.substring(uri.indexOf(':') + 1, uri.endsWith("]") ? uri.length() - 1 : uri.length());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(MtcApi.sRouter + "/standin/presence?user="
                    + URLEncoder.encode(user, "UTF-8")).openConnection();
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                JSONObject data = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
                return data != null && data.optBoolean("online");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    static JSONObject idInfo(int callId) {
        JSONObject json = new JSONObject();
        try {
            json.put("MtcCallIdKey", callId);
        } catch (JSONException e) {
            // a plain int key cannot fail
        }
        return json;
    }

    /** Ends the call; returns 0, or 1 when the id is unknown. */
    public static int Mtc_CallTerm(int callId, int reason, String description) {
        synchronized (MtcCall.class) {
            if (sCalls.remove(callId) == null) {
                return 1;
            }
        }
        JSONObject json = idInfo(callId);
        try {
            json.put("MtcCallStatusCodeKey", reason);
            json.put("MtcCallDescriptionKey", description == null ? "" : description);
        } catch (JSONException e) {
            // plain values
        }
        MtcApi.post("MtcCallDidTermNotification", json, 0);
        return 0;
    }

    /** Returns 0 while the call exists. */
    public static int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) {
        return find(callId) == null ? 1 : 0;
    }

    public static boolean Mtc_CallHasAudio(int callId) {
        return find(callId) != null;
    }

    public static boolean Mtc_CallHasVideo(int callId) {
        Call call = find(callId);
        return call != null && call.video;
    }

    /** The peer's uri, which the app uses as the render source name. */
    public static String Mtc_CallGetName(int callId) {
        Call call = find(callId);
        return call == null ? "" : call.peerUri;
    }

    /** No media flows here, so the receive bit rate is 0; "" for an unknown call. */
    public static String Mtc_CallVideoGetStatus(int callId, int type) {
        if (find(callId) == null) {
            return "";
        }
        JSONObject json = idInfo(callId);
        try {
            json.put("MtcRecvBitRateKey", 0);
        } catch (JSONException e) {
            // plain values
        }
        return json.toString();
    }

    public static int Mtc_CallRecRecvVideoStop(int callId) {
        return find(callId) == null ? 1 : 0;
    }

    public static int Mtc_CallCameraDetach(int callId) {
        return find(callId) == null ? 1 : 0;
    }
}
