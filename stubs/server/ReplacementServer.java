// Stands in for the app's backend: a small in-memory HTTP server answering the endpoints the app's
// REST clients call (see Backend for the handlers), plus a push outbox in place of FCM.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Start with {@code java -cp <classes>:<gson> server.ReplacementServer 18087}, or in-process with
 * {@link #start(int)} (0 = a free port). Point the app at {@link #baseUrl()} through the system
 * property {@code expresso.server}.
 */
public class ReplacementServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<String, H> exact = new HashMap<>();
    private final List<Object[]> patterns = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> outbox = new LinkedHashMap<>();
    final Backend backend;
    /** The beacon SDK part's cloud, on the same server (see Cloud). */
    public final Cloud cloud;

    interface H { Object on(Req r) throws Exception; }

    /** A request: path parameters ({@code *} segments), query/multipart values, JSON body, files. */
    static final class Req {
        String method, path;
        final List<String> p = new ArrayList<>();
        final Map<String, List<String>> q = new HashMap<>();
        final Map<String, List<String>> headers = new HashMap<>();
        JsonObject b = new JsonObject();
        JsonElement json; // the JSON body as sent (an object or an array)
        final List<Object[]> files = new ArrayList<>(); // {part name, file name, bytes}

        String s(String k) {
            JsonElement e = b.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            List<String> v = q.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        long l(String k) {
            try { String v = s(k); return v == null || v.trim().isEmpty() ? 0 : (long) Double.parseDouble(v.trim()); }
            catch (NumberFormatException e) { return 0; }
        }

        boolean yes(String k) { String v = s(k); return "true".equalsIgnoreCase(v) || "Y".equalsIgnoreCase(v); }

        List<String> all(String k) { List<String> v = q.get(k); return v == null ? new ArrayList<>() : v; }

        String header(String k) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isEmpty()) return e.getValue().get(0).split(",")[0].trim();
            return null;
        }

        /** A list value: a JSON array, or text holding one ("[a, b]", "12,34"). */
        JsonArray list(String k) { return Backend.arr(b.has(k) ? b.get(k) : s(k) == null ? null : new JsonPrimitive(s(k))); }
    }

    /** Raw answer: text/plain, or bytes served back (uploads). */
    static final class Raw {
        final byte[] bytes; final String type;
        int status = 200;
        Raw(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "replacement-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
        backend = new Backend(this);
        cloud = new Cloud(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) and returns it. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18087);
        System.out.println("Replacement server on " + s.baseUrl());
    }

    /** Registers a handler: "GET /app/order/*" (a * matches one path segment, read as r.p). */
    void on(String spec, H h) {
        for (String method : spec.split(" ")[0].split("\\|")) {
            String path = spec.split(" ")[1];
            if (path.contains("*")) patterns.add(new Object[]{method, path.split("/"), h});
            else exact.put(method + " " + path, h);
        }
    }

    // ---- push outbox (stands in for FCM): data messages per recipient userKey ----

    synchronized void push(String userKey, JsonObject message) {
        // A message with no recipient is dropped here without any error, unlike FCM, which rejects
        // a send request that names no target.
        if (userKey == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("message", message.toString());
        // Data messages are only kept in this in-memory outbox until takePushes removes them, and
        // none is delivered to a device, unlike FCM, which sends data messages to the registered
        // client app.
        outbox.computeIfAbsent(userKey, k -> new ArrayList<>()).add(data);
    }

    /** Returns and removes the data messages waiting for a user (each has the key "message"). */
    public synchronized List<Map<String, String>> takePushes(String userKey) {
        List<Map<String, String>> l = outbox.remove(userKey);
        return l == null ? new ArrayList<>() : l;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange x) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = parse(x);
            H h = route(r);
            if (h == null) { status = 404; out = Backend.err(404, "no such endpoint: " + r.method + " " + r.path); }
            else synchronized (this) { out = h.on(r); }
            if (out == null) { status = 404; out = Backend.err(404, "not found"); }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Backend.err(500, String.valueOf(e));
        }
        byte[] bytes;
        String type = "application/json;charset=UTF-8";
        if (out instanceof Raw) { bytes = ((Raw) out).bytes; type = ((Raw) out).type; status = ((Raw) out).status; }
        else bytes = GSON.toJson(out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out)).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = x.getResponseBody()) { os.write(bytes); }
    }

    private H route(Req r) {
        H h = exact.get(r.method + " " + r.path);
        if (h != null) return h;
        String[] segs = r.path.split("/");
        for (Object[] pat : patterns) {
            String[] ps = (String[]) pat[1];
            if (!pat[0].equals(r.method) || !(ps.length == segs.length || ps[ps.length - 1].equals("**") && segs.length >= ps.length)) continue;
            List<String> vals = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < ps.length && match; i++) {
                if (ps[i].equals("**")) vals.add(String.join("/", java.util.Arrays.copyOfRange(segs, i, segs.length)));
                else if (ps[i].equals("*")) vals.add(segs[i]);
                else match = ps[i].equals(segs[i]);
            }
            if (match) { r.p.addAll(vals); return (H) pat[2]; }
        }
        return null;
    }

    private static Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod().toUpperCase();
        r.path = x.getRequestURI().getPath().replaceAll("/{2,}", "/");
        r.headers.putAll(x.getRequestHeaders());
        query(x.getRequestURI().getRawQuery(), r.q);
        byte[] body = readAll(x.getRequestBody());
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        else if (type.startsWith("application/x-www-form-urlencoded")) query(new String(body, StandardCharsets.UTF_8), r.q);
        else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                // RestTemplate's JSON converter may send the JSON text once more as a JSON string.
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) e = JsonParser.parseString(e.getAsString());
                r.json = e;
                if (e.isJsonObject()) r.b = e.getAsJsonObject();
            } catch (RuntimeException ignored) { }
        }
        return r;
    }

    private static void query(String raw, Map<String, List<String>> q) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, n -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to r.q (repeated names keep every value), file parts to r.files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep), data = part.substring(sep + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.add(new Object[]{name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), bytes});
            else r.q.computeIfAbsent(name, n -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** JSON value of a plain Java value (JsonElement, String, Number, Boolean, Collection). */
    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object o : (Collection<?>) v) a.add(j(o)); return a; }
        return GSON.toJsonTree(v);
    }
}
