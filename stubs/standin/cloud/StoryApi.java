// Stand-in for the app's cloud servers (not available here): stories: story lists, recorded story records and their shares.
package standin.cloud;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The story library (categories of stories, each with a video, lyrics and a cover), its pages
 * (category lists paged by 20, the home pages, the story machine's library web pages and key
 * guide) and the stories users record for their devices: upload, record, list, play address,
 * push, share, delete.
 * The library starts with STORIES_PER_CATEGORY generated stories per category; the stand-in has no
 * video encoder, so their videos are MP4 containers without tracks. POST /standin/story adds a
 * story with real files.
 */
final class StoryApi {

    static final int PAGE_SIZE = 20;
    static final int STORIES_PER_CATEGORY = 25;
    /** Stories per group on the home pages. */
    static final int GROUP_SIZE = 8;

    static final class Item {
        final String id;
        final String category;
        final String name;
        final String duration;
        byte[] video;
        byte[] lrc;
        byte[] cover;

        Item(String id, String category, String name, String duration) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.duration = duration;
        }
    }

    static final class Record {
        final String id;
        final String sn;
        final String name;
        final String cover;
        final String duration;
        final String fileId;

        Record(String id, String sn, String name, String cover, String duration, String fileId) {
            this.id = id;
            this.sn = sn;
            this.name = name;
            this.cover = cover;
            this.duration = duration;
            this.fileId = fileId;
        }
    }

    /** The story machine's key guide page. */
    private static final String GUIDE = "<h1>故事机按键说明</h1><ul>"
            + "<li>开关键：长按开机或关机</li>"
            + "<li>播放/暂停键：播放或暂停当前故事</li>"
            + "<li>上一个/下一个：切换故事</li>"
            + "<li>音量键：调节音量</li></ul>";

    private final CloudServer server;
    private final Store store;
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Record> records = new LinkedHashMap<>();
    /** "qid|sn|storyId" of an upload ticket -> the file id it uploads to. */
    private final Map<String, String> uploads = new HashMap<>();
    private final Map<String, Record> shares = new HashMap<>();
    private int nextId = 1;

    StoryApi(CloudServer server, Store store) {
        this.server = server;
        this.store = store;
        categories.put("voiceFairyTale", "童话故事");
        categories.put("voiceIdiom", "成语故事");
        categories.put("voiceAllegory", "寓言故事");
        for (String category : categories.keySet()) {
            for (int i = 1; i <= STORIES_PER_CATEGORY; i++) {
                add(category, categories.get(category) + " " + i, String.valueOf(60 + i), null, null, null);
            }
            server.route("/stories/c/" + category + "/t/" + category + "/list/", this::listPage);
        }
        server.route("/story/c/voiceHome/t/voiceHome/index.html", this::voiceHome);
        server.route("/story/c/pushHome/t/pushHome/index.html", this::pushHome);
        server.route("/story/address/", this::address);
        server.route("/story/file/", this::file);
        server.route("/story/guide.html", r -> page("故事机按键说明", GUIDE));
        server.route("/story/library/", this::libraryPage);
        server.route("/story/library/c/", this::libraryCategory);
        server.route("/standin/story", this::addStory);
        // Replaces CloudServer's ticket for stories: the ticket is remembered so that addInfo
        // finds the uploaded file.
        server.route("/storyRecord/upload", this::uploadTicket);
        server.route("/storyRecord/addInfo", this::addInfo);
        server.route("/storyRecord/list", this::recordList);
        server.route("/storyRecord/address", this::recordAddress);
        server.route("/storyRecord/deleteInfo", this::deleteInfo);
        server.route("/storyRecord/createShare", this::createShare);
        server.route("/storyRecord/share/", this::sharePage);
        server.route("/storyRecord/push", this::push);
    }

    private synchronized Item add(String category, String name, String duration, byte[] video, byte[] lrc, byte[] cover) {
        Item item = new Item(String.valueOf(nextId++), category, name, duration);
        item.video = video != null ? video : placeholderVideo(item.id);
        item.lrc = lrc != null ? lrc : lyrics(name, Integer.parseInt(duration));
        item.cover = cover != null ? cover : cover(item.id);
        items.put(item.id, item);
        return item;
    }

    /** A story as the app's Story reads it. */
    private Map<String, Object> story(Item item, String base) {
        return Http.map("id", item.id, "name", item.name, "cover_url", base + "/story/file/" + item.id + ".png",
                "video_url", base + "/story/address/" + item.id + ".json", "unique", "story_" + item.id,
                "duration", item.duration);
    }

    private synchronized List<Item> itemsOf(String category) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.category.equals(category)) {
                list.add(item);
            }
        }
        return list;
    }

    private Map<String, Object> group(String title, List<Item> list, int total, String base) {
        List<Object> data = new ArrayList<>();
        for (Item item : list) {
            data.add(story(item, base));
        }
        return Http.map("title", title, "data", data, "total", total);
    }

    /** /stories/c/{category}/t/{category}/list/{page}.html: a StoryGrandfather; past the end data is empty. */
    private Object listPage(Http.Req r) {
        String[] parts = r.path.split("/");
        String category = parts[3];
        String last = parts[parts.length - 1];
        int page = Integer.parseInt(last.substring(0, last.indexOf('.')));
        List<Item> all = itemsOf(category);
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, all.size());
        Map<String, Object> answer = Http.envelope(0, "", null);
        answer.put("storyList", group(categories.get(category), all.subList(from, Math.min(from + PAGE_SIZE, all.size())),
                all.size(), r.base()));
        answer.put("pageSize", PAGE_SIZE);
        return Http.Raw.json(answer);
    }

    /** The story home page: the first stories of each category (List of StoryList). */
    private Object voiceHome(Http.Req r) {
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, String> c : categories.entrySet()) {
            List<Item> all = itemsOf(c.getKey());
            groups.add(group(c.getValue(), all.subList(0, Math.min(GROUP_SIZE, all.size())), all.size(), r.base()));
        }
        return Http.Raw.json(groups);
    }

    /** The pushed stories: the newest stories, then a choice from each category (List of StoryList). */
    private Object pushHome(Http.Req r) {
        List<Item> newest;
        synchronized (this) {
            newest = new ArrayList<>(items.values());
        }
        Collections.reverse(newest);
        List<Object> groups = new ArrayList<>();
        groups.add(group("最新故事", newest.subList(0, Math.min(GROUP_SIZE, newest.size())), newest.size(), r.base()));
        for (Map.Entry<String, String> c : categories.entrySet()) {
            List<Item> all = itemsOf(c.getKey());
            List<Item> pick = new ArrayList<>();
            for (int i = 1; i < all.size() && pick.size() < GROUP_SIZE; i += 2) {
                pick.add(all.get(i));
            }
            groups.add(group(c.getValue(), pick, pick.size(), r.base()));
        }
        return Http.Raw.json(groups);
    }

    private synchronized Item item(String id) {
        Item item = items.get(id);
        if (item == null) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no story " + id);
        }
        return item;
    }

    /** /story/address/{id}.json: where the story's video and lyrics are ({"status":0,"data":{video,lrc}}). */
    private Object address(Http.Req r) {
        String name = r.path.substring("/story/address/".length());
        Item item = item(name.substring(0, name.indexOf('.')));
        String files = r.base() + "/story/file/" + item.id;
        return Http.Raw.json(Http.map("status", 0, "data", Http.map("video", files + ".mp4", "lrc", files + ".lrc")));
    }

    /** /story/file/{id}.mp4|.lrc|.png */
    private Object file(Http.Req r) {
        String name = r.path.substring("/story/file/".length());
        int dot = name.indexOf('.');
        Item item = item(dot < 0 ? name : name.substring(0, dot));
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        switch (ext) {
            case "mp4":
                return new Http.Raw(200, "video/mp4", item.video);
            case "lrc":
                return new Http.Raw(200, "text/plain; charset=utf-8", item.lrc);
            case "png":
                return new Http.Raw(200, "image/png", item.cover);
            default:
                return new Http.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Multipart: category, name, [duration] and files video, lrc, cover (each optional); answers the story. */
    private Object addStory(Http.Req r) {
        String category = r.need("category");
        if (!categories.containsKey(category)) {
            throw new Http.ApiError(Http.ERR_PARAM, "categories: " + categories.keySet());
        }
        String duration = r.param("duration") != null ? r.param("duration") : "60";
        Item item = add(category, r.need("name"), duration, r.files.get("video"), r.files.get("lrc"), r.files.get("cover"));
        return story(item, r.base());
    }

    /** The story machine's library home page: its categories. */
    private Object libraryPage(Http.Req r) {
        StringBuilder body = new StringBuilder();
        if (r.path.endsWith("/search.html")) {
            String q = r.param("q") == null ? "" : r.param("q");
            body.append("<form action=\"search.html\"><input name=\"q\" value=\"").append(html(q))
                    .append("\"><input type=\"submit\" value=\"搜索\"></form><ul>");
            if (!q.isEmpty()) {
                List<Item> all;
                synchronized (this) {
                    all = new ArrayList<>(items.values());
                }
                for (Item item : all) {
                    if (item.name.contains(q)) {
                        body.append("<li>").append(html(item.name)).append("</li>");
                    }
                }
            }
            return page("搜索", body.append("</ul>").toString());
        }
        body.append("<ul>");
        for (Map.Entry<String, String> c : categories.entrySet()) {
            body.append("<li><a href=\"c/").append(c.getKey()).append(".html\">").append(html(c.getValue()))
                    .append("</a></li>");
        }
        return page("故事库", body.append("</ul>").toString());
    }

    /** /story/library/c/{category}.html: the category's stories. */
    private Object libraryCategory(Http.Req r) {
        String name = r.path.substring("/story/library/c/".length());
        String category = name.substring(0, Math.max(name.indexOf('.'), 0));
        if (!categories.containsKey(category)) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no category " + category);
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (Item item : itemsOf(category)) {
            body.append("<li>").append(html(item.name)).append("</li>");
        }
        return page(categories.get(category), body.append("</ul>").toString());
    }

    private static Http.Raw page(String title, String body) {
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        return new Http.Raw(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The device sn must be bound to the signed-in user. */
    private Store.User member(Http.Req r, String sn) {
        Store.User user = r.user();
        DeviceApi.Device device = server.deviceApi.device(sn, false);
        synchronized (server.deviceApi) {
            if (device == null || !device.users.containsKey(user)) {
                throw new Http.ApiError(Http.ERR_PARAM, "device " + sn + " is not bound to this user");
            }
        }
        return user;
    }

    private static String uploadKey(Store.User user, String sn, String storyId) {
        return user.phone + "|" + sn + "|" + storyId;
    }

    /** UploadOOS for a recording (UploadToken params: sn, storyId, fileName, ...). */
    private Object uploadTicket(Http.Req r) {
        Store.User user = r.user();
        String[] ticket = store.newTicket();
        if (r.param("sn") != null) {
            synchronized (this) {
                uploads.put(uploadKey(user, r.param("sn"), r.param("storyId")), ticket[1]);
            }
        }
        return CloudServer.ticket(r, ticket, "/standin/file/");
    }

    /** Records an uploaded recording: sn, storyId, name, cover, duration, fsize, fhash; answers its id. */
    private Object addInfo(Http.Req r) throws Exception {
        String sn = r.need("sn");
        Store.User user = member(r, sn);
        String storyId = r.param("storyId");
        String fileId;
        synchronized (this) {
            fileId = uploads.get(uploadKey(user, sn, storyId));
        }
        byte[] data = fileId == null ? null : store.file(fileId);
        if (data == null) {
            throw new Http.ApiError(Http.ERR_PARAM, "the recording was not uploaded");
        }
        if (!Http.sha1(data).equalsIgnoreCase(r.need("fhash")) || data.length != Long.parseLong(r.need("fsize"))) {
            throw new Http.ApiError(Http.ERR_PARAM, "fsize or fhash differ from the uploaded file");
        }
        synchronized (this) {
            uploads.remove(uploadKey(user, sn, storyId));
            Record record = new Record(String.valueOf(nextId++), sn, r.param("name"), r.param("cover"),
                    r.param("duration"), fileId);
            records.put(record.id, record);
            return Http.map("id", record.id);
        }
    }

    /** The device's recordings, newest first (a StoryGrandfather): sn, [page], [count]. */
    private Object recordList(Http.Req r) {
        String sn = r.need("sn");
        member(r, sn);
        int page = r.param("page") != null ? Integer.parseInt(r.param("page")) : 1;
        int count = r.param("count") != null ? Integer.parseInt(r.param("count")) : PAGE_SIZE;
        List<Record> list = new ArrayList<>();
        synchronized (this) {
            for (Record record : records.values()) {
                if (record.sn.equals(sn)) {
                    list.add(record);
                }
            }
        }
        Collections.reverse(list);
        int from = Math.min(Math.max(page - 1, 0) * count, list.size());
        List<Object> data = new ArrayList<>();
        for (Record record : list.subList(from, Math.min(from + count, list.size()))) {
            data.add(Http.map("id", record.id, "name", record.name, "cover_url", record.cover,
                    "duration", record.duration, "unique", "record_" + record.id,
                    "storyUrl", Http.map("url", r.base() + "/storyRecord/address?sn=" + sn + "&id=" + record.id)));
        }
        Map<String, Object> answer = Http.envelope(0, "", null);
        answer.put("storyList", Http.map("title", "已录故事", "data", data, "total", list.size()));
        answer.put("pageSize", count);
        return Http.Raw.json(answer);
    }

    private synchronized Record record(String sn, String id) {
        Record record = records.get(id);
        if (record == null || !record.sn.equals(sn)) {
            throw new Http.ApiError(Http.ERR_NOT_FOUND, "no recording " + id + " on " + sn);
        }
        return record;
    }

    /** Where a recording plays (a StoryAddress: downloadUrl): sn, id. */
    private Object recordAddress(Http.Req r) {
        Record record = record(r.need("sn"), r.need("id"));
        Map<String, Object> answer = Http.envelope(0, "", null);
        answer.put("downloadUrl", r.base() + "/standin/file/" + record.fileId);
        return Http.Raw.json(answer);
    }

    /** sn, ids (comma separated): data tells per id "1" deleted, "0" not found. */
    private Object deleteInfo(Http.Req r) {
        String sn = r.need("sn");
        member(r, sn);
        Map<String, Object> result = new LinkedHashMap<>();
        synchronized (this) {
            for (String id : Arrays.asList(r.need("ids").split(","))) {
                Record record = records.get(id.trim());
                boolean mine = record != null && record.sn.equals(sn);
                if (mine) {
                    records.remove(record.id);
                    shares.values().removeAll(Collections.singleton(record));
                }
                result.put(id.trim(), mine ? "1" : "0");
            }
        }
        return result;
    }

    /** sn, id: a share page of the recording (ShareStory: url). */
    private Object createShare(Http.Req r) {
        String sn = r.need("sn");
        member(r, sn);
        Record record = record(sn, r.need("id"));
        String shareId = Store.random(12);
        synchronized (this) {
            shares.put(shareId, record);
        }
        return Http.map("url", r.base() + "/storyRecord/share/" + shareId);
    }

    /** /storyRecord/share/{shareId}: the shared recording's page. */
    private Object sharePage(Http.Req r) {
        Record record;
        synchronized (this) {
            record = shares.get(r.path.substring("/storyRecord/share/".length()));
        }
        if (record == null) {
            return new Http.Raw(404, "text/plain", "no such share".getBytes(StandardCharsets.UTF_8));
        }
        return page(record.name, "<h1>" + html(String.valueOf(record.name)) + "</h1><video controls src=\""
                + r.base() + "/standin/file/" + record.fileId + "\"></video>");
    }

    /** sn, id: hands the recording to the device. */
    private Object push(Http.Req r) {
        String sn = r.need("sn");
        member(r, sn);
        return Http.map("id", record(sn, r.need("id")).id);
    }

    /** A timed lyrics text: the title, then one line every 4 seconds. */
    private static byte[] lyrics(String name, int seconds) {
        StringBuilder lrc = new StringBuilder("[ti:" + name + "]\n[00:00.00]" + name + "\n");
        for (int t = 4, n = 1; t < seconds; t += 4, n++) {
            lrc.append(String.format("[%02d:%02d.00]%s 第%d句\n", t / 60, t % 60, name, n));
        }
        return lrc.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An MP4 container without tracks: an ftyp box and a free box of 32 KB. */
    private static byte[] placeholderVideo(String id) {
        byte[] brand = "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1);
        int freeSize = 32 * 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", brand);
        byte[] free = new byte[freeSize];
        byte[] tag = ("story " + id).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(tag, 0, free, 0, tag.length);
        box(out, "free", free);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(payload, 0, payload.length);
    }

    /** A 64x36 cover of one colour per story. */
    private static byte[] cover(String id) {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x3F51B5 + Integer.parseInt(id) * 0x1F3D5B & 0xFFFFFF;
        for (int y = 0; y < 36; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
