/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: feedback, communities, notification counts, app close, install and Branch data,
 * the migration (dua) authorization data, ads by placement with their tracking, and the push
 * service's ack endpoint (v1/ack/{id}).
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.Backend.Req;
import stubs.backend.Backend.Resp;
import stubs.backend.Store.Chat;
import stubs.backend.Store.Msg;
import stubs.backend.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Misc {

    private final Backend b;
    private final Store s;

    Misc(Backend b) {
        this.b = b;
        this.s = b.store;
        b.route("POST", "feedback", Backend.USER, r -> {
            s.feedback.add(Store.map("user", r.user.id, "time", Store.now(), "body", r.obj()));
            return Resp.ok();
        });
        // read-only views for the tests: what the app has sent (feedback, reports, push acks, the caller's device and tracked points)
        b.route("GET", "standin/feedback", Backend.NONE, r -> Resp.json(s.feedback));
        b.route("GET", "standin/reports", Backend.NONE, r -> Resp.json(s.reports));
        b.route("GET", "standin/acks", Backend.NONE, r -> Resp.json(s.acks));
        b.route("GET", "standin/device", Backend.USER, r -> Resp.json(r.user.device));
        b.route("GET", "standin/closed", Backend.USER, r -> Resp.json(Store.map("last_close", r.user.lastClose)));
        b.route("GET", "standin/points", Backend.USER, r -> Resp.json(r.user.points.stream().map(p -> List.of(p.lat, p.lng)).toList()));
        b.route("GET", "communities", Backend.USER, this::communities);
        b.route("PUT", "communities", Backend.USER, this::chooseCommunity);
        b.route("GET", "notifications", Backend.USER, this::notifications);
        b.route("PUT", "closeapp", Backend.CLIENT, r -> {
            if (r.user != null) r.user.lastClose = Store.now();
            return Resp.ok();
        });
        b.route("POST", "(install|branch)", Backend.CLIENT, r -> {
            s.installs.add(Store.map("kind", r.m.group(1), "user", r.user == null ? null : r.user.id, "time", Store.now(),
                    "body", new String(r.body, StandardCharsets.UTF_8)));
            return Resp.ok();
        });
        b.route("GET", "dua-authorization-data", Backend.USER, r -> {
            if (r.user.duaToken == null) r.user.duaToken = s.randomToken();
            return Resp.json(Store.map("token", r.user.duaToken,
                    "deepLinkUrl", String.format(b.settings.get("migration_deeplink").getAsString(), r.user.duaToken)));
        });
        b.route("GET", "advertisment/place/(\\d+)", Backend.USER, this::ad);
        b.route("GET", "advertisment/(\\d+)/track", Backend.USER, r -> {
            if (findAd(r.id(1), false) == null) return Resp.fail(404, "No such ad.");
            s.adEvents.merge(r.id(1) + ":" + r.p("type"), 1, Integer::sum);
            return Resp.ok();
        });
        b.route("POST PUT", "v1/ack/([^/]+)", Backend.NONE, r -> {
            s.acks.add(Store.map("id", r.m.group(1), "time", Store.now(), "body", new String(r.body, StandardCharsets.UTF_8)));
            return Resp.ok();
        });
    }

    /** GET /api2/communities: server.json's communities, the caller's one checked. */
    private Resp communities(Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : b.settings.getAsJsonArray("communities")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("check", Store.str(c, "id").equals(r.user.community));
            out.add(c);
        }
        return Resp.json(out);
    }

    /** PUT /api2/communities {"id"}: joins that community. */
    private Resp chooseCommunity(Req r) {
        String id = Store.str(r.obj(), "id");
        for (JsonElement e : b.settings.getAsJsonArray("communities"))
            if (Store.str(e.getAsJsonObject(), "id").equals(id)) {
                r.user.community = id;
                return Resp.ok();
            }
        return Resp.fail(400, "Unknown community.");
    }

    /** GET api3/notifications: unread chats, and of those the replies to the caller's notes ("flirts"). */
    private Resp notifications(Req r) {
        User me = r.user;
        int flirts = 0;
        List<String> ids = new ArrayList<>();
        for (Chat c : s.chats.values()) {
            if ((c.a != me.id && c.b != me.id) || c.removedAt.containsKey(me.id)) continue;
            boolean unread = false;
            for (Msg m : c.msgs) unread |= m.author != me.id && !m.seen && !m.notification;
            if (!unread) continue;
            ids.add(String.valueOf(c.id));
            if ("lantaria_received".equals(c.type(me.id))) flirts++;
        }
        return Resp.json(Store.map("flirts", flirts, "unread", ids.size(), "unread_ids", ids));
    }

    private JsonObject findAd(int key, boolean byPlace) {
        for (JsonElement e : b.settings.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (!byPlace && ad.get("id").getAsInt() == key) return ad;
            if (byPlace) for (JsonElement p : ad.getAsJsonArray("places")) if (p.getAsInt() == key) return ad;
        }
        return null;
    }

    /** GET api4/advertisment/place/{position}: the ad of server.json booked for that placement. */
    private Resp ad(Req r) {
        JsonObject ad = findAd(r.id(1), true);
        if (ad == null) return Resp.fail(404, "No ad for this placement.");
        JsonObject out = ad.deepCopy();
        out.remove("places");
        return Resp.json(out);
    }
}
