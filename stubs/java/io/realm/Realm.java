// Stand-in for io.realm.Realm: an in-memory object store (see RealmStore), because the real Realm
// needs an Android-only native library, a bytecode transformer and an annotation processor and so
// can't run under Robolectric. Each instance opens the store of its configuration; writes need a
// transaction; listeners are told on the main looper after each commit.
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Realm implements Closeable {
    static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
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

    /** Sets the default configuration to "default.realm" in the app's files folder. */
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

    /** Deletes the store; not allowed while an instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) { return RealmStore.delete(configuration.getPath()); }

    // ---- instance state ----

    public String getPath() { return configuration.getPath(); }
    public boolean isClosed() { return closed; }

    @Override public void close() {
        if (closed) return;
        if (inTransaction) { inTransaction = false; store.cancel(); }
        closed = true;
        synchronized (RealmStore.LOCK) { store.openCount--; }
    }

    /** Public here because app code that R8 inlined where() into calls it. */
    public void checkIfValid() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    // ---- transactions ----

    public boolean isInTransaction() { return !closed && inTransaction; }

    /** Runs the transaction and commits it; if it throws, nothing it added or deleted is kept. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkIfValid();
        if (store.writer == Thread.currentThread()) throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        store.begin();
        inTransaction = true;
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (inTransaction) { inTransaction = false; store.cancel(); }
            throw e;
        }
        inTransaction = false;
        store.commit();
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) { executeTransactionAsync(transaction, onSuccess, null); }
    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) { executeTransactionAsync(transaction, null, onError); }

    /** Runs the transaction on a Realm of its own on the main looper's next turn, then the callback. */
    private void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        RealmStore.post(() -> {
            Throwable error = null;
            try (Realm realm = new Realm(configuration)) {
                realm.executeTransaction(transaction);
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

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return store.create(clazz, primaryKeyValue);
    }

    /** Stores a copy (its linked objects too) and returns it; throws if the primary key is taken. */
    public <E extends RealmModel> E copyToRealm(E object) { return copyIn(object, false); }

    /**
     * Stores a copy, or updates the stored object with the same primary key, and returns it. An
     * object of a class without @PrimaryKey is stored as a new copy (real Realm refuses it).
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) { return copyIn(object, true); }

    public void insertOrUpdate(RealmModel object) { copyIn(object, true); }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel o : objects) copyIn(o, true);
    }

    private <E> E copyIn(E object, boolean update) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return store.copyIn(object, update);
    }

    /** A deep, unmanaged copy of a managed object. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkIfValid();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object))
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        return copyOut(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkIfValid();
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

    /** Realm-level listeners; the app registers none here, so there is nothing to remove. */
    public void removeAllChangeListeners() { checkIfValid(); }
}
