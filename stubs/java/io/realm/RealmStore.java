// Stand-in for Realm's storage engine (part of the in-memory Realm stand-in, io.realm.*), because the
// real Realm needs an Android-only native library, a bytecode transformer and an annotation processor
// and so cannot run under Robolectric. One store per RealmConfiguration path; objects kept by class
// and @PrimaryKey; a managed object is the stored instance itself.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /** The one global lock guarding every store's data. */
    static final Object LOCK = new Object();
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final String path;
    final ReentrantLock writeLock = new ReentrantLock();
    volatile Thread writer;
    int openCount;
    private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    private final Map<Object, Object> keyOf = new IdentityHashMap<>();
    /** Every object deleted from any store (so isValid can tell it from an unmanaged one). */
    private static final Set<Object> DELETED = Collections.newSetFromMap(new IdentityHashMap<>());
    private Map<Class<?>, LinkedHashMap<Object, Object>> savedTables;
    private Map<Object, Object> savedKeys;
    /** Counts the changes to which objects are stored (and copies into stored ones). */
    volatile int version;
    final List<Watcher> watchers = new ArrayList<>();

    /** Something re-checked after each commit (live results, object listeners). */
    interface Watcher { boolean check(); }

    private RealmStore(String path) { this.path = path; }

    static RealmStore open(String path) {
        synchronized (LOCK) {
            RealmStore s = STORES.get(path);
            if (s == null) STORES.put(path, s = new RealmStore(path));
            return s;
        }
    }

    static boolean delete(String path) {
        synchronized (LOCK) {
            RealmStore s = STORES.get(path);
            if (s != null && s.openCount > 0)
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + path);
            if (s != null) { DELETED.addAll(s.keyOf.keySet()); STORES.remove(path); }
            return true;
        }
    }

    /** The store that manages {@code o}, or null for unmanaged and deleted objects. */
    static RealmStore of(Object o) {
        synchronized (LOCK) {
            for (RealmStore s : STORES.values()) if (s.keyOf.containsKey(o)) return s;
            return null;
        }
    }

    static boolean isDeleted(Object o) {
        synchronized (LOCK) { return DELETED.contains(o); }
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    // ---- reading ----

    <E> List<E> all(Class<E> c) {
        synchronized (LOCK) {
            LinkedHashMap<Object, Object> t = tables.get(modelClass(c));
            List<E> out = new ArrayList<>();
            if (t != null) for (Object o : t.values()) out.add(c.cast(o));
            return out;
        }
    }

    // ---- writing (callers hold the write transaction) ----

    void checkWrite() {
        if (writer != Thread.currentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    <E> E create(Class<E> type, Object pk) {
        checkWrite();
        synchronized (LOCK) {
            Class<E> c = modelClass(type);
            Field pkField = pkField(c);
            if (pkField == null) throw new IllegalArgumentException(c.getSimpleName() + " has no primary key");
            Object key = norm(pk);
            LinkedHashMap<Object, Object> t = table(c);
            if (t.containsKey(key)) throw new IllegalArgumentException("Primary key value already exists: " + pk);
            E o = newInstance(c);
            set(pkField, o, pk instanceof Number ? castNumber((Number) pk, pkField.getType()) : pk);
            t.put(key, o);
            keyOf.put(o, key);
            version++;
            return o;
        }
    }

    @SuppressWarnings("unchecked")
    <E> E copyIn(E src, boolean update) {
        checkWrite();
        synchronized (LOCK) {
            version++;
            return (E) copyIn(src, update, new IdentityHashMap<>());
        }
    }

    private Object copyIn(Object src, boolean update, Map<Object, Object> seen) {
        if (src == null || keyOf.containsKey(src)) return src;
        Object done = seen.get(src);
        if (done != null) return done;
        Class<?> c = modelClass(src.getClass());
        Field pk = pkField(c);
        Object key = pk == null ? new Object() : norm(get(pk, src));
        LinkedHashMap<Object, Object> t = table(c);
        Object target = t.get(key);
        if (target != null && !update) throw new IllegalArgumentException("Primary key value already exists: " + key);
        if (target == null) {
            target = newInstance(c);
            t.put(key, target);
            keyOf.put(target, key);
        }
        seen.put(src, target);
        for (Field f : fields(c)) set(f, target, managedValue(get(f, src), get(f, target), update, seen));
        return target;
    }

    @SuppressWarnings("unchecked")
    private Object managedValue(Object v, Object old, boolean update, Map<Object, Object> seen) {
        if (v instanceof RealmModel) return copyIn(v, update, seen);
        if (!(v instanceof RealmList)) return v;
        RealmList<Object> list = old instanceof RealmList && old != v ? (RealmList<Object>) old : new RealmList<>();
        List<Object> items = new ArrayList<>((List<Object>) v);
        list.store = this;
        list.rawClear();
        for (Object e : items) list.rawAdd(e instanceof RealmModel ? copyIn(e, update, seen) : e);
        return list;
    }

    /** Managed form of an element added to a managed RealmList. */
    Object manage(Object e) {
        return e instanceof RealmModel ? copyIn(e, true) : e;
    }

    void remove(Object o) {
        checkWrite();
        synchronized (LOCK) {
            Object key = keyOf.remove(o);
            if (key == null) return;
            tables.get(modelClass(o.getClass())).remove(key);
            DELETED.add(o);
            version++;
        }
    }

    void removeAll(Class<?> c) {
        synchronized (LOCK) {
            for (Object o : all(c)) remove(o);
        }
    }

    void removeEverything() {
        synchronized (LOCK) {
            for (Class<?> c : new ArrayList<>(tables.keySet())) removeAll(c);
        }
    }

    // ---- transactions ----

    void begin() {
        writeLock.lock();
        synchronized (LOCK) {
            writer = Thread.currentThread();
            savedTables = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, Object>> e : tables.entrySet())
                savedTables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            savedKeys = new IdentityHashMap<>(keyOf);
        }
    }

    void commit() {
        synchronized (LOCK) {
            try {
                settle();
            } finally {
                version++;
                end();
            }
        }
        afterCommit();
    }

    /** Rolls back which objects are stored (field edits on stored objects are not undone). */
    void cancel() {
        synchronized (LOCK) {
            for (Object o : keyOf.keySet()) if (!savedKeys.containsKey(o)) DELETED.add(o);
            for (Object o : savedKeys.keySet()) DELETED.remove(o);
            tables.clear();
            tables.putAll(savedTables);
            keyOf.clear();
            keyOf.putAll(savedKeys);
            version++;
            end();
        }
    }

    private void end() {
        savedTables = null;
        savedKeys = null;
        writer = null;
        writeLock.unlock();
    }

    /**
     * Drops links to deleted objects, as Realm does, and stores objects that the app linked to
     * stored ones by plain field writes or in a list it set (Realm's managed setters copy them in).
     */
    @SuppressWarnings("unchecked")
    private void settle() {
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (Object o : new ArrayList<>(keyOf.keySet())) {
            for (Field f : fields(o.getClass())) {
                Object v = get(f, o);
                if (v instanceof RealmModel) set(f, o, DELETED.contains(v) ? null : copyIn(v, true, seen));
                else if (v instanceof RealmList) {
                    RealmList<Object> l = (RealmList<Object>) v;
                    l.rawRemoveIf(DELETED::contains);
                    l.store = this;
                    for (int i = 0; i < l.size(); i++) if (l.get(i) instanceof RealmModel) l.rawSet(i, copyIn(l.get(i), true, seen));
                }
            }
        }
    }

    void afterCommit() {
        List<Watcher> ws;
        synchronized (LOCK) { ws = new ArrayList<>(watchers); }
        for (Watcher w : ws) if (!w.check()) synchronized (LOCK) { watchers.remove(w); }
    }

    void watch(Watcher w) {
        synchronized (LOCK) { watchers.add(w); }
    }

    static void unwatch(Object object, Object listener) {
        synchronized (LOCK) {
            for (RealmStore s : STORES.values())
                s.watchers.removeIf(w -> w instanceof ObjectListener && ((ObjectListener) w).object == object && ((ObjectListener) w).listener == listener);
        }
    }

    /** A change listener on an object: told on the main looper when the object changed or was deleted. */
    static final class ObjectListener implements Watcher {
        final Object object;
        final RealmChangeListener<Object> listener;
        private Object last;

        @SuppressWarnings("unchecked")
        ObjectListener(Object object, RealmChangeListener<?> listener) {
            this.object = object;
            this.listener = (RealmChangeListener<Object>) listener;
            this.last = snapshot(object, 1);
        }

        public boolean check() {
            Object now = snapshot(object, 1);
            if (!now.equals(last)) { last = now; post(() -> listener.onChange(object)); }
            return true;
        }
    }

    /** Field values of {@code o} (one level into linked objects and lists), to see whether it changed. */
    static List<Object> snapshot(Object o, int depth) {
        List<Object> out = new ArrayList<>();
        if (o == null) return out;
        out.add(System.identityHashCode(o));
        out.add(isDeleted(o));
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v instanceof RealmModel) out.add(depth > 0 ? snapshot(v, depth - 1) : System.identityHashCode(v));
            else if (v instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object e : (List<?>) v) l.add(e instanceof RealmModel ? (depth > 0 ? snapshot(e, depth - 1) : System.identityHashCode(e)) : e);
                out.add(l);
            } else out.add(v instanceof byte[] ? Arrays.toString((byte[]) v) : v);
        }
        return out;
    }

    // ---- reflection ----

    /** The stored class: the app's model class, not a subclass of it (Realm has no inheritance). */
    @SuppressWarnings("unchecked")
    static <E> Class<E> modelClass(Class<E> c) {
        while (c.getSuperclass() != RealmObject.class && RealmModel.class.isAssignableFrom(c.getSuperclass())) c = (Class<E>) c.getSuperclass();
        return c;
    }

    private LinkedHashMap<Object, Object> table(Class<?> c) {
        return tables.computeIfAbsent(c, k -> new LinkedHashMap<>());
    }

    static List<Field> fields(Class<?> c) {
        synchronized (FIELDS) {
            List<Field> fs = FIELDS.get(c);
            if (fs != null) return fs;
            fs = new ArrayList<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    fs.add(f);
                }
            FIELDS.put(c, fs);
            return fs;
        }
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + c.getSimpleName());
    }

    static Field pkField(Class<?> c) {
        for (Field f : fields(c)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    static Object get(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static void set(Field f, Object o, Object v) {
        try { f.set(o, v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    static <E> E newInstance(Class<E> c) {
        try {
            Constructor<E> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + c.getName() + ": it needs a no-argument constructor", e);
        }
    }

    private static Object norm(Object pk) {
        return pk instanceof Number && !(pk instanceof Double || pk instanceof Float) ? (Object) ((Number) pk).longValue() : pk;
    }

    static Object castNumber(Number n, Class<?> t) {
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == short.class || t == Short.class) return n.shortValue();
        if (t == byte.class || t == Byte.class) return n.byteValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        return n;
    }
}
