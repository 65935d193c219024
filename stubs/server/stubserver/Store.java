package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The server's in-memory state. Rows carry the field names of the app's entity classes, so replies
 * are built by picking from them. The operator's content (post types, a banner, one official post
 * per type) is seeded at start; startup ads and firmware are added by whoever runs the server
 * (tests: add rows to {@link #ads} / {@link #firmware} and files with {@link #saveFile}).
 */
public final class Store {
    /** One record: entity field name to value. */
    public static final class Row extends LinkedHashMap<String, String> {
        public Row with(String... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            return this;
        }

        public String g(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        /** A new row with only these fields (missing ones as ""). */
        Row pick(String... keys) {
            Row r = new Row();
            for (String k : keys) r.put(k, g(k));
            return r;
        }
    }

    public final List<Row> users = new ArrayList<>(), posts = new ArrayList<>(), comments = new ArrayList<>(),
            replies = new ArrayList<>(), likes = new ArrayList<>(), interactions = new ArrayList<>(),
            applies = new ArrayList<>(), blacks = new ArrayList<>(), reports = new ArrayList<>(),
            chats = new ArrayList<>(), sysmsgs = new ArrayList<>(), periods = new ArrayList<>(),
            plays = new ArrayList<>(), kegels = new ArrayList<>(), devices = new ArrayList<>(),
            feedback = new ArrayList<>(), ads = new ArrayList<>(), banners = new ArrayList<>(),
            postTypes = new ArrayList<>(), firmware = new ArrayList<>(), findLikes = new ArrayList<>();
    /** mobile -> {code, time, day, count} of the SMS codes sent. */
    final Map<String, Row> sms = new HashMap<>();
    /** uid -> friend uids. */
    final Map<String, Set<String>> friends = new HashMap<>();
    /** attms path -> bytes, and of images their "width,height". */
    public final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> sizes = new HashMap<>();
    /** uid -> push payloads sent to that user's client ("{key=value, ...}", as GeTuiIntentService reads them). */
    final Map<String, List<String>> pushes = new HashMap<>();
    private int seq = 1000;

    Store() {
        saveFile("uploadfile/man_default_img_top.jpg", image(Color.BLUE, "jpg"));
        saveFile("uploadfile/woman_default_img_top.jpg", image(Color.PINK, "jpg"));
        Row official = newUser("", "");
        official.with("nickname", "Patoo", "sex", "2");
        String[] types = {"经验分享", "玩具测评", "情感话题"};
        for (int i = 0; i < types.length; i++) {
            String id = id(), img = "uploadfile/type/" + id + ".png";
            saveImage(img, image(Color.getHSBColor(i / 3f, 0.5f, 0.9f), "png"), 64, 64);
            postTypes.add(new Row().with("id", id, "title", types[i], "top_img", img));
            posts.add(new Row().with("id", id(), "uid", official.g("uid"), "category_id", id, "title", types[i],
                    "content", types[i], "p_id", "", "img_url", img, "add_time", now(), "browse_count", "0"));
        }
        banners.add(new Row().with("id", id(), "name", "community", "title", types[0], "ads_data_id", id(),
                "pic_url", postTypes.get(0).g("top_img"), "type", "1", "content", "", "is_show", "1",
                "tiezi_id", posts.get(0).g("id")));
    }

    public synchronized String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The first row whose fields match all the key, value pairs. */
    Row byKey(List<Row> list, String... kv) {
        for (Row r : list) if (matches(r, kv)) return r;
        return null;
    }

    /** The rows whose fields match all the key, value pairs. */
    List<Row> where(List<Row> list, String... kv) {
        List<Row> out = new ArrayList<>();
        for (Row r : list) if (matches(r, kv)) out.add(r);
        return out;
    }

    private static boolean matches(Row r, String... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) if (!r.g(kv[i]).equals(kv[i + 1])) return false;
        return true;
    }

    /** The rows in reverse order of adding: newest first. */
    static List<Row> newest(List<Row> rows) {
        List<Row> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    Row user(String uid) {
        return byKey(users, "uid", uid);
    }

    /** A user that exists, else 2002. */
    Row needUser(String uid) {
        Row u = user(uid);
        if (u == null) throw new Main.Fail(2002, "用户不存在");
        return u;
    }

    Row newUser(String mobile, String country) {
        String uid = id();
        Row u = new Row().with("uid", uid, "mobile", mobile, "country_code", country, "token", "", "clientId", "",
                "password", "", "sex", "0", "nickname", mobile.length() > 4 ? "Patoo" + mobile.substring(mobile.length() - 4) : "Patoo",
                "img_top", "", "age", "", "birthday", "", "province", "", "signature", "", "hide_info", "0",
                "hide_device", "0", "pa_id", String.valueOf(10000000 + Integer.parseInt(uid)), "add_time", now(),
                "identity", "1", "percentage", "0", "achievement", "0", "productKey", "quabevio",
                "deviceName", "app_" + uid, "deviceSecret", Integer.toHexString(uid.hashCode() * 31 + (int) System.nanoTime()),
                "comment_permit", "1", "post_permit", "1", "continued_time", "5", "interval_time", "28", "state", "0",
                "img_0", "", "img_1", "", "img_2", "", "img_3", "", "img_4", "");
        users.add(u);
        return u;
    }

    /** The user's head image, or the app's default one for the sex. */
    static String head(Row u) {
        if (!u.g("img_top").isEmpty()) return u.g("img_top");
        return "1".equals(u.g("sex")) ? "uploadfile/man_default_img_top.jpg" : "uploadfile/woman_default_img_top.jpg";
    }

    Set<String> friendsOf(String uid) {
        Set<String> s = friends.get(uid);
        if (s == null) friends.put(uid, s = new LinkedHashSet<>());
        return s;
    }

    /** True when a has put b on a's black list. */
    boolean blocked(String a, String b) {
        return byKey(blacks, "uid", a, "black_uid", b) != null;
    }

    /** Records a push to the user's client; values lose the characters the app's payload parser splits on. */
    void push(String uid, Row payload) {
        Row p = new Row();
        for (Map.Entry<String, String> e : payload.entrySet()) p.put(e.getKey(), e.getValue().replaceAll("[,={}]", " "));
        List<String> l = pushes.get(uid);
        if (l == null) pushes.put(uid, l = new ArrayList<>());
        l.add(p.toString());
    }

    /** The pushes sent to a user since the last call (what the push service would deliver to its client). */
    public synchronized List<String> takePushes(String uid) {
        List<String> l = pushes.remove(uid);
        return l == null ? new ArrayList<String>() : l;
    }

    public synchronized void saveFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    synchronized void saveImage(String path, byte[] bytes, int width, int height) {
        files.put(path, bytes);
        sizes.put(path, width + "," + height);
    }

    static byte[] image(Color c, String format) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }
}
