// Stand-in for the app's cloud servers (not available here): the push TCP server (bind, ping, encrypted pushes, acks).
package standin.cloud;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Frames (big-endian): int16 version 5, int16 op; PONG (op 1) ends there. Others go on with int16
 * propLen and "key:value" lines joined by '\n' in the platform charset; PUSH (op 3) then has int32
 * dataLen and records of int64 messageId, int32 appId, int32 bodyLen, body.
 */
final class PushServer {

    private static final short VERSION = 5;
    private static final int PING = 0, PONG = 1, BIND = 2, PUSH = 3, ACK = 4, UNBIND = 5, BIND_ACK = 6, UNBIND_ACK = 7;

    private final Store store;
    private final ServerSocket server;
    private final AtomicLong pushIds = new AtomicLong();
    private final Set<Long> unacked = ConcurrentHashMap.newKeySet();
    private final Set<Long> acked = ConcurrentHashMap.newKeySet();
    /** registerId (the user's qid) -> its bound connections. */
    private final Map<String, List<Conn>> bound = new ConcurrentHashMap<>();
    private final Set<Conn> open = ConcurrentHashMap.newKeySet();

    private final class Conn implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        final Map<String, String> appIds = new ConcurrentHashMap<>();   // registerId -> appId
        volatile int pongs;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    short version = in.readShort();
                    int op = in.readShort();
                    if (version != VERSION) {
                        throw new IOException("bad version " + version);
                    }
                    if (op == PONG) {
                        continue;
                    }
                    byte[] propBytes = new byte[in.readUnsignedShort()];
                    in.readFully(propBytes);
                    // As the app's parser reads frames: all but ops 4, 6, 7 and 9 carry a data block.
                    if (op != 4 && op != 6 && op != 7 && op != 9) {
                        in.skipBytes(in.readInt());
                    }
                    handle(op, props(new String(propBytes, Charset.defaultCharset())));
                }
            } catch (IOException | RuntimeException e) {
                close();
            }
        }

        private void handle(int op, Map<String, String> props) throws IOException {
            String u = props.get("u");
            int at = u == null ? -1 : u.lastIndexOf('@');
            String registerId = at < 0 ? null : u.substring(0, at);
            String appId = at < 0 ? "" : u.substring(at + 1);
            if (op == PING) {
                send(ByteBuffer.allocate(4).putShort(VERSION).putShort((short) PONG).array());
                pongs++;
            } else if (op == BIND) {
                if (registerId != null && !registerId.isEmpty()) {
                    appIds.put(registerId, appId);
                    List<Conn> conns = bound.computeIfAbsent(registerId, k -> new CopyOnWriteArrayList<>());
                    conns.remove(this);
                    conns.add(this);
                    log("bound " + u);
                }
                send(frame(BIND_ACK, "id:" + appId + "\nr:" + (registerId == null || registerId.isEmpty() ? 1 : 0), null));
            } else if (op == UNBIND) {
                if (registerId != null) {
                    unbind(registerId);
                    log("unbound " + u);
                }
                send(frame(UNBIND_ACK, "id:" + appId + "\nr:0", null));
            } else if (op == ACK) {
                String ack = props.get("ack");
                if (ack != null && unacked.remove(Long.parseLong(ack.trim()))) {
                    acked.add(Long.parseLong(ack.trim()));
                    log("push " + ack + " delivered");
                }
            }
        }

        synchronized void send(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        void unbind(String registerId) {
            appIds.remove(registerId);
            List<Conn> conns = bound.get(registerId);
            if (conns != null) {
                conns.remove(this);
            }
        }

        void close() {
            open.remove(this);
            for (String registerId : new ArrayList<>(appIds.keySet())) {
                unbind(registerId);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private PushServer(Store store, ServerSocket server) {
        this.store = store;
        this.server = server;
    }

    static PushServer start(int port, Store store) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        final PushServer push = new PushServer(store, socket);
        daemon(new Runnable() {
            @Override
            public void run() {
                push.acceptLoop();
            }
        }, "standin-push-accept");
        return push;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                Conn conn = new Conn(socket);
                open.add(conn);
                daemon(conn, "standin-push-" + socket.getPort());
            } catch (IOException e) {
                // closed by stop(), or a failed accept: go on while open
            }
        }
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn conn : open) {
            conn.close();
        }
    }

    /** Pongs sent on the connections bound as qid (each answers a client's ping). */
    int pongs(String qid) {
        int pongs = 0;
        for (Conn conn : bound.getOrDefault(qid, new ArrayList<Conn>())) {
            pongs += conn.pongs;
        }
        return pongs;
    }

    boolean acked(long pushId) {
        return acked.contains(pushId);
    }

    /** Encrypts json with the user's push key and sends it as op 3 to the connections bound as qid. */
    long push(String qid, String json) {
        Store.User user = store.byQid(qid);
        if (user == null) {
            throw new Http.ApiError(Http.ERR_PUSH, "no push key for qid " + qid + " (no user logged in with it)");
        }
        List<Conn> conns = bound.get(qid);
        if (conns == null || conns.isEmpty()) {
            throw new Http.ApiError(Http.ERR_PUSH, "no push connection bound for qid " + qid);
        }
        byte[] body = encrypt(user.pushKey, json).getBytes(StandardCharsets.US_ASCII);
        long id = pushIds.incrementAndGet();
        unacked.add(id);
        int sent = 0;
        for (Conn conn : conns) {
            ByteBuffer data = ByteBuffer.allocate(16 + body.length).putLong(id)
                    .putInt(intOr0(conn.appIds.get(qid))).putInt(body.length).put(body);
            try {
                conn.send(frame(PUSH, "ack:" + id, data.array()));
                sent++;
            } catch (IOException e) {
                conn.close();
            }
        }
        if (sent == 0) {
            unacked.remove(id);
            throw new Http.ApiError(Http.ERR_PUSH, "push connection for qid " + qid + " is gone");
        }
        log("push " + id + " sent to " + qid);
        return id;
    }

    /** AES/CBC/PKCS5Padding, key = IV = the first 16 UTF-8 bytes of the push key, Base64 with '\n' every 76 chars. */
    static String encrypt(String pushKey, String text) {
        try {
            byte[] key = new byte[16];
            byte[] keyBytes = pushKey.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(keyBytes, 0, key, 0, Math.min(16, keyBytes.length));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(encrypted) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] frame(int op, String props, byte[] data) {
        byte[] p = props.getBytes(Charset.defaultCharset());
        ByteBuffer frame = ByteBuffer.allocate(6 + p.length + (data == null ? 0 : 4 + data.length));
        frame.putShort(VERSION).putShort((short) op).putShort((short) p.length).put(p);
        if (data != null) {
            frame.putInt(data.length).put(data);
        }
        return frame.array();
    }

    private static Map<String, String> props(String text) {
        Map<String, String> props = new HashMap<>();
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                props.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        return props;
    }

    private static int intOr0(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void log(String message) {
        System.out.println("[standin] " + message);
    }
}
