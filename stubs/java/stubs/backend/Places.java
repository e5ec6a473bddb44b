/*
 * Part of the backend stand-in (see Backend.java), because the app's real backend cannot be
 * reached here: cities and places from places.json, served by api3/citiesprediction and
 * api3/location/search, and used to name the places of notes and encounters.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Places {

    static final class Place {
        int id;
        Integer cityId;                 // venues: the city they are in
        String name, internationalname, subtitle, country;
        double lat, lng;
        boolean isCity;
    }

    /** Places within this distance of the caller make up a search without "extended". */
    static final double NEAR_METRES = 50_000;

    final List<Place> cities = new ArrayList<>(), venues = new ArrayList<>();

    Places(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject o = e.getAsJsonObject();
            Place p = read(o, true);
            p.name = Store.str(o, "name");
            p.internationalname = Store.str(o, "internationalname");
            p.country = Store.str(o, "country");
            p.subtitle = Store.str(o, "state");
            cities.add(p);
        }
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = read(o, false);
            p.name = p.internationalname = Store.str(o, "title");
            p.subtitle = Store.str(o, "subtitle");
            p.cityId = Store.integer(o, "city");
            p.country = city(p.cityId).country;
            venues.add(p);
        }
    }

    private static Place read(JsonObject o, boolean isCity) {
        Place p = new Place();
        p.id = Store.integer(o, "id");
        p.lat = Store.dbl(o, "latitude");
        p.lng = Store.dbl(o, "longitude");
        p.isCity = isCity;
        return p;
    }

    void routes(Backend b) {
        b.route("GET", "citiesprediction", Backend.CLIENT, this::citiesPrediction);
        b.route("GET", "location/search", Backend.CLIENT, this::search);
    }

    Place city(Integer id) {
        if (id != null) for (Place p : cities) if (p.id == id) return p;
        return null;
    }

    /** A venue or a city by id. */
    Place place(Integer id) {
        if (id != null) for (Place p : venues) if (p.id == id) return p;
        return city(id);
    }

    /** The closest venue within a kilometre, else the closest city. */
    Place nearest(double lat, double lng) {
        Place best = closest(venues, lat, lng);
        if (best != null && Store.distance(lat, lng, best.lat, best.lng) <= 1000) return best;
        return closest(cities, lat, lng);
    }

    /** The city a place belongs to (a city is its own). */
    Place cityOf(Place p) {
        return p == null ? null : p.isCity ? p : city(p.cityId);
    }

    private static Place closest(List<Place> list, double lat, double lng) {
        return list.stream().min(Comparator.comparingDouble(p -> Store.distance(lat, lng, p.lat, p.lng))).orElse(null);
    }

    static Map<String, Object> cityJson(Place c) {
        return Store.map("id", c.id, "name", c.name, "internationalname", c.internationalname,
                "longitude", c.lng, "latitude", c.lat, "locationid", String.valueOf(c.id));
    }

    private static boolean matches(Place p, String q) {
        if (q == null || q.isBlank()) return true;
        String needle = q.trim().toLowerCase(Locale.ROOT);
        return p.name.toLowerCase(Locale.ROOT).contains(needle)
                || (p.internationalname != null && p.internationalname.toLowerCase(Locale.ROOT).contains(needle))
                || (p.subtitle != null && p.subtitle.toLowerCase(Locale.ROOT).contains(needle));
    }

    /** Orders by distance when a position is known, else by name. */
    private static Comparator<Place> order(Double lat, Double lng) {
        if (lat == null || lng == null) return Comparator.comparing(p -> p.name);
        return Comparator.comparingDouble(p -> Store.distance(lat, lng, p.lat, p.lng));
    }

    /** GET api3/citiesprediction?lat&lng[&q&countrycode]: up to ten cities, nearest or matching first. */
    private Backend.Resp citiesPrediction(Backend.Req r) {
        String q = r.p("q"), country = r.p("countrycode");
        List<Object> out = new ArrayList<>();
        cities.stream()
                .filter(c -> matches(c, q))
                .filter(c -> country == null || country.equalsIgnoreCase(c.country))
                .sorted(Comparator.<Place>comparingInt(c -> q != null && c.name.toLowerCase(Locale.ROOT).startsWith(q.trim().toLowerCase(Locale.ROOT)) ? 0 : 1)
                        .thenComparing(order(r.pd("lat"), r.pd("lng"))))
                .limit(10)
                .forEach(c -> out.add(cityJson(c)));
        return Backend.Resp.json(out);
    }

    /**
     * GET api3/location/search?query&lat&lng&extended: places and cities matching the query; without
     * extended=1 only those within 50 km of lat/lng, and extended_available tells whether more exist.
     */
    private Backend.Resp search(Backend.Req r) {
        String q = r.p("query");
        Double lat = r.pd("lat"), lng = r.pd("lng");
        boolean extended = Integer.valueOf(1).equals(r.pi("extended")) || lat == null || lng == null;
        List<Place> all = new ArrayList<>(venues);
        all.addAll(cities);
        all.removeIf(p -> !matches(p, q));
        List<Place> near = new ArrayList<>(all);
        if (!extended) near.removeIf(p -> Store.distance(lat, lng, p.lat, p.lng) > NEAR_METRES);
        near.sort(order(lat, lng));
        List<Object> results = new ArrayList<>();
        for (Place p : near.subList(0, Math.min(30, near.size()))) {
            Place city = cityOf(p);
            results.add(Store.map("id", String.valueOf(p.id), "latitude", p.lat, "longitude", p.lng, "title", p.name,
                    "subtitle", p.isCity ? (p.subtitle == null ? p.country : p.subtitle) : p.subtitle + (city == null ? "" : ", " + city.name)));
        }
        return Backend.Resp.json(Store.map("extended_available", !extended && near.size() < all.size(), "results", results));
    }
}
