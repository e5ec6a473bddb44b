// Stand-in for io.realm.RealmObject's static helpers (part of the in-memory Realm stand-in, see
// RealmStore), because the real Realm can't run under Robolectric. A managed object is one that a
// store holds; a deleted one is no longer valid.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public static <E extends RealmModel> boolean isManaged(E object) { return object != null && RealmStore.of(object) != null; }

    /** False for null and for deleted objects; true for unmanaged ones, as in Realm. */
    public static <E extends RealmModel> boolean isValid(E object) { return object != null && !RealmStore.isDeleted(object); }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmStore store = RealmStore.of(object);
        if (store == null) {
            if (object != null && RealmStore.isDeleted(object)) throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.remove(object);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        RealmStore store = RealmStore.of(object);
        if (store == null) throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        store.watch(new RealmStore.ObjectListener(object, listener));
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        RealmStore.unwatch(object, listener);
    }
}
