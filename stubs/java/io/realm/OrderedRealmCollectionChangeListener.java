// Stand-in for io.realm.OrderedRealmCollectionChangeListener (in-memory Realm stand-in, see
// RealmStore), because the real Realm can't run under Robolectric.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
