// Stand-in for io.realm.Sort (in-memory Realm stand-in, see RealmStore), because the real Realm can't
// run under Robolectric.
package io.realm;

public enum Sort { ASCENDING, DESCENDING }
