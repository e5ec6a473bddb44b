/*
 * Runs as a retained fragment with no view that fetches the discovery stream and saves it to
 * Realm. It updates the new-people and new-notes counts and the launcher badge, and inserts native
 * ads into the stored avatar and notes lists. Other screens drive it over EventBus: a
 * StreamLoadEvent starts a load, a StreamLoadedEvent may trigger addAds, and a SubscriptionEvent
 * switches ads on or off. Ads go in only after both the ads and the stream are ready, tracked by
 * hasLoadedStream, which FacebookAdListener also sets. The realm opened in onCreate backs every
 * query here, so onCreate must run before the other methods.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.collection.SparseArrayCompat
import androidx.lifecycle.lifecycleScope
import launcher.LauncherBadge
import app.base.BaseFragment
import cleanup.ClearOldStreamTransaction
import com.evernote.android.state.State
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import concurrency.AdLoadingContext
import settings.AppPrefs
import api.Locations as LocationHelper
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.DiscoveryPrefs
import dagger.hilt.EntryPoints as Injector
import app.event.FacebookAdsLoadedEvent as AdsAddedEvent
import app.event.FlirtIdsEvent as LikesUpdatedEvent
import app.event.StreamLoadEvent
import app.event.StreamLoadedEvent
import app.event.SubscriptionEvent
import app.util.AppContext
import helpers.RealmProvider
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import persistence.StreamItemsTransaction
import streamads.AddAdsTransaction
import timber.log.Timber

class StreamFragmentHeadless : BaseFragment(0) {

    /**
     * Saved and restored under the key "Initial" by StreamFragmentHeadless$$StateSaver.
     */
    @State
    var isInitial = true

    /**
     * Set when a StreamLoadEvent is accepted; loadStream clears it in its finally block.
     */
    var isLoading: Boolean = false
    /**
     * Read from the "oldest_sort_index" preference, Long.MAX_VALUE when unset, and written back
     * after StreamItemsTransaction, which receives this fragment.
     */
    var oldestSortIndex: Long = 0

    /**
     * Set by whichever comes first, a successful stream load or the last native ad loading; the
     * second of the two then calls addAds.
     */
    var hasLoadedStream = false
    var isSubscribed: Boolean = false

    /**
     * Creation time in whole Unix seconds.
     */
    var startedAt = 0

    lateinit var realm: Realm

    /**
     * Read once from the Hilt entry point when the fragment is constructed.
     */
    val config: ModelConfig = Injector.get(AppContext.get(), ConfigProvider::class.java).config()
    /**
     * Index i holds the ad for the i-th key of adPlacementIds in ascending key order. For example,
     * places 3 and 1 put the ad for place 1 at index 0.
     */
    val nativeAds: ArrayList<NativeAd> = ArrayList()
    /**
     * Maps each numeric ad place to its placement id; filled by FacebookPlacementLoader.
     */
    val adPlacementIds = SparseArrayCompat<String>(10)
    val adModels = SparseArrayCompat<ModelAd>(10)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        realm = RealmProvider.get()
        // Keeps this instance, its Realm and its loaded ads across configuration changes of the
        // host.
        retainInstance = true
        startedAt = (System.currentTimeMillis() / 1000).toInt()
        // Old stream items are cleared synchronously, before registering for events that could
        // start a new load.
        realm.executeTransaction(ClearOldStreamTransaction)
        EventBus.getDefault().register(this)

        val activatedSettings = config.ads
        isSubscribed = AppPrefs.isSubscribed()
        // Subscribers and configs with ads deactivated load no ads; an ad_provider other than 1 or
        // 2 also loads none.
        if (isSubscribed || !activatedSettings.activated) {
            return
        }

        when (activatedSettings.ad_provider) {
            1 -> { // Facebook
                loadFacebookAds()
            }
            2 -> {
                lifecycleScope.launch(AdLoadingContext) {
                    loadAdsProvider(activatedSettings, this@StreamFragmentHeadless)
                }
            }
        }
    }


    override fun onDestroy() {
        // Unregistering before the ads are destroyed keeps EventBus handlers from reaching them
        // afterwards.
        EventBus.getDefault().unregister(this)
        nativeAds.forEach { it.destroy() }
        nativeAds.clear()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStreamLoadEvent(streamLoadEvent: StreamLoadEvent) {
        // A request that arrives while a load is running is dropped, not queued.
        if (isLoading) return
        isLoading = true

        when(streamLoadEvent.type) {
            0 -> loadStream()
            1 -> {
                lifecycleScope.launch {
                    loadOlderStream(this@StreamFragmentHeadless)
                }
            }
            2 -> {
                lifecycleScope.launch {
                    loadNewerStream(this@StreamFragmentHeadless)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStreamLoadedEvent(streamLoadedEvent: StreamLoadedEvent) {
        // Only status 0 is handled; loadStream posts StreamLoadedEvent(1) on failure. Ads are
        // added here only if hasLoadedStream is already set, by the ads or by an earlier load, and
        // the stream is neither empty nor pending.
        if (streamLoadedEvent.status == 0) {
            if (!isSubscribed && hasLoadedStream && !streamLoadedEvent.isEmpty && !streamLoadedEvent.isPending) {
                addAds()
            }
            hasLoadedStream = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(subscriptionEvent: SubscriptionEvent) {
        // Losing the subscription requests ads when none are held, or otherwise inserts the ones
        // already loaded. Becoming subscribed only sets the flag and removes nothing here.
        if (!subscriptionEvent.subscribed) {
            isSubscribed = false
            if (nativeAds.size == 0) {
                loadFacebookAds()
            } else {
                addAds()
            }
        } else {
            isSubscribed = true
        }
    }


    /**
     * Saves a fetched stream page and works out how many people and notes are new. It records the
     * highest sort_index matching the discovery filters before the save, saves the items, then
     * counts the matching items above that mark. For example, a previous maximum of 500 and new
     * items 501 to 510 give 10. isTop and isBottom choose which paging URLs are stored.
     */
    fun updateStreamCounts(stream: ModelHyperStream, isTop: Boolean, isBottom: Boolean, ) {
        val discPrefs = DiscoveryPrefs.get()
        val prefs = AppPrefs.preferences()
        val items = stream.data
        oldestSortIndex = prefs.getLong("oldest_sort_index", Long.MAX_VALUE)

        val streamUrlTop = stream.newer
        val streamUrlBottom = stream.older

        // update new people and notes counts

        val editor = prefs.edit()
        // Avatars of type djv in the age range. Female excluded gives male only; otherwise, male
        // excluded gives female only; with both included there is no gender filter.
        val peopleQuery = realm.where(ModelHyperItemBase::class.java)
        peopleQuery.equalTo("type", "djv")
        peopleQuery.between("age", discPrefs.ageMin, discPrefs.ageMax)
        if (!discPrefs.peopleIncludesFemale) {
            peopleQuery.equalTo("gender", Sex.male.name)
        } else if (!discPrefs.peopleIncludesMale) {
            peopleQuery.equalTo("gender", Sex.female.name)
        }

        // With no matching items the mark becomes 0, so every saved item with a positive
        // sort_index counts as new.
        val newestPeopleSortIndex = peopleQuery.max("sort_index")
        if (newestPeopleSortIndex != null) {
            editor.putLong("newest_people_sort_index", newestPeopleSortIndex as Long)
        } else {
            editor.putLong("newest_people_sort_index", 0)
        }

        // Notes use the same gender rule but no age range.
        val notesQuery = realm.where(ModelHyperItemBase::class.java)
        notesQuery.equalTo("type", "flirt")
        if (!discPrefs.notesIncludesFemale) {
            notesQuery.equalTo("gender", Sex.male.name)
        } else if (!discPrefs.notesIncludesMale) {
            notesQuery.equalTo("gender", Sex.female.name)
        }

        val newestNotesSortIndex = notesQuery.max("sort_index")
        if (newestNotesSortIndex != null) {
            editor.putLong("newest_notes_sort_index", newestNotesSortIndex as Long)
        } else {
            editor.putLong("newest_notes_sort_index", 0)
        }

        // save stream items to local db
        realm.executeTransaction(StreamItemsTransaction(items, this))

        Timber.i("aloha newer %s, older %s", streamUrlTop, streamUrlBottom)
        editor.putLong("oldest_sort_index", oldestSortIndex)
        if (isTop) editor.putString("newer_stream_items_url", streamUrlTop)
        if (isBottom) editor.putString("older_stream_items_url", streamUrlBottom)
        // apply() updates the in-memory preferences at once, so the getLong calls below read the
        // marks just written.
        editor.apply()

        // count new avatars and notes
        peopleQuery.greaterThan("sort_index", prefs.getLong("newest_people_sort_index", Long.MAX_VALUE))
        // The queries are reused, so this condition is added to their filters and they run against
        // the items just saved.
        val newPeopleCount = peopleQuery.count().toInt()

        notesQuery.greaterThan("sort_index", prefs.getLong("newest_notes_sort_index", Long.MAX_VALUE))
        val newNotesCount = notesQuery.count().toInt()

        // Throws if the fragment is not attached to a context.
        val ctx = context!!
        val updatedPrefs = DiscoveryPrefs.get()
        updatedPrefs.newPeopleCount = newPeopleCount
        updatedPrefs.newNotesCount = newNotesCount
        DiscoveryPrefs.save(updatedPrefs)

        val unreadChatsCount = AppPrefs.preferences().getInt("unread_chats_badge", 0)

        val totalUnreadCount = unreadChatsCount + updatedPrefs.newNotesCount + updatedPrefs.newPeopleCount
        // The badge is capped at 30: for example, 12 chats, 15 notes and 10 people make 37, which
        // shows as 30.
        LauncherBadge.update(min(totalUnreadCount, 30), ctx)
    }

    /**
     * Inserts the held native ads into two lists, both sorted by sort_index newest first, through
     * AddAdsTransaction. The avatar list uses the people filters and is passed with 1. The notes
     * list uses the notes filters or zenreNix.is_own and is passed with 0. Nothing happens when no
     * ads are held; AdsAddedEvent is posted before the inserts.
     */
    fun addAds() {
        if (nativeAds.isNotEmpty()) {
            EventBus.getDefault().post(AdsAddedEvent(nativeAds))
            Timber.d("addAds called")
            // add avatars ad
            val prefs = DiscoveryPrefs.get()
            var query = realm.where(ModelHyperItemBase::class.java)
            query.beginGroup()
                query.beginGroup()
                query.equalTo("type", "djv")
                query.between("age", prefs.ageMin, prefs.ageMax)
                if (!prefs.peopleIncludesFemale) {
                    query.equalTo("gender", Sex.male.name)
                } else if (!prefs.peopleIncludesMale) {
                    query.equalTo("gender", Sex.female.name)
                }
                query.endGroup()
            query.endGroup()
            query.sort("sort_index", Sort.DESCENDING)
            val avatarItems: RealmResults<ModelHyperItemBase> = query.findAll()
            realm.executeTransaction(
                AddAdsTransaction(this@StreamFragmentHeadless, avatarItems,1)
            )
        }

        if (nativeAds.isNotEmpty()) {
            // add notes ad
            val prefs = DiscoveryPrefs.get()
            var query = realm.where(ModelHyperItemBase::class.java)
            query.beginGroup()
                query.equalTo("type", "flirt")
                query.beginGroup()
                    val showGeneralNotes = prefs.showGeneralNotes
                    val showPersonalNotes = prefs.showPersonalNotes
                    // When both note kinds or neither are enabled, no zenreNix.type filter is
                    // added.
                    if (showGeneralNotes && !showPersonalNotes) {
                        query.oneOf("zenreNix.type", arrayOf("generalgps", "general"))
                    } else if (!showGeneralNotes && showPersonalNotes) {
                        query.equalTo("zenreNix.type", "personal")
                    }

                    val notesIncludesFemale = prefs.notesIncludesFemale
                    val notesIncludesMale = prefs.notesIncludesMale
                    // If only one gender is included, notes are limited to it; with both or
                    // neither there is no filter.
                    if (notesIncludesFemale && !notesIncludesMale) {
                        query.equalTo("gender", Sex.female.name)
                    } else if (!notesIncludesFemale && notesIncludesMale) {
                        query.equalTo("gender", Sex.male.name)
                    }

                    val forMale = prefs.forMale
                    val forFemale = prefs.forFemale
                    // When only forMale is set, notes whose for_gender is male are excluded, and
                    // the reverse holds when only forFemale is set.
                    if (forMale && !forFemale) {
                        query.notEqualTo("for_gender", Sex.male.name)
                    } else if (!forMale && forFemale) {
                        query.notEqualTo("for_gender", Sex.female.name)
                    }
                query.endGroup()
                // or() joins the zenreNix.is_own condition to the filtered conditions inside the
                // outer group.
                query.or()
                query.equalTo("zenreNix.is_own", true)
            query.endGroup()
            query.sort("sort_index", Sort.DESCENDING)
            val loveItems: RealmResults<ModelHyperItemBase> = query.findAll()
            realm.executeTransaction(
                AddAdsTransaction(this@StreamFragmentHeadless, loveItems,0)
            )
        }


    }

    /**
     * Builds the placement map on the IO dispatcher, then requests one native ad per placement
     * back on the lifecycle scope. Each ad gets its own FacebookAdListener, which carries the
     * subscription state at request time. Any exception, such as a non-numeric place key, is
     * logged and ends the loop.
     */
    fun loadFacebookAds() = lifecycleScope.launch {
        try {
            withContext(Dispatchers.IO) {
                FacebookPlacementLoader(this@StreamFragmentHeadless).load()
            }
            val subscribed = AppPrefs.isSubscribed()

            for (i in 0 until this@StreamFragmentHeadless.adPlacementIds.size()) {
                val adId = adPlacementIds.get(adPlacementIds.keyAt(i))
                val ad = NativeAd(context, adId)
                ad.loadAd(
                    ad.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(FacebookAdListener(this@StreamFragmentHeadless, subscribed))
                        .build()
                )
                // A new ad replaces and destroys any older ad at the same index, so reloading does
                // not grow the list for the same placements.
                if (nativeAds.size > i) {
                    nativeAds.removeAt(i).destroy()
                }
                nativeAds.add(i, ad)
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    /**
     * Fetches the first stream page with the current discovery filters and last known location;
     * both coordinates are null when no location is known. The stored paging URLs are removed
     * first, so later paging starts from this page. On success it saves the page through
     * updateStreamCounts and posts LikesUpdatedEvent with the flirt ids in stream order, then
     * StreamLoadedEvent.
     */
    fun loadStream() = lifecycleScope.launch {
        val editor = AppPrefs.preferences().edit()
        editor.remove("newer_stream_items_url")
            .remove("older_stream_items_url")
        editor.apply()

        val prefs = DiscoveryPrefs.get()
        try {
            val location = LocationHelper.getLastLocation()

            val response = MyRetrofit.api.getStream(
                null,
                prefs.ageMin,
                prefs.ageMax,
                prefs.peopleGenderParam(),
                prefs.notesGenderParam(),
                prefs.notesForGenderParam(),
                prefs.notesTypeParam(),
                location?.latitude,
                location?.longitude
            )

            // A null body returns early after posting a failure StreamLoadedEvent. The finally
            // block still resets isLoading.
            val stream = response.body() ?: run {
                EventBus.getDefault().post(StreamLoadedEvent(1))
                return@launch
            }

            // With clear_cache set, nothing is saved and no StreamLoadedEvent is posted from here;
            // only the local cache is cleared.
            if (!stream.clear_cache) {
                updateStreamCounts(stream, isTop = true, isBottom = true)
                Timber.v("loadStream() done updateLikes")
                val sortedItemsIds = stream.data
                    ?.filter { it.type == "flirt" }
                    ?.map { it.id }.orEmpty()
                EventBus.getDefault().post(LikesUpdatedEvent(sortedItemsIds, stream.data!!))
                EventBus.getDefault().post(StreamLoadedEvent(false, stream.data!!.isEmpty(), false))
            } else {
                RealmProvider.clearCache()
            }
        } catch (e: Exception) {
            // Any exception thrown above, including one from updateStreamCounts, is reported as
            // status 1. No host and timeouts also show a toast.
            EventBus.getDefault().post(StreamLoadedEvent(1))
            when (e) {
                is UnknownHostException -> {
                    val resources = AppContext.get().resources
                    AppContext.makeToast(
                        resources.getText(R.string.misc_error_connectivity_none),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is SocketTimeoutException -> {
                    val resources = AppContext.get().resources
                    AppContext.makeToast(
                        resources.getText(R.string.misc_error_connectivity_misc),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> Timber.e(e)
            }
        } finally {
            isLoading = false
        }
    }



    /**
     * Hilt entry point used by the config field initializer.
     */
    interface ConfigProvider {
        fun config(): ModelConfig
    }

    /** What the popular notes list reports to its host: header taps and its requests. */
    interface StreamCommunicator {
        fun onHeaderClicked(view: View, item: ModelHyperItemBase, mapView: ImageView)

        fun onRequestStarted()

        fun onRequestFinished()
    }

    interface StreamCallbacks {

        fun onStreamChanged()

        fun getNativeAd(position: Int): NativeAd?

        fun onItemRemoved(position: Int)

        fun onLoadingStarted()

        fun onLoadingFinished()

        fun onStreamEmpty()

        fun onItemClick(view: View, item: ModelHyperItemBase, imageView: ImageView)
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Returns the HTTP status code of a failed request, or 0 after showing a connectivity toast or logging the error.
         */
        @JvmStatic
        fun errorCode(h: StreamFragmentHeadless, e: Throwable): Int {
            // For example, an HTTP 404 returns 404, while a timeout shows the toast and returns 0.
            var statusCode = 0
            if (e is retrofit2.HttpException) {
                statusCode = e.code()
            } else if (e is UnknownHostException) {
                val resources = AppContext.get().resources
                AppContext.makeToast(
                    resources.getText(R.string.misc_error_connectivity_none),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (e is SocketTimeoutException) {
                val resources = AppContext.get().resources
                AppContext.makeToast(
                    resources.getText(R.string.misc_error_connectivity_misc),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Timber.e(e)
            }
            return statusCode
        }
    }

    val newestLimit = 100
    val oldestLimit = 100
}
