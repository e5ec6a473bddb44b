/*
 * Persists an explanation in Realm: a message, an optional title and a linked drawable list, all
 * defaulted so Realm can create an empty instance.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelHyperExplanation(
    message: String = "",
    title: String? = null,
    drawables: RealmList<ModelHyperExplanationDrawable> = RealmList()
) : RealmModel {

    var message: String = message
    var title: String? = title
    var drawables: RealmList<ModelHyperExplanationDrawable> = drawables
}
