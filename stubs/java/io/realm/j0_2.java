// Stand-in for io.realm.j0_2, another minified name of Realm that part of the app's code uses (in-memory
// Realm stand-in, see RealmStore), because the real Realm can't run under Robolectric. Realm implements
// it; each member hands on to Realm's real one.
package io.realm;

public interface j0_2 {
    /** getDefaultInstance */
    static Realm T() { return Realm.getDefaultInstance(); }

    /** executeTransaction */
    default void P(Realm.Transaction transaction) { ((Realm) this).executeTransaction(transaction); }

    /** copyToRealmOrUpdate */
    @SuppressWarnings("unchecked")
    default <E extends v0_2> E I(E object) { return (E) ((Realm) this).copyToRealmOrUpdate((RealmModel) object); }

    /** createObject with a primary key */
    default <E extends RealmModel> E M(Class<E> clazz, Object primaryKeyValue) { return ((Realm) this).createObject(clazz, primaryKeyValue); }

    /** checkIfValid (a closed Realm throws) */
    default void h() { ((Realm) this).checkIfValid(); }

    /** Realm.Transaction */
    interface a_2 extends Realm.Transaction {
        void f(j0_2 realm);

        default void execute(Realm realm) { f(realm); }

        /** A marker the app's classes declare beside a_2; no member is called. */
        interface a_3 {}
    }
}
