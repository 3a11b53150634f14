// Stand-in for the app's cloud servers (not available here): the family album: photos and small videos per device, deleting and sharing them.
package standin.cloud;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Album entries as the app's ImageInfoEntity reads them. A device adds them (POST /standin/album);
 * their files are served at /standin/album/file/{id}?kind=thumbnail|preview|file to whoever sends
 * the entry's token ("Authorization") or the session cookie of a user bound to the device.
 */
final class AlbumApi {

    /** errorCode: the device isn't bound to the user. */
    static final int ERR_NOT_BOUND = 403;
    /** errorCode: the device doesn't capture small videos and has none. */
    static final int ERR_CAPTURE_OFF = 88;

    static final class Item {
        final String id = Store.random(12);
        final String token = Store.random(20);
        final String sn;
        int ftype;
        long playtime;
        String triggerTime;
        byte[] data;
        byte[] thumbnail;

        Item(String sn) {
            this.sn = sn;
        }

        /** The ImageInfoEntity fields; file urls on base. */
        Map<String, Object> info(String base, String ipcTitle) {
            String url = base + "/standin/album/file/" + id + "?kind=";
            return Http.map("sn", sn, "ipcTitle", ipcTitle, "imageId", id, "ftype", ftype, "playtime", playtime,
                    "fileName", id + (ftype == 1 ? ".mp4" : ".jpg"), "triggerTime", triggerTime,
                    "thumbnail", Http.map("url", url + "thumbnail", "token", token),
                    "preview", Http.map("url", url + "preview", "token", token),
                    "file", Http.map("url", url + "file", "token", token));
        }

        String day() {
            return triggerTime.substring(0, 10);
        }
    }

    private final CloudServer server;
    private final Store store;
    private final Map<String, List<Item>> albums = new HashMap<>();   // sn -> entries
    private final Map<String, Item> items = new HashMap<>();          // id -> entry
    private final Map<String, List<Item>> shares = new HashMap<>();   // share id -> entries

    AlbumApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route("/standin/album", this::add);
        server.route("/app/album/list", this::list);
        server.route("/app/album/oneday", this::oneDay);
        server.route("/app/album/delete", this::delete);
        server.route("/app/album/share", this::share);
        server.route("/standin/album/file/", this::file);
        server.route("/standin/album/share/", this::sharePage);
    }

    /** A device adds an entry: sn, [ftype 1 = video], [playtime s], [triggerTime], file part [, part "thumbnail"]. */
    private Object add(Http.Req r) {
        DeviceApi.Device device = server.deviceApi.device(r.need("sn"), false);
        if (device == null) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "unknown device");
        }
        Item item = new Item(device.sn);
        item.ftype = "1".equals(r.param("ftype")) ? 1 : 0;
        item.playtime = r.param("playtime") != null ? Long.parseLong(r.param("playtime")) : 0;
        item.triggerTime = r.param("triggerTime") != null ? r.param("triggerTime")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        for (Map.Entry<String, byte[]> part : r.files.entrySet()) {
            if ("thumbnail".equals(part.getKey())) {
                item.thumbnail = part.getValue();
            } else {
                item.data = part.getValue();
            }
        }
        if (item.data == null) {
            throw new Http.ApiError(Http.ERR_PARAM, "no file part");
        }
        synchronized (this) {
            List<Item> album = albums.get(device.sn);
            if (album == null) {
                album = new ArrayList<>();
                albums.put(device.sn, album);
            }
            album.add(item);
            items.put(item.id, item);
        }
        return item.info(r.base(), device.title);
    }

    /** The device of sn if it is bound to the signed-in user. */
    private DeviceApi.Device ownDevice(Http.Req r) {
        Store.User user = r.user();
        DeviceApi.Device device = server.deviceApi.device(r.need("sn"), false);
        synchronized (server.deviceApi) {
            if (device == null || !device.users.containsKey(user)) {
                throw new Http.ApiError(ERR_NOT_BOUND, "this device is not bound to you");
            }
        }
        return device;
    }

    /** The device's entries, newest first. */
    private synchronized List<Item> entries(String sn) {
        List<Item> list = albums.containsKey(sn) ? new ArrayList<>(albums.get(sn)) : new ArrayList<Item>();
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return b.triggerTime.compareTo(a.triggerTime);
            }
        });
        return list;
    }

    /** page (from 0) of count entries as ImageInfoListEntity.Data. */
    private Map<String, Object> page(Http.Req r, DeviceApi.Device device, List<Item> list) {
        int page = r.param("page") != null ? Integer.parseInt(r.param("page")) : 0;
        int count = r.param("count") != null ? Integer.parseInt(r.param("count")) : 20;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = page * count; i < list.size() && i < (page + 1) * count; i++) {
            out.add(list.get(i).info(r.base(), device.title));
        }
        return Http.map("list", out, "captureVideo", device.captureVideo);
    }

    /** sn, page, count, device: a page of the album. */
    private Object list(Http.Req r) {
        DeviceApi.Device device = ownDevice(r);
        List<Item> list = entries(device.sn);
        if (list.isEmpty() && "0".equals(device.captureVideo)) {
            throw new Http.ApiError(ERR_CAPTURE_OFF, "");
        }
        return page(r, device, list);
    }

    /** sn, page, count, [day "yyyy-MM-dd"]: a page of one day's entries, the newest day by default. */
    private Object oneDay(Http.Req r) {
        DeviceApi.Device device = ownDevice(r);
        List<Item> all = entries(device.sn);
        String day = r.param("day") != null ? r.param("day") : all.isEmpty() ? "" : all.get(0).day();
        List<Item> list = new ArrayList<>();
        for (Item item : all) {
            if (item.day().equals(day)) {
                list.add(item);
            }
        }
        return page(r, device, list);
    }

    /** sn, imageIds (comma separated): deletes them; answers the deleted entries as "list". */
    private Object delete(Http.Req r) {
        DeviceApi.Device device = ownDevice(r);
        List<Map<String, Object>> deleted = new ArrayList<>();
        synchronized (this) {
            List<Item> album = albums.get(device.sn);
            for (String id : r.need("imageIds").split(",")) {
                Item item = items.get(id);
                if (item != null && item.sn.equals(device.sn)) {
                    items.remove(id);
                    album.remove(item);
                    deleted.add(item.info(r.base(), device.title));
                }
            }
        }
        return Http.map("list", deleted);
    }

    /** sn, imageIds: a web page showing them to anyone with the link (AlbumShareEntity url, info). */
    private Object share(Http.Req r) {
        DeviceApi.Device device = ownDevice(r);
        List<Item> list = new ArrayList<>();
        synchronized (this) {
            for (String id : r.need("imageIds").split(",")) {
                Item item = items.get(id);
                if (item != null && item.sn.equals(device.sn)) {
                    list.add(item);
                }
            }
        }
        if (list.isEmpty()) {
            throw new Http.ApiError(Http.ERR_PARAM, "nothing to share");
        }
        String id = Store.random(16);
        synchronized (this) {
            shares.put(id, list);
        }
        return Http.map("url", r.base() + "/standin/album/share/" + id, "info", device.title);
    }

    /** kind = thumbnail | preview | file; Authorization = the entry's token, or the session cookie. */
    private Object file(Http.Req r) throws UnsupportedEncodingException {
        Item item;
        synchronized (this) {
            item = items.get(r.path.substring("/standin/album/file/".length()));
        }
        if (item == null) {
            return new Http.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        if (!item.token.equals(r.param("Authorization")) && !cookieUserMayRead(r, item)) {
            return new Http.Raw(401, "text/plain", "not allowed".getBytes(StandardCharsets.UTF_8));
        }
        String kind = r.param("kind") != null ? r.param("kind") : "file";
        byte[] data;
        if ("file".equals(kind) || ("preview".equals(kind) && item.ftype == 0)) {
            data = item.data;
        } else {
            data = item.thumbnail != null || item.ftype == 1 ? item.thumbnail : item.data;
        }
        if (data == null) {
            return new Http.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        boolean video = item.ftype == 1 && "file".equals(kind);
        return new Http.Raw(200, video ? "video/mp4" : "image/jpeg", data);
    }

    /** The Cookie header's sid names a user bound to the entry's device. */
    private boolean cookieUserMayRead(Http.Req r, Item item) throws UnsupportedEncodingException {
        String cookie = r.header("Cookie");
        if (cookie == null) {
            return false;
        }
        for (String pair : cookie.split(";")) {
            String p = pair.trim();
            if (p.startsWith("sid=")) {
                Store.User user = store.session(URLDecoder.decode(p.substring(4), "UTF-8"));
                DeviceApi.Device device = server.deviceApi.device(item.sn, false);
                synchronized (server.deviceApi) {
                    return user != null && device != null && device.users.containsKey(user);
                }
            }
        }
        return false;
    }

    /** The page a share link opens. */
    private Object sharePage(Http.Req r) {
        List<Item> list;
        synchronized (this) {
            list = shares.get(r.path.substring("/standin/album/share/".length()));
        }
        if (list == null) {
            return new Http.Raw(404, "text/plain", "no such share".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        for (Item item : list) {
            String url = r.base() + "/standin/album/file/" + item.id + "?Authorization=" + item.token + "&kind=";
            if (item.ftype == 1) {
                html.append("<video controls poster=\"").append(url).append("thumbnail\" src=\"").append(url)
                        .append("file\"></video>");
            } else {
                html.append("<img src=\"").append(url).append("preview\">");
            }
        }
        html.append("</body></html>");
        return new Http.Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
