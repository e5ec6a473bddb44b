package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * The [ModelHyperLastSeenLocation] is a representation of a location inside the database.
 */
@RealmClass
open class ModelHyperLastSeenLocation(
    @PrimaryKey
    var uri: String = "",
    var latitude: String? = null,
    var longitude: String? = null,
    var title: String? = null,
    var city: String? = null,
    var image: String? = null
) : RealmModel
