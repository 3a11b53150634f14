// Stand-in for Justalk cloud SDK (not available here): outgoing and incoming video calls that ring, connect and talk without media.
package com.justalk.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A call placed with Mtc_CallJ is answered by the stand-in peer: it sends
 * MtcCallAlertedNotification, MtcCallConnectingNotification and MtcCallTalkingNotification in
 * that order (one step every 200 ms on the main thread), each with {"MtcCallIdKey": id}.
 * Mtc_CallTerm ends it and sends MtcCallDidTermNotification. A callee the router does not know
 * as online ends the call after one step with MtcCallTermedNotification, status
 * TERM_STATUS_OFFLINE and no description.
 * <p>
 * A device's call comes from the router (the stand-in cloud's /standin/calls, asked every step
 * while logged in) as MtcCallIncomingNotification; Mtc_CallAnswer makes it talk
 * (MtcCallTalkingNotification), Mtc_CallTerm ends it, and the router hears of both. A call the
 * device ends here ends with MtcCallTermedNotification and the device's status.
 */
public final class MtcCall {

    /** The callee is not logged in (offline). */
    static final int TERM_STATUS_OFFLINE = 1007;

    static final class Call {
        final String peerUri;
        final boolean video;
        /** The router's id of a device's call to this client; null for the calls placed here. */
        String routerId;

        Call(String peerUri, boolean video) {
            this.peerUri = peerUri;
            this.video = video;
        }
    }

    private static final Map<Integer, Call> sCalls = new HashMap<Integer, Call>();
    private static int sNextId = 0;
    /** Tells the router of the answers and ends, in order. */
    private static final ExecutorService sRouterTold = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mtc-router");
            t.setDaemon(true);
            return t;
        }
    });
    private static volatile int sListening;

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
            sCalls.put(id, new Call(uri, video));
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
        Object data = ask("/standin/presence", "user", user);
        return data instanceof JSONObject && ((JSONObject) data).optBoolean("online");
    }

    /** The "data" of the router's answer to path with the query params (name, value, ...); null when it can't be asked. */
    private static Object ask(String path, String... params) {
        try {
            StringBuilder url = new StringBuilder(MtcApi.sRouter + path);
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return new JSONObject(body.toString("UTF-8")).opt("data");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Tells the router that this client answered (state "talking") or ended (state "ended", status) its call. */
    private static void tell(final String routerId, final String state, final int status) {
        sRouterTold.execute(new Runnable() {
            @Override
            public void run() {
                ask("/standin/call", "id", routerId, "state", state, "status", String.valueOf(status));
            }
        });
    }

    /**
     * After the login of user: asks the router every step for its calls until the client logs
     * out or logs in again. A new ringing call rings here; a call of the router's that is no
     * longer ringing or talking there, and still goes on here, was ended by the device.
     */
    static void listen(final String user) {
        final int listening = ++sListening;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> known = new HashMap<String, Integer>();
                while (listening == sListening && MtcCli.sState == MtcCli.STATE_LOGINED) {
                    Object data = ask("/standin/calls", "user", user);
                    if (data instanceof JSONArray) {
                        Set<String> live = new HashSet<String>();
                        for (int i = 0; i < ((JSONArray) data).length(); i++) {
                            JSONObject call = ((JSONArray) data).optJSONObject(i);
                            String id = call.optString("id");
                            live.add(id);
                            if (!known.containsKey(id) && "ringing".equals(call.optString("state"))) {
                                known.put(id, incoming(id, call.optString("sn")));
                            }
                        }
                        for (Iterator<Map.Entry<String, Integer>> it = known.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<String, Integer> call = it.next();
                            if (!live.contains(call.getKey())) {
                                it.remove();
                                endedByDevice(call.getKey(), call.getValue());
                            }
                        }
                    }
                    try {
                        Thread.sleep(MtcApi.stepDelay());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "mtc-listen");
        thread.setDaemon(true);
        thread.start();
    }

    /** A device's call rings here: a new call with the device's uri, and MtcCallIncomingNotification. */
    private static int incoming(String routerId, String sn) {
        int id;
        synchronized (MtcCall.class) {
            id = ++sNextId;
            Call call = new Call(MtcUser.Mtc_UserFormUri(3, sn), true);
            call.routerId = routerId;
            sCalls.put(id, call);
        }
        MtcApi.post("MtcCallIncomingNotification", idInfo(id), 0);
        return id;
    }

    /** The device ended its call: if it still goes on here, it ends with MtcCallTermedNotification and the device's status. */
    private static void endedByDevice(String routerId, int callId) {
        synchronized (MtcCall.class) {
            if (sCalls.remove(callId) == null) {
                return;
            }
        }
        Object data = ask("/standin/call", "id", routerId);
        JSONObject json = idInfo(callId);
        try {
            json.put("MtcCallStatusCodeKey", data instanceof JSONObject ? ((JSONObject) data).optInt("status", 1000) : 1000);
            json.put("MtcCallDescriptionKey", "");
        } catch (JSONException e) {
            // plain values
        }
        MtcApi.post("MtcCallTermedNotification", json, 0);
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

    /** Ends the call (the router hears of a device's call ending); returns 0, or 1 when the id is unknown. */
    public static int Mtc_CallTerm(int callId, int reason, String description) {
        Call call;
        synchronized (MtcCall.class) {
            call = sCalls.remove(callId);
        }
        if (call == null) {
            return 1;
        }
        if (call.routerId != null) {
            tell(call.routerId, "ended", reason);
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

    /** Answers a device's call: it talks after one step, and the router hears of it; 0 while the call exists. */
    public static int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) {
        Call call = find(callId);
        if (call == null) {
            return 1;
        }
        if (call.routerId != null) {
            tell(call.routerId, "talking", 0);
            MtcApi.postIf("MtcCallTalkingNotification", idInfo(callId), MtcApi.stepDelay(), callId);
        }
        return 0;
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
