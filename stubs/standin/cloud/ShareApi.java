// Stand-in for the app's cloud servers (not available here): binding a device and family sharing: bind and name a device, share codes and links, invitations by phone, accepting, friend robots, members, remarks, relations and rights.
package standin.cloud;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Roles on a device: 1 admin, 2 family member; friend robots are listed with role 3. Share codes
 * start with "s" (code, QR and link shares, usable by anyone until the device is unbound) or "f"
 * (an invitation to one phone, used up when accepted). Errors: 26 unknown or used-up code, 61 a
 * refusal with its message, 20 device already bound.
 */
final class ShareApi {

    static final int ERR_CODE_INVALID = 26;
    static final int ERR_REFUSED = 61;
    static final int ERR_ALREADY_BOUND = 20;

    /** A share code: who shares which device, and for an invitation by phone its relation and rights. */
    private static final class Share {
        final String code;
        final DeviceApi.Device device;
        final Store.User from;
        final String phone;
        final String relation;
        final String acl;

        Share(String code, DeviceApi.Device device, Store.User from, String phone, String relation, String acl) {
            this.code = code;
            this.device = device;
            this.from = from;
            this.phone = phone;
            this.relation = relation;
            this.acl = acl;
        }
    }

    private final CloudServer server;
    private final Store store;
    private final DeviceApi devices;
    private final Map<String, Share> shares = new LinkedHashMap<>();
    /** Per device: each member's rights (remote_view, capture_video) and remark name. */
    private final Map<DeviceApi.Device, Map<Store.User, Map<String, String>>> acls = new LinkedHashMap<>();
    private final Map<DeviceApi.Device, Map<Store.User, String>> remarks = new LinkedHashMap<>();
    /** Friend robots: device -> its friend devices with the remark given to each. */
    private final Map<DeviceApi.Device, Map<DeviceApi.Device, String>> friends = new LinkedHashMap<>();
    /** When each device got its admin, in seconds: the baby's birthday until one is known. */
    private final Map<DeviceApi.Device, Long> boundAt = new LinkedHashMap<>();

    ShareApi(CloudServer server, Store store, DeviceApi devices) {
        this.server = server;
        this.store = store;
        this.devices = devices;
        route("/app/device/bind", this::bind);
        route("/app/device/setTitle", this::setTitle);
        route("/app/share/share", this::share);
        route("/app/share/getInfo", this::getInfo);
        route("/app/share/accept", this::accept);
        route("/app/share/friendDevice", this::friendDevice);
        route("/app/share/list", this::list);
        route("/app/share/sharingList", this::sharingList);
        route("/app/share/cancel", this::cancel);
        route("/app/share/cancelSharing", this::cancelSharing);
        route("/app/share/friendCancel", this::friendCancel);
        route("/app/share/setRemark", this::setRemark);
        route("/app/share/setRelation", this::setRelation);
        route("/app/share/setAcl", this::setAcl);
    }

    /** Every endpoint runs under the device store's lock. */
    private void route(String path, Http.Route route) {
        server.route(path, r -> {
            synchronized (devices) {
                return route.handle(r);
            }
        });
    }

    /** sn, [bindType]: the user becomes the admin of a device that has come online. */
    private Object bind(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = devices.device(r.need("sn"), false);
        if (d == null) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no device with this ID");
        }
        if (owner(d) != null) {
            throw new Http.ApiError(ERR_ALREADY_BOUND, "device already bound");
        }
        devices.bind(d, me, 1);
        boundAt.put(d, System.currentTimeMillis() / 1000);
        return d.info(me);
    }

    /** sn, title: the admin names the device. */
    private Object setTitle(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = deviceOf(r, me);
        if (role(d, me) != 1) {
            throw new Http.ApiError(ERR_REFUSED, "only the admin can rename the device");
        }
        d.title = r.need("title");
        return d.info(me);
    }

    /**
     * sn, type ("1" code, "2" link, "3" invitation to phone), [phone, relation, acl, device]: a new
     * share code; answers ShareShareEntity.data (downUrl, shareCode).
     */
    private Object share(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = deviceOf(r, me);
        String type = r.need("type");
        String phone = null;
        if ("3".equals(type)) {
            phone = r.need("phone");
            for (Store.User u : d.users.keySet()) {
                if (phone.equals(u.phone)) {
                    throw new Http.ApiError(ERR_REFUSED, "this phone is already in the family");
                }
            }
            for (Iterator<Share> it = shares.values().iterator(); it.hasNext(); ) {
                Share s = it.next();
                if (s.device == d && phone.equals(s.phone)) {
                    it.remove();   // a new invitation replaces the pending one
                }
            }
        } else if (!"1".equals(type) && !"2".equals(type)) {
            throw new Http.ApiError(Http.ERR_PARAM, "unknown share type " + type);
        }
        String code;
        do {
            code = (phone != null ? "f" : "s") + Store.random(11).toLowerCase();
        } while (shares.containsKey(code));
        shares.put(code, new Share(code, d, me, phone, r.param("relation"), r.param("acl")));
        return Http.map("downUrl", r.base() + "/app/share/getInfo?shareCode=" + code, "shareCode", code);
    }

    /** shareCode: who shares which device (ShareGetInfoEntity.data). */
    private Object getInfo(Http.Req r) {
        return info(share(r.need("shareCode")));
    }

    private Object info(Share s) {
        Store.User u = s.from;
        Long birth = boundAt.get(s.device);
        return Http.map("sn", s.device.sn, "title", s.device.title, "qid", u.qid, "nickName", u.nickName,
                "userName", u.phone, "phone", u.phone, "avatarUrl", server.userApi.avatarOf(u),
                "babyInfo", Http.json(Http.map("babysex", -1, "babybirth", birth == null ? 0 : birth)));
    }

    /**
     * shareCode, [relation], [needRelation]: the user joins the device as a family member with the
     * relation given (or the one the inviter chose) and the invitation's rights.
     */
    private Object accept(Http.Req r) {
        Store.User me = r.user();
        Share s = share(r.need("shareCode"));
        DeviceApi.Device d = s.device;
        if (d.users.containsKey(me)) {
            throw new Http.ApiError(ERR_REFUSED, role(d, me) == 1 ? "this is your own device" : "you are already in this family");
        }
        devices.bind(d, me, 2);
        String relation = r.param("relation") != null ? r.param("relation") : s.relation;
        if (relation != null) {
            d.relations.put(me, relation);
        }
        acl(d, me).putAll(parseAcl(s.acl));
        if (s.phone != null) {
            shares.remove(s.code);
        }
        Store.User owner = owner(d);
        if (owner != null && owner.qid != null) {
            push(owner.qid, Http.map("type", 4, "message", "", "device", kind(d), "time", System.currentTimeMillis() / 1000,
                    "data", Http.map("sn", d.sn, "title", d.title, "phone", me.phone)));
        }
        return info(s);
    }

    /** sn (the user's robot), shareCode (of the other robot): the two robots become friends. */
    private Object friendDevice(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device mine = deviceOf(r, me);
        DeviceApi.Device other = share(r.need("shareCode")).device;
        if (other == mine) {
            throw new Http.ApiError(ERR_REFUSED, "this is your own device");
        }
        if (friendsOf(mine).containsKey(other)) {
            throw new Http.ApiError(ERR_REFUSED, "the robots are already friends");
        }
        friendsOf(mine).put(other, null);
        friendsOf(other).put(mine, null);
        return null;
    }

    /** sn, [start, count]: the other members and the friend robots, as ShareUserEntity. */
    private Object list(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = deviceOf(r, me);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Store.User, Integer> e : d.users.entrySet()) {
            Store.User u = e.getKey();
            if (u != me) {
                list.add(Http.map("sn", d.sn, "qid", u.qid, "phone", u.phone, "role", String.valueOf(e.getValue()),
                        "nickName", u.nickName, "remarkName", remarksOf(d).get(u), "userName", u.phone,
                        "imgUrl", server.userApi.avatarOf(u), "relation", d.relations.get(u), "aclInfo", Http.json(acl(d, u))));
            }
        }
        for (Map.Entry<DeviceApi.Device, String> e : friendsOf(d).entrySet()) {
            Store.User u = owner(e.getKey());
            if (u != null) {
                list.add(Http.map("sn", d.sn, "qid", u.qid, "phone", u.phone, "role", "3", "nickName", e.getKey().title,
                        "remarkName", e.getValue(), "userName", u.phone, "imgUrl", server.userApi.avatarOf(u)));
            }
        }
        return Http.map("data", page(r, list));
    }

    /** sn, [start, count]: the invitations by phone not accepted yet, with the rights they give. */
    private Object sharingList(Http.Req r) {
        DeviceApi.Device d = deviceOf(r, r.user());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Share s : shares.values()) {
            if (s.device == d && s.phone != null) {
                list.add(Http.map("account_id", s.phone, "phone", s.phone, "relation", s.relation, "acl", s.acl));
            }
        }
        return Http.map("data", page(r, list));
    }

    /**
     * sn, qid, [phone]: the admin removes a member, or a member leaves; without qid the pending
     * invitation to phone is withdrawn.
     */
    private Object cancel(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = deviceOf(r, me);
        String qid = r.param("qid");
        if (qid == null || qid.isEmpty()) {
            return withdraw(d, me, r.need("phone"));
        }
        Store.User u = store.byQid(qid);
        if (u == null || !d.users.containsKey(u) || role(d, u) == 1) {
            throw new Http.ApiError(ERR_REFUSED, "not a member of this device");
        }
        if (u != me && role(d, me) != 1) {
            throw new Http.ApiError(ERR_REFUSED, "only the admin can remove members");
        }
        String relation = d.relations.get(u);
        devices.unbind(d, u);
        acl(d, u).clear();
        remarksOf(d).remove(u);
        if (u != me) {
            push(u.qid, Http.map("type", 10, "message", "", "device", kind(d), "time", System.currentTimeMillis() / 1000,
                    "data", Http.map("operatorRole", "1", "ipcInfo", Http.map("sn", d.sn, "title", d.title),
                            "appInfo", Http.map("relation", relation))));
        }
        return null;
    }

    /** sn, account_id: withdraws the pending invitation to that phone. */
    private Object cancelSharing(Http.Req r) {
        Store.User me = r.user();
        return withdraw(deviceOf(r, me), me, r.need("account_id"));
    }

    private Object withdraw(DeviceApi.Device d, Store.User me, String phone) {
        for (Iterator<Share> it = shares.values().iterator(); it.hasNext(); ) {
            Share s = it.next();
            if (s.device == d && phone.equals(s.phone)) {
                if (s.from != me && role(d, me) != 1) {
                    throw new Http.ApiError(ERR_REFUSED, "only the inviter or the admin can withdraw an invitation");
                }
                it.remove();
                return null;
            }
        }
        throw new Http.ApiError(ERR_REFUSED, "no pending invitation for " + phone);
    }

    /** sn, qid: ends the friendship with the robot whose admin is qid. */
    private Object friendCancel(Http.Req r) {
        DeviceApi.Device d = deviceOf(r, r.user());
        DeviceApi.Device other = friendOwnedBy(d, r.need("qid"));
        friendsOf(d).remove(other);
        friendsOf(other).remove(d);
        return null;
    }

    /** sn, qid, remarkName: the name the user gives a member or a friend robot. */
    private Object setRemark(Http.Req r) {
        DeviceApi.Device d = deviceOf(r, r.user());
        String qid = r.need("qid");
        String remark = r.param("remarkName");
        Store.User u = store.byQid(qid);
        if (u != null && d.users.containsKey(u)) {
            remarksOf(d).put(u, remark);
        } else {
            friendsOf(d).put(friendOwnedBy(d, qid), remark);
        }
        return null;
    }

    /** sn, relation, [qid]: the relation of member qid (the admin sets it) or of the user. */
    private Object setRelation(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = deviceOf(r, me);
        Store.User u = member(d, me, r.param("qid"));
        d.relations.put(u, r.need("relation"));
        return null;
    }

    /** qid, sn, acl (the keys to change): the admin changes a member's rights. */
    private Object setAcl(Http.Req r) {
        Store.User me = r.user();
        DeviceApi.Device d = deviceOf(r, me);
        Store.User u = member(d, me, r.need("qid"));
        if (role(d, me) != 1) {
            throw new Http.ApiError(ERR_REFUSED, "only the admin can change rights");
        }
        Map<String, String> change = parseAcl(r.need("acl"));
        if (change.isEmpty()) {
            throw new Http.ApiError(Http.ERR_PARAM, "no right in acl");
        }
        acl(d, u).putAll(change);
        return Http.map("aclInfo", Http.json(acl(d, u)));
    }

    // ---- helpers ----

    private Share share(String code) {
        Share s = shares.get(code.trim().toLowerCase());
        if (s == null || owner(s.device) == null) {
            throw new Http.ApiError(ERR_CODE_INVALID, "the invitation code is not valid");
        }
        return s;
    }

    /** The device of the "sn" param, which the user must be bound to. */
    private DeviceApi.Device deviceOf(Http.Req r, Store.User me) {
        DeviceApi.Device d = devices.device(r.need("sn"), false);
        if (d == null || !d.users.containsKey(me)) {
            throw new Http.ApiError(ERR_REFUSED, "this device is not bound to you");
        }
        return d;
    }

    /** The member qid (the admin may name anyone of the device), or the user when qid is empty. */
    private Store.User member(DeviceApi.Device d, Store.User me, String qid) {
        if (qid == null || qid.isEmpty() || qid.equals(me.qid)) {
            return me;
        }
        Store.User u = store.byQid(qid);
        if (u == null || !d.users.containsKey(u)) {
            throw new Http.ApiError(ERR_REFUSED, "not a member of this device");
        }
        if (role(d, me) != 1) {
            throw new Http.ApiError(ERR_REFUSED, "only the admin can change other members");
        }
        return u;
    }

    private static int role(DeviceApi.Device d, Store.User u) {
        Integer role = d.users.get(u);
        return role == null ? 0 : role;
    }

    /** "story" for a story machine, as pushes name the device. */
    private static String kind(DeviceApi.Device d) {
        return "2".equals(d.deviceType) || "3".equals(d.deviceType) ? "story" : "kibot";
    }

    private static Store.User owner(DeviceApi.Device d) {
        for (Map.Entry<Store.User, Integer> e : d.users.entrySet()) {
            if (e.getValue() == 1) {
                return e.getKey();
            }
        }
        return null;
    }

    private DeviceApi.Device friendOwnedBy(DeviceApi.Device d, String qid) {
        for (DeviceApi.Device f : friendsOf(d).keySet()) {
            Store.User u = owner(f);
            if (u != null && qid.equals(u.qid)) {
                return f;
            }
        }
        throw new Http.ApiError(ERR_REFUSED, "no friend robot of " + qid);
    }

    private Map<DeviceApi.Device, String> friendsOf(DeviceApi.Device d) {
        return friends.computeIfAbsent(d, k -> new LinkedHashMap<>());
    }

    private Map<Store.User, String> remarksOf(DeviceApi.Device d) {
        return remarks.computeIfAbsent(d, k -> new LinkedHashMap<>());
    }

    /** The member's rights; both allowed until changed. */
    private Map<String, String> acl(DeviceApi.Device d, Store.User u) {
        return acls.computeIfAbsent(d, k -> new LinkedHashMap<>()).computeIfAbsent(u, k -> {
            Map<String, String> acl = new LinkedHashMap<>();
            acl.put("remote_view", "1");
            acl.put("capture_video", "1");
            return acl;
        });
    }

    /** The "1"/"0" values of remote_view and capture_video in a flat JSON object. */
    private static Map<String, String> parseAcl(String json) {
        Map<String, String> acl = new LinkedHashMap<>();
        if (json == null) {
            return acl;
        }
        for (String key : new String[]{"remote_view", "capture_video"}) {
            int at = json.indexOf("\"" + key + "\"");
            if (at >= 0) {
                int colon = json.indexOf(':', at);
                int open = json.indexOf('"', colon + 1);
                int close = open < 0 ? -1 : json.indexOf('"', open + 1);
                if (colon > 0 && close > open) {
                    String value = json.substring(open + 1, close).trim();
                    if ("0".equals(value) || "1".equals(value)) {
                        acl.put(key, value);
                    }
                }
            }
        }
        return acl;
    }

    private static List<Map<String, Object>> page(Http.Req r, List<Map<String, Object>> list) {
        int start = r.param("start") != null ? Integer.parseInt(r.param("start")) : 0;
        int count = r.param("count") != null ? Integer.parseInt(r.param("count")) : list.size();
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + count, list.size())));
    }

    /** Pushes a message if the user is connected; a user offline simply misses it. */
    private void push(String qid, Map<String, Object> message) {
        try {
            server.push(qid, Http.json(message));
        } catch (Http.ApiError e) {
            // not connected
        }
    }
}
