// Stand-in for io.realm.RealmChangeListener (in-memory Realm stand-in, see RealmStore), because the
// real Realm can't run under Robolectric.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
