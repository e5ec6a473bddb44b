/*
 * Realm-storable location record whose toString prints every field; uri defaults to an empty
 * string, coordinates and currentDistance to 0.0, the rest to null.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel

/**
 * Every constructor parameter has a default, giving the no-argument constructor Realm needs, and
 * the class stays open so Realm can subclass it.
 */
open class ModelHyperLocation(
        var uri: String = "",
        var latLng: String? = null,
        var country: String? = null,
        var address: String? = null,
        var city: String? = null,
        var type: String? = null,
        var title: String? = null,
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        var currentDistance: Double = 0.0,
        var image: String? = null) : RealmModel {


    override fun toString(): String {
        return "ModelHyperLocation(uri='$uri', latLng=$latLng, country=$country, address=$address, city=$city, type=$type, title=$title, latitude=$latitude, longitude=$longitude, currentDistance=$currentDistance, image=$image)"
    }
}
