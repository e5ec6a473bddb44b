// Stand-in for io.realm.Case (in-memory Realm stand-in, see RealmStore), because the real Realm can't
// run under Robolectric: whether string conditions heed letter case.
package io.realm;

public enum Case { SENSITIVE, INSENSITIVE }
