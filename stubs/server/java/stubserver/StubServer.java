// Stand-in for the app's backend (the JSON server behind UriConstant.BASE_URL, which cannot be had).
// This file holds the HTTP side: it serves the app's API under /meepo_salt/ (Backend), the stand-in for
// WeChat's OAuth sign-in service under /sns/ (WeChatOAuth), the placeholder files under /files/ and small
// HTML pages under /page/<ID>. Run: java stubserver.StubServer [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final String API = "/meepo_salt/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Keys whose values the app itself prefixes with UriConstant.BASE_HTTP_IP: their paths stay relative. */
    private static final Set<String> KEEP_RELATIVE = new HashSet<String>(Arrays.asList("szUser", "rzUser"));

    private final HttpServer http;
    private final Backend backend;
    private final WeChatOAuth wechat = new WeChatOAuth();
    private final Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private StubServer(HttpServer http) {
        this.http = http;
        byte[] seed = resource("seed.json");
        if (seed == null) throw new IllegalStateException("seed.json not found (class path stubserver/ or stubs/server/data)");
        this.backend = new Backend(JsonParser.parseString(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with the seed data loaded afresh. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StubServer s = new StubServer(http);
        http.createContext("/", s::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last verification code "sent" to this phone (null if none is pending). */
    public String codeFor(String phone) { return backend.codeFor(phone); }

    /** The next request to this API path (under /meepo_salt/) is answered with HTTP 500, as a failing server answers. */
    public void failNext(String apiPath) { failing.add(apiPath); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend listening on " + s.url() + " (app base URL " + s.url() + API + ")");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req q = new Req(ex);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API) && failing.remove(path.substring(API.length()))) {
                send(ex, 500, "text/plain", bytes("server error"));
            } else if (path.startsWith(API)) {
                Reply r;
                try {
                    r = backend.handle(path.substring(API.length()), q);
                } catch (ApiError e) {
                    r = new Reply(e.code, e.getMessage(), e.obj);
                }
                if (r == null) { send(ex, 404, "text/plain", bytes("not found")); return; }
                JsonObject env = new JsonObject();
                env.addProperty("resultCode", r.code);
                env.addProperty("resultMsg", r.msg);
                if (r.obj != null) env.add("object", r.obj);
                env.addProperty("responseTime", System.currentTimeMillis());
                sendJson(ex, absolutize(env, q.base()));
            } else if (path.startsWith("/sns/")) {
                JsonObject o = wechat.handle(path.substring(5), q);
                if (o == null) send(ex, 404, "text/plain", bytes("not found"));
                else sendJson(ex, absolutize(o, q.base()));
            } else if (path.startsWith("/files/")) {
                String name = path.substring(7);
                boolean safe = name.matches("\\w[\\w.-]*");
                byte[] b = safe ? backend.upload(name) : null;
                if (b == null && safe) b = resource("files/" + name);
                if (b == null) send(ex, 404, "text/plain", bytes("not found"));
                else send(ex, 200, mime(name), b);
            } else if (path.startsWith("/page/")) {
                String html = backend.page(path.substring(6));
                if (html == null) send(ex, 404, "text/plain", bytes("not found"));
                else send(ex, 200, "text/html;charset=UTF-8", bytes(html));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Turns "/files/.." and "/page/.." strings into absolute URLs on the request's host, except under KEEP_RELATIVE keys. */
    static JsonElement absolutize(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> en : o.entrySet())
                if (!KEEP_RELATIVE.contains(en.getKey())) en.setValue(absolutize(en.getValue(), base));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolutize(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/files/") || s.startsWith("/page/")) return new JsonPrimitive(base + s);
        }
        return e;
    }

    private static void sendJson(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", bytes(GSON.toJson(e)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String mime(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html;charset=UTF-8";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** A data file: from the class path (test resources, under stubserver/) or else from stubs/server/data. */
    static byte[] resource(String name) {
        try {
            InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
            if (in == null) {
                File f = new File(System.getProperty("stubserver.data", "stubs/server/data"), name);
                if (!f.isFile()) return null;
                in = new FileInputStream(f);
            }
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A request: query (and url-encoded form) parameters, multipart parts, and the host it was sent to. */
    static final class Req {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        private final String host;

        Req(HttpExchange ex) throws IOException {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null && !h.isEmpty() ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            decode(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type == null || body.length == 0) return;
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && m.find()) multipart(body, m.group(1));
            else if (type.startsWith("application/x-www-form-urlencoded")) decode(new String(body, StandardCharsets.UTF_8));
        }

        String base() { return "http://" + host; }

        String str(String k) { return params.get(k); }

        String need(String k) {
            String v = params.get(k);
            if (v == null || v.isEmpty()) throw new ApiError(500, "缺少参数: " + k);
            return v;
        }

        int needInt(String k) {
            try {
                return Integer.parseInt(need(k).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(500, "参数格式错误: " + k);
            }
        }

        private void decode(String query) throws UnsupportedEncodingException {
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        /** Text parts go to params, parts with a filename to files. */
        private void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = {'\r', '\n', '\r', '\n'};
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;  // past the delimiter and its CRLF (or "--" at the end)
                int next = indexOf(body, delim, start);
                int head = indexOf(body, blank, start);
                if (next < 0 || head < 0 || head > next) break;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) files.put(name.group(1), content);
                    else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** An API answer: resultCode, resultMsg and the "object" (null = left out). */
    static final class Reply {
        final int code;
        final String msg;
        final JsonElement obj;

        Reply(int code, String msg, JsonElement obj) {
            this.code = code;
            this.msg = msg;
            this.obj = obj;
        }
    }

    /** A failed API call, answered as {"resultCode":code,"resultMsg":message}. */
    static final class ApiError extends RuntimeException {
        final int code;
        final JsonElement obj;

        ApiError(int code, String msg) { this(code, msg, null); }

        ApiError(int code, String msg, JsonElement obj) {
            super(msg);
            this.code = code;
            this.obj = obj;
        }
    }
}
