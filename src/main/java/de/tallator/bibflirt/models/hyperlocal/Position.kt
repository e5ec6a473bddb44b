/*
 * A Realm-storable coordinate pair defaulting to 0.0, built for each encounter position by the
 * deserializer.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class Position(
    var lat : Double = 0.0,
    var lon : Double = 0.0): RealmModel {
}
