// Stand-in for io.realm.RealmQuery (part of the in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric. Conditions are kept as predicates (AND, with or() and
// groups), evaluated over the stored objects by reflection; field paths may be dotted ("user.id"),
// and a path through a list matches when any element does. Typed overloads of the real API are
// folded into Object-typed values.
package io.realm;

import java.util.*;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Realm realm;
    final RealmStore store;
    final Class<E> clazz;
    private final List<E> source;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    /** The query where() makes (app code that R8 inlined where() into calls it after checkIfValid()). */
    public RealmQuery(Realm realm, Class<E> clazz) { this(realm, realm.store, clazz, null); }

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> g = new ArrayList<>();
        g.add(new ArrayList<>());
        return g;
    }

    private RealmQuery<E> add(String path, Predicate<Object> valueTest) {
        String[] parts = path.split("\\.");
        return addPredicate(o -> matches(o, parts, 0, valueTest));
    }

    private RealmQuery<E> addPredicate(Predicate<Object> p) {
        List<List<Predicate<Object>>> g = groups.peek();
        g.get(g.size() - 1).add(p);
        return this;
    }

    private static Predicate<Object> any(List<List<Predicate<Object>>> g) {
        List<List<Predicate<Object>>> ors = new ArrayList<>(g);
        return o -> ors.stream().anyMatch(and -> and.stream().allMatch(p -> p.test(o)));
    }

    private static boolean matches(Object o, String[] path, int i, Predicate<Object> test) {
        if (i == path.length) return test.test(o);
        if (o == null) return test.test(null);
        if (o instanceof List) {
            for (Object e : (List<?>) o) if (matches(e, path, i, test)) return true;
            return false;
        }
        return matches(value(o, path[i]), path, i + 1, test);
    }

    static Object value(Object o, String path) {
        for (String p : path.split("\\.")) {
            if (o == null) return null;
            o = RealmStore.get(RealmStore.field(o.getClass(), p), o);
        }
        return o;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean eq(Object a, Object b, Case casing) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (casing == Case.INSENSITIVE && a instanceof String) return ((String) a).equalsIgnoreCase((String) b);
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        return a.equals(b);
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String field, Object value) { return equalTo(field, value, Case.SENSITIVE); }
    public RealmQuery<E> equalTo(String field, Object value, Case casing) { return add(field, v -> eq(v, value, casing)); }
    public RealmQuery<E> notEqualTo(String field, Object value) { return add(field, v -> !eq(v, value, Case.SENSITIVE)); }
    public RealmQuery<E> greaterThan(String field, Object value) { return add(field, v -> v != null && compare(v, value) > 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String field, Object value) { return add(field, v -> v != null && compare(v, value) >= 0); }
    public RealmQuery<E> between(String field, Object from, Object to) { return add(field, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0); }

    public RealmQuery<E> in(String field, Object[] values) {
        beginGroup();
        if (values.length == 0) addPredicate(o -> false);
        for (int i = 0; i < values.length; i++) {
            if (i > 0) or();
            equalTo(field, values[i]);
        }
        return endGroup();
    }

    public RealmQuery<E> beginGroup() { groups.push(newGroup()); return this; }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without a matching beginGroup()");
        return addPredicate(any(groups.pop()));
    }

    public RealmQuery<E> or() { groups.peek().add(new ArrayList<>()); return this; }

    // ---- order ----

    public RealmQuery<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    /** Sorts by the field (nulls first when ascending); a later sort() orders within equal values. */
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> c = Comparator.comparing(o -> value(o, field), Comparator.nullsFirst(RealmQuery::compare));
        if (sort == Sort.DESCENDING) c = c.reversed();
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    // ---- results ----

    /** The matching rows, read under the store's lock, as of each call. */
    Matcher<E> matcher() {
        if (groups.size() != 1) throw new IllegalStateException("Missing endGroup()");
        Predicate<Object> where = any(groups.peekLast());
        Comparator<Object> sortBy = order;
        List<E> from = source;
        return () -> {
            List<E> rows = new ArrayList<>();
            synchronized (RealmStore.LOCK) {
                for (E o : from != null ? new ArrayList<>(from) : store.all(clazz)) if (where.test(o)) rows.add(o);
            }
            if (sortBy != null) rows.sort(sortBy);
            return rows;
        };
    }

    interface Matcher<E> { List<E> rows(); }

    private void check() { if (realm != null) realm.checkIfValid(); }

    public RealmResults<E> findAll() {
        check();
        return new RealmResults<>(realm, store, matcher(), true);
    }

    /** Results that are filled on the main looper's next turn, then their listeners are told. */
    public RealmResults<E> findAllAsync() {
        check();
        return new RealmResults<>(realm, store, matcher(), false);
    }

    public E findFirst() {
        check();
        List<E> rows = matcher().rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        check();
        return matcher().rows().size();
    }

    /** Largest value of the field: Long for integer fields, Double for floating ones, null when none. */
    public Number max(String field) {
        check();
        Object best = null;
        for (E o : matcher().rows()) {
            Object v = value(o, field);
            if (v != null && (best == null || compare(v, best) > 0)) best = v;
        }
        if (best instanceof Double || best instanceof Float) return ((Number) best).doubleValue();
        return best == null ? null : ((Number) best).longValue();
    }
}
