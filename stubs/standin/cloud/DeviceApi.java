// Stand-in for the app's cloud servers (not available here): devices: the device list, binding, names, share codes, family sharing, permissions, relations, cloud space, firmware versions, commands to devices and the story machine server's settings (none held).
package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DeviceApi {

    /** A device as the app's DeviceInfo reads it; users holds each bound user's role (1 admin). */
    static final class Device {
        final String sn;
        String title;
        String deviceType;
        String version;
        String support = "{}";
        String coverUrl = "";
        String captureVideo = "1";
        /** Connected to the cloud (it came online and has not gone off). */
        boolean online;
        final Map<Store.User, Integer> users = new LinkedHashMap<>();
        final Map<Store.User, String> relations = new LinkedHashMap<>();
        /** Bytes the device keeps in the cloud by kind of storage (stype "1" time house, "3" recorded stories). */
        final Map<String, Long> used = new LinkedHashMap<>();

        Device(String sn) {
            this.sn = sn;
        }

        /** The DeviceInfo JSON fields as user sees them. */
        Map<String, Object> info(Store.User user) {
            Integer role = users.get(user);
            return Http.map("sn", sn, "title", title, "deviceType", deviceType, "role", role == null ? 0 : role,
                    "version", version, "support", support, "coverUrl", coverUrl,
                    "relation", relations.get(user), "captureVideo", captureVideo);
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Cloud space of one device: 5 GB; "almost full" from 90 %. */
    static final long SPACE_QUOTA = 5L * 1024 * 1024 * 1024;
    /** The newest firmware per device type: {version, code}. */
    private final Map<String, String[]> firmware = new LinkedHashMap<>();

    DeviceApi(CloudServer server) {
        server.route("/standin/device", this::deviceOnline);
        server.route("/standin/presence", this::presence);
        server.route("/app/device/list", this::deviceList);
        server.route("/app/space/info", this::spaceInfo);
        server.route("/standin/space", this::setSpace);
        server.route("/app/fm/checkVersion", this::checkVersion);
        server.route("/standin/firmware", this::publishFirmware);
        server.route("/app/device/cmd", this::command);
        server.route("/appserver/doMethod", this::doMethod);
    }

    /** page (0 or absent: all devices; one page holds them all): {"device": [DeviceInfo...]}. */
    private Object deviceList(Http.Req r) {
        Store.User user = r.user();
        String page = r.param("page");
        List<Map<String, Object>> list = page == null || "0".equals(page)
                ? devicesOf(user) : new ArrayList<Map<String, Object>>();
        return Http.map("device", list);
    }

    /** The bound device sn of the signed-in user; an error for another. */
    private Device boundDevice(Http.Req r) {
        Store.User user = r.user();
        Device d = device(r.need("sn"), false);
        synchronized (this) {
            if (d == null || !d.users.containsKey(user)) {
                throw new Http.ApiError(Http.ERR_NOT_FOUND, "no such device: " + r.param("sn"));
            }
        }
        return d;
    }

    /**
     * sn: the device's cloud space as SpaceInfo entries: stype "0" the whole space (status 0
     * enough, 1 full, 2 almost full), then one per kind of storage; used in bytes.
     */
    private Object spaceInfo(Http.Req r) {
        Device d = boundDevice(r);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (this) {
            long total = 0;
            for (long bytes : d.used.values()) {
                total += bytes;
            }
            int status = total >= SPACE_QUOTA ? 1 : total >= SPACE_QUOTA / 10 * 9 ? 2 : 0;
            list.add(Http.map("stype", "0", "status", status, "used", total));
            for (Map.Entry<String, Long> e : d.used.entrySet()) {
                list.add(Http.map("stype", e.getKey(), "status", 0, "used", e.getValue()));
            }
        }
        return list;
    }

    /** A device reports its cloud storage: sn, stype ("1" time house, "3" recorded stories), used (bytes). */
    private Object setSpace(Http.Req r) {
        addUsed(r.need("sn"), r.need("stype"), Long.parseLong(r.need("used")), true);
        return null;
    }

    /** Counts bytes a device keeps in the cloud (replace: used is the new total of that stype). */
    synchronized void addUsed(String sn, String stype, long bytes, boolean replace) {
        Device d = device(sn, true);
        Long before = d.used.get(stype);
        d.used.put(stype, replace || before == null ? bytes : before + bytes);
    }

    /**
     * type (1 story machine firmware), version, code, sn: {"result": {"hasNew": 1}} when a newer
     * firmware than code has been published for the device's type, else hasNew 0.
     */
    private Object checkVersion(Http.Req r) {
        Device d = boundDevice(r);
        int code = Integer.parseInt(r.need("code"));
        String[] newest;
        synchronized (this) {
            newest = firmware.get(d.deviceType);
        }
        int hasNew = newest != null && Integer.parseInt(newest[1]) > code ? 1 : 0;
        Map<String, Object> answer = Http.envelope(0, "", null);
        answer.put("result", Http.map("hasNew", hasNew));
        return Http.Raw.json(answer);
    }

    /** A firmware release: deviceType, version, code. */
    private Object publishFirmware(Http.Req r) {
        synchronized (this) {
            firmware.put(r.need("deviceType"), new String[]{r.need("version"), String.valueOf(Integer.parseInt(r.need("code")))});
        }
        return null;
    }

    /**
     * A command for a device: sn, cmd, content, taskid. The device's own answer comes by push;
     * "360StoryGetDeviceInfo" is answered here from what the device reported when it came online
     * (version "name|code"): {"taskid", "deviceInfo": {"systemVersion", "systemCode"}}.
     */
    private Object command(Http.Req r) {
        Device d = boundDevice(r);
        String cmd = r.need("cmd");
        synchronized (this) {
            if ("360StoryGetDeviceInfo".equals(cmd) && d.version != null && d.version.contains("|")) {
                String[] version = d.version.split("\\|", 2);
                return Http.map("taskid", r.param("taskid"),
                        "deviceInfo", Http.map("systemVersion", version[0], "systemCode", version[1]));
            }
        }
        return null;
    }

    /** method: the story machine server's setting of that name; the stand-in holds none, so data is null. */
    private Object doMethod(Http.Req r) {
        r.user();
        r.need("method");
        return null;
    }

    /**
     * A device that comes online registers itself: sn, deviceType, [title], [version], [support],
     * [captureVideo]; online "0" takes it off (switched off or out of the network).
     */
    private Object deviceOnline(Http.Req r) {
        Device d = device(r.need("sn"), true);
        synchronized (this) {
            d.online = !"0".equals(r.param("online"));
            d.deviceType = r.need("deviceType");
            d.title = r.param("title") != null ? r.param("title") : d.title;
            d.version = r.param("version") != null ? r.param("version") : d.version;
            if (r.param("support") != null) {
                d.support = r.param("support");
            }
            if (r.param("captureVideo") != null) {
                d.captureVideo = r.param("captureVideo");
            }
        }
        return d.info(null);
    }

    /** For the call service: user (a device's sn): {"user", "online"}; unknown users are offline. */
    private Object presence(Http.Req r) {
        String user = r.need("user");
        return Http.map("user", user, "online", isOnline(user));
    }

    synchronized boolean isOnline(String sn) {
        Device d = devices.get(sn);
        return d != null && d.online;
    }

    /** The device with this sn; with create, a new one when unknown. */
    synchronized Device device(String sn, boolean create) {
        Device d = devices.get(sn);
        if (d == null && create) {
            d = new Device(sn);
            devices.put(sn, d);
        }
        return d;
    }

    synchronized void bind(Device device, Store.User user, int role) {
        device.users.put(user, role);
    }

    synchronized void unbind(Device device, Store.User user) {
        device.users.remove(user);
        device.relations.remove(user);
    }

    /** The devices bound to user, as DeviceInfo JSON. */
    synchronized List<Map<String, Object>> devicesOf(Store.User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.users.containsKey(user)) {
                list.add(d.info(user));
            }
        }
        return list;
    }
}
