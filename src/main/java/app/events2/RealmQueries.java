/*
 * Builds a Realm query only after checking that a given Realm is still valid; that Realm can
 * differ from the one queried.
 */
package app.events2;

import io.realm.Realm;
import io.realm.RealmQuery;

public final class RealmQueries {

    public static RealmQuery createQuery(Realm checked, Realm realm, Class clazz) {
        checked.checkIfValid();
        return new RealmQuery(realm, clazz);
    }
}
