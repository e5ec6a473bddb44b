package de.tallator.bibflirt.ui.main

// The stream screens (MainActivity, MainViewModel, the stream fragments and adapters) name the
// discovery filters, the user preferences and the stream request under several names. They all
// stand for the one DiscoveryPrefs / DiscoveryPrefsStore, AppConfig and BibflirtApi.getHyperStream;
// this file gives each caller's name, handing on to the real member.

import androidx.lifecycle.MutableLiveData
import app.api.BibflirtApi
import app.core.AppUtils
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import pusher.AppConfig
import retrofit2.Response

// ---- DiscoveryPrefs: loading and saving the one stored instance
fun DiscoveryPrefs.Companion.load(): DiscoveryPrefs = DiscoveryPrefsStore.getInstance()
fun DiscoveryPrefs.Companion.LOAD(): DiscoveryPrefs = DiscoveryPrefsStore.getInstance()
fun DiscoveryPrefs.Companion.get(): DiscoveryPrefs = DiscoveryPrefsStore.getInstance()
fun DiscoveryPrefs.Companion.getDiscoveryPrefs(): DiscoveryPrefs = DiscoveryPrefsStore.getInstance()
fun DiscoveryPrefs.Companion.save(prefs: DiscoveryPrefs) = DiscoveryPrefsStore.save(prefs)
fun DiscoveryPrefs.Companion.SAVE(prefs: DiscoveryPrefs) = DiscoveryPrefsStore.save(prefs)
val DiscoveryPrefs.Companion.DiscoveryPrefsStore: DiscoveryPrefsStore get() = de.tallator.bibflirt.utils.DiscoveryPrefsStore

// ---- counts of new people (pageIndex) and new notes (schemaVersion) since they were last seen
var DiscoveryPrefs.newPeopleCount: Int
    get() = pageIndex
    set(value) { pageIndex = value }
var DiscoveryPrefs.nearPings: Int
    get() = pageIndex
    set(value) { pageIndex = value }
var DiscoveryPrefs.newNotesCount: Int
    get() = schemaVersion
    set(value) { schemaVersion = value }
var DiscoveryPrefs.mapPings: Int
    get() = schemaVersion
    set(value) { schemaVersion = value }

// ---- age range (the stream's "maxage" is kept in maxDistance)
val DiscoveryPrefs.ageMin: Int get() = minAge
val DiscoveryPrefs.maxAge: Int get() = maxDistance
val DiscoveryPrefs.ageMax: Int get() = maxDistance

// ---- which people are shown
val DiscoveryPrefs.showWomen: Boolean get() = interestedInWomen
val DiscoveryPrefs.showMen: Boolean get() = interestedInMen
val DiscoveryPrefs.peopleIncludesFemale: Boolean get() = interestedInWomen
val DiscoveryPrefs.peopleIncludesMale: Boolean get() = interestedInMen

// ---- which notes are shown: by the writer's gender, by whom they are for, by type
val DiscoveryPrefs.notesShowWomen: Boolean get() = lookingForWomen
val DiscoveryPrefs.notesShowMen: Boolean get() = lookingForMen
val DiscoveryPrefs.notesIncludesFemale: Boolean get() = lookingForWomen
val DiscoveryPrefs.notesIncludesMale: Boolean get() = lookingForMen
val DiscoveryPrefs.notesForWomen: Boolean get() = matchWomen
val DiscoveryPrefs.notesForMen: Boolean get() = matchMen
val DiscoveryPrefs.forFemale: Boolean get() = matchWomen
val DiscoveryPrefs.forMale: Boolean get() = matchMen
val DiscoveryPrefs.seekingWomen: Boolean get() = matchWomen
val DiscoveryPrefs.seekingMen: Boolean get() = matchMen
val DiscoveryPrefs.showGeneralNotes: Boolean get() = socializeMode
val DiscoveryPrefs.showGeneral: Boolean get() = socializeMode
val DiscoveryPrefs.showPersonalNotes: Boolean get() = missedConnections
val DiscoveryPrefs.showPersonal: Boolean get() = missedConnections

// ---- the stream request's filter parameters
fun DiscoveryPrefs.peopleGenderParam(): String = getInterestedGender() ?: "both"
fun DiscoveryPrefs.notesGenderParam(): String = getLookingForGender() ?: "both"
fun DiscoveryPrefs.notesForGenderParam(): String = getMatchGender() ?: "both"
fun DiscoveryPrefs.notesTypeParam(): String = getActivityMode() ?: "both"

// ---- user preferences (paging cursors, badges) and the ad-free state
fun AppConfig.prefs() = getForUser()
fun AppConfig.isAdFree() = isSubscribed()

/** LiveData value setter under the name the view model calls; delivered on the main thread. */
fun <T> MutableLiveData<T>.i(value: T) = postValue(value)

/**
 * `api3/stream` with the discovery filters. Without [url] this is the first page; with a paging
 * cursor the server handed out (`newer` / `older`), that URL is fetched with the same filters
 * through the app's authorized HTTP client.
 */
suspend fun BibflirtApi.getStream(
    url: String?,
    minAge: Int?,
    maxAge: Int?,
    inPeople: String,
    inNotes: String,
    notesGenderTo: String,
    noteType: String,
    lat: Double?,
    lng: Double?
): Response<ModelHyperStream> {
    if (url == null) {
        return getHyperStream(null, minAge, maxAge, inPeople, inNotes, noteType, notesGenderTo, lat, lng)
    }
    return withContext(Dispatchers.IO) {
        val builder = url.toHttpUrl().newBuilder()
        minAge?.let { builder.setQueryParameter("minage", it.toString()) }
        maxAge?.let { builder.setQueryParameter("maxage", it.toString()) }
        builder.setQueryParameter("iinpeople", inPeople)
        builder.setQueryParameter("iinnotes", inNotes)
        builder.setQueryParameter("notetype", noteType)
        builder.setQueryParameter("notesgenderto", notesGenderTo)
        lat?.let { builder.setQueryParameter("lat", it.toString()) }
        lng?.let { builder.setQueryParameter("lng", it.toString()) }
        val request = Request.Builder().url(builder.build()).header("authorize", "1").get().build()
        MyRetrofit.retrofit.callFactory().newCall(request).execute().use { response ->
            val body = response.body?.string()
            if (response.isSuccessful && body != null) {
                Response.success(AppUtils.getGson().fromJson(body, ModelHyperStream::class.java))
            } else {
                Response.error(response.code, (body ?: "").toResponseBody(null))
            }
        }
    }
}

/**
 * Set while the app switches from one account to another (the old session is being closed);
 * MainActivity then closes itself instead of building its screen.
 */
var switchingAccount = false
val de.tallator.bibflirt.ApplicationMain.isSwitchingAccount: Boolean get() = switchingAccount

// ---- the notes stream's rows: loadData(realm) reads them (and sets them on the adapter)
val NotesAdapter.dataSource: io.realm.Realm get() = realm
fun NotesAdapter.loadItems(source: io.realm.Realm) = loadData(source)

/** The signed-in user's preferences (see Subscription.forUser). */
fun api.Subscription.getUserPrefs(): android.content.SharedPreferences = forUser

/** The device moved: the notes' distances are shown from the fragment's new location. */
fun NotesAdapter.sendLocationToSubViews() {
    (streamCommunicator as? NotesFragment)?.location?.let { location = it }
    notifyDataSetChanged()
}

/** The activity's Play Billing helper, while one is connected. */
val MainActivity.billingHelper: app.billing.BillingHelper? get() = disposable

/** Builds the dialog and shows it on the builder's activity. */
fun de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment.Builder.show() {
    build().show(context.supportFragmentManager, null)
}
