// Stand-in for io.realm.u0_2, a minified name of RealmModel that part of the app's code uses (in-memory
// Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric. RealmModel
// extends it.
package io.realm;

public interface u0_2 {}
