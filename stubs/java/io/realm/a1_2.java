// Stand-in for io.realm.a1_2, a minified name of RealmResults that part of the app's code uses (in-memory
// Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric. RealmResults
// implements it.
package io.realm;

public interface a1_2<E> extends d0_2<E> {
    boolean deleteAllFromRealm();
}
