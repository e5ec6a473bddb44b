/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: OAuth2 tokens (oauth/v2/token), registration and password reset (api2/register),
 * the own profile and its pictures, terms, config, device preferences, tracking upload and the
 * Pusher channel auth.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubs.backend.Backend.Req;
import stubs.backend.Backend.Resp;
import stubs.backend.Store.Picture;
import stubs.backend.Store.Point;
import stubs.backend.Store.Token;
import stubs.backend.Store.User;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {

    static final String FACEBOOK_PREFIX = "fb-standin-", FIREBASE_PREFIX = "firebase-standin-";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Backend b;
    private final Store s;
    private final JsonObject config = Backend.loadJson("config.json");
    private final Instant configChanged = Instant.now();

    Accounts(Backend b) {
        this.b = b;
        this.s = b.store;
        b.route("POST", "oauth/v2/token", Backend.NONE, this::token);
        b.route("GET", "register", Backend.CLIENT, this::emailAvailable);
        b.route("POST", "register", Backend.CLIENT, this::register);
        b.route("GET", "profile", Backend.USER, r -> r.p("id") != null ? b.people.otherProfile(r) : ownProfile(r));
        b.route("POST", "profile", Backend.USER, this::updateProfile);
        b.route("DELETE", "profile", Backend.USER, this::deleteProfile);
        b.route("POST", "profilepicture", Backend.USER, r -> upload(r, true));
        b.route("POST", "addpicture", Backend.USER, r -> upload(r, false));
        b.route("GET", "listpictures", Backend.USER, r -> Resp.json(Store.map("pictures", pictures(r.user, r.base))));
        b.route("GET", "removepicture", Backend.USER, this::removePicture);
        b.route("GET", "pictureswap", Backend.USER, this::swapPicture);
        b.route("GET HEAD", "pictures/(\\d+)(_blurred)?\\.jpg", Backend.NONE, this::picture);
        b.route("POST", "user/current/tos", Backend.USER, r -> {
            r.user.termsAccepted = true;
            return Resp.ok();
        });
        b.route("GET", "config", Backend.CLIENT, this::config);
        b.route("GET", "preferencesandroid", Backend.CLIENT, this::preferences);
        b.route("POST", "tracking", Backend.USER, this::tracking);
        b.route("POST", "pusher/auth", Backend.USER, this::pusherAuth);
    }

    // ---- tokens --------------------------------------------------------------------------------

    private static Resp tokenError(String error, String description) {
        return Resp.json(400, Store.map("error", error, "error_description", description, "localized_message", description));
    }

    /** POST oauth/v2/token: grants client_credentials, password, refresh_token, Facebook and Firebase. */
    private Resp token(Req r) {
        String client = r.p("client_id"), grant = r.p("grant_type");
        if (client == null || r.p("client_secret") == null) return tokenError("invalid_client", "The client credentials are invalid");
        if (grant == null) return tokenError("invalid_request", "Invalid grant_type parameter or parameter missing");
        switch (grant) {
            case "client_credentials":
                return issue(null, client);
            case "password": {
                User u = s.userByEmail(r.p("username"));
                if (u == null || u.password == null || !u.password.equals(r.p("password")))
                    return tokenError("invalid_grant", "Invalid username and password combination");
                return issue(u.id, client);
            }
            case "refresh_token": {
                Token t = s.refreshTokens.get(String.valueOf(r.p("refresh_token")));
                if (t == null || !s.users.containsKey(t.userId)) return tokenError("invalid_grant", "Invalid refresh token");
                if (t.expiresAt <= Store.now()) return tokenError("invalid_grant", "Refresh token has expired");
                t.expiresAt = Store.now() + b.refreshLifetime;     // kept (not rotated), so parallel refreshes all succeed
                return issue(t.userId, client, t);
            }
            default:
                if (grant.contains("facebookgrant")) return social(r.p("facebook_access_token"), FACEBOOK_PREFIX, client);
                if (grant.contains("firebaseauthgrant")) return social(r.p("jwt"), FIREBASE_PREFIX, client);
                return tokenError("unsupported_grant_type", "Invalid grant_type parameter or parameter missing");
        }
    }

    /** A new access token, and for a user a new refresh token. */
    private Resp issue(Integer userId, String client) {
        if (userId == null) return issue(null, client, null);
        Token rt = new Token();
        rt.value = s.randomToken();
        rt.userId = userId;
        rt.clientId = client;
        rt.expiresAt = Store.now() + b.refreshLifetime;
        s.refreshTokens.put(rt.value, rt);
        return issue(userId, client, rt);
    }

    private Resp issue(Integer userId, String client, Token refresh) {
        long now = Store.now();
        s.accessTokens.values().removeIf(t -> t.expiresAt <= now);
        s.refreshTokens.values().removeIf(t -> t.expiresAt <= now);
        Token t = new Token();
        t.value = s.randomToken();
        t.userId = userId;
        t.clientId = client;
        t.expiresAt = now + b.accessLifetime;
        s.accessTokens.put(t.value, t);
        return Resp.json(Store.map("access_token", t.value, "expires_in", b.accessLifetime, "token_type", "bearer",
                "scope", userId == null ? "client" : "user", "refresh_token", refresh == null ? null : refresh.value));
    }

    /**
     * Facebook and Firebase grants trust the sign-in stand-ins' tokens ("fb-standin-..." and
     * "firebase-standin-..."). The account key is the JWT payload's sub / user_id / phone_number
     * when the rest is a JWT, else the rest up to its first '.'. An unknown key creates an account.
     */
    private Resp social(String token, String prefix, String client) {
        boolean facebook = prefix.equals(FACEBOOK_PREFIX);
        if (token == null || !token.startsWith(prefix) || token.length() == prefix.length())
            return tokenError("invalid_grant", facebook ? "Invalid Facebook access token" : "Invalid Firebase ID token");
        String rest = token.substring(prefix.length());
        JsonObject claims = claims(rest);
        String key = claims == null ? null : first(claims, "sub", "user_id", "phone_number", "id", "email");
        if (key == null) key = rest.split("\\.", 2)[0];
        for (User u : s.users.values())
            if (key.equals(facebook ? u.facebookKey : u.firebaseKey)) return issue(u.id, client);
        User u = new User();
        u.id = s.newId();
        if (facebook) u.facebookKey = key;
        else u.firebaseKey = key;
        u.justRegistered = true;
        if (claims != null) {
            String name = first(claims, "first_name", "given_name", "name");
            if (name != null) u.firstname = name.split(" ")[0];
            String email = Store.str(claims, "email");
            if (email != null && s.userByEmail(email) == null) u.email = email;
            String gender = Store.str(claims, "gender");
            if ("male".equals(gender) || "female".equals(gender)) u.gender = gender;
            u.birthdate = Store.date(claims.get("birthday"));
        }
        s.users.put(u.id, u);
        return issue(u.id, client);
    }

    private static JsonObject claims(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) return null;
        try {
            JsonElement e = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (Store.str(o, k) != null && !Store.str(o, k).isBlank()) return Store.str(o, k);
        return null;
    }

    // ---- registration --------------------------------------------------------------------------

    /** GET api2/register?email=: {"available": no account uses the address}. */
    private Resp emailAvailable(Req r) {
        String email = r.p("email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) return Resp.fail(400, "invalid e-mail address");
        return Resp.json(Store.map("available", s.userByEmail(email) == null));
    }

    /** POST api2/register: {"fos_user_registration_form": {...}} registers, {"username"} asks for a password reset. */
    private Resp register(Req r) {
        JsonObject body = r.obj(), form = Store.obj(body, "fos_user_registration_form");
        if (form != null) return createAccount(form);
        String username = Store.str(body, "username");
        if (username == null) return Resp.fail(400, "expected fos_user_registration_form or username");
        User u = s.userByEmail(username);
        if (u == null) return Resp.json(Store.map("success", false, "reason", "There is no account with this e-mail address."));
        s.passwordResets.add(Store.map("user", u.id, "email", u.email, "token", s.randomToken(), "time", Store.now()));
        return Resp.ok();
    }

    private Resp createAccount(JsonObject f) {
        Map<String, String> errors = new LinkedHashMap<>();
        String email = Store.str(f, "email"), firstname = Store.str(f, "firstname"), gender = Store.str(f, "gender");
        JsonObject pw = Store.obj(f, "plainPassword");
        String p1 = pw == null ? Store.str(f, "plainPassword") : Store.str(pw, "first");
        String p2 = pw == null ? p1 : Store.str(pw, "second");
        LocalDate birthday = Store.date(f.get("birthday"));
        if (email == null || !EMAIL.matcher(email.trim()).matches()) errors.put("email", "Please enter a valid e-mail address.");
        else if (s.userByEmail(email) != null) errors.put("email", "This e-mail address is already registered.");
        if (p1 == null || p1.isEmpty()) errors.put("plainPassword", "Please enter a password.");
        else if (!p1.equals(p2)) errors.put("plainPassword", "The passwords do not match.");
        if (firstname == null || firstname.isBlank()) errors.put("firstname", "Please enter your first name.");
        if (birthday != null && birthday.plusYears(18).isAfter(LocalDate.now())) errors.put("birthday", "You must be at least 18 years old.");
        if (!errors.isEmpty())
            return Resp.json(400, Store.map("success", false, "reason", errors.values().iterator().next(), "errors", errors));
        User u = new User();
        u.id = s.newId();
        u.email = email.trim();
        u.password = p1;
        u.firstname = firstname.trim();
        if ("male".equals(gender) || "female".equals(gender)) u.gender = gender;
        u.birthdate = birthday;
        Places.Place city = b.places.city(Store.integer(f, "residence"));
        u.cityId = city == null ? null : city.id;
        u.termsAccepted = true;     // the registration form states the terms
        u.justRegistered = true;
        u.balance = b.settings.get("start_balance").getAsInt();
        s.users.put(u.id, u);
        return Resp.json(Store.map("success", true, "id", u.id));
    }

    // ---- own profile ---------------------------------------------------------------------------

    /** GET api2/profile[?lat&lng]: the caller's ModelProfile; a position is recorded. */
    private Resp ownProfile(Req r) {
        User u = r.user;
        Double lat = r.pd("lat"), lng = r.pd("lng");
        if (lat != null && lng != null) b.people.moved(u, s.here(u, lat, lng));
        Map<String, Object> json = profileJson(u, r.base);
        u.justRegistered = false;
        return Resp.json(json);
    }

    Map<String, Object> profileJson(User u, String base) {
        Places.Place city = b.places.city(u.cityId);
        String missing = !u.confirmed() ? "Gender and birthday are missing." : u.main == null ? "A profile picture is missing."
                : city == null ? "The place of residence is missing." : null;
        return Store.map("success", true, "id", u.id, "timestamp", u.updatedAt, "firstname", u.firstname, "age", u.age(),
                "email", u.email, "gender", u.gender, "sizeincm", u.sizeincm == 0 ? null : u.sizeincm,
                "eyecolor", u.eyecolor, "haircolor", u.haircolor, "interestedin", u.interestedin,
                "profilepicturepath", Store.pictureUrl(base, u.main), "info", u.info, "confirmed", u.confirmed(),
                "residence", city == null ? null : Store.map("id", city.id, "name", city.name),
                "completeness", Store.map("complete", missing == null, "message", missing),
                "justRegistered", u.justRegistered, "community", u.community,
                "country", city == null ? null : Store.map("iso", city.country, "name", "DE".equals(city.country) ? "Deutschland" : city.country),
                "isDuaUser", false, "hasOldSubscriptionBenefitsAvailable", false,
                "birthdate", u.birthdate == null ? null : u.birthdate.toString(), "bodyarts", u.bodyarts,
                "pictures", pictures(u, base), "areTermsAndConditionsAccepted", u.termsAccepted);
    }

    static List<Object> pictures(User u, String base) {
        List<Object> out = new ArrayList<>();
        for (Picture p : u.pictures) out.add(Store.map("id", p.id, "path", Store.pictureUrl(base, p), "success", true));
        return out;
    }

    /** POST api2/profile (ModelPostProfile): checks every given field, then stores them all. */
    private Resp updateProfile(Req r) {
        User u = r.user;
        JsonObject o = r.obj();
        String firstname = Store.str(o, "firstname"), gender = Store.str(o, "gender"), info = Store.str(o, "info");
        String email = Store.str(o, "email"), password = Store.str(o, "password");
        Integer cityId = Store.integer(o, "city"), size = Store.integer(o, "sizeincm");
        LocalDate birthday = Store.date(o.get("birthday"));
        if (firstname != null && (firstname.isBlank() || firstname.trim().length() > 40)) return Resp.fail(400, "Please enter a valid first name.");
        if (cityId != null && cityId != 0 && b.places.city(cityId) == null) return Resp.fail(400, "Unknown city " + cityId + ".");
        if (gender != null && !gender.equals("male") && !gender.equals("female")) return Resp.fail(400, "Unknown gender " + gender + ".");
        if (size != null && size != 0 && (size < 100 || size > 250)) return Resp.fail(400, "Height must be between 100 and 250 cm.");
        if (o.has("birthday") && !o.get("birthday").isJsonNull() && birthday == null) return Resp.fail(400, "Invalid birthday.");
        if (birthday != null && birthday.plusYears(18).isAfter(LocalDate.now())) return Resp.fail(400, "You must be at least 18 years old.");
        if (info != null && info.length() > 1000) return Resp.fail(400, "The text about you is too long.");
        if (email != null && (!EMAIL.matcher(email.trim()).matches() || (s.userByEmail(email) != null && s.userByEmail(email) != u)))
            return Resp.fail(400, "This e-mail address cannot be used.");
        if (password != null && password.isEmpty()) return Resp.fail(400, "Please enter a password.");
        if (firstname != null) u.firstname = firstname.trim();
        if (cityId != null && cityId != 0) u.cityId = cityId;
        if (gender != null) u.gender = gender;
        if (size != null && size != 0) u.sizeincm = size;
        if (birthday != null) u.birthdate = birthday;
        if (info != null) u.info = info.trim();
        if (email != null) u.email = email.trim();
        if (password != null) u.password = password;
        for (String k : new String[]{"eyecolor", "haircolor", "interestedin"}) {
            String v = Store.str(o, k);
            if (v == null) continue;
            if (k.equals("eyecolor")) u.eyecolor = v;
            else if (k.equals("haircolor")) u.haircolor = v;
            else u.interestedin = v;
        }
        if (o.has("bodyarts") && o.get("bodyarts").isJsonArray()) {
            u.bodyarts = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("bodyarts")) if (e.isJsonPrimitive()) u.bodyarts.add(e.getAsString());
        }
        if (Boolean.TRUE.toString().equals(Store.str(o, "areTermsAndConditionsAccepted"))) u.termsAccepted = true;
        u.updatedAt = System.currentTimeMillis();
        return Resp.json(profileJson(u, r.base));
    }

    /** DELETE api2/profile: removes the account with its tokens, pictures, notes, chats and traces. */
    private Resp deleteProfile(Req r) {
        int id = r.user.id;
        s.users.remove(id);
        s.accessTokens.values().removeIf(t -> Integer.valueOf(id).equals(t.userId));
        s.refreshTokens.values().removeIf(t -> Integer.valueOf(id).equals(t.userId));
        s.pictures.values().removeIf(p -> p.owner == id);
        s.notes.values().removeIf(n -> n.author == id);
        s.chats.values().removeIf(c -> c.a == id || c.b == id);
        s.visits.removeIf(v -> v.visitor == id || v.visited == id);
        s.blocks.removeIf(k -> k.startsWith(id + ":") || k.endsWith(":" + id));
        for (Store.Note n : s.notes.values()) n.likes.remove(id);
        for (User u : s.users.values()) u.winked.remove(id);
        return Resp.ok();
    }

    // ---- pictures ------------------------------------------------------------------------------

    /** Multipart upload (part "picture"): the main picture (api2/profilepicture) or one more (api2/addpicture). */
    private Resp upload(Req r, boolean main) {
        Object[] part = filePart(r);
        if (part == null || ((byte[]) part[0]).length == 0) return Resp.fail(400, "No picture in the upload.");
        User u = r.user;
        if (!main && u.pictures.size() >= 5) return Resp.fail(400, "A profile holds at most 6 pictures.");
        Picture p = new Picture();
        p.id = s.newId();
        p.owner = u.id;
        p.bytes = (byte[]) part[0];
        p.contentType = (String) part[1];
        s.pictures.put(p.id, p);
        if (!main) u.pictures.add(p);
        else {
            if (u.main != null) s.pictures.remove(u.main.id);
            u.main = p;
        }
        u.updatedAt = System.currentTimeMillis();
        return Resp.json(Store.map("id", p.id, "path", Store.pictureUrl(r.base, p), "success", true));
    }

    /** The bytes and content type of the multipart part named "picture" (or the first file part). */
    private static Object[] filePart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(r.header("Content-Type")));
        if (!m.find()) return null;
        byte[] body = r.body, delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Object[] fallback = null;
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            Object[] part = {Arrays.copyOfRange(body, headerEnd + 4, next - 2), ct.find() ? ct.group(1) : "image/jpeg"};
            if (headers.contains("name=\"picture\"")) return part;
            if (fallback == null && headers.contains("filename=")) fallback = part;
            pos = next;
        }
        return fallback;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Resp removePicture(Req r) {
        User u = r.user;
        Integer id = r.pi("id");
        if (u.main != null && id != null && u.main.id == id) u.main = null;
        else if (id == null || !u.pictures.removeIf(p -> p.id == id)) return Resp.fail(404, "No such picture.");
        s.pictures.remove(id);
        u.updatedAt = System.currentTimeMillis();
        return Resp.ok();
    }

    /** GET api2/pictureswap?id: the picture becomes the main one; the old main one takes its slot. */
    private Resp swapPicture(Req r) {
        User u = r.user;
        Integer id = r.pi("id");
        for (int i = 0; i < u.pictures.size(); i++) {
            Picture p = u.pictures.get(i);
            if (id == null || p.id != id) continue;
            if (u.main == null) u.pictures.remove(i);
            else u.pictures.set(i, u.main);
            u.main = p;
            u.updatedAt = System.currentTimeMillis();
            return Resp.ok();
        }
        return Resp.fail(404, "No such picture.");
    }

    /** GET pictures/<id>.jpg and pictures/<id>_blurred.jpg: the stored bytes, or a blurred copy. */
    private Resp picture(Req r) {
        Picture p = s.pictures.get(r.id(1));
        if (p == null) return Resp.fail(404, "No such picture.");
        if (r.m.group(2) == null) return cached(new Resp(200, p.bytes, p.contentType));
        if (p.blurred == null) p.blurred = blur(p.bytes);
        return cached(new Resp(200, p.blurred, "image/jpeg"));
    }

    /** Picture URLs never change their bytes (a new upload gets a new id). */
    private static Resp cached(Resp r) {
        r.headers.put("Cache-Control", "public, max-age=86400");
        return r;
    }

    /** Shrinks the image sixteenfold and scales it back up; bytes that are no image give a grey square. */
    static byte[] blur(byte[] bytes) {
        try {
            BufferedImage src = null;
            try {
                src = ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (Exception ignored) {
            }
            int w = src == null ? 64 : src.getWidth(), h = src == null ? 64 : src.getHeight();
            BufferedImage small = new BufferedImage(Math.max(1, w / 16), Math.max(1, h / 16), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            if (src != null) g.drawImage(src, 0, 0, small.getWidth(), small.getHeight(), null);
            else {
                g.setColor(java.awt.Color.GRAY);
                g.fillRect(0, 0, small.getWidth(), small.getHeight());
            }
            g.dispose();
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(small, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", os);
            return os.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- config, device, tracking, pusher ------------------------------------------------------

    /**
     * GET api2/config: config.json plus "update": true and the Pusher key; {"update": false} when
     * last_change is not older than the config.
     */
    private Resp config(Req r) {
        Instant last = parseTime(r.p("last_change"));
        if (last != null && !last.isBefore(configChanged)) return Resp.json(Store.map("update", false));
        JsonObject c = config.deepCopy();
        c.remove("_comment");
        JsonObject pusher = c.has("pusher") ? c.getAsJsonObject("pusher") : new JsonObject();
        pusher.addProperty("key", Backend.PUSHER_KEY);
        pusher.addProperty("app_id", Backend.PUSHER_APP_ID);
        c.add("pusher", pusher);
        c.addProperty("update", true);
        return Resp.json(c);
    }

    private static final DateTimeFormatter BASIC_OFFSET = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss[.SSS]Z");

    /** An instant from ISO text with an offset (+01:00, +0100, Z) or without (local time); null when unreadable. */
    static Instant parseTime(String text) {
        if (text == null) return null;
        for (DateTimeFormatter f : new DateTimeFormatter[]{DateTimeFormatter.ISO_OFFSET_DATE_TIME, BASIC_OFFSET}) {
            try {
                return OffsetDateTime.parse(text.trim(), f).toInstant();
            } catch (RuntimeException ignored) {
            }
        }
        try {
            return LocalDateTime.parse(text.trim()).atZone(ZoneId.systemDefault()).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** GET api2/preferencesandroid: stores push id, locale and device data; a lat/lng is a position. */
    private Resp preferences(Req r) {
        Map<String, String> device = new LinkedHashMap<>(r.params);
        device.remove("access_token");
        if (r.user == null) {
            s.devices.put(String.valueOf(device.getOrDefault("unique_id", device.getOrDefault("regid", "unknown"))), device);
            return Resp.ok();
        }
        r.user.device.putAll(device);
        Double lat = r.pd("lat"), lng = r.pd("lng");
        if (lat != null && lng != null) b.people.moved(r.user, s.here(r.user, lat, lng));
        return Resp.ok();
    }

    /** POST api2/tracking: a JSON array of ModelTrackingPoint (often gzip-encoded). */
    private Resp tracking(Req r) {
        if (r.json == null || !r.json.isJsonArray()) return Resp.fail(400, "expected a JSON array of tracking points");
        List<Point> added = new ArrayList<>();
        long now = Store.now();
        for (JsonElement e : (JsonArray) r.json) {
            if (!e.isJsonObject()) continue;
            JsonObject c = Store.obj(e.getAsJsonObject(), "coordinates");
            Double lat = Store.dbl(c, "latitude"), lng = Store.dbl(c, "longitude");
            if (lat == null || lng == null || lat.isNaN() || lng.isNaN() || Math.abs(lat) > 90 || Math.abs(lng) > 180) continue;
            Instant t = parseTime(Store.str(e.getAsJsonObject(), "date"));
            added.add(s.addPoint(r.user, lat, lng, t == null ? now : Math.min(now, t.getEpochSecond())));
        }
        if (r.p("firstlogin") != null || r.p("opened") != null) r.user.device.put("last_opened", String.valueOf(now));
        b.people.moved(r.user, added);
        return Resp.ok();
    }

    /** POST api2/pusher/auth (socket_id, channel_name): the own private channel and any presence channel. */
    private Resp pusherAuth(Req r) {
        String socket = r.p("socket_id"), channel = r.p("channel_name");
        if (socket == null || channel == null) return Resp.fail(400, "socket_id and channel_name are required");
        String json;
        if (channel.equals("private-" + r.user.id)) json = b.pusherAuth(socket, channel);
        else if (channel.startsWith("presence-"))
            json = b.pusherAuth(socket, channel, Backend.GSON.toJson(Store.map("user_id", String.valueOf(r.user.id),
                    "user_info", Store.map("name", r.user.firstname))));
        else return Resp.json(403, Store.map("error", "forbidden", "error_description", "Not allowed to join " + channel));
        return new Resp(200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
