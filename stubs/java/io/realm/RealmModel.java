// Stand-in for io.realm.RealmModel (part of the in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric: the marker of stored classes. It extends u0_2 and v0_2,
// the minified names of RealmModel that the app's code uses.
package io.realm;

public interface RealmModel extends u0_2, v0_2 {}
