/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: the in-memory state all areas share, and the JSON pieces several of them build
 * (user basics, picture URLs, distances, daily counters).
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class User {
        int id;
        String email, password, facebookKey, firebaseKey;
        String firstname = "", gender = "", eyecolor = "", haircolor = "", interestedin, info, community;
        LocalDate birthdate;
        Integer cityId;
        int sizeincm;
        List<String> bodyarts = new ArrayList<>();
        boolean termsAccepted, justRegistered;
        long updatedAt = System.currentTimeMillis();
        Picture main;
        final List<Picture> pictures = new ArrayList<>();
        final List<Point> points = new ArrayList<>();
        final Map<String, String> device = new LinkedHashMap<>();
        // payments
        int balance;
        long subscribedUntil;
        final List<Map<String, Object>> history = new ArrayList<>();
        final Map<String, long[]> counters = new HashMap<>();   // type -> {day, used}
        final Set<String> coupons = new HashSet<>();
        // people
        final Set<Integer> winked = new HashSet<>(), hidden = new HashSet<>(), areaRevealed = new HashSet<>(),
                visitorsRevealed = new HashSet<>();
        final Set<Integer> hiddenNotes = new HashSet<>(), crossed = new HashSet<>();
        long visitsSeenAt, lastClose;
        long motdSeenDay = -1, motdDay = -1, motdRevealAt;   // the day's match (motdId), fixed on motdDay
        int motdId;
        String duaToken;

        boolean confirmed() {
            return ("male".equals(gender) || "female".equals(gender)) && birthdate != null;
        }

        int age() {
            return birthdate == null ? 0 : Period.between(birthdate, LocalDate.now()).getYears();
        }

        boolean subscribed() {
            return subscribedUntil > now();
        }

        Point last() {
            return points.isEmpty() ? null : points.get(points.size() - 1);
        }
    }

    static final class Token {
        String value, clientId;
        Integer userId;
        long expiresAt;
    }

    static final class Picture {
        int id, owner;
        byte[] bytes, blurred;
        String contentType;
    }

    /** A position of a user: uploaded tracking point or a lat/lng sent with a call. */
    static final class Point {
        double lat, lng;
        long time, seq;
    }

    static final class Note {
        int id, author;
        String message, forGender, type, title, city;
        Integer placeId;
        double lat, lng;
        long created, seq;
        final Set<Integer> likes = new LinkedHashSet<>(), spamBy = new HashSet<>();
    }

    static final class Chat {
        int id, a, b;                   // a started the chat
        String typeA, typeB;
        Integer noteId;
        String flirtText;
        long flirtTime;
        boolean revealed;               // note author showed themselves to the replier
        long created;
        final Map<Integer, Long> removedAt = new HashMap<>();
        final List<Msg> msgs = new ArrayList<>();

        int partner(int me) {
            return me == a ? b : a;
        }

        String type(int me) {
            return me == a ? typeA : typeB;
        }

        long latest(int me) {
            long t = msgs.isEmpty() ? created : msgs.get(msgs.size() - 1).time;
            return Math.max(t, removedAt.getOrDefault(me, 0L));
        }
    }

    static final class Msg {
        int id, author;
        String text;
        long time;
        boolean seen, notification;
    }

    static final class Visit {
        int visitor, visited;
        long time;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<Integer, Picture> pictures = new HashMap<>();
    final Map<Integer, Note> notes = new LinkedHashMap<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    final List<Visit> visits = new ArrayList<>();
    final Set<String> blocks = new HashSet<>();             // "blocker:blocked"
    final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>(),
            passwordResets = new ArrayList<>(), installs = new ArrayList<>(), acks = new ArrayList<>();
    final Map<String, Map<String, String>> devices = new HashMap<>();
    final Map<String, Integer> adEvents = new HashMap<>();  // "adId:type" -> count
    private int nextId = 1000;
    private long seq;
    private final SecureRandom random = new SecureRandom();

    int newId() {
        return ++nextId;
    }

    long nextSeq() {
        return ++seq;
    }

    String randomToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long today() {
        return now() / 86400;
    }

    /** A map from alternating keys and values; null values are left out of the JSON. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- reading request JSON: absent keys and JSON null give null ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String k) {
        try {
            String v = str(o, k);
            return v == null || v.isBlank() ? null : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Double dbl(JsonObject o, String k) {
        try {
            String v = str(o, k);
            return v == null || v.isBlank() ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** A birthday given as {"year","month","day"} or as an ISO date; null when absent or invalid. */
    static LocalDate date(JsonElement e) {
        try {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return LocalDate.parse(e.getAsString().trim());
            JsonObject o = e.getAsJsonObject();
            return LocalDate.of(integer(o, "year"), integer(o, "month"), integer(o, "day"));
        } catch (RuntimeException ex) {
            return null;
        }
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    boolean blocked(int x, int y) {
        return blocks.contains(x + ":" + y) || blocks.contains(y + ":" + x);
    }

    /** The newest chat of two users that x has not removed, or null. */
    Chat chatBetween(int x, int y) {
        Chat found = null;
        for (Chat c : chats.values())
            if (((c.a == x && c.b == y) || (c.a == y && c.b == x)) && !c.removedAt.containsKey(x)) found = c;
        return found;
    }

    /** Records a position sent along with a call, unless the user was there less than a minute ago. */
    Point here(User u, double lat, double lng) {
        Point last = u.last();
        if (last != null && now() - last.time < 60 && distance(lat, lng, last.lat, last.lng) < 50) return null;
        return addPoint(u, lat, lng, now());
    }

    /** Records a position; returns it. */
    Point addPoint(User u, double lat, double lng, long time) {
        Point p = new Point();
        p.lat = lat;
        p.lng = lng;
        p.time = time;
        p.seq = nextSeq();
        int i = u.points.size();
        while (i > 0 && u.points.get(i - 1).time > time) i--;
        u.points.add(i, p);
        if (u.points.size() > 2000) u.points.remove(0);
        return p;
    }

    /** Metres between two coordinates (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String pictureUrl(String base, Picture p) {
        return p == null ? null : base + "pictures/" + p.id + ".jpg";
    }

    static String blurredUrl(String base, Picture p) {
        return p == null ? null : base + "pictures/" + p.id + "_blurred.jpg";
    }

    /** ModelUserBasics; a hidden user shows only the blurred picture. */
    static Map<String, Object> basics(String base, User u, boolean hidden) {
        return map("id", u.id, "name", u.firstname, "age", u.age(),
                "picture", u.main == null ? "" : hidden ? blurredUrl(base, u.main) : pictureUrl(base, u.main),
                "picture_blurred", blurredUrl(base, u.main), "gender", u.gender.isEmpty() ? "undefined" : u.gender,
                "is_support", false);
    }

    /** Uses of a daily counter today (counters reset at midnight UTC). */
    static int used(User u, String type) {
        long[] c = u.counters.get(type);
        return c == null || c[0] != today() ? 0 : (int) c[1];
    }

    static void count(User u, String type) {
        u.counters.put(type, new long[]{today(), used(u, type) + 1});
    }
}
