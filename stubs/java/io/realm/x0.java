// Stand-in for io.realm.x0, a minified name of RealmObject that part of the app's code uses (in-memory
// Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric.
package io.realm;

public final class x0 {
    private x0() {}

    /** RealmObject.deleteFromRealm */
    public static void a(u0_2 object) { RealmObject.deleteFromRealm((RealmModel) object); }

    /** RealmObject.isValid */
    public static boolean e(u0_2 object) { return RealmObject.isValid((RealmModel) object); }
}
