/*
 * Realm-stored interest record with a primary-key id, a name and a picture path, printed field by
 * field by toString.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey

open class ModelHyperUserInterest(
    @PrimaryKey
    var id: Long = 0,
    var picturepath: String? = null,
    var name: String? = null
) : RealmModel {

  override fun toString(): String =
    "ModelHyperUserInterest(id=$id, picturepath=$picturepath, name=$name)"
}
