// Stand-in for the app's cloud servers (not available here): the user: settings, nickname, avatar, feedback, logs, logout and the device settings pages.
package standin.cloud;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class UserApi {

    /** What the app signs its feedback with (the same value as in the app). */
    static final String FEEDBACK_PROJECT = "YOUR_PROJECT_ID";
    static final String FEEDBACK_SALT = "YOUR_FEEDBACK_SALT";
    static final int NICKNAME_MAX = 14;

    private final CloudServer server;
    private final Store store;
    private final Map<Store.User, Map<String, String>> settings = new HashMap<>();
    private final Map<Store.User, String> avatars = new HashMap<>();
    private final Map<String, Map<String, String>> deviceSettings = new HashMap<>();   // by sn

    UserApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route("/app/user/setting", this::setting);
        server.route("/app/user/nickname", this::nickname);
        server.route("/app/user/avatar", this::avatar);
        server.route("/app/logout", this::logout);
        server.route("/app/log/upload", this::log);
        server.route("/app/device/setting", this::deviceSetting);
        server.route("/care/upload", this::feedback);
    }

    /** GET key: the UserSetting data {val} ("0" when never set); POST key, val: stores it. */
    private Object setting(Http.Req r) {
        Store.User u = r.user();
        String key = r.need("key");
        synchronized (this) {
            Map<String, String> mine = settings.get(u);
            if (mine == null) {
                mine = new HashMap<>();
                settings.put(u, mine);
            }
            if ("POST".equals(r.exchange.getRequestMethod())) {
                mine.put(key, r.need("val"));
                return null;
            }
            String val = mine.get(key);
            return Http.map("val", val == null ? "0" : val);
        }
    }

    /** nickName, 1 to 14 characters. */
    private Object nickname(Http.Req r) {
        Store.User u = r.user();
        String nickName = r.need("nickName").trim();
        if (nickName.isEmpty() || nickName.codePointCount(0, nickName.length()) > NICKNAME_MAX) {
            throw new Http.ApiError(Http.ERR_PARAM, "nickname must have 1 to " + NICKNAME_MAX + " characters");
        }
        synchronized (store) {
            u.nickName = nickName;
        }
        return Http.map("nickName", nickName);
    }

    /** Multipart with the picture; answers {imgUrl} where it can be fetched (GET: the user's, null before the first). */
    private Object avatar(Http.Req r) {
        Store.User u = r.user();
        if ("GET".equals(r.exchange.getRequestMethod())) {
            return Http.map("imgUrl", avatarOf(u));
        }
        byte[] data = null;
        for (byte[] file : r.files.values()) {
            data = file;
        }
        if (data == null || data.length == 0) {
            throw new Http.ApiError(Http.ERR_PARAM, "no picture");
        }
        String[] ticket = store.newTicket();
        store.putFile(ticket[0], data);
        String url = r.base() + "/standin/file/" + ticket[1];
        synchronized (this) {
            avatars.put(u, url);
        }
        return Http.map("imgUrl", url);
    }

    /** The user's avatar address, null before the first upload. */
    synchronized String avatarOf(Store.User user) {
        return avatars.get(user);
    }

    /** Ends the session of the sid header. */
    private Object logout(Http.Req r) {
        r.user();
        store.endSession(r.header("sid"));
        return null;
    }

    /** sys, log: the app's log sent with a feedback (taken and dropped). */
    private Object log(Http.Req r) {
        r.user();
        return null;
    }

    /**
     * sn, key, value: one setting a device settings page saved; GET sn: the saved settings (key to
     * JSON text). Only for a user bound to the device.
     */
    private Object deviceSetting(Http.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        DeviceApi.Device d = server.deviceApi.device(sn, false);
        synchronized (server.deviceApi) {
            if (d == null || !d.users.containsKey(u)) {
                throw new Http.ApiError(Http.ERR_PARAM, "device " + sn + " is not bound to this user");
            }
        }
        if ("GET".equals(r.exchange.getRequestMethod())) {
            return deviceSettings(sn);
        }
        synchronized (this) {
            Map<String, String> values = deviceSettings.get(sn);
            if (values == null) {
                values = new HashMap<>();
                deviceSettings.put(sn, values);
            }
            values.put(r.need("key"), r.need("value"));
        }
        if ("captureVideo".equals(r.param("key"))) {
            synchronized (server.deviceApi) {
                d.captureVideo = r.param("value");
            }
        }
        return null;
    }

    /** The settings saved for a device (key to JSON text). */
    synchronized Map<String, String> deviceSettings(String sn) {
        Map<String, String> values = deviceSettings.get(sn);
        return values == null ? new HashMap<String, String>() : new HashMap<>(values);
    }

    /**
     * The feedback service: project, tag, verify, content ("qid;text"), contact, sys, ver; answers
     * FeedBack {errno, errmsg} as it is (no envelope). verify = MD5(project + content + salt).
     */
    private Object feedback(Http.Req r) throws Exception {
        int errno = 0;
        String errmsg = "";
        String content = r.param("content");
        String verify = r.param("verify");
        if (!FEEDBACK_PROJECT.equals(r.param("project"))) {
            errno = 1;
            errmsg = "unknown project";
        } else if (content == null || content.isEmpty() || r.param("contact") == null || r.param("contact").isEmpty()) {
            errno = 2;
            errmsg = "content and contact are needed";
        } else if (verify == null || !verify.equals(md5(FEEDBACK_PROJECT + content + FEEDBACK_SALT))) {
            errno = 3;
            errmsg = "verify failed";
        }
        return Http.Raw.json(Http.map("errno", errno, "errmsg", errmsg));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
