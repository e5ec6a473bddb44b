/*
 * A Gson deserializer that turns a JSON response with a nested "user" profile into a
 * ModelHyperDejavu. It opens the default Realm for the call. It reuses the stored record whose uri
 * is "djv:<user id>" as a detached copy, or starts a fresh one, and then runs a fixed series of
 * setters that each read one part of the JSON. The time point and interests likewise reuse stored
 * rows copied out of Realm. The result is therefore unmanaged, and this code performs no Realm
 * writes.
 */
package de.tallator.bibflirt.models.hyperlocal

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.realm.Realm
import io.realm.RealmList

import java.lang.reflect.Type

/**
 * Das ist der Deser für Profile!
 * */
class ProfileToDejavuDeserializer : JsonDeserializer<ModelHyperDejavu> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ModelHyperDejavu {
        // `use` closes the Realm when the block ends, which is why stored objects are copied out
        // with copyFromRealm rather than returned managed.
        Realm.getDefaultInstance().use { realm ->
            val jo : JsonObject = json.asJsonObject
            // The "user" key must hold an object, or the cast throws.
            val pf : JsonObject = jo["user"] as JsonObject

            // A user id of 42 gives the uri "djv:42".
            val uri = "djv:"+pf["id"].asInt
            val id = realm.where(ModelHyperDejavu::class.java).equalTo("uri", uri).findFirst() as ModelHyperDejavu?

            val dejavu: ModelHyperDejavu
            if(id == null){
                dejavu = ModelHyperDejavu()
                dejavu.uri = uri
            } else {
                // A detached copy can be changed without a write transaction and survives the
                // Realm closing. Fields that no setter touches keep their stored values.
                dejavu = realm.copyFromRealm(id)
            }

            // Each setter overwrites only the fields it handles. When their keys are absent,
            // bodyarts, approximate_timepoint, commonInterests and encounters keep the values from
            // an existing record.
            setDefaultProperties(dejavu, jo)
            setUserProperties(dejavu, pf)
            setTimePoint(realm, dejavu, jo)
            setBodyArts(dejavu, pf)
            setPictures(dejavu, pf)
            setInterests(realm, dejavu, jo)
            setUserLocations(dejavu, jo)

            return dejavu
        }
    }

    private fun setBodyArts(dejavu: ModelHyperDejavu, pf: JsonObject) {
        // Each array element must be a JSON string.
        if(pf.has("bodyarts")){
            val arts = pf["bodyarts"] as JsonArray
            val bodyarts = RealmList<String>()
            for(i in 0 until arts.size()){
                bodyarts.add(arts[i].asString)
            }
            dejavu.bodyarts = bodyarts
        }
    }

    private fun setDefaultProperties(dejavu: ModelHyperDejavu, jo: JsonObject) {
        // "winked" is required, since a missing key throws on asInt. Only the value 1 means true.
        dejavu.winked = jo["winked"].asInt == 1
        dejavu.age = getInt(jo, "age")
    }

    private fun setInterests(realm: Realm, dejavu: ModelHyperDejavu, jo: JsonObject) {
        if(jo.has("commonlikes")) {
            val commonlikesJson = jo["commonlikes"] as JsonArray
            // An empty array leaves any existing commonInterests unchanged.
            if(commonlikesJson.size()>0){
                val likes = RealmList<ModelHyperUserInterest>()
                for (i in 0 until commonlikesJson.size()){
                    val json = commonlikesJson[i].asJsonObject
                    // A stored interest with the same id is reused as a copy, so its stored name
                    // and picturepath win over the JSON ones.
                    val ml = realm.where(ModelHyperUserInterest::class.java).equalTo("id",json["id"].asLong).findFirst() as ModelHyperUserInterest?
                    val interest: ModelHyperUserInterest
                    if(ml == null){
                        interest = ModelHyperUserInterest()
                        interest.id = json["id"].asLong
                        interest.name = json["name"].asString
                        json["picturepath"]?.let { interest.picturepath = it.asString }
                    } else {
                        interest = realm.copyFromRealm(ml)
                    }
                    likes.add(interest)
                }
                dejavu.commonInterests = likes
            }
        }
    }

    private fun setPictures(dejavu: ModelHyperDejavu, pf: JsonObject) {
        if(pf.has("profilepicturepath")) {
            dejavu.profile_picture = pf["profilepicturepath"].asString
        }

        // The list is always replaced, so a response without "pictures" clears earlier pictures.
        val pictures = RealmList<String>()
        if(pf.has("pictures")) {
            val picturesJson = pf["pictures"] as JsonArray
            if(picturesJson.size()>0){
                for (i in 0 until picturesJson.size()){
                    val json = picturesJson[i].asJsonObject
                    // Each entry is an object, and only its "path" is kept.
                    pictures.add(json["path"].asString)
                }
            }
        }
        dejavu.pictures = pictures
    }

    private fun setTimePoint(realm: Realm, dejavu: ModelHyperDejavu, jo: JsonObject) {
        if(jo.has("approximate_timepoint")){
            val timepoint = jo["approximate_timepoint"] as JsonObject
            val lat = timepoint["latitude"].asDouble
            val lng = timepoint["longitude"].asDouble
            val time = timepoint["time"].asLong
            // The id is the three values' string forms joined: latitude 52.5, longitude 13.4 and
            // time 1000 give "52.513.41000".
            val uid = lat.toString()+lng.toString()+time.toString()
            val tp = realm.where(ModelHyperTimePoint::class.java).equalTo("id", uid).findFirst() as ModelHyperTimePoint?
            val at : ModelHyperTimePoint
            if(tp == null) {
                at = ModelHyperTimePoint()
                at.id = uid
                at.longitude = lng
                at.latitude = lat
                at.time = time
            } else {
                at = realm.copyFromRealm(tp)
            }
            dejavu.approximate_timepoint = at
        }
    }

    private fun setUserLocations(dejavu: ModelHyperDejavu, jo: JsonObject) {
        if(jo.has("encounters")) {
            val locationsJson = jo["encounters"] as JsonArray
            val locations = RealmList<ModelEncounter>()
            for (element in locationsJson){
                val json = element.asJsonObject
                // Every encounter needs a "position" object, or the `!!` below throws.
                val locJson = json["position"] as JsonObject?
                val lat = getDouble(locJson!!, "lat")
                val lon = getDouble(locJson, "lon")
                val encounter = ModelEncounter()
                // The "id", "title" and "city" keys are required here, since getString returns
                // null for them and `!!` then throws.
                encounter.id = getString(json, "id")!!
                encounter.date = getLong(json, "date")
                encounter.title = getString(json, "title")!!
                encounter.city = getString(json, "city")!!
                encounter.frequency = getInt(json, "frequency")
                // A missing lat or lon becomes 0.0 through getDouble.
                encounter.position = Position(lat, lon)
                locations.add(encounter)
            }
            dejavu.encounters = locations
        }
    }

    private fun setUserProperties(dejavu: ModelHyperDejavu, pf: JsonObject){
        dejavu.user_id = pf["id"].asInt
        dejavu.firstname = pf["firstname"].asString
        dejavu.gender = pf["gender"].asString
        // info is trimmed and stays null when absent.
        dejavu.info = getString(pf, "info")?.trim()
        dejavu.sizeincm = getInt(pf, "sizeincm")
        dejavu.haircolor = getString(pf, "haircolor")
        dejavu.eyecolor = getString(pf, "eyecolor")
        // A missing fast_replies defaults to false.
        dejavu.fast_replies = pf["fast_replies"]?.asBoolean ?: false

        pf["residence"]?.let {
            // The safe cast skips a JSON null or a non-object residence, so habitation is set only
            // from an object's "name".
            val city: JsonObject? = it as? JsonObject
            if(city != null){
                dejavu.habitation = getString(city.asJsonObject, "name")
            }
        }
    }

    /**
     * Only a missing key yields 0.0. With no catch, a non-numeric value throws.
     */
    private fun getDouble(jo: JsonObject, name: String): Double {
        return jo[name]?.asDouble ?: 0.0
    }

    private fun getString(jo: JsonObject, name: String): String?{
        return jo[name]?.asString
    }

    /**
     * A missing key, or a value that cannot convert to an Int (such as a JSON null or a
     * non-numeric string), yields 0.
     */
    private fun getInt(jo: JsonObject, name: String): Int{
        return try {
            jo[name]?.asInt ?: 0
        }catch (error: Exception){
            0
        }
    }

    /**
     * Works the same way as getInt, but for Long values.
     */
    private fun getLong(jo: JsonObject, name: String): Long{
        return try {
            jo[name]?.asLong ?: 0
        }catch (error: Exception){
            0
        }
    }
}
