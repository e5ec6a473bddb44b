/*
 * Stores one nearby user's profile and encounter data as a Realm object, built either from the
 * fully defaulted constructor or from a match-of-the-day record. Persisted fields are plain vars
 * filled from constructor parameters, while sex and lastSeen are derived on first read and kept
 * out of storage. deleteWithChildren removes the linked child objects and lists before the object
 * itself, so it must run on a managed instance.
 */
package de.tallator.bibflirt.models.hyperlocal

import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.toSex
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass
import java.time.Instant
import io.realm.RealmObject

/**
 * Every parameter has a default, which gives the class the no-argument constructor Realm needs to
 * create instances.
 */
@RealmClass
open class ModelHyperDejavu(
    uri: String = "",
    user_id: Int = 0,
    chat_id: Int = 0,
    eyecolor: String? = null,
    haircolor: String? = null,
    info: String? = null,
    profile_picture: String? = null,
    firstname: String = "",
    gender: String = Sex.undefined.name,
    show_new_until: Long = 0,
    age: Int = 0,
    sizeincm: Int = 0,
    habitation: String? = null,
    bodyarts: RealmList<String> = RealmList(),
    pictures: RealmList<String> = RealmList(),
    winked: Boolean = false,
    directmessage: Boolean = false,
    timestamp: Long = 0,
    pagerPosition: Int = 0,
    crossed_paths: Int = 0,
    approximate_timepoint: ModelHyperTimePoint? = null,
    encounters: RealmList<ModelEncounter> = RealmList(),
    commonInterests: RealmList<ModelHyperUserInterest> = RealmList(),
    last_seen_location: ModelHyperLastSeenLocation? = null,
    last_seen_timestamp: Long = 0,
    fast_replies: Boolean = false,
    area: Boolean = false,
    area_badge: Boolean = false
) : RealmModel {
    /**
     * Copies only uri, firstname, age, profile_picture and gender; everything else, including
     * user_id and chat_id, keeps its default such as 0 or an empty list.
     */
    constructor(motd: ModelMatchOfTheDay) : this() {
        this.uri = motd.uri
        this.firstname = motd.firstname
        this.age = motd.age
        this.profile_picture = motd.profile_picture
        this.gender = motd.gender
    }

    var uri: String = uri
    var user_id: Int = user_id
    var chat_id: Int = chat_id
    var eyecolor: String? = eyecolor
    var haircolor: String? = haircolor
    var info: String? = info
    var profile_picture: String? = profile_picture
    var firstname: String = firstname
    var gender: String = gender
    var show_new_until: Long = show_new_until
    var age: Int = age
    var sizeincm: Int = sizeincm
    var habitation: String? = habitation
    var bodyarts: RealmList<String> = bodyarts
    var pictures: RealmList<String> = pictures
    var winked: Boolean = winked
    var directmessage: Boolean = directmessage
    var timestamp: Long = timestamp
    var pagerPosition: Int = pagerPosition
    var crossed_paths: Int = crossed_paths
    var approximate_timepoint: ModelHyperTimePoint? = approximate_timepoint
    var encounters: RealmList<ModelEncounter> = encounters
    var commonInterests: RealmList<ModelHyperUserInterest> = commonInterests
    var last_seen_location: ModelHyperLastSeenLocation? = last_seen_location
    var last_seen_timestamp: Long = last_seen_timestamp
    var fast_replies: Boolean = fast_replies
    var area: Boolean = area
    var area_badge: Boolean = area_badge

    /* Not persistent */
    @delegate:Transient
    val sex: Sex by lazy {
        // Computed from gender on first access and then cached, so a later change to gender does
        // not change sex.
        gender.toSex()
    }
    @delegate:Transient
    val lastSeen: Instant by lazy {
        // Reads last_seen_timestamp as milliseconds since the epoch once and caches it; a value of
        // 0 yields the epoch instant itself, and later updates to the field are not reflected.
        Instant.ofEpochMilli(this.last_seen_timestamp)
    }

    /**
     * Children go first because after deleteFromRealm(this) the object is invalid and its links
     * can no longer be read; like any Realm deletion, this needs an open write transaction.
     */
    fun deleteWithChildren(){
        // The time point and the location are single optional links, so each is deleted only when
        // present.
        this.approximate_timepoint?.let { RealmObject.deleteFromRealm(it) }

        this.bodyarts.deleteAllFromRealm()
        this.commonInterests.deleteAllFromRealm()
        this.encounters.deleteAllFromRealm()
        this.last_seen_location?.let { RealmObject.deleteFromRealm(it) }
        this.pictures.deleteAllFromRealm()

        RealmObject.deleteFromRealm(this)
    }

    override fun toString(): String {
        // Lists every persisted field but neither of the lazy sex and lastSeen values.
        return "ModelHyperDejavu(uri='$uri', user_id=$user_id, chat_id=$chat_id, eyecolor=$eyecolor, haircolor=$haircolor, info=$info, profile_picture='$profile_picture', firstname='$firstname', gender='$gender', show_new_until=$show_new_until, age=$age, sizeincm=$sizeincm, habitation=$habitation, bodyarts=$bodyarts, pictures=$pictures, winked=$winked, directmessage=$directmessage, timestamp=$timestamp, pagerPosition=$pagerPosition, crossed_paths=$crossed_paths, approximate_timepoint=$approximate_timepoint, encounters=$encounters, commonInterests=$commonInterests, last_seen_location=$last_seen_location, last_seen_timestamp=$last_seen_timestamp, fast_replies=$fast_replies, area=$area, area_badge=$area_badge)"
    }


}
