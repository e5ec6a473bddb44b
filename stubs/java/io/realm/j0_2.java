// Stand-in for io.realm.j0_2, a minified name of Realm that part of the app's code uses (in-memory Realm
// stand-in, see RealmStore), because the real Realm can't run under Robolectric. Realm implements it
// (through h0_2, the other minified name); each minified member hands on to Realm's real one, and the
// real members called on values of this type are declared here.
package io.realm;

import java.util.Collection;

public interface j0_2 {
    /** getDefaultInstance */
    static Realm T() { return Realm.getDefaultInstance(); }

    <E extends RealmModel> RealmQuery<E> where(Class<E> clazz);
    boolean isInTransaction();
    void delete(Class<? extends RealmModel> clazz);
    void deleteAll();

    /** executeTransaction */
    default void P(Realm.Transaction transaction) { ((Realm) this).executeTransaction(transaction); }

    /** executeTransaction */
    default void R(Realm.Transaction transaction) { ((Realm) this).executeTransaction(transaction); }

    /** copyToRealmOrUpdate */
    @SuppressWarnings("unchecked")
    default <E extends v0_2> E I(E object) { return (E) ((Realm) this).copyToRealmOrUpdate((RealmModel) object); }

    /** copyToRealmOrUpdate */
    @SuppressWarnings("unchecked")
    default <E extends u0_2> E J(E object) { return (E) ((Realm) this).copyToRealmOrUpdate((RealmModel) object); }

    /** insertOrUpdate of a list */
    default void K(Collection<? extends RealmModel> objects) { ((Realm) this).insertOrUpdate(objects); }

    /** insertOrUpdate of a list */
    default void L(Collection<? extends RealmModel> objects) { ((Realm) this).insertOrUpdate(objects); }

    /** createObject with a primary key */
    default <E extends RealmModel> E M(Class<E> clazz, Object primaryKeyValue) { return ((Realm) this).createObject(clazz, primaryKeyValue); }

    /** where */
    default <E extends RealmModel> RealmQuery<E> b0(Class<E> clazz) { return where(clazz); }

    /** checkIfValid (a closed Realm throws) */
    default void f() { ((Realm) this).checkIfValid(); }

    /** checkIfValid (a closed Realm throws) */
    default void h() { ((Realm) this).checkIfValid(); }

    /** isClosed */
    default boolean s() { return ((Realm) this).isClosed(); }

    /** Realm.Transaction */
    interface a_2 extends Realm.Transaction {
        void f(j0_2 realm);

        default void execute(Realm realm) { f(realm); }

        /** A marker the app's classes declare beside a_2; no member is called. */
        interface a_3 {}
    }
}
