// Stand-in for io.realm.b1_2, a minified name of RealmResults that part of the app's code uses (in-memory
// Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric. RealmResults
// implements it.
package io.realm;

public interface b1_2<E> extends f0_2<E> {}
