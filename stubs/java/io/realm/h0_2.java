// Stand-in for io.realm.h0_2, a minified name of Realm that part of the app's code uses (in-memory Realm
// stand-in, see RealmStore), because the real Realm can't run under Robolectric. Realm implements it;
// each member hands on to Realm's real one.
package io.realm;

public interface h0_2 {
    /** getDefaultInstance */
    static Realm T() { return Realm.getDefaultInstance(); }

    /** deleteRealm */
    static boolean Q(RealmConfiguration configuration) { return Realm.deleteRealm(configuration); }

    /** where */
    default <E extends RealmModel> RealmQuery<E> b0(Class<E> clazz) { return ((Realm) this).where(clazz); }

    /** copyToRealmOrUpdate */
    @SuppressWarnings("unchecked")
    default <E extends u0_2> E J(E object) { return (E) ((Realm) this).copyToRealmOrUpdate((RealmModel) object); }

    /** executeTransaction */
    default void R(Realm.Transaction transaction) { ((Realm) this).executeTransaction(transaction); }

    /** checkIfValid (a closed Realm throws) */
    default void f() { ((Realm) this).checkIfValid(); }

    /** isClosed */
    default boolean s() { return ((Realm) this).isClosed(); }

    /** Realm.Transaction */
    interface a_2 extends Realm.Transaction {
        void h(h0_2 realm);

        default void execute(Realm realm) { h(realm); }

        /** A marker the app's classes declare beside a_2; no member is called. */
        interface a_3 {}
    }
}
