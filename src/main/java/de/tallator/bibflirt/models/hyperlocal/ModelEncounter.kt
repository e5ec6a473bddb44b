/*
 * Realm model of an encounter: id, date, title, city, a frequency count and an optional position.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelEncounter (
        var id: String = "",
        var date: Long = 0L,
        var title: String = "",
        var city: String = "",
        var frequency: Int = 0,
        var position: Position? = Position()
) : RealmModel
