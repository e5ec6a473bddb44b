// Stand-in for Realm's storage engine (part of the in-memory Realm stand-in, io.realm.*), because the
// real Realm needs an Android-only native library, a bytecode transformer and an annotation processor
// and so cannot run under Robolectric. One store per RealmConfiguration path; objects kept by class
// and @PrimaryKey; a managed object is the stored instance itself.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.ref.WeakReference;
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
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String path;
    final ReentrantLock writeLock = new ReentrantLock();
    Thread writer;
    int openCount;
    private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    private final Map<Object, Object> keyOf = new IdentityHashMap<>();
    /** Every object deleted from any store (so isValid can tell it from an unmanaged one). */
    private static final Set<Object> DELETED = Collections.newSetFromMap(new IdentityHashMap<>());
    private Map<Class<?>, LinkedHashMap<Object, Object>> savedTables;
    private Map<Object, Object> savedKeys;
    private boolean dirty;
    long version;
    final List<Watcher> watchers = new ArrayList<>();

    /** Something re-checked after each commit (live results, object and realm listeners). */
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

    static void post(Runnable r) { MAIN.post(r); }

    // ---- reading ----

    <E> List<E> all(Class<E> c) {
        synchronized (LOCK) {
            LinkedHashMap<Object, Object> t = tables.get(c);
            List<E> out = new ArrayList<>();
            if (t != null) for (Object o : t.values()) out.add(c.cast(o));
            return out;
        }
    }

    boolean isEmpty() {
        synchronized (LOCK) { return keyOf.isEmpty(); }
    }

    // ---- writing (callers hold the write transaction) ----

    void checkWrite() {
        if (writer != Thread.currentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    <E> E create(Class<E> c, Object pk, boolean withPk) {
        checkWrite();
        synchronized (LOCK) {
            Field pkField = pkField(c);
            if (withPk != (pkField != null))
                throw new IllegalArgumentException(withPk ? c.getSimpleName() + " has no primary key" : c.getSimpleName() + " has a primary key, use 'createObject(Class<E>, Object)' instead.");
            Object key = withPk ? norm(pk) : new Object();
            LinkedHashMap<Object, Object> t = table(c);
            if (t.containsKey(key)) throw new IllegalArgumentException("Primary key value already exists: " + pk);
            E o = newInstance(c);
            if (withPk) set(pkField, o, pk instanceof Number ? castNumber((Number) pk, pkField.getType()) : pk);
            t.put(key, o);
            keyOf.put(o, key);
            return o;
        }
    }

    @SuppressWarnings("unchecked")
    <E> E copyIn(E src, boolean update) {
        checkWrite();
        synchronized (LOCK) { return (E) copyIn(src, update, new IdentityHashMap<>()); }
    }

    private Object copyIn(Object src, boolean update, Map<Object, Object> seen) {
        if (src == null || keyOf.containsKey(src)) return src;
        Object done = seen.get(src);
        if (done != null) return done;
        Class<?> c = src.getClass();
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
        for (Object e : items) list.rawAdd(copyIn(e, update, seen));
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
            tables.get(o.getClass()).remove(key);
            DELETED.add(o);
            dirty = true;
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
            if (dirty) sweep();
            version++;
            end();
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
            end();
        }
    }

    private void end() {
        savedTables = null;
        savedKeys = null;
        dirty = false;
        writer = null;
        writeLock.unlock();
    }

    /** Drops links to deleted objects, as Realm does. */
    @SuppressWarnings("unchecked")
    private void sweep() {
        for (Object o : keyOf.keySet()) {
            for (Field f : fields(o.getClass())) {
                Object v = get(f, o);
                if (v instanceof RealmModel && DELETED.contains(v)) set(f, o, null);
                else if (v instanceof RealmList) ((RealmList<Object>) v).rawRemoveIf(DELETED::contains);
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

    void unwatch(Object owner, Object listener) {
        synchronized (LOCK) {
            watchers.removeIf(w -> w instanceof Listener && ((Listener) w).owner.get() == owner
                    && (listener == null || ((Listener) w).listener == listener));
        }
    }

    /** A change listener on an owner (realm, results or object): told on the main looper when the owner's snapshot changes. */
    static final class Listener implements Watcher {
        final WeakReference<Object> owner;
        final Object listener;
        final Runnable notify;
        Object last;
        final java.util.function.Supplier<Object> state;

        Listener(Object owner, Object listener, java.util.function.Supplier<Object> state, Runnable notify) {
            this.owner = new WeakReference<>(owner);
            this.listener = listener;
            this.state = state;
            this.notify = notify;
            this.last = state.get();
        }

        public boolean check() {
            if (owner.get() == null) return false;
            Object now = state.get();
            if (!Objects.equals(now, last)) { last = now; post(notify); }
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
