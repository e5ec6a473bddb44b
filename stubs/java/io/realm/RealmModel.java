// Stand-in for io.realm.RealmModel (part of the in-memory Realm stand-in, see RealmStore), because
// the real Realm can't run under Robolectric: the marker of stored classes.
package io.realm;

public interface RealmModel {}
