/*
 * Realm record of latitude, longitude and a Long time under a string id.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel

open class ModelHyperTimePoint(
        var id: String = "",
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var time: Long = 0
) : RealmModel
