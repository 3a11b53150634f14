// Stand-in for the app's cloud servers (not available here): devices: the device list, binding, names, share codes, family sharing, permissions, relations, cloud space and firmware versions.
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
        final Map<Store.User, Integer> users = new LinkedHashMap<>();
        final Map<Store.User, String> relations = new LinkedHashMap<>();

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

    private final CloudServer server;
    private final Store store;
    private final Map<String, Device> devices = new LinkedHashMap<>();

    DeviceApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route("/standin/device", this::deviceOnline);
    }

    /** A device that comes online registers itself: sn, deviceType, [title], [version]. */
    private Object deviceOnline(Http.Req r) {
        Device d = device(r.need("sn"), true);
        synchronized (this) {
            d.deviceType = r.need("deviceType");
            d.title = r.param("title") != null ? r.param("title") : d.title;
            d.version = r.param("version") != null ? r.param("version") : d.version;
            if (r.param("support") != null) {
                d.support = r.param("support");
            }
        }
        return d.info(null);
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
