/*
 * Realm-persisted basic user record whose gender is stored as a raw string, defaulting to
 * "undefined", and converted to Sex through toSex on every read of sex; that getter has no backing
 * field.
 */
package de.tallator.bibflirt.models.payment

import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.toSex
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelUserBasics(
        var id: Int = 0,
        var name: String? = null,
        var age: Int = 0,
        var picture: String = "",
        var picture_blurred: String? = null,
        var gender: String = "undefined",
        var is_support: Boolean = false
) : RealmModel {

    /**
     * Get sex from gender string.
     */
    val sex: Sex
        get() = gender.toSex()

    /**
     * Quotes name and picture but not picture_blurred, so a null name prints as 'null'; is_support
     * is left out.
     */
    override fun toString(): String {
        return "ModelUserBasics(id=$id, name='$name', age=$age, picture='$picture', picture_blurred=$picture_blurred, gender='$gender')"
    }

}
