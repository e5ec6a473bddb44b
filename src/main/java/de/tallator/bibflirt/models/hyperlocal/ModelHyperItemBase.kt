package de.tallator.bibflirt.models.hyperlocal

import io.realm.RealmObject

import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.Sex

import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required

import java.time.Instant

/**
 * The [ModelHyperItemBase] is the base model class that holds the hyper local items of all types,
 * like dejavus, love notes, explanations or ads.
 */
@RealmClass
open class ModelHyperItemBase(
    /**
     * The unique uri of the hyper local object.
     */
    @PrimaryKey
    var uri: String = "",
    /**
     * The type of the object, one of the TYPE constants.
     */
    @Required
    var type: String = "",
    var sort_index: Long = 0L,
    var timestamp: Long = 0L,
    var location: ModelHyperLocation? = null,
    var dejavu: ModelHyperDejavu? = null,
    var zenreNix: ModelHyperZenreNix? = null,
    var explanation: ModelHyperExplanation? = null,
    var adPosition: Int = 0,
    var spottedAd: ModelAd? = null,
    var gender: String = Sex.undefined.name,
    var for_gender: String = Sex.undefined.name,
    var age: Int = 0,
    var city: String? = null,
    @Ignore
    var removed: Boolean = false,
    @Ignore
    var overwrite: Boolean = false,
) : RealmModel {

    /**
     * The numeric id taken from the part of the [uri] after the last ':'.
     */
    @delegate:Transient
    val id: Int by lazy {
        // Throws NumberFormatException when the part after the last ':' is not an integer. A uri
        // with no ':' is parsed whole, so "a:b:42" gives 42. The result is cached, so later
        // changes to uri are not reflected.
        uri.substringAfterLast(':').toInt()
    }

    /**
     * Returns the instant associated to the [timestamp].
     */
    @delegate:Transient
    val instant: Instant by lazy {
        // Cached on first access, so changing timestamp afterwards does not change this value. A
        // timestamp of 0 gives the epoch start.
        Instant.ofEpochMilli(timestamp)
    }

    /**
     * Delete this item and all of its children.
     */
    fun deleteWithChildren() {
        // The children are deleted before the parent, while this object still holds its references
        // to them. Deleting the parent first would leave them unreachable.
        dejavu?.let { RealmObject.deleteFromRealm(it) }
        zenreNix?.let { RealmObject.deleteFromRealm(it) }
        explanation?.let { RealmObject.deleteFromRealm(it) }
        RealmObject.deleteFromRealm(this)
    }

    /**
     * Identity rests on uri alone, so two items with the same uri are equal whatever their other
     * fields hold.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other !is ModelHyperItemBase -> false
        else -> uri == other.uri
    }

    /**
     * Kept consistent with equals by hashing only uri.
     */
    override fun hashCode() = uri.hashCode()

    /**
     * Provides a String representation of the object.
     */
    override fun toString(): String {
        return "ModelHyperItemBase(uri='$uri', type='$type', sort_index=$sort_index, " +
                "timestamp=$timestamp, location=$location, dejavu=$dejavu, zenreNix=$zenreNix, " +
                "explanation=$explanation, adPosition=$adPosition, spottedAd=$spottedAd, " +
                "gender='$gender', for_gender='$for_gender', age=$age, city=$city, removed=$removed, " +
                "overwrite=$overwrite)"
    }

    /**
     * The TYPE values are the strings stored in type, and the KEY values match the field names
     * used in queries. Renaming a field requires updating its key.
     */
    companion object {
        const val TYPE_MAP = "map"
        const val TYPE_ALL = "all"
        const val TYPE_DEJAVU = "djv"
        const val TYPE_LOVE_NOTE = "flirt"
        const val TYPE_NOTE_EXPLANATION = "note_explanation"
        const val TYPE_DEJAVU_EXPLANATION = "djv_explanation"
        const val TYPE_MAP_EXPLANATION = "map_explanation"
        const val TYPE_ALL_EXPLANATION = "all_explanation"
        const val TYPE_AD_FB_DEJAVU = "fb_native_ad_dejavu"
        const val TYPE_AD_FB_NOTES = "fb_native_ad_notes"
        const val TYPE_AD_SPOTTED_DEJAVU = "spotted_dejavu_ad"
        const val TYPE_AD_SPOTTED_NOTES = "spotted_notes_ad"

        const val KEY_SORT_INDEX = "sort_index"
        const val KEY_TIMESTAMP = "timestamp"
        const val KEY_URI = "uri"
        const val KEY_TYPE = "type"
        const val KEY_GENDER = "gender"
        const val KEY_FOR_GENDER = "for_gender"
    }
}
