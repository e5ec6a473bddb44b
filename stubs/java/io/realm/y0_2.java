// Stand-in for io.realm.y0_2, another minified name of RealmObject that part of the app's code uses
// (in-memory Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric.
package io.realm;

public final class y0_2 {
    private y0_2() {}

    /** RealmObject.deleteFromRealm */
    public static void c(v0_2 object) { RealmObject.deleteFromRealm((RealmModel) object); }

    /** RealmObject.isValid */
    public static boolean e(v0_2 object) { return RealmObject.isValid((RealmModel) object); }
}
