/*
 * Holds the discover filter flags, turns pairs of flags into request strings such as "both",
 * "female" or "male", and implements Parcelable by hand. DiscoveryPrefsStore keeps one shared
 * object in DiscoveryPrefs.instance. getInstance reads it from user prefs as Gson JSON under the
 * class name and falls back to defaults when the data is missing or unreadable. It then copies sex
 * from the profile given by ServiceLocator. save writes the whole object back. updateInterest sets
 * the interest flags from a profile's interest and saves. Touching DiscoveryPrefs for the first
 * time runs the companion's ServiceLocator lookup, so the application must already be available.
 */
package de.tallator.bibflirt.utils

import api.Subscription
import android.os.Parcel
import android.os.Parcelable
import app.core.AppContextHolder
import app.core.AppUtils
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import di.ServiceLocator

/**
 * Discover filter settings, persisted as JSON in the user preferences.
 */
class DiscoveryPrefs() : Parcelable {
    /**
     * Replaced by the profile's sex in getInstance whenever the two differ.
     */
    var sex: Sex = Sex.undefined
    var enabled: Boolean = true

    var interestedInMen: Boolean = true
    var interestedInWomen: Boolean = true
    var minAge: Int = 18
    var maxDistance: Int = 1000
    var lookingForMen: Boolean = true
    var lookingForWomen: Boolean = true
    var matchMen: Boolean = true
    var matchWomen: Boolean = true
    var socializeMode: Boolean = true
    var missedConnections: Boolean = true
    var pageIndex: Int = 0
    var notifyOnMatch: Boolean = false

    /**
     * Fields are read in exactly the order writeToParcel writes them, including pageIndex and
     * notifyOnMatch before the lookingFor flags. Reordering either side shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        // The sex is stored by ordinal, so reordering the Sex enum maps saved parcels to other
        // values.
        sex = Sex.values()[parcel.readInt()]
        enabled = parcel.readByte().toInt() != 0
        interestedInMen = parcel.readByte().toInt() != 0
        interestedInWomen = parcel.readByte().toInt() != 0
        minAge = parcel.readInt()
        maxDistance = parcel.readInt()
        pageIndex = parcel.readInt()
        notifyOnMatch = parcel.readByte().toInt() != 0
        lookingForMen = parcel.readByte().toInt() != 0
        lookingForWomen = parcel.readByte().toInt() != 0
        matchMen = parcel.readByte().toInt() != 0
        matchWomen = parcel.readByte().toInt() != 0
        socializeMode = parcel.readByte().toInt() != 0
        missedConnections = parcel.readByte().toInt() != 0
        schemaVersion = parcel.readInt()
    }

    /**
     * Both flags give "both", one flag gives its gender, and neither gives null. For example,
     * lookingForWomen alone gives "female".
     */
    fun getLookingForGender(): String? = when {
        lookingForMen && lookingForWomen -> "both"
        lookingForWomen -> "female"
        lookingForMen -> "male"
        else -> null
    }

    fun getInterestedGender(): String? = when {
        interestedInMen && interestedInWomen -> "both"
        interestedInWomen -> "female"
        interestedInMen -> "male"
        else -> null
    }

    /**
     * missedConnections plus socializeMode gives "both"; with both off the result is null.
     */
    fun getActivityMode(): String? = when {
        missedConnections && socializeMode -> "both"
        missedConnections -> "missed_connection"
        socializeMode -> "socialize"
        else -> null
    }

    fun getMatchGender(): String? = when {
        matchMen && matchWomen -> "both"
        matchMen -> "male"
        matchWomen -> "female"
        else -> null
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Booleans are written as one byte each, 1 or 0, and read back as nonzero meaning true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sex.ordinal)
        dest.writeByte((if (enabled) 1 else 0).toByte())
        dest.writeByte((if (interestedInMen) 1 else 0).toByte())
        dest.writeByte((if (interestedInWomen) 1 else 0).toByte())
        dest.writeInt(minAge)
        dest.writeInt(maxDistance)
        dest.writeInt(pageIndex)
        dest.writeByte((if (notifyOnMatch) 1 else 0).toByte())
        dest.writeByte((if (lookingForMen) 1 else 0).toByte())
        dest.writeByte((if (lookingForWomen) 1 else 0).toByte())
        dest.writeByte((if (matchMen) 1 else 0).toByte())
        dest.writeByte((if (matchWomen) 1 else 0).toByte())
        dest.writeByte((if (socializeMode) 1 else 0).toByte())
        dest.writeByte((if (missedConnections) 1 else 0).toByte())
        dest.writeInt(schemaVersion)
    }

    /**
     * Declared after the parcel code but still set to 0 by the primary constructor, which runs
     * before the parcel constructor body assigns it.
     */
    var schemaVersion: Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Parcelable requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DiscoveryPrefs> =
            object : Parcelable.Creator<DiscoveryPrefs> {
                override fun createFromParcel(source: Parcel): DiscoveryPrefs =
                    DiscoveryPrefs(source)

                override fun newArray(size: Int): Array<DiscoveryPrefs?> =
                    arrayOfNulls(size)
            }

        /** Singleton — nullable until [DiscoveryPrefsStore.getInstance] lazy-inits it. */
        var instance: DiscoveryPrefs? = null

        /** Profile record, read once when the class is loaded. */
        val defaultProfile: ModelProfile =
            ServiceLocator.getService(
                AppContextHolder.getApplication(),
                DiscoveryPrefsStore.ProfileProvider::class.java,
            ).getProfile()

        /** Storage key. */
        val storageKey: String = DiscoveryPrefs::class.java.name
    }
}

/**
 * Helpers wrapping the singleton and its storage in the user preferences.
 */
object DiscoveryPrefsStore {
    /** Source of the profile record used for the sex and interest defaults. */
    interface ProfileProvider {
        /**
         * Supplies the profile that DiscoveryPrefs.defaultProfile is read from.
         */
        fun getProfile(): ModelProfile
    }

    /**
     * Gson skips static fields by default, so only the instance properties are stored. apply
     * writes asynchronously.
     */
    fun save(prefs: DiscoveryPrefs) {
        val editor = Subscription.getUserPrefs().edit()
        editor.putString(DiscoveryPrefs.storageKey, AppUtils.getGson().toJson(prefs))
        editor.apply()
    }

    /**
     * Lazily loads the singleton from the user preferences and aligns its sex
     * with the profile record, saving it again when sex or interest differ.
     */
    fun getInstance(): DiscoveryPrefs {
        // The first call builds the object; later calls return the cached one, so edits made
        // through it are shared until saved.
        if (DiscoveryPrefs.instance == null) {
            val profile = DiscoveryPrefs.defaultProfile
            val sex = profile.sex
            val interestedin = profile.interestedin

            // A missing key gives a null string, which Gson turns into null. Malformed JSON throws
            // and is caught, so both cases fall back to a new DiscoveryPrefs.
            val savedInstance = try {
                AppUtils.getGson().fromJson(
                    Subscription.getUserPrefs().getString(DiscoveryPrefs.storageKey, null),
                    DiscoveryPrefs::class.java
                )
            } catch (e: Exception) {
                null
            }
            val instance = savedInstance ?: DiscoveryPrefs()

            // Only sex is copied. If the profile says "female" but both interest flags are true,
            // "both" differs from "female", so the object is saved while the interest flags stay
            // unchanged.
            if (instance.sex != sex || instance.getInterestedGender() != interestedin) {
                instance.sex = sex
                save(instance)
            }
            DiscoveryPrefs.instance = instance
        }
        // Not null here because the branch above assigns it.
        return DiscoveryPrefs.instance!!
    }

    /** Sets the interest flags from the profile's interest and saves them. */
    fun updateInterest(profile: ModelProfile) {
        // Any value other than "male" or "female", including null, sets both interest flags.
        when (profile.interestedin) {
            "male" -> {
                DiscoveryPrefsStore.getInstance().interestedInMen = true
                DiscoveryPrefsStore.getInstance().interestedInWomen = false
            }
            "female" -> {
                DiscoveryPrefsStore.getInstance().interestedInMen = false
                DiscoveryPrefsStore.getInstance().interestedInWomen = true
            }
            else -> {
                DiscoveryPrefsStore.getInstance().interestedInMen = true
                DiscoveryPrefsStore.getInstance().interestedInWomen = true
            }
        }
        // Each getInstance call returns the same cached object, so the flags set above are the
        // ones saved.
        DiscoveryPrefsStore.save(DiscoveryPrefsStore.getInstance())
    }
}
