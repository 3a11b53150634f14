// Stand-in for the app's cloud servers (not available here): the in-memory store (users, sessions, uploaded files).
package standin.cloud;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Store {

    static final class User {
        final String phone;
        String nickName;
        String qid;
        final String pushKey = random(16);
        final String streamId = "s" + random(15);
        final String streamPwd = random(12);
        final String token = random(32);

        User(String phone) {
            this.phone = phone;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Map<String, User> users = new HashMap<>();      // by phone
    private final Map<String, User> sessions = new HashMap<>();   // by session id
    private final Map<String, String> tickets = new HashMap<>();  // upload token -> file id
    private final Map<String, byte[]> files = new HashMap<>();    // file id -> bytes

    static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Finds the user by phone, creating it on first login; returns a new session id. */
    synchronized String login(String phone, String nickName, String qid) {
        User user = users.get(phone);
        if (user == null) {
            user = new User(phone);
            users.put(phone, user);
        }
        if (nickName != null) {
            user.nickName = nickName;
        }
        rememberQid(user, qid);
        String sid = random(32);
        sessions.put(sid, user);
        return sid;
    }

    /** Forgets the session (logout). */
    synchronized void endSession(String sid) {
        sessions.remove(sid);
    }

    synchronized User session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    synchronized void rememberQid(User user, String qid) {
        if (qid != null && !qid.isEmpty()) {
            user.qid = qid;
        }
    }

    synchronized User byQid(String qid) {
        for (User user : users.values()) {
            if (qid.equals(user.qid)) {
                return user;
            }
        }
        return null;
    }

    /** Reserves a file id for one upload; returns {token, fileId}. */
    synchronized String[] newTicket() {
        String[] ticket = {random(24), random(20)};
        tickets.put(ticket[0], ticket[1]);
        return ticket;
    }

    /** Stores the bytes under the ticket's file id; returns the id, or null for an unknown token. */
    synchronized String putFile(String token, byte[] data) {
        String id = token == null ? null : tickets.get(token);
        if (id != null) {
            files.put(id, data);
        }
        return id;
    }

    synchronized byte[] file(String id) {
        return files.get(id);
    }
}
