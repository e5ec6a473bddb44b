/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: the people side. Crossings are computed from the stored positions of two users
 * (within crossing_meters and crossing_hours of each other); the stream (api3/stream) lists the
 * people crossed, people in the area and the notes nearby, paged by newer/older URLs. Also winks
 * and matches, daily counters, area reveal, block/hide, reports, other profiles, visits and the
 * match of the day.
 */
package stubs.backend;

import stubs.backend.Backend.Req;
import stubs.backend.Backend.Resp;
import stubs.backend.Store.Chat;
import stubs.backend.Store.Picture;
import stubs.backend.Store.Point;
import stubs.backend.Store.User;
import stubs.backend.Store.Visit;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class People {

    private final Backend b;
    private final Store s;
    private final double crossMetres, areaMetres;
    private final long crossSeconds;
    final int pageSize;

    People(Backend b) {
        this.b = b;
        this.s = b.store;
        crossMetres = b.settings.get("crossing_meters").getAsDouble();
        crossSeconds = b.settings.get("crossing_hours").getAsLong() * 3600;
        areaMetres = b.settings.get("area_meters").getAsDouble();
        pageSize = b.settings.get("page_size").getAsInt();
        b.route("GET", "stream", Backend.USER, this::stream);
        b.route("POST", "dejavu/(\\d+)/wink", Backend.USER, this::wink);
        b.route("POST PUT", "dejavu/add/(\\d+)", Backend.USER, this::revealArea);
        b.route("DELETE", "dejavu/(\\d+)", Backend.USER, r -> {
            User v = other(r, r.id(1));
            s.blocks.add(r.user.id + ":" + v.id);
            return Resp.json(Store.map("success", true, "reason", ""));
        });
        b.route("POST", "profile/report", Backend.USER, this::report);
        b.route("GET", "users/current/counters", Backend.USER, this::counters);
        b.route("GET", "profile/visits", Backend.USER, this::visits);
        b.route("PUT", "profile/visit/(\\d+)/reveal", Backend.USER, this::revealVisit);
        b.route("GET", "matchoftheday", Backend.USER, this::matchOfTheDay);
        b.route("PUT", "matchoftheday/(\\d+)/see", Backend.USER, r -> {
            User m = motd(r.user);
            if (m == null || m.id != r.id(1)) return Resp.fail(404, "This is not your match of the day.");
            r.user.motdSeenDay = Store.today();
            return Resp.ok();
        });
    }

    /** Another user the caller may see: 404 when unknown, deleted or blocked either way. */
    User other(Req r, int id) {
        User v = s.users.get(id);
        if (v == null || v == r.user || s.blocked(r.user.id, id)) throw new Backend.Fail(Resp.fail(404, "User not found."));
        return v;
    }

    // ---- crossings -----------------------------------------------------------------------------

    /** Where and how often two users crossed: the latest of their close positions, and all of mine. */
    static final class Crossing {
        Point at;
        long time, seq;
        final List<Point> mine = new ArrayList<>();
    }

    Crossing crossing(User me, User v) {
        Crossing c = null;
        int start = 0;
        for (Point p : me.points) {
            while (start < v.points.size() && v.points.get(start).time < p.time - crossSeconds) start++;
            for (int i = start; i < v.points.size() && v.points.get(i).time <= p.time + crossSeconds; i++) {
                Point q = v.points.get(i);
                if (Store.distance(p.lat, p.lng, q.lat, q.lng) > crossMetres) continue;
                if (c == null) c = new Crossing();
                c.mine.add(p);
                if (Math.max(p.time, q.time) >= c.time) {
                    c.at = p;
                    c.time = Math.max(p.time, q.time);
                    c.seq = Math.max(p.seq, q.seq);
                }
                break;
            }
        }
        return c;
    }

    void moved(User u, Point p) {
        if (p != null) moved(u, List.of(p));
    }

    /** After new positions: a first crossing with someone sends dejavu_update to both. */
    void moved(User u, List<Point> added) {
        if (added.isEmpty()) return;
        for (User v : s.users.values()) {
            if (v == u || u.crossed.contains(v.id) || s.blocked(u.id, v.id)) continue;
            boolean met = false;
            for (Point p : added)
                for (Point q : v.points)
                    if (Math.abs(p.time - q.time) <= crossSeconds && Store.distance(p.lat, p.lng, q.lat, q.lng) <= crossMetres) met = true;
            if (!met) continue;
            u.crossed.add(v.id);
            v.crossed.add(u.id);
            b.event(u.id, "dejavu_update", Store.map("uri", "djv:" + v.id));
            b.event(v.id, "dejavu_update", Store.map("uri", "djv:" + u.id));
        }
    }

    /** The caller's position for "nearby": lat/lng sent, else the last stored one, else the home city. */
    double[] position(Req r) {
        Double lat = r.pd("lat"), lng = r.pd("lng");
        if (lat != null && lng != null) return new double[]{lat, lng};
        Point last = r.user.last();
        if (last != null) return new double[]{last.lat, last.lng};
        Places.Place city = b.places.city(r.user.cityId);
        return city == null ? null : new double[]{city.lat, city.lng};
    }

    /** The place list of where two users met (ProfileToDejavu "encounters"). */
    private List<Object> encounters(Crossing c) {
        Map<Integer, Object[]> byPlace = new LinkedHashMap<>();
        if (c != null) for (Point p : c.mine) {
            Places.Place place = b.places.nearest(p.lat, p.lng);
            Object[] e = byPlace.computeIfAbsent(place.id, k -> new Object[]{place, 0, 0L, p});
            e[1] = (int) e[1] + 1;
            e[2] = Math.max((long) e[2], p.time);
        }
        List<Object> out = new ArrayList<>();
        for (Object[] e : byPlace.values()) {
            Places.Place place = (Places.Place) e[0], city = b.places.cityOf(place);
            Point p = (Point) e[3];
            out.add(Store.map("id", "location:" + place.id, "date", e[2], "title", place.name,
                    "city", city == null ? "" : city.name, "frequency", e[1],
                    "position", Store.map("lat", place.isCity ? p.lat : place.lat, "lon", place.isCity ? p.lng : place.lng)));
        }
        return out;
    }

    /** ModelHyperLocation of a point: the venue it is at (within 1 km), else the city, at the point. */
    Map<String, Object> location(double lat, double lng, String type) {
        Places.Place place = b.places.nearest(lat, lng), city = b.places.cityOf(place);
        boolean venue = !place.isCity;
        return Store.map("uri", "location:" + place.id, "latitude", venue ? place.lat : round(lat), "longitude", venue ? place.lng : round(lng),
                "city", city == null ? null : city.name, "country", city == null ? null : city.country,
                "address", venue ? place.subtitle : null, "title", place.name, "type", type);
    }

    private static double round(double v) {
        return Math.round(v * 1000) / 1000.0;
    }

    private static List<String> urls(String base, List<Picture> pictures) {
        List<String> out = new ArrayList<>();
        for (Picture p : pictures) out.add(Store.pictureUrl(base, p));
        return out;
    }

    // ---- stream --------------------------------------------------------------------------------

    /** gender filter values: null, "both" or "all" pass everyone; otherwise words like male / female. */
    static boolean genderOk(String filter, String gender) {
        if (filter == null) return true;
        Set<String> words = new HashSet<>(Arrays.asList(filter.toLowerCase().split("[^a-z]+")));
        boolean f = words.contains("female") || words.contains("women") || words.contains("f");
        boolean m = words.contains("male") || words.contains("men") || words.contains("m");
        if (words.contains("both") || words.contains("all") || (!f && !m)) return true;
        return ("female".equals(gender) && f) || ("male".equals(gender) && m);
    }

    /**
     * GET api3/stream: people crossed and people in the area (djv items) and notes nearby (flirt
     * items), newest first by sort_index; "after"/"before" page towards newer/older items. Filters:
     * minage, maxage, iinpeople (gender of people), iinnotes, notetype, notesgenderto (Notes).
     */
    private Resp stream(Req r) {
        User me = r.user;
        Double lat = r.pd("lat"), lng = r.pd("lng");
        if (lat != null && lng != null) moved(me, s.here(me, lat, lng));
        Map<String, String> cursor = new LinkedHashMap<>(r.params);
        String background = r.p("background");
        if (background != null && background.contains("?")) Req.parseForm(background.substring(background.indexOf('?') + 1), cursor);
        Long after = Req.number(cursor.get("after")), before = Req.number(cursor.get("before"));
        double[] pos = position(r);
        Integer minAge = r.pi("minage"), maxAge = r.pi("maxage");

        List<Map<String, Object>> items = new ArrayList<>();
        for (User v : s.users.values()) {
            if (v == me || s.blocked(me.id, v.id) || me.hidden.contains(v.id) || !genderOk(r.p("iinpeople"), v.gender)) continue;
            if (v.age() > 0 && ((minAge != null && v.age() < minAge) || (maxAge != null && maxAge < 99 && v.age() > maxAge))) continue;
            Crossing c = crossing(me, v);
            Point last = v.last();
            if (c != null) items.add(dejavuItem(r.base, me, v, c, false));
            else if (pos != null && last != null && Store.now() - last.time <= 7 * 86400
                    && Store.distance(pos[0], pos[1], last.lat, last.lng) <= areaMetres)
                items.add(dejavuItem(r.base, me, v, null, !me.areaRevealed.contains(v.id)));
        }
        items.addAll(b.notes.streamItems(r, pos));
        items.sort(Comparator.comparingLong((Map<String, Object> m) -> (long) m.get("sort_index")).reversed());
        long newest = items.isEmpty() ? 0 : (long) items.get(0).get("sort_index");
        items.removeIf(m -> (after != null && (long) m.get("sort_index") <= after) || (before != null && (long) m.get("sort_index") >= before));
        List<Map<String, Object>> page = new ArrayList<>(items.subList(0, Math.min(pageSize, items.size())));
        long top = page.isEmpty() ? (after != null ? after : newest) : (long) page.get(0).get("sort_index");
        // a page with items always links to the next older one; an empty page there ends the app's paging
        String older = page.isEmpty() ? null : r.base + "api3/stream?before=" + page.get(page.size() - 1).get("sort_index");
        return Resp.json(Store.map("data", page, "newer", r.base + "api3/stream?after=" + top, "older", older, "clear_cache", false));
    }

    /** A "djv" stream item; an unrevealed area match shows only blurred pictures. */
    Map<String, Object> dejavuItem(String base, User me, User v, Crossing c, boolean area) {
        Point at = c != null ? c.at : v.last();
        long time = c != null ? c.time : at.time;
        Chat chat = s.chatBetween(me.id, v.id);
        Places.Place home = b.places.city(v.cityId);
        Point last = v.last();
        String gender = v.gender.isEmpty() ? "undefined" : v.gender;
        Map<String, Object> location = location(at.lat, at.lng, "djv");
        Map<String, Object> payload = Store.map("user_id", v.id, "chat_id", chat == null ? 0 : chat.id,
                "eyecolor", v.eyecolor, "haircolor", v.haircolor, "info", v.info,
                "profile_picture", area ? Store.blurredUrl(base, v.main) : Store.pictureUrl(base, v.main),
                "firstname", v.firstname, "gender", gender, "show_new_until", time + 86400, "age", v.age(),
                "sizeincm", v.sizeincm, "habitation", home == null ? null : home.name, "bodyarts", v.bodyarts,
                "pictures", area ? List.of() : urls(base, v.pictures), "winked", me.winked.contains(v.id),
                "directmessage", chat != null, "crossed_paths", c == null ? 0 : c.mine.size(),
                "approximate_timepoint", Store.map("latitude", round(at.lat), "longitude", round(at.lng), "time", time),
                "encounters", encounters(c),
                "last_seen_location", Store.map("uri", "lastseen:" + v.id, "latitude", String.valueOf(round(last.lat)),
                        "longitude", String.valueOf(round(last.lng)), "title", b.places.nearest(last.lat, last.lng).name,
                        "city", home == null ? null : home.name),
                "last_seen_timestamp", last.time, "fast_replies", false, "area", area, "area_badge", area);
        return Store.map("uri", "djv:" + v.id, "type", "djv", "sort_index", c != null ? c.seq : at.seq, "timestamp", time,
                "location", location, "title", location.get("title"), "gender", gender, "age", v.age(),
                "city", location.get("city"), "payload", payload);
    }

    // ---- other profile, winks, reveal, report ---------------------------------------------------

    /** GET api2/profile?id&source: another user in the shape ProfileToDejavuDeserializer reads; a source records a visit. */
    Resp otherProfile(Req r) {
        User me = r.user;
        Integer id = r.pi("id");
        User v = id != null && id == me.id ? me : other(r, id == null ? -1 : id);
        if (v != me && r.p("source") != null) {
            Visit visit = new Visit();
            visit.visitor = me.id;
            visit.visited = v.id;
            visit.time = Store.now();
            s.visits.add(visit);
            Map<String, Object> update = generalUpdate(1, "visitors", "New visitor", me.firstname + " visited your profile",
                    Store.blurredUrl(r.base, me.main));
            update.put("replace_badge", false);     // one more on the visitors tab's badge
            b.event(v.id, "general_update", update);
        }
        Crossing c = v == me ? null : crossing(me, v);
        Places.Place home = b.places.city(v.cityId);
        List<Object> pictures = Accounts.pictures(v, r.base);
        Chat chat = s.chatBetween(me.id, v.id);
        Map<String, Object> user = Store.map("id", v.id, "firstname", v.firstname, "gender", v.gender.isEmpty() ? "undefined" : v.gender,
                "info", v.info, "sizeincm", v.sizeincm, "haircolor", v.haircolor, "eyecolor", v.eyecolor, "fast_replies", false,
                "residence", home == null ? null : Store.map("id", home.id, "name", home.name), "bodyarts", v.bodyarts,
                "profilepicturepath", Store.pictureUrl(r.base, v.main), "pictures", pictures, "age", v.age());
        return Resp.json(Store.map("user", user, "winked", me.winked.contains(v.id) ? 1 : 0, "age", v.age(),
                "approximate_timepoint", c == null ? null : Store.map("latitude", round(c.at.lat), "longitude", round(c.at.lng), "time", c.time),
                "commonlikes", List.of(), "encounters", encounters(c), "chat_id", chat == null ? 0 : chat.id,
                "crossed_paths", c == null ? 0 : c.mine.size()));
    }

    static Map<String, Object> generalUpdate(int badge, String redirect, String title, String message, String picture) {
        return Store.map("badge", badge, "replace_badge", true, "redirect", redirect, "title", title,
                "message", message, "picture_path", picture == null ? "" : picture);
    }

    /** POST api4/dejavu/{id}/wink: a wink back makes a match with a "dejavu" chat. */
    private Resp wink(Req r) {
        User me = r.user, v = other(r, r.id(1));
        Chat chat = s.chatBetween(me.id, v.id);
        if (me.winked.contains(v.id))
            return Resp.json(winkJson(r, v, v.winked.contains(me.id), chat, true));
        if (!b.payments.use(me, "wink", v)) return Resp.limit("You have used all your winks for today.");
        me.winked.add(v.id);
        boolean mutual = v.winked.contains(me.id);
        if (mutual) {
            if (chat == null) chat = b.chats.open(me, v, "dejavu", "dejavu", null);
            for (User[] pair : new User[][]{{me, v}, {v, me}})
                b.event(pair[0].id, "general_update", generalUpdate(b.chats.unreadCount(pair[0]), "chat/" + chat.id,
                        "It's a match!", "You and " + pair[1].firstname + " winked at each other.", Store.pictureUrl(r.base, pair[1].main)));
        } else {
            b.event(v.id, "general_update", generalUpdate(b.chats.unreadCount(v), "winkprofile/" + me.id,
                    "New wink", me.firstname + " winked at you.", Store.pictureUrl(r.base, me.main)));
        }
        return Resp.json(winkJson(r, v, mutual, chat, false));
    }

    private static Map<String, Object> winkJson(Req r, User v, boolean mutual, Chat chat, boolean already) {
        return Store.map("success", true, "user", v.id, "profilepicture", Store.pictureUrl(r.base, v.main), "found", mutual,
                "chatid", String.valueOf(mutual && chat != null ? chat.id : 0), "alreadysent", already);
    }

    /** POST api4/dejavu/add/{id}: reveals an area match, counted by the daily area_reveal counter. */
    private Resp revealArea(Req r) {
        User me = r.user, v = other(r, r.id(1));
        if (!me.areaRevealed.contains(v.id)) {
            if (!b.payments.use(me, "area_reveal", v)) return Resp.limit("You have used all your area reveals for today.");
            me.areaRevealed.add(v.id);
        }
        return Resp.json(Store.map("success", true, "reason", ""));
    }

    /** POST api3/profile/report: {"reportprofile": {user_id, reason_id, text, block}}; block also blocks. */
    private Resp report(Req r) {
        JsonObject o = r.obj(), rep = Store.obj(o, "reportprofile");
        if (rep == null) rep = o;
        Integer id = Store.integer(rep, "user_id");
        User v = other(r, id == null ? -1 : id);
        s.reports.add(Store.map("reporter", r.user.id, "user", v.id, "reason_id", Store.integer(rep, "reason_id"),
                "text", Store.str(rep, "text"), "time", Store.now()));
        if ("true".equals(Store.str(rep, "block"))) s.blocks.add(r.user.id + ":" + v.id);
        return Resp.json(Store.map("success", true, "reason", ""));
    }

    /** GET /api2/users/current/counters: the daily wink, direct_message and area_reveal counters. */
    private Resp counters(Req r) {
        List<Object> out = new ArrayList<>();
        for (String type : new String[]{"wink", "direct_message", "area_reveal"})
            out.add(Store.map("type", type, "value", Store.used(r.user, type), "limit", b.payments.limit(type),
                    "resetTime", (Store.today() + 1) * 86400, "resetInterval", 86400, "isUnlimited", r.user.subscribed()));
        return Resp.json(out);
    }

    // ---- visits ----------------------------------------------------------------------------------

    /** GET api3/profile/visits: the latest visit of each visitor; unrevealed ones show no picture. */
    private Resp visits(Req r) {
        User me = r.user;
        Map<Integer, Visit> latest = new LinkedHashMap<>();
        for (Visit v : s.visits)
            if (v.visited == me.id && s.users.containsKey(v.visitor) && !s.blocked(me.id, v.visitor)) latest.put(v.visitor, v);
        List<Visit> list = new ArrayList<>(latest.values());
        list.sort(Comparator.comparingLong((Visit v) -> v.time).reversed());
        List<Object> out = new ArrayList<>();
        for (Visit visit : list) {
            User v = s.users.get(visit.visitor);
            boolean revealed = me.visitorsRevealed.contains(v.id);
            out.add(Store.map("user_id", v.id, "firstname", v.firstname, "age", v.age(), "visit_timestamp", visit.time,
                    "revealed", revealed, "profile_picture", revealed ? Store.pictureUrl(r.base, v.main) : null,
                    "picture_blurred", Store.blurredUrl(r.base, v.main), "isNew", visit.time > me.visitsSeenAt));
        }
        me.visitsSeenAt = Store.now();
        return Resp.json(out);
    }

    /** PUT api3/profile/visit/{id}/reveal[?action=1]: shows who a visitor is. */
    private Resp revealVisit(Req r) {
        User me = r.user, v = other(r, r.id(1));
        if (s.visits.stream().noneMatch(x -> x.visitor == v.id && x.visited == me.id)) return Resp.fail(404, "This user has not visited you.");
        if (!Objects.equals(r.pi("action"), 0)) me.visitorsRevealed.add(v.id);
        return Resp.json(Store.map("success", true, "reason", ""));
    }

    // ---- match of the day ------------------------------------------------------------------------

    /** Today's match: picked per day among users of the gender the caller is interested in, without a chat; kept until blocked or gone. */
    User motd(User me) {
        User kept = me.motdDay == Store.today() ? s.users.get(me.motdId) : null;
        if (kept != null && !s.blocked(me.id, kept.id)) return kept;
        List<User> candidates = new ArrayList<>();
        for (User v : s.users.values())
            if (v != me && !s.blocked(me.id, v.id) && !me.hidden.contains(v.id) && s.chatBetween(me.id, v.id) == null
                    && v.confirmed() && genderOk(me.interestedin, v.gender)) candidates.add(v);
        if (candidates.isEmpty()) return null;
        return candidates.get(Math.floorMod(Objects.hash(Store.today(), me.id), candidates.size()));
    }

    /** GET api3/matchoftheday?allow_preview: the first fetch fixes the day's match; a preview (no picture) until a few seconds after. */
    private Resp matchOfTheDay(Req r) {
        User me = r.user, v = motd(me);
        if (v == null) return Resp.fail(404, "There is no match of the day.");
        long start = Store.today() * 86400;
        if (me.motdDay != Store.today() || me.motdId != v.id) {
            me.motdDay = Store.today(); me.motdId = v.id; me.motdRevealAt = Store.now() + 5;
        }
        boolean seen = me.motdSeenDay == Store.today(), preview = Objects.equals(r.pi("allow_preview"), 1) && Store.now() < me.motdRevealAt;
        List<String> reasons = new ArrayList<>();
        if (me.cityId != null && me.cityId.equals(v.cityId)) reasons.add("same_city");
        if (crossing(me, v) != null) reasons.add("crossed_paths");
        if (me.age() > 0 && Math.abs(me.age() - v.age()) <= 5) reasons.add("similar_age");
        Places.Place home = b.places.city(v.cityId);
        return Resp.json(Store.map("is_preview", preview,
                "teaser_text", home == null ? null : v.firstname + " lives in " + home.name,
                "user_id", v.id, "firstname", v.firstname, "age", v.age(), "gender", v.gender,
                "profile_picture", preview ? null : Store.pictureUrl(r.base, v.main), "picture_blurred", Store.blurredUrl(r.base, v.main),
                "created_at", start, "reveal_time", me.motdRevealAt, "valid_until", start + 86400, "seen", seen, "free", true,
                "match_reasons", reasons));
    }
}
