package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's HTTP server (getHttp()): POST rest/index.php?c=..&a=.. with a TheRequest
 * body ({device, data, rest_version}) answers TheResponse ({code, msg, data}); GET attms/<path>
 * serves the uploaded files. State is kept in memory in {@link Store}.
 * Run: java stubserver.Main [port] (or -Dport=..), default 8089 on 127.0.0.1.
 */
public final class Main {
    /** One endpoint: returns the reply's data, or throws {@link Fail} for an error code. */
    interface Handler {
        Object handle(Req r);
    }

    /** An error reply: code in 1000-10000 with one of the texts the app maps (App.strNameList). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The reply to a missing or wrong parameter. */
    static Fail badParam() {
        return new Fail(1002, "参数校验错误");
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public Main() {
        Accounts.register(this);
        Social.register(this);
        Health.register(this);
    }

    void on(String c, String a, Handler h) {
        routes.put(c + "&" + a, h);
    }

    /** The server's state, for tests (lock it while reading: the server thread writes it). */
    public Store store() {
        return store;
    }

    public static Main start(int port) throws IOException {
        Main m = new Main();
        m.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m.http.createContext("/", m::serve);
        m.http.start();
        return m;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for the app's setting quabevio.server. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8089);
        Main m = start(port);
        System.out.println("stub server on " + m.url() + "  (app: -Dquabevio.server=" + m.url() + ")");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int at = path.indexOf("/attms/");
            if (at >= 0) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(at + 7).replaceAll("^/+", ""));
                }
                if (file == null) reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else reply(ex, 200, type(path), file);
            } else if (path.endsWith("/rest/index.php")) {
                reply(ex, 200, "application/json; charset=UTF-8", api(query(ex.getRequestURI().getRawQuery()), read(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** Runs one call; also usable without HTTP. */
    String api(Map<String, String> q, String body) {
        Map<String, Object> out = new LinkedHashMap<>();
        Object data = null;
        int code = 200;
        String msg = "";
        try {
            JsonObject json;
            try {
                json = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(1001, "参数解析发生错误");
            }
            Handler h = routes.get(q.get("c") + "&" + q.get("a"));
            if (h == null) throw badParam();
            Req r = new Req(store, json);
            synchronized (store) {
                data = h.handle(r);
            }
            msg = r.msg;
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
        } catch (RuntimeException e) {
            // a request the endpoint can't handle (e.g. a value of the wrong shape): a server error reply
            code = 500;
            msg = "服务器内部错误";
        }
        out.put("code", code);
        out.put("msg", msg);
        out.put("data", data);
        return GSON.toJson(out);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** The request: its data map, the device token, and the reply's msg. */
    static final class Req {
        final Store st;
        final JsonObject data;
        final String token;
        String msg = "";

        Req(Store st, JsonObject body) {
            this.st = st;
            JsonElement d = body.get("data");
            data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
            JsonElement dev = body.get("device");
            JsonElement t = dev != null && dev.isJsonObject() ? dev.getAsJsonObject().get("token") : null;
            token = t == null || t.isJsonNull() ? "" : t.getAsString();
        }

        String s(String k) {
            JsonElement e = data.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        /** A required value; missing or empty gives 1002. */
        String need(String k) {
            String v = s(k);
            if (v.isEmpty()) throw badParam();
            return v;
        }

        List<String> list(String k) {
            List<String> l = new ArrayList<>();
            JsonElement e = data.get(k);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
            else if (!s(k).isEmpty()) l.add(s(k));
            return l;
        }

        /** The signed-in user; an unknown or replaced token gives 1004 (the app signs in again). */
        Store.Row me() {
            Store.Row u = token.isEmpty() ? null : st.byKey(st.users, "token", token);
            if (u == null) throw new Fail(1004, "登录超时或已在其他设备登录");
            u.put("last_seen", Store.now());
            return u;
        }

        /** page (from 1) and page_size (default 10) applied to a list. */
        <T> List<T> page(List<T> all) {
            int page = Math.max(1, num(s("page"), 1)), size = Math.max(1, num(s("page_size"), 10));
            int from = Math.min(all.size(), (page - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }

    static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }
}
