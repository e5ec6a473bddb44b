// Stand-in for realm-kotlin-extensions' io.realm.kotlin.where (part of the in-memory Realm stand-in,
// see io/realm/RealmStore.java), because the real Realm can't run under Robolectric.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)
