// Stand-in for the app's cloud servers (not available here): HTTP API router and endpoints, push dispatcher, start/stop.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every JSON answer is {"errorCode":0,"errorMsg":"","data":...}. POST bodies are form encoded
 * (multipart for uploads), GET params come in the query, the session is the "sid" header.
 */
public final class CloudServer {

    private final Store store = new Store();
    private final Map<String, Http.Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private PushServer pushServer;
    final DeviceApi deviceApi;
    final UserApi userApi;

    private CloudServer() {
        route("/login/login", this::login);
        route("/app/login", this::login);
        route("/standin/upload", this::upload);
        route("/standin/file/", this::download);
        route("/list/get", this::dispatch);
        route("/standin/push", r -> Http.map("pushId", push(r.need("qid"), r.need("message"))));
        deviceApi = new DeviceApi(this);
        new AlbumApi(this, store);
        new StoryApi(this, store);
        new GroupApi(this, store);
        userApi = new UserApi(this, store);
        new ShareApi(this, store, deviceApi);
        new CommandApi(this);
        new CallApi(this, store);
    }

    /** Adds an endpoint; a path ending in '/' also answers every path below it. */
    void route(String path, Http.Route route) {
        routes.put(path, route);
    }

    /** Binds 127.0.0.1; a port of 0 takes a free one. */
    public static CloudServer start(int httpPort, int pushPort) throws IOException {
        CloudServer server = new CloudServer();
        server.pushServer = PushServer.start(pushPort, server.store);
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        } catch (IOException e) {
            server.pushServer.stop();
            throw e;
        }
        server.http.createContext("/", server::serve);
        server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int pushPort() {
        return pushServer.port();
    }

    public String url() {
        return "http://127.0.0.1:" + httpPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        pushServer.stop();
    }

    /** Sends json (a push message with type, createtime, value) to the user's bound push connections; returns the push id. */
    public long push(String qid, String json) {
        return pushServer.push(qid, json);
    }

    /** Pongs the push server sent on the connections bound as qid: each answers a ping of a bound client. */
    public int pongs(String qid) {
        return pushServer.pongs(qid);
    }

    /** Whether a client acknowledged the push with this id. */
    public boolean acked(long pushId) {
        return pushServer.acked(pushId);
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 8361;
        CloudServer server = start(httpPort, pushPort);
        System.out.println("stand-in cloud: HTTP " + server.url() + ", push TCP 127.0.0.1:" + server.pushPort());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Http.Raw answer;
        try {
            Http.Req req = new Http.Req(exchange, store);
            Http.Route route = routes.get(req.path);
            if (route == null) {
                route = routes.get(req.path.substring(0, req.path.lastIndexOf('/') + 1));
            }
            if (route == null) {
                throw new Http.ApiError(Http.ERR_NOT_FOUND, "no such path " + req.path);
            }
            Object data = route.handle(req);
            answer = data instanceof Http.Raw ? (Http.Raw) data : Http.Raw.json(Http.envelope(0, "", data));
        } catch (Http.ApiError e) {
            answer = Http.Raw.json(Http.envelope(e.code, e.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            answer = Http.Raw.json(Http.envelope(500, String.valueOf(e), null));
        }
        Http.send(exchange, answer);
    }

    /** clientInfo, phone, nickName, version: creates the user on first login; answers the CamUserInfo fields. */
    private Object login(Http.Req r) {
        String sid = store.login(r.need("phone"), r.param("nickName"), r.header("qid"));
        Store.User u = store.session(sid);
        return Http.map("sessionId", sid, "pushKey", u.pushKey, "streamId", u.streamId, "streamPwd", u.streamPwd,
                "token", u.token, "qid", u.qid, "phone", u.phone, "nickName", u.nickName);
    }

    /**
     * An upload ticket (UploadOOS data) for ticket (token, file id) from Store.newTicket: the
     * multipart POST to url/uploadUrl with the token lands at downUrl, downPrefix + file id.
     */
    static Map<String, Object> ticket(Http.Req r, String[] ticket, String downPrefix) {
        String upload = r.base() + "/standin/upload";
        return Http.map("url", upload, "uploadUrl", upload, "downUrl", r.base() + downPrefix + ticket[1],
                "token", ticket[0], "post", Http.map("token", ticket[0]));
    }

    /** Multipart: token (form field or header) and the part with a filename; answers UploadSucc (fsize, fhash, url). */
    private Object upload(Http.Req r) throws Exception {
        byte[] data = null;
        for (byte[] file : r.files.values()) {
            data = file;
        }
        if (data == null) {
            throw new Http.ApiError(Http.ERR_PARAM, "no file part");
        }
        String id = store.putFile(r.param("token") != null ? r.param("token") : r.header("token"), data);
        if (id == null) {
            throw new Http.ApiError(Http.ERR_PARAM, "unknown upload token");
        }
        String hash = Http.sha1(data);
        Map<String, Object> succ = Http.map("fsize", String.valueOf(data.length), "fhash", hash,
                "url", r.base() + "/standin/file/" + id);
        Map<String, Object> answer = Http.envelope(0, "", succ);
        answer.putAll(succ);
        return Http.Raw.json(answer);
    }

    private Object download(Http.Req r) {
        byte[] data = store.file(r.path.substring("/standin/file/".length()));
        if (data == null) {
            return new Http.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        return new Http.Raw(200, "application/octet-stream", data);
    }

    /** Push dispatcher: product, source, [user], version, [retry]; answers "ip:port" lines. */
    private Object dispatch(Http.Req r) {
        r.need("product");
        return new Http.Raw(200, "text/plain", ("127.0.0.1:" + pushPort() + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
