/*
 * Stand-in for the app's backend server (https://<subdomain>.service.example/ and the push-ack
 * host), because that server cannot be reached from this machine. An in-process HTTP server on
 * 127.0.0.1 that keeps accounts, tokens, pictures, locations, notes, chats and credits in memory
 * and serves the endpoints the app's live code calls (app/api/BibflirtApi.kt and the raw OkHttp
 * calls). Only the JDK's com.sun.net.httpserver and Gson are used.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/** Starts, routes and stops the stand-in server; the areas (Accounts, People, ...) add the routes. */
public final class Backend {

    /** Pusher app key and secret: api2/config hands out the key, api2/pusher/auth signs with the secret. */
    public static final String PUSHER_KEY = "bibflirt-standin-key";
    public static final String PUSHER_SECRET = "bibflirt-standin-secret";
    public static final String PUSHER_APP_ID = "bibflirt-standin";

    /** Receives the realtime events (channel "private-<userId>") for a Pusher stand-in to forward. */
    public interface EventListener {
        void onEvent(String channel, String event, String jsonData);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int NONE = 0, CLIENT = 1, USER = 2;

    final Store store = new Store();
    final JsonObject settings = loadJson("server.json");
    final Places places = new Places(loadJson("places.json"));
    final People people;
    final Notes notes;
    final Chats chats;
    final Payments payments;
    long accessLifetime = settings.get("access_token_lifetime").getAsLong();
    long refreshLifetime = settings.get("refresh_token_lifetime").getAsLong();

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService pool;
    private volatile EventListener listener;
    private final ThreadLocal<List<String[]>> pending = ThreadLocal.withInitial(ArrayList::new);
    /** Requests whose path (as the routes see it) matches this are cut off unanswered, as by a dropped connection; null: none. */
    volatile Pattern dropped;

    private Backend(int port) throws IOException {
        new Accounts(this);
        people = new People(this);
        notes = new Notes(this);
        chats = new Chats(this);
        payments = new Payments(this);
        new Misc(this);
        places.routes(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Lifetimes in seconds of newly issued access and refresh tokens (server.json: 3600 and 14 days). */
    public void setTokenLifetimes(long accessSeconds, long refreshSeconds) {
        synchronized (store) {
            accessLifetime = accessSeconds;
            refreshLifetime = refreshSeconds;
        }
    }

    /** Pusher channel auth for a private channel: {"auth":"key:hex(HMAC-SHA256(secret, socketId:channel))"}. */
    public String pusherAuth(String socketId, String channel) {
        return pusherAuth(socketId, channel, null);
    }

    /** As above; for presence channels the channel data is signed too and returned as channel_data. */
    public String pusherAuth(String socketId, String channel, String channelData) {
        String toSign = socketId + ":" + channel + (channelData == null ? "" : ":" + channelData);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("auth", PUSHER_KEY + ":" + hmacHex(PUSHER_SECRET, toSign));
        if (channelData != null) out.put("channel_data", channelData);
        return GSON.toJson(out);
    }

    static String hmacHex(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Standalone use: java stubs.backend.Backend [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        b.setEventListener((channel, event, data) -> System.out.println("event " + channel + " " + event + " " + data));
        System.out.println("backend stand-in listening on " + b.baseUrl());
    }

    // ---- events ----------------------------------------------------------------------------

    /** Queues an event; it is handed to the listener once the request has left the store lock. */
    void event(int userId, String event, Object data) {
        pending.get().add(new String[]{"private-" + userId, event, GSON.toJson(data)});
    }

    // ---- routing -----------------------------------------------------------------------------

    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    private static final class Route {
        final String methods;
        final Pattern pattern;
        final int auth;
        final Handler handler;

        Route(String methods, String regex, int auth, Handler handler) {
            this.methods = methods;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /**
     * Adds a route. The regex matches the path without its leading "/" and without an
     * "api2/".."api5/" prefix, so "api3/chats" and "api4/chats" reach the same handler.
     */
    void route(String methods, String regex, int auth, Handler handler) {
        routes.add(new Route(methods, regex, auth, handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Pattern drop = dropped;
        if (drop != null && drop.matcher(ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^api\\d/", "")).matches()) {
            ex.close();
            return;
        }
        Resp resp;
        try {
            resp = dispatch(new Req(this, ex));
        } catch (Fail f) {
            resp = f.resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.json(500, Store.map("success", false, "reason", String.valueOf(e)));
        }
        List<String[]> events = new ArrayList<>(pending.get());
        pending.get().clear();
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean noBody = resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
        ex.close();
        EventListener l = listener;
        if (l != null) for (String[] e : events) l.onEvent(e[0], e[1], e[2]);
    }

    private Resp dispatch(Req r) throws Exception {
        String path = r.path.replaceFirst("^/+", "").replaceFirst("^api\\d/", "");
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.methods.contains(r.method)) continue;
            r.m = m;
            synchronized (store) {
                if (route.auth != NONE) authorize(r, route.auth);
                return route.handler.handle(r);
            }
        }
        return Resp.json(pathKnown ? 405 : 404, Store.map("success", false, "reason", "no such endpoint: " + r.method + " " + r.path));
    }

    /** OAuth2 bearer check: access_token from the query, a form body or an Authorization header. */
    private void authorize(Req r, int level) {
        String value = r.p("access_token");
        String header = r.header("Authorization");
        if (value == null && header != null && header.regionMatches(true, 0, "Bearer ", 0, 7)) value = header.substring(7).trim();
        if (value == null || value.isEmpty())
            throw new Fail(Resp.json(401, Store.map("error", "access_denied", "error_description", "OAuth2 authentication required")));
        Store.Token t = store.accessTokens.get(value);
        Store.User u = t == null || t.userId == null ? null : store.users.get(t.userId);
        if (t == null || (t.userId != null && u == null))
            throw new Fail(Resp.json(401, Store.map("error", "invalid_grant", "error_description", "The access token provided is invalid.")));
        if (t.expiresAt <= Store.now())
            throw new Fail(Resp.json(401, Store.map("error", "invalid_grant", "error_description", "The access token provided has expired.")));
        if (level == USER && u == null)
            throw new Fail(Resp.json(403, Store.map("error", "access_denied", "error_description", "This call needs a signed-in user.")));
        r.token = t;
        r.user = u;
    }

    // ---- settings ----------------------------------------------------------------------------

    /**
     * Reads a settings file of this folder: from the class path (stubs/backend/NAME), else from the
     * directory in system property backend.settingsDir, else from stubs/java/stubs/backend/ under the
     * working directory.
     */
    static JsonObject loadJson(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in != null) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String dir = System.getProperty("backend.settingsDir");
        for (Path p : new Path[]{dir == null ? null : Paths.get(dir, name), Paths.get("stubs", "java", "stubs", "backend", name)}) {
            try {
                if (p != null && Files.isRegularFile(p)) return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("backend settings file not found: " + name);
    }

    // ---- request / response ------------------------------------------------------------------

    /** One request: method, decoded path, query and form parameters, JSON or raw body. */
    static final class Req {
        final Backend b;
        final String method, path, base;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange ex;
        JsonElement json;
        Matcher m;
        Store.User user;
        Store.Token token;

        Req(Backend b, HttpExchange ex) throws IOException {
            this.b = b;
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + b.port()) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = ex.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0)
                raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
            body = raw;
            String type = String.valueOf(header("Content-Type")).toLowerCase();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw new Fail(Resp.json(400, Store.map("success", false, "reason", "malformed JSON")));
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(text, form);
                form.forEach(params::putIfAbsent);
            }
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                into.putIfAbsent(k, v);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A parameter, null when absent or empty. */
        String p(String k) {
            String v = params.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        Integer pi(String k) {
            try {
                return p(k) == null ? null : Integer.valueOf(p(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(Resp.json(400, Store.map("success", false, "reason", "bad number: " + k)));
            }
        }

        Long pl(String k) {
            return number(p(k));
        }

        /** A whole number from text; null when absent, 400 when not a number. */
        static Long number(String v) {
            try {
                return v == null || v.isBlank() ? null : Long.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(Resp.json(400, Store.map("success", false, "reason", "bad number: " + v)));
            }
        }

        Double pd(String k) {
            try {
                return p(k) == null ? null : Double.valueOf(p(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(Resp.json(400, Store.map("success", false, "reason", "bad number: " + k)));
            }
        }

        int id(int group) {
            return Integer.parseInt(m.group(group));
        }

        /** The JSON body as an object ({} when absent). */
        JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    static final class Resp {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Resp json(Object data) {
            return json(200, data);
        }

        static Resp json(int status, Object data) {
            Resp r = new Resp(status, GSON.toJson(data).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            r.headers.put("Cache-Control", "no-store");
            return r;
        }

        static Resp ok() {
            return json(Store.map("success", true));
        }

        /** {"success":false,"reason":...} with the given status. */
        static Resp fail(int status, String reason) {
            return json(status, Store.map("success", false, "reason", reason));
        }

        /** 403 with limitReached, read by the app as CountersErrorBody to open a paywall. */
        static Resp limit(String reason) {
            return json(403, Store.map("success", false, "error", true, "limitReached", true, "reason", reason, "error_description", reason));
        }
    }

    /** Ends a request early with the given response. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Resp resp;

        Fail(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }
}
