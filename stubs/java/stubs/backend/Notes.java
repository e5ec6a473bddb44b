/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: notes written at a place (api2/flirtmessages/create), shown in the stream of
 * people nearby, popular notes, one note by id, likes and their voters, spam reports, the own
 * notes and deleting or hiding an item (DELETE api3/{uri}).
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.Backend.Req;
import stubs.backend.Backend.Resp;
import stubs.backend.Store.Chat;
import stubs.backend.Store.Note;
import stubs.backend.Store.Point;
import stubs.backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Notes {

    private final Backend b;
    private final Store s;
    private final double nearMetres;
    private final int spamThreshold;

    Notes(Backend b) {
        this.b = b;
        this.s = b.store;
        nearMetres = b.settings.get("notes_meters").getAsDouble();
        spamThreshold = b.settings.get("spam_hide_threshold").getAsInt();
        b.route("POST", "flirtmessages/create", Backend.USER, this::create);
        b.route("GET", "flirt/popular", Backend.USER, this::popular);
        b.route("POST", "flirt/votes", Backend.USER, this::votes);
        b.route("GET", "publication:(\\d+)", Backend.USER, r -> {
            Note n = s.notes.get(r.id(1));
            if (n == null || !visible(r.user, n)) return Resp.fail(404, "This note does not exist any more.");
            return Resp.json(item(n, r.user, r.base));
        });
        b.route("POST", "([a-z]+:)?(\\d+)/vote/(like|neutralize)", Backend.USER, this::vote);
        b.route("POST", "([a-z]+:)?(\\d+)/spam", Backend.USER, r -> {
            note(r).spamBy.add(r.user.id);
            return Resp.json(Store.map("success", true, "result", "Thank you, the note has been reported."));
        });
        b.route("GET", "myflirts", Backend.USER, this::myNotes);
        b.route("DELETE", "([a-z]+:)?(\\d+)", Backend.USER, this::deleteItem);
    }

    /** The note an item uri names ("flirt:42", "publication:42" or "42"), one the caller may see. */
    private Note note(Req r) {
        Note n = anyNote(r);
        if (!visible(r.user, n)) throw new Backend.Fail(Resp.fail(404, "This note does not exist any more."));
        return n;
    }

    private Note anyNote(Req r) {
        Note n = "djv:".equals(r.m.group(1)) ? null : s.notes.get(r.id(2));
        if (n == null) throw new Backend.Fail(Resp.fail(404, "This note does not exist any more."));
        return n;
    }

    private boolean hidden(Note n) {
        return n.spamBy.size() >= spamThreshold;
    }

    boolean visible(User me, Note n) {
        return n.author == me.id || (!hidden(n) && !me.hiddenNotes.contains(n.id) && !n.spamBy.contains(me.id)
                && !s.blocked(me.id, n.author));
    }

    /** POST api2/flirtmessages/create {"form": {message, gender, type, latitude, longitude, locationid, city}}. */
    private Resp create(Req r) {
        User me = r.user;
        JsonObject form = Store.obj(r.obj(), "form");
        String message = Store.str(form, "message");
        if (message == null || message.isBlank()) return created(400, false, "Please write a note.");
        if (message.length() > 1000) return created(400, false, "The note is too long.");
        Double lat = Store.dbl(form, "latitude"), lng = Store.dbl(form, "longitude");
        Places.Place place = b.places.place(Store.integer(form, "locationid"));
        if (lat == null || lng == null) {
            Places.Place at = place != null ? place : b.places.city(Store.integer(form, "city"));
            Point last = me.last();
            if (at != null) {
                lat = at.lat;
                lng = at.lng;
            } else if (last != null) {
                lat = last.lat;
                lng = last.lng;
            } else return created(400, false, "Please choose a place for the note.");
        }
        if (place == null) place = b.places.nearest(lat, lng);
        Places.Place city = b.places.cityOf(place);
        String forGender = Store.str(form, "gender"), type = Store.str(form, "type");
        Note n = new Note();
        n.id = s.newId();
        n.author = me.id;
        n.message = message.trim();
        n.forGender = "male".equals(forGender) || "female".equals(forGender) ? forGender : "both";
        n.type = "personal".equals(type) || "generalgps".equals(type) ? type : "general";
        n.lat = lat;
        n.lng = lng;
        n.placeId = place.id;
        n.title = place.name;
        n.city = city == null ? null : city.name;
        n.created = Store.now();
        n.seq = s.nextSeq();
        s.notes.put(n.id, n);
        for (User v : s.users.values()) {
            if (v == me || s.blocked(me.id, v.id)) continue;
            Point last = v.last();
            Places.Place home = b.places.city(v.cityId);
            double[] pos = last != null ? new double[]{last.lat, last.lng} : home != null ? new double[]{home.lat, home.lng} : null;
            if (pos != null && Store.distance(pos[0], pos[1], n.lat, n.lng) <= nearMetres)
                b.event(v.id, "dejavu_update", Store.map("uri", "flirt:" + n.id));
        }
        return created(200, true, "Your note is published.");
    }

    private static Resp created(int status, boolean success, String result) {
        return Resp.json(status, Store.map("success", success, "published", success, "result", result));
    }

    /** Stream items of the notes near pos (all notes when pos is unknown), filtered as the stream asks. */
    List<Map<String, Object>> streamItems(Req r, double[] pos) {
        User me = r.user;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Note n : s.notes.values()) {
            User author = s.users.get(n.author);
            boolean own = n.author == me.id;
            if (author == null || !visible(me, n)) continue;
            if (!own && pos != null && Store.distance(pos[0], pos[1], n.lat, n.lng) > nearMetres) continue;
            if (!own && (!People.genderOk(r.p("iinnotes"), author.gender) || !typeOk(r.p("notetype"), n.type)
                    || !(n.forGender.equals("both") || People.genderOk(r.p("notesgenderto"), n.forGender)))) continue;
            out.add(item(n, me, r.base));
        }
        return out;
    }

    /** notetype: missed_connection (personal notes), socialize (general notes), both. */
    private static boolean typeOk(String filter, String type) {
        if (filter == null) return true;
        boolean personal = filter.contains("missed") || filter.contains("personal");
        boolean general = filter.contains("social") || filter.contains("general");
        return personal == general || personal == type.equals("personal");
    }

    /** The people who liked [n] but [me] (the app shows the own like in a row of its own). */
    private List<Object> voters(Note n, User me, String base, int max) {
        List<Object> out = new ArrayList<>();
        for (int id : n.likes) {
            User u = s.users.get(id);
            if (u == null || u == me || out.size() >= max) continue;
            out.add(Store.map("first_name", u.firstname, "profile_picture", Store.pictureUrl(base, u.main), "user_id", u.id));
        }
        return out;
    }

    private Map<String, Object> location(Note n) {
        return Store.map("uri", "location:" + n.placeId, "latitude", n.lat, "longitude", n.lng, "city", n.city,
                "title", n.title, "type", "flirt");
    }

    /** A "flirt" stream item (HyperItemBaseDeserializer / ModelHyperZenreNix). */
    Map<String, Object> item(Note n, User me, String base) {
        User author = s.users.get(n.author);
        String gender = author.gender.isEmpty() ? "undefined" : author.gender;
        boolean liked = n.likes.contains(me.id);
        Chat chat = b.chats.noteChat(me, n);
        Map<String, Object> payload = Store.map("message", n.message, "gender", gender, "for_gender", n.forGender,
                "status", "published", "reported", n.spamBy.contains(me.id), "chat_id", chat == null ? 0 : chat.id,
                "fast_replies", false, "share_url", base + "note/" + n.id, "is_own", n.author == me.id, "type", n.type,
                "voted", liked ? 1 : 0, "likes", n.likes.size(), "vote_state", liked ? "like" : "neutral",
                "like_count", n.likes.size(), "votes", voters(n, me, base, Integer.MAX_VALUE));
        return Store.map("uri", "flirt:" + n.id, "type", "flirt", "sort_index", n.seq, "timestamp", n.created,
                "location", location(n), "title", n.title, "gender", gender, "for_gender", n.forGender, "age", author.age(),
                "city", n.city, "payload", payload);
    }

    /** GET api3/flirt/popular: the most liked notes the caller may see. */
    private Resp popular(Req r) {
        List<Note> list = new ArrayList<>();
        for (Note n : s.notes.values()) if (!n.likes.isEmpty() && visible(r.user, n) && s.users.containsKey(n.author)) list.add(n);
        list.sort(Comparator.comparingInt((Note n) -> n.likes.size()).thenComparingLong(n -> n.seq).reversed());
        List<Object> items = new ArrayList<>();
        for (Note n : list.subList(0, Math.min(20, list.size()))) items.add(item(n, r.user, r.base));
        return Resp.json(Store.map("items", items));
    }

    /** POST api3/flirt/votes?preview {"flirt_ids": [...]}: likes and voters (three with preview=1). */
    private Resp votes(Req r) {
        boolean preview = Integer.valueOf(1).equals(r.pi("preview"));
        List<Object> likes = new ArrayList<>();
        if (r.obj().has("flirt_ids") && r.obj().get("flirt_ids").isJsonArray())
            for (JsonElement e : r.obj().getAsJsonArray("flirt_ids")) {
                Note n = e.isJsonPrimitive() ? s.notes.get(e.getAsInt()) : null;
                if (n == null || !visible(r.user, n)) continue;
                boolean liked = n.likes.contains(r.user.id);
                likes.add(Store.map("flirt_id", n.id, "likes", n.likes.size(), "vote_state", liked ? "like" : "neutral",
                        "votes", voters(n, r.user, r.base, preview ? 3 : Integer.MAX_VALUE)));
            }
        return Resp.json(Store.map("likes", likes));
    }

    /** POST api3/{uri}/vote/like and /vote/neutralize. */
    private Resp vote(Req r) {
        Note n = note(r);
        User me = r.user;
        if (n.author == me.id) return Resp.json(Store.map("success", false, "result", "You cannot like your own note."));
        if (r.m.group(3).equals("neutralize")) {
            n.likes.remove(me.id);
            return Resp.json(Store.map("success", true, "result", "neutral"));
        }
        if (n.likes.add(me.id)) {
            User author = s.users.get(n.author);
            b.event(author.id, "general_update", People.generalUpdate(b.chats.unreadCount(author), "myflirts",
                    "Your note was liked", me.firstname + " likes your note.", Store.pictureUrl(r.base, me.main)));
        }
        return Resp.json(Store.map("success", true, "result", "like"));
    }

    /** GET api3/myflirts: the caller's notes; their uri is the bare note id (ModelMyFlirtsItem.id). */
    private Resp myNotes(Req r) {
        List<Object> data = new ArrayList<>();
        List<Note> mine = new ArrayList<>();
        for (Note n : s.notes.values()) if (n.author == r.user.id) mine.add(n);
        mine.sort(Comparator.comparingLong((Note n) -> n.seq).reversed());
        String gender = r.user.gender.isEmpty() ? "undefined" : r.user.gender;
        for (Note n : mine) {
            boolean hidden = hidden(n);
            Map<String, Object> payload = Store.map("message", n.message, "gender", gender, "for_gender", n.forGender,
                    "status", hidden ? "hidden" : "published", "reported", !n.spamBy.isEmpty(), "voted", 0,
                    "share_url", r.base + "note/" + n.id, "is_own", true, "average_vote", 0, "type", n.type,
                    "like_count", n.likes.size(), "votes", voters(n, r.user, r.base, Integer.MAX_VALUE),
                    "reason_title", hidden ? "Hidden" : null,
                    "reason_description", hidden ? "Several people reported this note as spam." : null);
            data.add(Store.map("uri", String.valueOf(n.id), "sort_index", n.seq, "timestamp", n.created, "type", "flirt",
                    "location", location(n), "title", n.title, "gender", gender, "for_gender", n.forGender,
                    "age", r.user.age(), "city", n.city, "payload", payload));
        }
        return Resp.json(Store.map("data", data, "older", null, "newer", null, "isClearCache", false));
    }

    /** DELETE api3/{uri}: deletes an own note; hides someone else's note ("flirt:id") or person ("djv:id"). */
    private Resp deleteItem(Req r) {
        int id = r.id(2);
        if ("djv:".equals(r.m.group(1))) {
            if (!s.users.containsKey(id)) return Resp.fail(404, "User not found.");
            r.user.hidden.add(id);
            return Resp.ok();
        }
        Note n = anyNote(r);
        if (n.author == r.user.id) s.notes.remove(n.id);
        else r.user.hiddenNotes.add(n.id);
        return Resp.ok();
    }
}
