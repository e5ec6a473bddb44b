/*
 * A Realm-storable record of one visit by another user, holding display data plus the revealed and
 * isNew flags. clone copies all eight fields into a new unmanaged instance. equals and hashCode
 * both use only user_id and visit_timestamp, so two visits by the same user at different times
 * count as different.
 */
package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelRealmVisitor(
        var user_id : Int = 0,
        var firstname : String= "",
        var age : Int = 0,
        var visit_timestamp : Long = 0,
        var revealed : Boolean = false,
        var profile_picture : String? = null,
        var picture_blurred: String? = null,
        var isNew : Boolean = false): RealmModel, Cloneable {

    /**
     * Masks the name down to its first two characters plus "**" and appends ", age" only when age
     * is nonzero: "Anna" aged 25 gives "An**, 25", and "A" aged 0 gives "**".
     */
    fun getInfoText() : String {
        return if(age==0){
            if(firstname.length >= 2){
                "${firstname.substring(0,2)}**"
            } else {
                "**"
            }
        } else {
            if(firstname.length >= 2){
                "${firstname.substring(0,2)}**, $age"
            } else {
                "**, $age"
            }
        }
    }

    public override fun clone(): ModelRealmVisitor {
        return ModelRealmVisitor(user_id, firstname, age, visit_timestamp, revealed, profile_picture, picture_blurred, isNew)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModelRealmVisitor) return false

        if (user_id != other.user_id) return false
        return visit_timestamp == other.visit_timestamp

    }

    override fun hashCode(): Int {
        var result = user_id
        result = 31 * result + visit_timestamp.hashCode()
        return result
    }
}
