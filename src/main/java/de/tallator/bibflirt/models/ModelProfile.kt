/*
 * Holds a user profile as Gson-mapped fields and turns it into a JSON request body, a set of
 * missing required fields, or an in-place update from another profile. Fields marked @Transient
 * are skipped by Gson's reflective serialization, so createJsonObject writes birthdate, bodyarts
 * and pictures by hand. getMissingData checks residence, gender, birthdate, confirmed, firstname
 * and the derived sex. update copies nearly every field from another instance but leaves success
 * and justRegistered untouched.
 */
package de.tallator.bibflirt.models

import android.os.Parcelable
import androidx.collection.ArraySet
import androidx.collection.SparseArrayCompat
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import app.core.AppUtils
import app.core.InputValidators
import java.time.LocalDate
import kotlinx.parcelize.Parcelize
import app.facebookpicture.MissingProfileField

data class ModelProfile(
    @SerializedName("success")
    var success: Boolean = false,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("timestamp")
    var timestamp: Long = 0,
    @SerializedName("firstname")
    var firstname: String = "",
    @SerializedName("age")
    var age: Int = 0,
    @SerializedName("email")
    var email: String = "",
    @SerializedName("gender")
    var gender: String = "",
    @SerializedName("sizeincm")
    var sizeincm: Int = 0,
    @SerializedName("eyecolor")
    var eyecolor: String = "",
    @SerializedName("haircolor")
    var haircolor: String = "",
    @SerializedName("interestedin")
    var interestedin: String? = null,
    @SerializedName("profilepicturepath")
    var profilepicturepath: String? = null,
    @SerializedName("info")
    var info: String? = null,
    @SerializedName("confirmed")
    var confirmed: Boolean = false,
    @SerializedName("residence")
    var residence: Residence? = null,
    @SerializedName("completeness")
    var completeness: Completeness = Completeness(),
    @SerializedName("justRegistered")
    var justRegistered: Boolean = false,
    @SerializedName("community")
    var community: String? = null,
    @SerializedName("country")
    var country: Country = Country(),
    @SerializedName("isDuaUser")
    var isDuaUser: Boolean? = false,
    @SerializedName("hasOldSubscriptionBenefitsAvailable")
    var hasOldSubscriptionBenefitsAvailable: Boolean? = false,
    @Transient
    @SerializedName("birthdate")
    var birthdate: LocalDate? = null,
    @Transient
    @SerializedName("bodyarts")
    var bodyarts: List<String> = emptyList(),
    @Transient
    @SerializedName("bodyArtModels")
    var bodyArtModels: List<Translation> = emptyList(),
    @Transient
    @SerializedName("pictures")
    var pictures: SparseArrayCompat<ModelPicture> = SparseArrayCompat(6),
    @SerializedName("areTermsAndConditionsAccepted")
    var areTermsAndConditionsAccepted: Boolean = false
) {

    // Copy with the success and justRegistered flags reset
    fun clone() = copy(
        success = false,
        justRegistered = false
    )

    // Builds the body key by key instead of through Gson so that transient fields are sent too.
    // Nullable strings such as info, profilepicturepath and interestedin go through addProperty,
    // which stores a null as JsonNull.
    fun createJsonObject(password: String?): JsonObject {
        val json = JsonObject()
        json.addProperty("timestamp", timestamp)
        json.addProperty("gender", gender)
        json.addProperty("age", age)
        json.addProperty("email", email)
        json.addProperty("firstname", firstname)
        json.addProperty("id", id)
        json.addProperty("info", info)
        json.addProperty("profilepicturepath", profilepicturepath)
        json.addProperty("confirmed", confirmed)
        json.addProperty("areTermsAndConditionsAccepted", areTermsAndConditionsAccepted)
        // Iterates by index with valueAt, so the sparse keys are dropped and only the pictures are
        // sent, in ascending key order. An empty array still yields "pictures": [].
        JsonArray().apply {
            (0 until pictures.size()).asSequence()
                .map { pictures.valueAt(it) }
                .forEach {
                    add(AppUtils.getGson().toJsonTree(it, ModelPicture::class.java))
                }
            json.add("pictures", this)
        }
        // These optional values are added only when non-null, so the key is absent rather than
        // null.
        community?.let { json.addProperty("community", it) }
        isDuaUser?.let { json.addProperty("isDuaUser", it) }
        hasOldSubscriptionBenefitsAvailable?.let {
            json.addProperty(
                "hasOldSubscriptionBenefitsAvailable", it
            )
        }
        // LocalDate.toString gives ISO-8601, so a birthdate of 3 May 1990 is sent as "1990-05-03".
        birthdate?.let {
            json.addProperty(
                "birthdate",
                it.toString()
            )
        }
        // The residence object is flattened into two top-level keys, city for the name and city_id
        // for the id.
        residence?.let {
            json.addProperty("city", it.name)
            json.addProperty("city_id", it.id)
        }
        // The password is added only when the caller passes one, so a null password leaves the key
        // out.
        password?.let { json.addProperty("password", it) }
        json.addProperty("eyecolor", eyecolor)
        json.addProperty("haircolor", haircolor)
        json.addProperty("interestedin", interestedin)
        // Zero is the default and means unset, so 180 is sent but 0 leaves the key out.
        if (sizeincm != 0) json.addProperty("sizeincm", sizeincm)
        // Each body art entry becomes a string primitive, and an empty list is sent as an empty
        // array.
        JsonArray().apply {
            bodyarts.forEach {
                add(if (it != null) JsonPrimitive(it) else JsonNull.INSTANCE)

            }
            json.add("bodyarts", this)
        }
        return json
    }

    // Returns a set, so MISSING_GENDER counts once even when both the gender check and the sex
    // check add it. An unconfirmed profile always reports gender and birthdate as missing,
    // whatever their values. For example, a profile with confirmed=false, a residence and a valid
    // name returns {MISSING_GENDER, MISSING_BIRTHDATE}.
    fun getMissingData(): ArraySet<MissingProfileField> {
        val missing = ArraySet<MissingProfileField>()
        val missingGender = MissingProfileField.MISSING_GENDER
        if (residence == null) {
            missing.add(MissingProfileField.MISSING_HABITATION)
        }
        if (gender.isEmpty() || !confirmed) {
            missing.add(missingGender)
        }
        if (birthdate == null || !confirmed) {
            missing.add(MissingProfileField.MISSING_BIRTHDATE)
        }
        if (!InputValidators.isValidName(firstname)) {
            missing.add(MissingProfileField.MISSING_FIRST_NAME)
        }
        if (sex == Sex.undefined) {
            missing.add(missingGender)
        }
        return missing
    }

    // Recomputed from gender on every read, so it follows later changes to gender.
    val sex: Sex
        get() = gender.toSex()

    // An id of 0 is the constructor default, so it counts as having no id.
    fun hasId(): Boolean {
        return id != 0
    }

    // The default placeholder image does not count as a profile picture
    fun hasProfilePicture(): Boolean {
        return (profilepicturepath?.isNotBlank() == true) && (profilepicturepath != "../images/profilepic.jpg")
    }

    // Copies references, not contents, so pictures, bodyarts and bodyArtModels end up shared with
    // that, and later changes to them show in both profiles. success and justRegistered keep their
    // current values.
    fun update(that: ModelProfile) {
        id = that.id
        timestamp = that.timestamp
        firstname = that.firstname
        age = that.age
        email = that.email
        gender = that.gender
        sizeincm = that.sizeincm
        eyecolor = that.eyecolor
        haircolor = that.haircolor
        interestedin = that.interestedin
        profilepicturepath = that.profilepicturepath
        info = that.info
        confirmed = that.confirmed
        completeness = that.completeness
        birthdate = that.birthdate
        bodyarts = that.bodyarts
        bodyArtModels = that.bodyArtModels
        residence = that.residence
        pictures = that.pictures
        country = that.country
        community = that.community
        isDuaUser = that.isDuaUser
        hasOldSubscriptionBenefitsAvailable = that.hasOldSubscriptionBenefitsAvailable
        areTermsAndConditionsAccepted = that.areTermsAndConditionsAccepted
    }


    @Parcelize
    data class Residence(val id: Int, val name: String) : Parcelable {
        /**
         * Builds a ModelCity from the id and name, with the name in two argument positions, zero
         * for both numeric arguments and null for the last one.
         */
        fun asCity() = ModelCity(id, name, name, 0.0, 0.0, null)
    }

    // With no values given, it counts as complete and has no message.
    data class Completeness(val complete: Boolean = true, val message: String? = null)

    data class Country(val iso: String? = null, val name: String? = null)
}
