// Stand-in for the app's cloud servers (not available here): robot chat commands: kept per device, listed page by page, each answered with a receipt push to its sender.
package standin.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CommandApi {

    private final CloudServer server;
    /** sn -> its commands as the app's CommandMessage reads them, oldest first. */
    private final Map<String, List<Map<String, Object>>> commands = new HashMap<>();

    CommandApi(CloudServer server) {
        this.server = server;
        server.route("/app/command/send", this::send);
        server.route("/app/command/list", this::list);
    }

    /**
     * sn, taskId, messageType, content, [imagUrl], [lockTime], [chatMode]: stores the command
     * (a resent taskId moves to the end) and pushes its receipt, type 17 with data.content.taskid,
     * to the sender. Answers the stored command; an error when the robot is offline.
     */
    private Object send(Http.Req r) {
        Store.User user = r.user();
        DeviceApi.Device device = boundDevice(r.need("sn"), user);
        String taskId = r.need("taskId");
        if (!server.deviceApi.isOnline(device.sn)) {
            throw new Http.ApiError(Http.ERR_OFFLINE, "robot " + device.sn + " is offline");
        }
        Map<String, Object> command = Http.map("sendOrReceive", 1,
                "messageType", Integer.parseInt(r.need("messageType")),
                "content", r.param("content") == null ? "" : r.param("content"),
                "imagUrl", r.param("imagUrl") == null ? "" : r.param("imagUrl"),
                "lockTime", r.param("lockTime") == null ? 0L : Long.parseLong(r.param("lockTime")),
                "sendState", 2, "taskId", taskId, "time", System.currentTimeMillis());
        synchronized (this) {
            List<Map<String, Object>> list = commands.computeIfAbsent(device.sn, k -> new ArrayList<>());
            for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
                if (taskId.equals(it.next().get("taskId"))) {
                    it.remove();
                }
            }
            list.add(command);
        }
        String title;
        synchronized (server.deviceApi) {
            title = device.title;
        }
        Map<String, Object> receipt = Http.map("type", 17, "time", System.currentTimeMillis() / 1000,
                "message", "", "device", "kibot",
                "data", Http.map("sn", device.sn, "cmd", "command_receipt",
                        "senderInfo", Http.map("sn", device.sn, "title", title),
                        "content", Http.map("taskid", taskId)));
        if (user.qid != null) {
            try {
                server.push(user.qid, Http.json(receipt));
            } catch (Http.ApiError e) {
                PushServer.log("receipt of " + taskId + " not pushed: " + e.getMessage());
            }
        }
        return command;
    }

    /** sn, [before] (ms; 0 or none: the newest), [count] (default 20): the commands sent before, oldest first. */
    private Object list(Http.Req r) {
        DeviceApi.Device device = boundDevice(r.need("sn"), r.user());
        long before = r.param("before") == null ? 0 : Long.parseLong(r.param("before"));
        int count = r.param("count") == null ? 20 : Integer.parseInt(r.param("count"));
        List<Map<String, Object>> page = new ArrayList<>();
        synchronized (this) {
            List<Map<String, Object>> list = commands.get(device.sn);
            if (list != null) {
                for (Map<String, Object> command : list) {
                    if (before <= 0 || (Long) command.get("time") < before) {
                        page.add(command);
                    }
                }
            }
        }
        return new ArrayList<>(page.subList(Math.max(0, page.size() - count), page.size()));
    }

    private DeviceApi.Device boundDevice(String sn, Store.User user) {
        DeviceApi.Device device = server.deviceApi.device(sn, false);
        synchronized (server.deviceApi) {
            if (device == null || !device.users.containsKey(user)) {
                throw new Http.ApiError(Http.ERR_PARAM, "device " + sn + " is not bound to this user");
            }
        }
        return device;
    }
}
