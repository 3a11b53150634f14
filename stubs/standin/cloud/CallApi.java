// Stand-in for the app's cloud servers (not available here): the call router's side of a device's video call to a user's call client.
package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A device rings a user; the user's call client (the Justalk stand-in) asks for its calls, and
 * each side moves a call on: "ringing", then "talking" (answered), then "ended" with the status
 * code of the side that ended it (1000 hung up, 1001 busy).
 */
final class CallApi {

    private final CloudServer server;
    private final Store store;
    private final Map<Integer, Map<String, Object>> calls = new LinkedHashMap<>();
    private int lastId;

    CallApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route("/standin/call", this::call);
        server.route("/standin/calls", this::calls);
    }

    /**
     * sn, qid: the device sn rings the user of qid (it must be bound to them). id: the call;
     * with state ("talking" or "ended", [status], default 1000) a side moves it on first, which
     * an ended call no longer does. Answers the call: id, sn, user (the call client's user
     * name), state, status.
     */
    private synchronized Object call(Http.Req r) {
        if (r.param("id") == null) {
            Store.User user = store.byQid(r.need("qid"));
            DeviceApi.Device device = server.deviceApi.device(r.need("sn"), false);
            synchronized (server.deviceApi) {
                if (user == null || device == null || !device.users.containsKey(user)) {
                    throw new Http.ApiError(Http.ERR_NOT_FOUND, "device " + r.param("sn") + " has no such user");
                }
            }
            Map<String, Object> call = Http.map("id", ++lastId, "sn", device.sn, "user", user.streamId,
                    "state", "ringing", "status", 0);
            calls.put(lastId, call);
            return new LinkedHashMap<>(call);
        }
        Map<String, Object> call = calls.get(Integer.parseInt(r.need("id")));
        if (call == null) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no such call " + r.param("id"));
        }
        String state = r.param("state");
        if (state != null && !"ended".equals(call.get("state"))) {
            call.put("state", "ended".equals(state) ? "ended" : "talking");
            if ("ended".equals(state)) {
                call.put("status", r.param("status") == null ? 1000 : Integer.parseInt(r.param("status")));
            }
        }
        return new LinkedHashMap<>(call);
    }

    /** user (a call client's user name): its calls that are ringing or talking. */
    private synchronized Object calls(Http.Req r) {
        String user = r.need("user");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> call : calls.values()) {
            if (user.equals(call.get("user")) && !"ended".equals(call.get("state"))) {
                list.add(new LinkedHashMap<>(call));
            }
        }
        return list;
    }
}
