package de.tallator.bibflirt.models.hyperlocal

import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.Vote
import de.tallator.bibflirt.models.toSex
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ModelMyFlirtsNote(
    var uri: String = "",
    var reason_title: String? = null,
    var reason_description: String? = null,
    var message: String? = null,
    var gender: String = Sex.undefined.name,
    var for_gender: String = Sex.undefined.name,
    var status: String? = null,
    var reported: Boolean = false,
    var voted: Int = 0,
    var share_url: String? = null,
    var is_own: Boolean = false,
    var average_vote: Int = 0,
    var type: String? = null,
    var like_count: Int = 0,
    var votes: RealmList<Vote> = RealmList<Vote>()
) : RealmModel {
    
    // Numeric id is the part of the uri after the first ':'
    @delegate:Transient
    val id: Int by lazy {
        // Throws NumberFormatException if that part isn't an integer. With no ':' the whole uri
        // is parsed, so the default "" fails. Computed once on first access, so later changes to
        // uri don't update id.
        uri.substringAfter(':').toInt()
    }
    
    /**
     * Transient delegate keeps the lazy cache out of serialization; the value is derived from
     * gender on first read and not refreshed afterwards.
     */
    @delegate:Transient
    val sex: Sex by lazy {
        gender.toSex()
    }
    
    @delegate:Transient
    val forSex: Sex by lazy {
        // Same caching as sex: reflects for_gender only as it was on first access.
        for_gender.toSex()
    }
    
}
