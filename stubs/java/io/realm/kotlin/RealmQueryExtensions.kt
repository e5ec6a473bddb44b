// Stand-in for realm-kotlin-extensions' io.realm.kotlin.oneOf (part of the in-memory Realm stand-in,
// see io/realm/RealmStore.java), because the real Realm can't run under Robolectric.
package io.realm.kotlin

import io.realm.RealmQuery

fun <T> RealmQuery<T>.oneOf(propertyName: String, value: Array<String>): RealmQuery<T> =
    this.`in`(propertyName, value)
