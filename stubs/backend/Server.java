package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Stand-in for the app's own backend (its real server can't be had here): a small HTTP server
 * (NanoHTTPD: a thread per connection, keep-alive) on 127.0.0.1 that answers every path the app
 * calls, from state kept in memory, plus the object store the OSS SDK uploads to, the update APK
 * and the IM server side ({@link Im}, which gets every path under /im/).
 *
 * Envelope {"code","msg","data"}: 200 ok, 400 refused, 401 "请先登录" (a path that needs a user
 * got none), 403 "签名错误", 404 "不存在", 418 wrong phone number. The user is the one whose
 * {@code uid}+{@code token} params match; {@code sign} = md5 of the other params sorted by name,
 * joined "k=v&..." (not checked on DELETE /goods/comments/{id}, which the app sends unsigned).
 *
 * System message types (GET /messages type, the IM conversations systemType1..4; type 0 = all):
 * 1 likes, comments and replies; 2 applications (new, cancelled, failed); 3 deals (given to you,
 * shipped, received with thanks, recipient gave up); 4 system (welcome, candy rewards).
 * Op codes on them (MainFragment's CommonEvenBus switch): C02 goods details (opId goodsId),
 * E04-02 manage applications, E04 my goods, E04-03 see thanks, E05 my applications, E05-02
 * logistics, E03 my candy.
 *
 * Settings: system property backend.port (main only, default 8765); backend.version overrides
 * the cloudVer of data.json for POST /check/version (read on each request).
 * Files: Server (routing, envelope, auth, paging), Store (state, views, messages), GoodsApi,
 * CommentApi, DealApi (apply, give, logistics, candy), UserApi, Objects (object store, APK).
 */
public class Server {
    static final int PAGE_SIZE = 10;

    interface Handler {
        JSONObject handle(Req r);
    }

    static class Route {
        String method;
        String[] parts;
        boolean needUser;
        boolean signed;
        Handler handler;
    }

    /** One API request: params from the query string (GET/DELETE) or the form body (POST/PUT). */
    static class Req {
        Map<String, String> params;
        List<String> vars = new ArrayList<>();
        Store.User user;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String v(int index) {
            return vars.get(index);
        }

        int page() {
            return Math.max(1, i("page", 1));
        }
    }

    final NanoHTTPD http;
    final String url;
    final Im im;
    final Store store;
    final Objects objects;
    final List<Route> routes = new ArrayList<>();

    private Server(int port) throws IOException {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession s) {
                return Server.this.serve(s);
            }

            @Override // bodies go out as they are, with their Content-Length
            protected boolean useGzipWhenAccepted(Response r) {
                return false;
            }
        };
        http.start(0, false); // no read timeout; a non-daemon listener keeps main running
        url = "http://127.0.0.1:" + http.getListeningPort();
        im = new Im();
        store = new Store(url, im, loadData());
        objects = new Objects(store);
        GoodsApi.register(this, store);
        CommentApi.register(this, store);
        DealApi.register(this, store);
        UserApi.register(this, store);
    }

    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop();
    }

    /** The server's state, for tests to inspect. */
    public Store store() {
        return store;
    }

    public static void main(String[] args) {
        Server s = start(Integer.parseInt(System.getProperty("backend.port", "8765")));
        System.out.println("Backend stand-in listening at " + s.url());
    }

    static JSONObject loadData() throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) throw new IOException("backend/data.json not on the classpath");
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- routing

    void pub(String method, String pattern, Handler h) {
        add(method, pattern, false, true, h);
    }

    void auth(String method, String pattern, Handler h) {
        add(method, pattern, true, true, h);
    }

    void add(String method, String pattern, boolean needUser, boolean signed, Handler h) {
        Route r = new Route();
        r.method = method;
        r.parts = normalise(pattern).split("/");
        r.needUser = needUser;
        r.signed = signed;
        r.handler = h;
        routes.add(r);
    }

    /** Collapses repeated slashes (the app calls "//share/thirdParty") and drops a trailing one. */
    static String normalise(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /**
     * The matching route with the most literal segments ("/goods/apply" before "/goods/{id}"). A
     * path variable never holds a dot, so "/goods/x.jpg" (an uploaded picture) is left to the objects.
     */
    Route match(String method, String path, List<String> vars) {
        String[] parts = path.split("/");
        Route best = null;
        List<String> bestVars = null;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) continue;
            List<String> found = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (r.parts[i].startsWith("{") && !parts[i].contains(".")) found.add(parts[i]);
                else ok = r.parts[i].equals(parts[i]);
            }
            if (ok && (best == null || found.size() < bestVars.size())) {
                best = r;
                bestVars = found;
            }
        }
        if (best != null) vars.addAll(bestVars);
        return best;
    }

    NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession s) {
        try {
            String method = s.getMethod().name();
            // Repeated slashes are collapsed ("//share/thirdParty", the OSS SDK's "PUT //goods/x.jpg").
            String path = normalise(s.getUri());
            // The body is read here, Content-Length bytes (so the connection stays usable for the next request).
            byte[] body = s.getInputStream().readNBytes(Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0").trim()));
            // A kept-alive session keeps the last query string when a request has none.
            String query = s.getParameters().isEmpty() ? "" : s.getQueryParameterString();
            if (path.startsWith("/im/")) return im.serve(path, query, body);
            Req req = new Req();
            Route route = match(method, path, req.vars);
            if (route == null) return objects.serve(method, path, s.getHeaders(), body);
            req.params = parseForm(query);
            if (method.equals("POST") || method.equals("PUT"))
                req.params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            JSONObject res;
            synchronized (store) {
                if (route.signed && !signOk(req.params)) {
                    res = err(403, "签名错误");
                } else {
                    req.user = store.auth(req.p("uid"), req.p("token"));
                    res = route.needUser && req.user == null ? err(401, "请先登录") : route.handler.handle(req);
                }
            }
            return reply(200, "application/json;charset=utf-8",
                    JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return reply(500, "application/json;charset=utf-8", err(500, "服务器错误").toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new TreeMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** sign = lower-case hex md5 of the other params sorted by name, "k1=v1&k2=v2", UTF-8. */
    static boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8)).equals(sign);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A response with a Content-Length. */
    static NanoHTTPD.Response reply(int status, String type, byte[] bytes) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(status), type, new ByteArrayInputStream(bytes), bytes.length);
    }

    // ---------------------------------------------------------------- envelope and paging

    static JSONObject ok(Object data) {
        return ok(data, "成功");
    }

    static JSONObject ok(Object data, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("msg", msg);
        o.put("data", data == null ? new JSONObject() : data);
        return o;
    }

    static JSONObject err(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    static JSONObject notFound() {
        return err(404, "不存在");
    }

    static JSONObject bad(String msg) {
        return err(400, msg);
    }

    /** Shape B: {"data":[one page of PAGE_SIZE], "page":n, "total":all}. */
    static <T> JSONObject page(int page, List<T> all, Function<T, Object> view) {
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) arr.add(view.apply(all.get(i)));
        JSONObject o = new JSONObject(true);
        o.put("data", arr);
        o.put("page", page);
        o.put("total", all.size());
        return o;
    }

    static <T> JSONArray list(List<T> all, Function<T, Object> view) {
        JSONArray arr = new JSONArray();
        for (T t : all) arr.add(view.apply(t));
        return arr;
    }

    /** An ordered JSON object from name/value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
