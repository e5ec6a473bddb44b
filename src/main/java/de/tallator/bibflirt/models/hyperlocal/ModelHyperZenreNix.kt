/*
 * Stores a Realm entry with string gender fields, counters, flags and a RealmList of Vote, and
 * derives typed values from it lazily. The id is the text after the first colon of uri, parsed as
 * an Int: "x:42" gives 42, while a uri with no numeric tail throws NumberFormatException on first
 * access.
 */
package de.tallator.bibflirt.models.hyperlocal

import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.Vote
import de.tallator.bibflirt.models.toSex
import io.realm.RealmList
import io.realm.RealmModel

open class ModelHyperZenreNix(
        var uri: String = "",
        var message: String? = null,
        var gender: String = Sex.undefined.name,
        var for_gender: String = Sex.undefined.name,
        var status: String? = null,
        var reported: Boolean = false,
        var chat_id: Int = 0,
        var fast_replies: Boolean = false,
        var share_url: String? = null,
        var is_own: Boolean = false,
        var type: String? = null,
        var isNew: Boolean = false,
        var voted: Int = 0,
        var likes: Int = 0,
        var vote_state: String = "",
        var like_count: Int = 0,
        var votes: RealmList<Vote> = RealmList()
) : RealmModel {

    // Derived values are kept out of the Realm schema
    @delegate:Transient
    val id: Int by lazy { uri.substringAfter(':').toInt() }
    /**
     * Each lazy value is computed once on first read, so later changes to gender, for_gender or
     * uri are not reflected.
     */
    @delegate:Transient
    val sex: Sex by lazy { gender.toSex() }
    @delegate:Transient
    val forSex: Sex by lazy { for_gender.toSex() }

    /**
     * String values that type may hold; nothing in this class checks type against them.
     */
    companion object {
        const val TYPE_GENERALGPS = "generalgps"
        const val TYPE_GENERAL = "general"
        const val TYPE_PERSONAL = "personal"
    }

    override fun toString(): String {
        return "ModelHyperZenreNix(uri='$uri', message=$message, gender='$gender', for_gender='$for_gender', status=$status, reported=$reported, chat_id=$chat_id, fast_replies=$fast_replies, share_url=$share_url, is_own=$is_own, type=$type, isNew=$isNew, voted=$voted, likes=$likes, vote_state='$vote_state', like_count=$like_count, votes=$votes)"
    }
}
