/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: credits, daily limits and their prices (server.json), packages and subscriptions
 * (server.json), the transaction history and coupon codes (coupons.json). Google Play purchases
 * are checked against purchases issued by the billing service (stubs.billing.PlayPurchases); the
 * billing stand-in issues none unless a test sets it to paid, so otherwise every purchase
 * transaction is refused.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.backend.Backend.Req;
import stubs.backend.Backend.Resp;
import stubs.backend.Store.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Payments {

    private final Backend b;
    private final JsonObject limits, prices, coupons = Backend.loadJson("coupons.json");
    /** The purchase tokens already registered: each grants once. */
    private final java.util.Set<String> registered = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The purchase data each user's app posted for registration (read-only view GET standin/purchases). */
    private final Map<Integer, List<String>> posted = new java.util.concurrent.ConcurrentHashMap<>();

    Payments(Backend b) {
        this.b = b;
        limits = b.settings.getAsJsonObject("limits");
        prices = b.settings.getAsJsonObject("prices");
        b.route("GET", "payment/account/credits", Backend.USER, this::credits);
        b.route("GET", "payment/packages", Backend.USER, r -> Resp.json(packages("packages", false)));
        b.route("GET", "payment/subscriptions", Backend.USER, r -> Resp.json(packages("subscriptions", Integer.valueOf(1).equals(r.pi("is_migration")))));
        b.route("GET", "payment/free-subscriptions", Backend.USER, r -> Resp.json(r.user.subscribedUntil == 0 ? packages("free_subscriptions", false) : List.of()));
        b.route("GET", "payment/reactivate-subscriptions", Backend.USER, r -> Resp.json(
                r.user.subscribedUntil != 0 && !r.user.subscribed() ? packages("reactivate_subscriptions", false) : List.of()));
        b.route("POST", "payment/account/transactions/(payment|subscription)", Backend.USER, this::purchase);
        b.route("GET", "payment/account/transactions", Backend.USER, this::transactions);
        b.route("POST", "payment/coupon", Backend.USER, this::coupon);
        b.route("GET", "standin/purchases", Backend.USER, r -> Resp.json(posted.getOrDefault(r.user.id, List.of())));
    }

    int limit(String type) {
        return limits.get(type).getAsInt();
    }

    /**
     * One more use of a daily counter (wink, direct_message, area_reveal, reply): free within the
     * limit or while subscribed (Boost for men: within boost_limits_male), else paid with credits
     * at its price; false when neither applies.
     */
    boolean use(User u, String type, User target) {
        JsonObject male = b.settings.getAsJsonObject("boost_limits_male");
        int free = !u.subscribed() ? limit(type) : "male".equals(u.gender) && male.has(type) ? male.get(type).getAsInt() : Integer.MAX_VALUE;
        if (Store.used(u, type) < free) {
            Store.count(u, type);
            return true;
        }
        int price = prices.has(type) ? prices.get(type).getAsInt() : 0;
        if (price <= 0 || u.balance < price) return false;
        u.balance -= price;
        u.history.add(Store.map("amount", price, "date", Store.now(), "target_user", target == null ? 0 : target.id,
                "type", type.equals("direct_message") ? "direct" : type));
        Store.count(u, type);
        return true;
    }

    /** GET api3/payment/account/credits (ModelCredits). */
    private Resp credits(Req r) {
        User u = r.user;
        return Resp.json(Store.map("direct_message_price", prices.get("direct_message").getAsInt(),
                "message_reply_price", prices.get("reply").getAsInt(), "balance", u.balance,
                "free_replies", u.subscribed() ? limit("reply") : Math.max(0, limit("reply") - Store.used(u, "reply")),
                "free_replies_total", limit("reply"), "subscribed_until", u.subscribedUntil));
    }

    /** A package list of server.json (ModelPaymentPackage), each marked available. */
    private List<JsonObject> packages(String key, boolean migration) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.settings.getAsJsonArray(key)) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("available", true);
            p.addProperty("show_migration", migration);
            out.add(p);
        }
        return out;
    }

    /**
     * POST api3/payment/account/transactions/{payment|subscription} (purchase_data, purchase_signature):
     * valid only for a purchase token the billing service issued for that product. A credit package
     * adds its credits, a subscription runs its duration from now or from the current expiry.
     */
    private Resp purchase(Req r) {
        String data = r.p("purchase_data");
        posted.computeIfAbsent(r.user.id, k -> new ArrayList<>()).add(String.valueOf(data));
        JsonObject purchase = null;
        try {
            JsonElement e = data == null ? null : JsonParser.parseString(data);
            if (e != null && e.isJsonObject()) purchase = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        if (purchase == null || Store.str(purchase, "purchaseToken") == null)
            return Resp.json(Store.map("valid", false, "reason", "The purchase data could not be read."));
        String token = Store.str(purchase, "purchaseToken"), product = Store.str(purchase, "productId");
        JsonObject p = product == null || !product.equals(stubs.billing.PlayPurchases.product(token)) ? null
                : find(r.m.group(1).equals("payment") ? "packages" : "subscriptions|free_subscriptions|reactivate_subscriptions", product);
        if (p == null)
            return Resp.json(Store.map("valid", false, "product", product, "transaction", Store.str(purchase, "orderId"),
                    "reason", "Google Play does not know this purchase token; nothing was charged or credited."));
        User u = r.user;
        int amount = 0;
        if (registered.add(token)) {
            if (p.has("credits")) {
                amount = p.get("credits").getAsInt();
                u.balance += amount;
                u.history.add(Store.map("amount", amount, "date", Store.now(), "target_user", 0, "type", "purchase"));
            } else {
                int n = p.get("duration").getAsInt();
                String unit = p.get("duration_unit").getAsString();
                long days = unit.equals("month") ? 30L * n : unit.equals("week") ? 7L * n : unit.equals("day") ? n : 0;
                u.subscribedUntil = Math.max(Store.now(), u.subscribedUntil) + days * 86400L;
            }
        }
        return Resp.json(Store.map("valid", true, "product", product, "transaction", Store.str(purchase, "orderId"),
                "amount", amount, "subscribed_until", u.subscribedUntil, "reason", null));
    }

    /** The package of one of server.json's lists (names split by |) with the product id, or null. */
    private JsonObject find(String lists, String identifier) {
        for (String list : lists.split("\\|"))
            for (JsonElement e : b.settings.getAsJsonArray(list))
                if (identifier.equals(Store.str(e.getAsJsonObject(), "identifier"))) return e.getAsJsonObject();
        return null;
    }

    /** GET api3/payment/account/transactions: balance and history, newest first. */
    private Resp transactions(Req r) {
        List<Object> history = new ArrayList<>();
        for (int i = r.user.history.size() - 1; i >= 0; i--) {
            Map<String, Object> h = Store.map();
            h.putAll(r.user.history.get(i));
            User target = b.store.users.get((Integer) h.get("target_user"));
            if (target != null) {
                h.put("target_user_name", target.firstname);
                h.put("image", Store.pictureUrl(r.base, target.main));
            }
            history.add(h);
        }
        return Resp.json(Store.map("balance", r.user.balance, "history", history));
    }

    /**
     * POST api3/payment/coupon?code: a code of coupons.json adds credits and/or subscription days,
     * once per account and until its valid_until date.
     */
    private Resp coupon(Req r) {
        User u = r.user;
        String code = r.p("code") == null ? "" : r.p("code").trim().toUpperCase(Locale.ROOT);
        JsonObject c = coupons.has(code) ? coupons.getAsJsonObject(code) : null;
        String validUntil = Store.str(c, "valid_until");
        String problem = c == null ? "This coupon code does not exist."
                : validUntil != null && LocalDate.parse(validUntil).isBefore(LocalDate.now()) ? "This coupon code has expired."
                : u.coupons.contains(code) ? "You have already redeemed this coupon code." : null;
        if (problem != null)
            return Resp.json(Store.map("success", false, "actions", List.of(), "dialog", null, "redirect", null, "reason", problem));
        u.coupons.add(code);
        Integer credits = Store.integer(c, "credits"), days = Store.integer(c, "subscription_days");
        if (credits != null && credits > 0) {
            u.balance += credits;
            u.history.add(Store.map("amount", credits, "date", Store.now(), "target_user", 0, "type", "coupon"));
        }
        if (days != null && days > 0) u.subscribedUntil = Math.max(Store.now(), u.subscribedUntil) + days * 86400L;
        return Resp.json(Store.map("success", true, "actions", List.of("refresh_credits"),
                "dialog", c.get("dialog"), "redirect", Store.str(c, "redirect"), "reason", null));
    }
}
