/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: chats between two users (from a match, a direct message or a reply to a note),
 * their messages, read state, chat requests (direct messages not answered yet), identity
 * reveal for note replies, block and delete. Every sent message is handed to the event
 * listener as new_chat_message on the partner's private channel.
 */
package stubs.backend;

import stubs.backend.Backend.Req;
import stubs.backend.Backend.Resp;
import stubs.backend.Store.Chat;
import stubs.backend.Store.Msg;
import stubs.backend.Store.Note;
import stubs.backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Chats {

    private final Backend b;
    private final Store s;
    private final int unansweredLimit;

    Chats(Backend b) {
        this.b = b;
        this.s = b.store;
        unansweredLimit = b.settings.getAsJsonObject("limits").get("unanswered_messages").getAsInt();
        b.route("GET", "chats", Backend.USER, this::list);
        b.route("GET", "chats/latest/(\\d+)", Backend.USER, r -> {
            Chat c = s.chatBetween(r.user.id, r.id(1));
            return Resp.json(Store.map("chat_id", c == null ? 0 : c.id));
        });
        b.route("GET", "chats/(\\d+)", Backend.USER, r -> {
            Chat c = chat(r);
            return Resp.json(chatJson(c, r.user, r.base, page(c, 0, 50), c.msgs.size() > 50));
        });
        b.route("DELETE", "chats/(\\d+)", Backend.USER, r -> {
            chat(r).removedAt.put(r.user.id, Store.now());
            return Resp.json(Store.map("deleted", true));
        });
        b.route("GET", "chats/(\\d+)/messages", Backend.USER, this::messages);
        b.route("POST", "chats/(\\d+)/messages", Backend.USER, this::send);
        b.route("PUT", "chats/(\\d+)/read", Backend.USER, r -> {
            Chat c = chat(r);
            for (Msg m : c.msgs) if (m.author != r.user.id) m.seen = true;
            return Resp.ok();
        });
        b.route("POST", "chats/(\\d+)/block", Backend.USER, r -> {
            Chat c = chat(r);
            s.blocks.add(r.user.id + ":" + c.partner(r.user.id));
            c.removedAt.put(r.user.id, Store.now());
            return Resp.ok();
        });
        b.route("POST", "chats/(\\d+)/identity", Backend.USER, this::revealIdentity);
        b.route("POST", "dejavu/(\\d+)/directmessage", Backend.USER, this::directMessage);
        b.route("GET", "flirts/(\\d+)/reply", Backend.USER, r -> {
            Note n = s.notes.get(r.id(1));
            Chat c = n == null ? null : noteChat(r.user, n);
            // A deleted note answers error; a note without a chat yet answers 404 (the app opens the reply screen).
            return Resp.json(n != null && c == null ? 404 : 200, Store.map("chat", c == null ? 0 : c.id, "error", n == null));
        });
        b.route("POST", "flirts/(\\d+)/reply", Backend.USER, this::replyToNote);
    }

    // ---- shared ----------------------------------------------------------------------------------

    Chat open(User a, User other, String typeA, String typeB, Note note) {
        Chat c = new Chat();
        c.id = s.newId();
        c.a = a.id;
        c.b = other.id;
        c.typeA = typeA;
        c.typeB = typeB;
        c.created = Store.now();
        if (note != null) {
            c.noteId = note.id;
            c.flirtText = note.message;
            c.flirtTime = note.created;
        }
        s.chats.put(c.id, c);
        return c;
    }

    /** The caller's chat about a note (as its replier or its author), or null. */
    Chat noteChat(User me, Note n) {
        Chat found = null;
        for (Chat c : s.chats.values())
            if (Integer.valueOf(n.id).equals(c.noteId) && (c.a == me.id || c.b == me.id) && !c.removedAt.containsKey(me.id)) found = c;
        return found;
    }

    /** Chats of u with messages u has not read. */
    int unreadCount(User u) {
        return unreadIds(u).size();
    }

    private List<String> unreadIds(User u) {
        List<String> ids = new ArrayList<>();
        for (Chat c : s.chats.values())
            if ((c.a == u.id || c.b == u.id) && !c.removedAt.containsKey(u.id) && unread(c, u.id) > 0) ids.add(String.valueOf(c.id));
        return ids;
    }

    private static int unread(Chat c, int me) {
        int n = 0;
        for (Msg m : c.msgs) if (m.author != me && !m.seen && !m.notification) n++;
        return n;
    }

    /** The replier of a note does not see its author until the author reveals themselves. */
    private static boolean hiddenFor(Chat c, int me) {
        return "lantaria_sent".equals(c.type(me)) && !c.revealed;
    }

    /** In the list, a direct message the receiver has not answered yet is a chat request. */
    private static String listType(Chat c, int me) {
        boolean answered = c.msgs.stream().anyMatch(m -> m.author == me && !m.notification);
        return "direct_received".equals(c.type(me)) && !answered ? "request" : c.type(me);
    }

    private Chat chat(Req r) {
        Chat c = s.chats.get(r.id(1));
        int me = r.user.id;
        if (c == null || (c.a != me && c.b != me) || c.removedAt.containsKey(me) || !s.users.containsKey(c.partner(me)))
            throw new Backend.Fail(Resp.fail(404, "This chat does not exist."));
        return c;
    }

    private Map<String, Object> msgJson(Chat c, Msg m, int me, String base) {
        User author = s.users.get(m.author);
        boolean hidden = m.author != me && hiddenFor(c, me);
        return Store.map("id", m.id, "text", m.text, "time", m.time, "author", m.author,
                "authorPic", author == null ? null : hidden ? Store.blurredUrl(base, author.main) : Store.pictureUrl(base, author.main),
                "seen", m.seen, "is_notification", m.notification);
    }

    /** Messages newest first, skipping offset, at most limit. */
    private static List<Msg> page(Chat c, int offset, int limit) {
        List<Msg> out = new ArrayList<>();
        for (int i = c.msgs.size() - 1 - offset; i >= 0 && out.size() < limit; i--) out.add(c.msgs.get(i));
        return out;
    }

    /** ModelGetChat as the caller sees it. */
    private Map<String, Object> chatJson(Chat c, User me, String base, List<Msg> msgs, boolean hasMore) {
        User partner = s.users.get(c.partner(me.id));
        List<Object> list = new ArrayList<>();
        for (Msg m : msgs) list.add(msgJson(c, m, me.id, base));
        return Store.map("id", c.id, "user", Store.basics(base, partner, hiddenFor(c, me.id)),
                "identity_revealed", c.noteId == null || c.revealed, "flirt_text", c.flirtText, "flirt_time", c.flirtTime,
                "has_more", hasMore, "messages", list, "can_reply", !s.blocked(me.id, partner.id), "type", c.type(me.id));
    }

    private Msg add(Chat c, User author, String text, boolean notification, String base) {
        Msg m = new Msg();
        m.id = s.newId();
        m.author = author.id;
        m.text = text;
        m.time = Store.now();
        m.notification = notification;
        c.msgs.add(m);
        int partner = c.partner(author.id);
        c.removedAt.remove(partner);
        b.event(partner, "new_chat_message", Store.map("chatId", c.id, "id", m.id, "flirtId", c.noteId == null ? 0 : c.noteId,
                "isCurrentUser", false, "isHint", notification, "name", author.firstname,
                "profilePicturePath", hiddenFor(c, partner) ? Store.blurredUrl(base, author.main) : Store.pictureUrl(base, author.main),
                "sent", m.time, "text", text, "sender", author.id, "can_reply", true));
        return m;
    }

    // ---- endpoints -------------------------------------------------------------------------------

    /**
     * GET api3/chats?limit&offset: the caller's chats, latest action first; an offset above 10^9 is
     * a latest_action cursor. ?after=t: chats changed since t, removed ones flagged "removed".
     */
    private Resp list(Req r) {
        User me = r.user;
        Integer limit = r.pi("limit");
        long offset = r.pl("offset") == null ? 0 : r.pl("offset");
        Long after = r.pl("after");
        List<Chat> mine = new ArrayList<>();
        for (Chat c : s.chats.values()) {
            if ((c.a != me.id && c.b != me.id) || !s.users.containsKey(c.partner(me.id))) continue;
            if (after != null ? c.latest(me.id) > after : !c.removedAt.containsKey(me.id)) mine.add(c);
        }
        mine.sort(Comparator.comparingLong((Chat c) -> c.latest(me.id)).thenComparingInt(c -> c.id).reversed());
        if (after == null && offset > 1_000_000_000L) mine.removeIf(c -> c.latest(me.id) >= offset);
        else if (after == null) mine = mine.subList((int) Math.min(offset, mine.size()), mine.size());
        int max = after != null || limit == null ? mine.size() : limit;
        List<Object> payload = new ArrayList<>();
        for (Chat c : mine.subList(0, Math.min(max, mine.size()))) {
            Msg last = c.msgs.isEmpty() ? null : c.msgs.get(c.msgs.size() - 1);
            payload.add(Store.map("chat", c.id, "user", Store.basics(r.base, s.users.get(c.partner(me.id)), hiddenFor(c, me.id)),
                    "type", listType(c, me.id), "latest_action", c.latest(me.id), "last_message", last == null ? null : msgJson(c, last, me.id, r.base),
                    "identity_revealed", c.noteId == null || c.revealed, "removed", c.removedAt.containsKey(me.id)));
        }
        List<String> unread = unreadIds(me);
        return Resp.json(Store.map("id", me.id, "has_more", max < mine.size(), "payload", payload, "unread", unread.size(), "unread_ids", unread));
    }

    /** GET chats/{id}/messages?limit&offset (api3, newest first) or ?after=id-or-time (api4). */
    private Resp messages(Req r) {
        Chat c = chat(r);
        Long after = r.pl("after");
        if (after != null) {
            long mark = after;
            List<Msg> newer = new ArrayList<>();
            for (Msg m : c.msgs) if (mark > 1_000_000_000L ? m.time > mark : m.id > mark) newer.add(0, m);
            return Resp.json(chatJson(c, r.user, r.base, newer, false));
        }
        int offset = r.pi("offset") == null ? 0 : Math.max(0, r.pi("offset")), limit = r.pi("limit") == null ? 50 : r.pi("limit");
        return Resp.json(chatJson(c, r.user, r.base, page(c, offset, limit), offset + limit < c.msgs.size()));
    }

    /** POST chats/{id}/messages {"message_text"}: unanswered starters may send unanswered_messages, then limitReached. */
    private Resp send(Req r) {
        Chat c = chat(r);
        User me = r.user, partner = s.users.get(c.partner(me.id));
        String text = Store.str(r.obj(), "message_text");
        if (s.blocked(me.id, partner.id)) return Resp.json(403, Store.map("success", false, "limitReached", false, "reason", "This chat is blocked."));
        if (text == null || text.isBlank()) return Resp.fail(400, "The message is empty.");
        if (text.length() > 1000) return Resp.fail(400, "The message is too long.");
        if (c.a == me.id && !"dejavu".equals(c.typeA) && !me.subscribed()) {
            boolean answered = c.msgs.stream().anyMatch(m -> m.author == partner.id && !m.notification);
            long own = c.msgs.stream().filter(m -> m.author == me.id && !m.notification).count();
            if (!answered && own >= unansweredLimit) return Resp.limit("Wait for an answer before you write again.");
        }
        Msg m = add(c, me, text.trim(), false, r.base);
        return Resp.json(Store.map("message", msgJson(c, m, me.id, r.base), "reason", null));
    }

    /** POST chats/{id}/identity: the author of a note shows themselves to the one who replied. */
    private Resp revealIdentity(Req r) {
        Chat c = chat(r);
        if ("lantaria_sent".equals(c.type(r.user.id))) return Resp.fail(403, "Only the author of the note can reveal their identity.");
        if ("lantaria_received".equals(c.type(r.user.id)) && !c.revealed) {
            c.revealed = true;
            add(c, r.user, "chat_partner_profilbild", true, r.base);
        }
        return Resp.ok();
    }

    /**
     * POST api4/dejavu/{userId}/directmessage {"message_text"}: opens a chat; 302 with the chat when
     * one exists, 403 limitReached past the daily direct_message limit (free for the match of the day).
     */
    private Resp directMessage(Req r) {
        User me = r.user, v = b.people.other(r, r.id(1));
        Chat existing = s.chatBetween(me.id, v.id);
        if (existing != null)
            return Resp.json(302, Store.map("chat", existing.id, "reason", "You already have a chat with " + v.firstname + "."));
        String text = Store.str(r.obj(), "message_text");
        if (text == null || text.isBlank()) return Resp.json(400, Store.map("chat", 0, "reason", "The message is empty."));
        if (text.length() > 1000) return Resp.json(400, Store.map("chat", 0, "reason", "The message is too long."));
        if (b.people.motd(me) != v && !b.payments.use(me, "direct_message", v))
            return Resp.limit("You have used all your direct messages for today.");
        Chat c = open(me, v, "direct_sent", "direct_received", null);
        add(c, me, text.trim(), false, r.base);
        return Resp.json(Store.map("chat", c.id, "reason", null));
    }

    /** POST api4/flirts/{id}/reply?source {"reply_text"}: a chat with the note's author; free replies, then credits. */
    private Resp replyToNote(Req r) {
        User me = r.user;
        Note n = s.notes.get(r.id(1));
        if (n == null || !b.notes.visible(me, n)) return Resp.json(404, Store.map("error", true, "reason", "This note does not exist any more.", "chat", 0));
        if (n.author == me.id) return Resp.json(400, Store.map("error", true, "reason", "This is your own note.", "chat", 0));
        String text = Store.str(r.obj(), "reply_text");
        if (text == null || text.isBlank()) return Resp.json(400, Store.map("error", true, "reason", "The reply is empty.", "chat", 0));
        User author = s.users.get(n.author);
        Chat c = noteChat(me, n);
        if (c == null || c.a != me.id) {
            if (!b.payments.use(me, "reply", author)) return Resp.limit("You have no free replies left and not enough credits.");
            c = open(me, author, "lantaria_sent", "lantaria_received", n);
        }
        add(c, me, text.trim(), false, r.base);
        return Resp.json(Store.map("error", false, "reason", null, "chat", c.id));
    }
}
