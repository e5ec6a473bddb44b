// Stand-in for io.realm.h0_2, a minified name of Realm that part of the app's code uses (in-memory Realm
// stand-in, see RealmStore), because the real Realm can't run under Robolectric. Realm implements it;
// its members are j0_2's (the other minified name, used the same way) and the ones below.
package io.realm;

public interface h0_2 extends j0_2 {
    /** getDefaultInstance */
    static Realm T() { return Realm.getDefaultInstance(); }

    /** deleteRealm */
    static boolean Q(RealmConfiguration configuration) { return Realm.deleteRealm(configuration); }

    /** Realm.Transaction */
    interface a_2 extends Realm.Transaction {
        void h(h0_2 realm);

        default void execute(Realm realm) { h(realm); }

        /** A marker the app's classes declare beside a_2; no member is called. */
        interface a_3 {}
    }
}
