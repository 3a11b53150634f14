// Stand-in for the app's cloud servers (not available here): the story machine family group: text, expression and voice messages.
package standin.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each story machine's group messages are kept by sn. A message sent by a member (or by the machine
 * itself) is pushed, as push type 25, to every other member of the machine.
 */
final class GroupApi {

    /** The push type of a family group message. */
    static final int PUSH_TYPE_CHAT = 25;
    private static final int ERR_NOT_MEMBER = 403;

    private final CloudServer server;
    private final Store store;
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();   // by sn
    private long lastId;

    GroupApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route("/chat/sendMsg", this::sendMsg);
        server.route("/chat/list", this::list);
        // replaces the general upload ticket: a voice's downUrl answers {"downloadUrl"} (see voice)
        server.route("/chat/getUploadInfo", this::uploadInfo);
        server.route("/chat/voice/", this::voice);
        server.route("/standin/chat", this::deviceSend);
    }

    /** A member sends: sn, type ("1" text, "2" expression, "3" voice), content (JSON); answers msgId, time. */
    private Object sendMsg(Http.Req r) {
        Store.User user = r.user();
        DeviceApi.Device device = member(r.need("sn"), user);
        String relation;
        synchronized (server.deviceApi) {
            relation = device.relations.get(user);
        }
        Map<String, Object> sender = Http.map("imgUrl", server.userApi.avatarOf(user),
                "relation", relation == null ? "" : relation, "phone", user.phone,
                "title", user.nickName != null ? user.nickName : user.phone);
        return deliver(device, user, r.need("type"), r.need("content"), sender);
    }

    /** The machine itself sends to its group: sn, type, content (no session). */
    private Object deviceSend(Http.Req r) {
        DeviceApi.Device device = server.deviceApi.device(r.need("sn"), false);
        if (device == null) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no such device " + r.param("sn"));
        }
        Map<String, Object> sender = Http.map("imgUrl", device.coverUrl, "relation", "", "phone", "",
                "title", device.title != null ? device.title : device.sn);
        return deliver(device, null, r.need("type"), r.need("content"), sender);
    }

    /** A member's view of the group: sn; answers the stored messages (as pushed), oldest first. */
    private Object list(Http.Req r) {
        String sn = r.need("sn");
        member(sn, r.user());
        synchronized (this) {
            List<Map<String, Object>> list = messages.get(sn);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private DeviceApi.Device member(String sn, Store.User user) {
        DeviceApi.Device device = server.deviceApi.device(sn, false);
        synchronized (server.deviceApi) {
            if (device == null || !device.users.containsKey(user)) {
                throw new Http.ApiError(ERR_NOT_MEMBER, "not a member of " + sn + "'s family group");
            }
        }
        return device;
    }

    /** Stores the message and pushes it to the members other than from; answers msgId, time. */
    private Object deliver(DeviceApi.Device device, Store.User from, String type, String contentJson,
            Map<String, Object> sender) {
        Map<String, Object> content = content(type, contentJson);
        long time = System.currentTimeMillis() / 1000;
        Map<String, Object> message;
        synchronized (this) {
            message = Http.map("type", PUSH_TYPE_CHAT, "time", String.valueOf(time), "msgId", ++lastId,
                    "data", Http.map("sn", device.sn, "subType", Integer.parseInt(type), "content", content,
                            "senderInfo", sender));
            messages.computeIfAbsent(device.sn, k -> new ArrayList<>()).add(message);
        }
        List<Store.User> members;
        synchronized (server.deviceApi) {
            members = new ArrayList<>(device.users.keySet());
        }
        String json = Http.json(message);
        for (Store.User member : members) {
            if (member != from && member.qid != null) {
                try {
                    server.push(member.qid, json);
                } catch (Http.ApiError offline) {
                    // kept in the group; this member sees it in /chat/list
                }
            }
        }
        return Http.map("msgId", message.get("msgId"), "time", time);
    }

    /** The fields of each type's content: 1 message; 2 pkId, emojiId; 3 duration, downUrl. */
    private static Map<String, Object> content(String type, String json) {
        try {
            Map<String, String> o = flatObject(json);
            if ("1".equals(type) && !field(o, "message").trim().isEmpty()) {
                return Http.map("message", field(o, "message"));
            } else if ("2".equals(type)) {
                return Http.map("pkId", field(o, "pkId"), "emojiId", field(o, "emojiId"));
            } else if ("3".equals(type)) {
                return Http.map("duration", Integer.parseInt(field(o, "duration")), "downUrl", field(o, "downUrl"));
            }
        } catch (RuntimeException e) {
            // not a JSON object, or a field is missing: answered below
        }
        throw new Http.ApiError(Http.ERR_PARAM, "bad content for message type " + type + ": " + json);
    }

    private static String field(Map<String, String> o, String key) {
        String value = o.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    /** A JSON object of plain values (strings, numbers, true, false, null) as text by key. */
    static Map<String, String> flatObject(String json) {
        Map<String, String> map = new HashMap<>();
        String s = json.trim();
        if (!s.startsWith("{") || !s.endsWith("}")) {
            throw new IllegalArgumentException("not an object");
        }
        int[] at = {1};
        skipSpace(s, at);
        while (s.charAt(at[0]) != '}') {
            String key = string(s, at);
            skipSpace(s, at);
            if (s.charAt(at[0]++) != ':') {
                throw new IllegalArgumentException("':' expected");
            }
            skipSpace(s, at);
            String value;
            if (s.charAt(at[0]) == '"') {
                value = string(s, at);
            } else {
                int start = at[0];
                while (",} \t\r\n".indexOf(s.charAt(at[0])) < 0) {
                    at[0]++;
                }
                value = s.substring(start, at[0]);
                value = "null".equals(value) ? null : value;
            }
            map.put(key, value);
            skipSpace(s, at);
            if (s.charAt(at[0]) == ',') {
                at[0]++;
                skipSpace(s, at);
            }
        }
        return map;
    }

    private static void skipSpace(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static String string(String s, int[] at) {
        if (s.charAt(at[0]++) != '"') {
            throw new IllegalArgumentException("string expected");
        }
        StringBuilder sb = new StringBuilder();
        char c;
        while ((c = s.charAt(at[0]++)) != '"') {
            if (c == '\\') {
                c = s.charAt(at[0]++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                    at[0] += 4;
                } else {
                    int i = "bfnrt".indexOf(c);
                    c = i >= 0 ? "\b\f\n\r\t".charAt(i) : c;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A voice upload ticket (UploadOOS data): the file goes to uploadUrl, downUrl tells where it is. */
    private Object uploadInfo(Http.Req r) {
        r.user();
        return CloudServer.ticket(r, store.newTicket(), "/chat/voice/");
    }

    /** A voice's downUrl: {"downloadUrl"} of the file itself. */
    private Object voice(Http.Req r) {
        String id = r.path.substring("/chat/voice/".length());
        if (store.file(id) == null) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no such voice " + id);
        }
        Map<String, Object> answer = Http.envelope(0, "", null);
        answer.put("downloadUrl", r.base() + "/standin/file/" + id);
        return Http.Raw.json(answer);
    }
}
