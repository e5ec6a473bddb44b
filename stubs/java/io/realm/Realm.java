// Stand-in for io.realm.Realm: an in-memory object store (see RealmStore), because the real Realm
// needs an Android-only native library, a bytecode transformer and an annotation processor and so
// can't run under Robolectric. Each instance opens the store of its configuration; writes need a
// transaction; listeners are told on the main looper after each commit. It also implements h0_2
// and j0_2, the two minified names of Realm that the app's code uses.
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Realm implements Closeable, h0_2, j0_2 {
    static Context context;
    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;
    final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration.getPath());
        synchronized (RealmStore.LOCK) { store.openCount++; }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess { void onSuccess(); }

        interface OnError { void onError(Throwable error); }
    }

    // ---- set-up ----

    public static synchronized void init(Context ctx) {
        if (ctx == null) throw new IllegalArgumentException("Non-null context required.");
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() { return defaultConfiguration; }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        return new Realm(configuration);
    }

    /** Deletes the store; not allowed while an instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) { return RealmStore.delete(configuration.getPath()); }

    /** deleteRealm under its minified names (app/util/RealmUtils.kt, app/core/RealmHolder.kt). */
    public static boolean O(RealmConfiguration configuration) { return deleteRealm(configuration); }
    public static boolean Q(RealmConfiguration configuration) { return deleteRealm(configuration); }

    // ---- instance state ----

    public RealmConfiguration getConfiguration() { return configuration; }
    public String getPath() { return configuration.getPath(); }
    public boolean isClosed() { return closed; }
    public boolean isEmpty() { checkIfValid(); return store.isEmpty(); }

    @Override public void close() {
        if (closed) return;
        if (inTransaction) cancelTransaction();
        closed = true;
        synchronized (RealmStore.LOCK) { store.openCount--; }
        store.unwatch(this, null);
    }

    void checkIfValid() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkIfValid();
        if (store.writer == Thread.currentThread()) throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancel();
    }

    public boolean isInTransaction() { return !closed && inTransaction; }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction on a Realm of its own on the main looper's next turn, then the callback. */
    public void executeTransactionAsync(Transaction transaction) { executeTransactionAsync(transaction, null, null); }
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) { executeTransactionAsync(transaction, onSuccess, null); }
    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) { executeTransactionAsync(transaction, null, onError); }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        RealmStore.post(() -> {
            Throwable error = null;
            try (Realm bg = getInstance(configuration)) {
                bg.executeTransaction(transaction);
            } catch (Throwable e) {
                error = e;
            }
            if (error == null && onSuccess != null) onSuccess.onSuccess();
            else if (error != null && onError != null) onError.onError(error);
            else if (error != null) throw new IllegalStateException("Async transaction failed", error);
        });
    }

    // ---- objects ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, store, clazz, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        return store.create(clazz, null, false);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return store.create(clazz, primaryKeyValue, true);
    }

    public <E extends RealmModel> E copyToRealm(E object) { return copyIn(object, false); }
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) { return copyIn(object, true); }
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) { return copyIn(objects, false); }
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) { return copyIn(objects, true); }
    public void insert(RealmModel object) { copyIn(object, false); }
    public void insert(Collection<? extends RealmModel> objects) { copyIn(objects, false); }
    public void insertOrUpdate(RealmModel object) { copyIn(object, true); }
    public void insertOrUpdate(Collection<? extends RealmModel> objects) { copyIn(objects, true); }

    private <E> E copyIn(E object, boolean update) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return store.copyIn(object, update);
    }

    private <E> List<E> copyIn(Iterable<E> objects, boolean update) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyIn(o, update));
        return out;
    }

    /** A deep, unmanaged copy of a managed object. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkIfValid();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object))
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return copyOut(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (E o : objects) out.add(copyOut(o, seen));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOut(E src, Map<Object, Object> seen) {
        if (src == null) return null;
        Object done = seen.get(src);
        if (done != null) return (E) done;
        E copy = (E) RealmStore.newInstance(src.getClass());
        seen.put(src, copy);
        for (java.lang.reflect.Field f : RealmStore.fields(src.getClass())) {
            Object v = RealmStore.get(f, src);
            if (v instanceof RealmModel) v = copyOut(v, seen);
            else if (v instanceof RealmList) {
                RealmList<Object> l = new RealmList<>();
                for (Object e : (List<Object>) v) l.add(e instanceof RealmModel ? copyOut(e, seen) : e);
                v = l;
            }
            RealmStore.set(f, copy, v);
        }
        return copy;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        store.checkWrite();
        store.removeAll(clazz);
    }

    public void deleteAll() {
        checkIfValid();
        store.checkWrite();
        store.removeEverything();
    }

    // ---- listeners ----

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkIfValid();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        store.watch(new RealmStore.Listener(this, listener, () -> store.version, () -> { if (!closed) listener.onChange(this); }));
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) { store.unwatch(this, listener); }

    public void removeAllChangeListeners() { store.unwatch(this, null); }

    /** Reads always see the latest commit here; live results are refreshed at each commit. */
    public void refresh() { checkIfValid(); }
}
