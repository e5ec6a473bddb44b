/*
 * Runs the main screen's data work: it loads the discovery stream from the server, merges each
 * page into the Realm cache, keeps tab badges current and puts ads between the cached people and
 * notes. A load starts with a StreamLoadEvent. onStreamLoadEvent chooses a full reload, a newer
 * page or an older page, and each successful page goes through updateFromStream. updateFromStream
 * writes the items, stores the paging URLs and sort-index marks in AppConfig prefs, saves new-item
 * counts to DiscoveryPrefs and updates the launcher badge. The StreamLoadedEvent that follows
 * drives refreshBadges and, with readyForAds, addAds. realm is assigned only in INIT and both
 * updateFromStream and addAds use it, so INIT must run before any stream data arrives.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.join_dua.LearnMoreAboutDuaActivity
import app.analytics2.Analytics
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.collection.SparseArrayCompat
import api.Subscription
import dagger.hilt.android.EntryPointAccessors
import de.tallator.bibflirt.models.ModelProfile
import launcher.LauncherBadge
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.edit

import androidx.viewpager2.widget.ViewPager2
import app.ClearCache
import app.ContextProvider
import app.appScope
import com.evernote.android.state.State
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener
import com.google.android.material.navigation.NavigationBarView
import pusher.AppConfig
import core.LocationProvider
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.models.hyperlocal.ModelHyperStream
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import delegates.WeakReferenceDelegate
import app.event.FacebookAdsLoadedEvent as AdsLoadedEvent
import app.event.NewProfileVisitorsEvent as BadgeCountEvent
import app.event.MessageCountEvent as ChatBadgeEvent
import app.event.FlirtIdsEvent as ItemsLoadedEvent
import app.event.StreamLoadEvent
import app.event.StreamLoadedEvent
import app.event.SubscriptionEvent
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.oneOf
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import toast.AppToast

/**
 * Acts as the bottom navigation's reselect listener, so reselecting a tab is passed to the active
 * fragment through onNavigationItemReselected.
 */
class MainViewModel : ViewModel(), NavigationBarView.OnItemReselectedListener {

    /**
     * Lets only one load run at a time. onStreamLoadEvent sets it, and the finally block of
     * loadStream or of the newer or older load coroutine clears it, whether the load succeeds,
     * fails or gets no body.
     */
    var isLoading = false
    /**
     * The lowest sort_index known in the cache. Each updateFromStream call reads it back from the
     * "oldest_sort_index" pref, with Long.MAX_VALUE when the pref is missing. Every incoming item
     * can lower it, and the result is written back.
     */
    var oldestSortIndex = 0L
    /**
     * Whichever finishes second, the Facebook ads or the first successful stream load, finds this
     * already true and inserts the ads. The one that finishes first only sets it.
     */
    var readyForAds = false
    /**
     * Set in INIT and on each SubscriptionEvent. While it is true, updateFromStream,
     * loadSpottedAds and the StreamLoadedEvent handler do not call addAds.
     */
    var isSubscribed = false
    var adPosition = 0
    /**
     * Assigned once in INIT from RealmHolder. Queries and transactions in this class run on this
     * instance.
     */
    lateinit var realm: Realm
    /**
     * Running count of new people for badge slot 0. refreshBadges adds to it, and it goes back to
     * zero while the user is on page 0.
     */
    var newPeopleBadge = 0
    var newNotesBadge = 0
    /**
     * Visitor count shown on badge slot 3, capped at 30 in the BadgeCountEvent handler.
     */
    var thirdTabBadge = 0

    /** Ads stay out of the stream while the user has a subscription (Boost). */
    var removeAds = Subscription.isSubscribed()
    var hasLoadedOnce = false
    /**
     * Makes INIT's one-time setup run once per view model. The observers above it are still
     * attached on every call, so a recreated activity also receives tab and intent requests.
     */
    private var initialized = false

    /**
     * Starts from the subscription state at construction. onSubscriptionEvent replaces it with
     * each new event.
     */
    private val subscriptionFlow = MutableStateFlow(SubscriptionEvent(removeAds))
    val subscriptionState: StateFlow<SubscriptionEvent> get() = subscriptionFlow

    // One-shot events for MainActivity, each consumed once by its collector.
    private val tabChannel = Channel<Int>(Channel.CONFLATED)
    /**
     * A CONFLATED channel holds only the latest unread value, so a newer request replaces an
     * unread one. receiveAsFlow hands each value to a single collector, which keeps these events
     * from firing twice.
     */
    val tabSelection: Flow<Int> = tabChannel.receiveAsFlow()
    // Page of the visitors screen to show (0 visitors, 1 winks), read by VisitorsContainerFragment.
    private val loadChannel = Channel<Int>(Channel.CONFLATED)
    val loadFlow: Flow<Int> = loadChannel.receiveAsFlow()
    private val restartChannel = Channel<Unit>(Channel.CONFLATED)
    val restartEvents: Flow<Unit> = restartChannel.receiveAsFlow()
    private val benefitsHintChannel = Channel<Unit>(Channel.CONFLATED)
    val benefitsHintEvents: Flow<Unit> = benefitsHintChannel.receiveAsFlow()
    private val communityPopupChannel = Channel<Unit>(Channel.CONFLATED)
    val communityPopupEvents: Flow<Unit> = communityPopupChannel.receiveAsFlow()

    /**
     * Binds the view model to [mainActivity]: tab and start requests from [handleIntent] reach the
     * activity, the stream realm is opened, ads load for non-subscribers, and the community popup
     * is offered once a day to users without a community.
     */
    fun INIT(mainActivity: MainActivity) {
        // Reassigned on every call, so requests go to the newest activity instance.
        activity = mainActivity
        // LiveData replays its latest value to a new observer, for example after a rotation.
        // Resetting it to null before forwarding stops a tab switch from repeating.
        tabIndexLive.observe(mainActivity) { if (it != null) { tabIndexLive.value = null; tabChannel.trySend(it) } }
        // Uses the same reset-to-null step as the tab relay, so an intent starts only once even if
        // observers are attached again.
        startIntentLive.observe(mainActivity) { if (it != null) { startIntentLive.value = null; mainActivity.startActivity(it) } }
        // Later calls from a recreated activity stop here, so the realm is fetched and ads are
        // requested only the first time.
        if (initialized) return
        initialized = true
        realm = app.core.RealmHolder.realm
        isSubscribed = Subscription.isSubscribed()
        removeAds = isSubscribed
        // Ad provider 1 loads Facebook native ads. Provider 2, below, loads the app's own ads.
        // Subscribers and configs with ads turned off load neither.
        if (!isSubscribed && config.ads.activated && config.ads.ad_provider == 1) {
            loadFacebookAds()
        }
        if (!isSubscribed && config.ads.activated && config.ads.ad_provider == 2) {
            loadSpottedAds()
        }

        // Runs after the setup, so the popup check happens once per view model.
        checkCommunityPopup(mainActivity.profile)
    }

    /**
     * Offers the community popup at most once per 24 hours. The time of the last offer is kept in
     * the per-user PreferencesStore.
     */
    private fun checkCommunityPopup(profile: ModelProfile) {
        // A null or empty community is the only case that goes on to the time check.
        if (!profile.community.isNullOrEmpty()) return
        viewModelScope.launch {
            val store = app.core.PreferencesStore.forUser
            val key = app.core.PreferencesStore.communityPopupTime
            // A missing key reads as 0, so the first check for a user always passes the 24-hour
            // test.
            val last = store.data.first()[key] ?: 0L
            val now = System.currentTimeMillis()
            // 24 * 60 * 60 * 1000 = 86,400,000 ms. If the popup was last offered at 09:00 and the
            // check runs at 08:00 the next day, 23 hours have passed and nothing is sent.
            if (now - last < 24 * 60 * 60 * 1000L) return@launch
            // The new time is saved before the event is sent, so the next 24-hour window starts
            // from this offer.
            store.edit { it[key] = now }
            communityPopupChannel.trySend(Unit)
        }
    }

    /** Reloads the people stream from the start (after location came back or on restart). */
    fun LOAD_PEOPLE() {
        // Type 0 makes onStreamLoadEvent call loadStream. If a load is already running, the
        // request is dropped.
        EventBus.getDefault().post(StreamLoadEvent(0))
    }

    /** Puts the loaded native ads into the stream, unless the user pays for no ads. */
    fun showAd() {
        // Checks both the field and Subscription itself, so a subscription that has not yet
        // reached onSubscriptionEvent also keeps ads out.
        if (removeAds || Subscription.isSubscribed()) return
        // Ads already held are inserted again. If none are held, only provider 1 starts a new
        // load, so provider 2 does nothing here.
        if (nativeAds.isNotEmpty() || adModels.size() > 0) addAds()
        else if (config.ads.ad_provider == 1) loadFacebookAds()
    }


    /** Asks MainActivity to restart the session (e.g. after the community changed). */
    fun requestRestart() {
        restartChannel.trySend(Unit)
    }

    /** Asks MainActivity to refresh the benefits hint (e.g. after a purchase). */
    fun refreshBenefitsHint() {
        benefitsHintChannel.trySend(Unit)
    }


    /**
     * Read once when the view model is built, through the application-level ConfigProvider entry
     * point. All ad settings below come from this object.
     */
    val config: ModelConfig = EntryPointAccessors.fromApplication(ContextProvider.context(), ConfigProvider::class.java).getConfig()

    @State
    var isInitial = true

    /**
     * The ad at index i belongs to the i-th key of adPlacementIds. loadFacebookAds replaces ads by
     * index, and onCleared destroys them.
     */
    val nativeAds = mutableListOf<NativeAd>()
    /**
     * Maps a stream place to a Facebook placement id, filled from the config in loadFacebookAds.
     */
    val adPlacementIds = SparseArrayCompat<String>(10)
    /**
     * Maps a stream place to one of the app's own ads. While it has entries, insertAds uses these
     * instead of the Facebook ads.
     */
    val adModels = SparseArrayCompat<ModelAd>(10)

    /**
     * After the first stream write, only the newest 100 notes and 100 people stay in the cache.
     */
    val maxNotes = 100
    val maxPeople = 100

    /**
     * LazyThreadSafetyMode.NONE creates the LiveData without locking, so these should be first
     * read from one thread.
     */
    val badgeCountLive by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Int>() }
    val chatCountLive by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Int>() }
    val primaryActionVisible by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Boolean>() }
    val startIntentLive by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Intent>() }
    val tabIndexLive by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Int>() }
    val secondaryActionVisible by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Boolean>() }
    val djvCountLive by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Int>() }

    /**
     * Null until INIT runs. The !! reads below throw if it is null.
     */
    var activity: MainActivity? by WeakReferenceDelegate()

    init {
        // Registers at construction so the @Subscribe methods receive events. onCleared
        // unregisters.
        EventBus.getDefault().register(this)
    }

    /**
     * On each page change, sets the visibility of the two action buttons for that page. It also
     * clears the badge of the people or notes page being viewed.
     */
    val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    primaryActionVisible.i(true)
                    newPeopleBadge = 0
                    // Clears the people badge while its page is visible. refreshBadges keeps it at
                    // zero for as long as page 0 stays current.
                    activity!!.UPDATE_BADGE(0, newPeopleBadge)
                    secondaryActionVisible.i(false)
                }
                1 -> {
                    val fragment = activity?.GET_ACTIVE_FRAGMENT()
                    if (fragment is NotesFragment) {
                        // On the notes page, the primary action follows whether NotesFragment is
                        // at stream position 0. Any other fragment on that page passes true.
                        primaryActionVisible.i(fragment.streamPosition == 0)
                    } else {
                        primaryActionVisible.i(true)
                    }
                    newNotesBadge = 0
                    activity!!.UPDATE_BADGE(1, newNotesBadge)
                    secondaryActionVisible.i(true)
                }
                2 -> {
                    primaryActionVisible.i(false)
                    secondaryActionVisible.i(true)
                }
                // Pages 3 and 4 pass false for both actions.
                3 -> {
                    primaryActionVisible.i(false)
                    secondaryActionVisible.i(false)
                }
                4 -> {
                    secondaryActionVisible.i(false)
                    primaryActionVisible.i(false)
                }
            }
        }
    }

    /**
     * Type 0 reloads everything. Type 1 fetches newer items from the stored newer URL, and type 2
     * fetches older items from the stored older URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStreamLoadEvent(streamLoadEvent: StreamLoadEvent) {
        // A request that arrives during a load is dropped, not queued, so the caller has to post
        // it again.
        if (isLoading)
            return

        isLoading = true

        when (streamLoadEvent.type) {
            0 -> loadStream()
            1 -> appScope.launch(Dispatchers.Main) {
                try {
                    val prefs = DiscoveryPrefs.load()
                    val location = LocationProvider.lastLocation()
                    // Null when no newer URL is stored. It is passed to getStream unchanged.
                    val newerUrl = AppConfig.prefs().getString("newer_stream_items_url", null)
                    val stream = MyRetrofit.api.getStream(
                            newerUrl,
                            prefs.minAge,
                            prefs.maxAge,
                            prefs.peopleGenderParam(),
                            prefs.notesGenderParam(),
                            prefs.notesForGenderParam(),
                            prefs.notesTypeParam(),
                            location?.latitude,
                            location?.longitude
                    ).body()
                    if (stream != null) {
                        // initial = true stores the response's newer URL for the next refresh.
                        // awayLoad = false leaves the stored older URL as it is.
                        updateFromStream(stream, initial = true, awayLoad = false)
                        EventBus.getDefault().post(StreamLoadedEvent(false, stream.data.isNullOrEmpty(), false))
                    } else EventBus.getDefault().post(StreamLoadedEvent(1))
                } catch (e: Exception) {
                    // The failure event is posted before handleLoadError, so listeners learn of
                    // the failure even when handleLoadError only logs it.
                    EventBus.getDefault().post(StreamLoadedEvent(1))
                    handleLoadError(e)
                } finally {
                    isLoading = false
                }
            }
            2 -> appScope.launch(Dispatchers.Main) {
                try {
                    val prefs = DiscoveryPrefs.load()
                    val location = LocationProvider.lastLocation()
                    val olderUrl = AppConfig.prefs().getString("older_stream_items_url", null)
                    val stream = MyRetrofit.api.getStream(
                            olderUrl,
                            prefs.minAge,
                            prefs.maxAge,
                            prefs.peopleGenderParam(),
                            prefs.notesGenderParam(),
                            prefs.notesForGenderParam(),
                            prefs.notesTypeParam(),
                            location?.latitude,
                            location?.longitude
                    ).body()
                    if (stream != null) {
                        // For older pages, the next older URL is stored and the newer URL is kept.
                        updateFromStream(stream, initial = false, awayLoad = true)
                        EventBus.getDefault().post(StreamLoadedEvent(true, stream.data.isNullOrEmpty(), false))
                    } else EventBus.getDefault().post(StreamLoadedEvent(1))
                } catch (e: Exception) {
                    EventBus.getDefault().post(StreamLoadedEvent(1))
                    handleLoadError(e)
                } finally {
                    isLoading = false
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(subscriptionEvent: SubscriptionEvent) {
        // The flow is updated before any ad work, so collectors see the new state first.
        subscriptionFlow.value = subscriptionEvent
        removeAds = subscriptionEvent.subscribed
        if (!subscriptionEvent.subscribed) {
            isSubscribed = false

            // After an unsubscribe, Facebook ads are loaded if none are held. Otherwise the ads
            // already held are put back into the stream.
            if (nativeAds.size == 0) {
                loadFacebookAds()
            } else {
                addAds()
            }
        } else {
            isSubscribed = true
        }
    }

    override fun onCleared() {
        // Unregisters from EventBus and destroys each native ad before dropping the list.
        EventBus.getDefault().unregister(this)
        nativeAds.forEach { it.destroy() }
        nativeAds.clear()
    }

    /**
     * Looked up through EntryPointAccessors when the view model is built, to get the config.
     */
    interface ConfigProvider {
        fun getConfig(): ModelConfig
    }

    interface ProfileProvider {
        fun getProfile(): ModelProfile
    }

    /**
     * What the stream adapters ask of the fragment that shows them. The fragments implement the
     * first group; the names the adapters call in the second group hand on to them.
     */
    interface StreamItemListener {
        fun getNativeAd(position: Int): NativeAd?
        fun onLoadMore()
        fun onItemShown(position: Int)
        fun onEmpty()
        fun onRetry()
        /**
         * These methods have empty default bodies, so a fragment overrides only the callbacks it
         * uses.
         */
        fun onRefreshLoad() {}
        fun onItemClick(header: View, data: ModelHyperItemBase, mapIv: ImageView) {}
        fun onMapMoved(header: View, elem: ModelHyperItemBase?, mapIv: ImageView) {}
        fun listenScrollUp() {}
        fun stopListenScrollUp() {}
        fun updateCache(items: List<ModelHyperItemBase>) {}

        /**
         * The second group only delegates. For example, requestMoreItems calls onLoadMore, and
         * both showProgress and prepareRequest call onEmpty.
         */
        fun requestMoreItems() = onLoadMore()
        fun onNewItemsCount(count: Int) = onItemShown(count)
        fun onItemsLoaded() = onRefreshLoad()
        fun showProgress() = onEmpty()
        fun prepareRequest() = onEmpty()
        fun dismiss() = onRetry()
    }


    interface AdListCallbacks {
        fun refreshAds()

        fun getAd(position: Int): NativeAd

        fun removeAd(position: Int)

        fun clearAds()

        fun notifyAdsChanged()

        fun onStreamEnd()

        fun bindItem(convertView: View, item: ModelHyperItemBase, ivZenreNix: ImageView)
    }

    /**
     * For an HttpException it returns the status code. For any other error it shows a connectivity
     * toast for an unknown host or a timeout, logs anything else, and returns 0.
     */
    private fun handleLoadError(e: Throwable): Int {
        return if (e is retrofit2.HttpException) {
            e.code()
        } else {
            if (e is UnknownHostException) {
                val text = ContextProvider.context().resources.getText(R.string.misc_error_connectivity_none)
                AppToast.make(text, 0).show()
            } else if (e is SocketTimeoutException) {
                val text = ContextProvider.context().resources.getText(R.string.misc_error_connectivity_misc)
                AppToast.make(text, 0).show()
            } else {
                Timber.e(e)
            }
            0
        }
    }

    /**
     * First records the highest cached sort_index for people and for notes that match the filters.
     * It then writes the page in one transaction, stores the paging state, and counts rows above
     * the recorded marks as new.
     */
    private fun updateFromStream(newerStream: ModelHyperStream, initial: Boolean, awayLoad: Boolean) {
        val prefs = DiscoveryPrefs.load()
        val preferences = AppConfig.prefs()
        val data = newerStream.data
        // Starts from the stored value, so the minimum covers all pages loaded so far, not just
        // this one.
        oldestSortIndex = preferences.getLong("oldest_sort_index", Long.MAX_VALUE)
        val newer = newerStream.newer
        val older = newerStream.older
        val editor = preferences.edit()

        val peopleQuery = realm.where(ModelHyperItemBase::class.java)
        peopleQuery.equalTo("type", "djv")
        peopleQuery.between("age", prefs.minAge, prefs.maxAge)
        // If women are hidden, only male rows match. Otherwise, if men are hidden, only female
        // rows match. With both shown there is no gender filter.
        if (!prefs.showWomen) {
            peopleQuery.equalTo("gender", Sex.male.name)
        } else if (!prefs.showMen) {
            peopleQuery.equalTo("gender", Sex.female.name)
        }
        val newestPeople = peopleQuery.max("sort_index")
        if (newestPeople != null) {
            // The mark is only staged here. editor.apply() at the end publishes it, and the
            // counting step reads it back after that.
            editor.putLong("newest_people_sort_index", newestPeople as Long)
        } else {
            editor.putLong("newest_people_sort_index", 0L)
        }

        val notesQuery = realm.where(ModelHyperItemBase::class.java)
        notesQuery.equalTo("type", "flirt")
        if (!prefs.notesShowWomen) {
            notesQuery.equalTo("gender", Sex.male.name)
        } else if (!prefs.notesShowMen) {
            notesQuery.equalTo("gender", Sex.female.name)
        }
        val newestNotes = notesQuery.max("sort_index")
        if (newestNotes != null) {
            editor.putLong("newest_notes_sort_index", newestNotes as Long)
        } else {
            editor.putLong("newest_notes_sort_index", 0L)
        }

        // executeTransaction runs the block on this thread and commits all writes together. If the
        // block throws, the whole page is rolled back.
        realm.executeTransaction {
            val items = data!!
            val size = items.size
            for (index in 0..items.lastIndex) {
                // Stops the loop with an exception if the list changes size while it is being
                // walked.
                if (items.size != size) throw ConcurrentModificationException()
                val item = items[index]
                val uri = item.uri
                // Every item lowers the oldest mark, including items flagged as removed.
                if (oldestSortIndex > item.sort_index) {
                    oldestSortIndex = item.sort_index
                }
                // A removed item is deleted by uri from the item, dejavu and zenreNix tables.
                if (item.removed) {
                    val itemQuery = realm.where(ModelHyperItemBase::class.java)
                    itemQuery.equalTo("uri", uri)
                    itemQuery.findAll().deleteAllFromRealm()
                    val dejavuQuery = realm.where(ModelHyperDejavu::class.java)
                    dejavuQuery.equalTo("uri", uri)
                    dejavuQuery.findAll().deleteAllFromRealm()
                    val zenreNixQuery = realm.where(ModelHyperZenreNix::class.java)
                    zenreNixQuery.equalTo("uri", uri)
                    zenreNixQuery.findAll().deleteAllFromRealm()
                } else if (item.overwrite) {
                    val overwriteQuery = realm.where(ModelHyperItemBase::class.java)
                    overwriteQuery.equalTo("uri", item.uri)
                    overwriteQuery.sort("sort_index", Sort.DESCENDING)
                    val stored = overwriteQuery.findAll()
                    if (!stored.isEmpty()) {
                        stored.deleteAllFromRealm()
                    }
                    realm.copyToRealmOrUpdate(item)
                } else {
                    // Normal items are merged with the stored row of the same uri, so local state
                    // survives a refresh.
                    val existingQuery = realm.where(ModelHyperItemBase::class.java)
                    existingQuery.equalTo("uri", item.uri)
                    val existing = existingQuery.findFirst()
                    if (existing != null) {
                        // Unchanged items keep their local chat link and position.
                        if (existing.timestamp == item.timestamp) {
                            if (existing.dejavu != null && item.dejavu != null) {
                                item.dejavu!!.chat_id = existing.dejavu!!.chat_id
                            }
                            item.sort_index = existing.sort_index
                        }
                        if (item.dejavu != null && existing.dejavu != null) {
                            // Keeps the later of the two show_new_until values. For example,
                            // stored 2000 and incoming 1500 keeps 2000, while incoming 2500 stays
                            // 2500.
                            if (item.dejavu!!.show_new_until <= existing.dejavu!!.show_new_until) {
                                item.dejavu!!.show_new_until = existing.dejavu!!.show_new_until
                            }
                        }
                        // Vote state, votes and likes are always taken from the stored copy. This
                        // relies on the stored item also having a zenreNix whenever the incoming
                        // one does.
                        val zenreNix = item.zenreNix
                        if (zenreNix != null) {
                            zenreNix.vote_state = existing.zenreNix!!.vote_state
                            zenreNix.votes.clear()
                            zenreNix.votes.addAll(existing.zenreNix!!.votes)
                            zenreNix.likes = existing.zenreNix!!.likes
                        }
                    }
                    // Inserts the new row or replaces the stored one, with the merged fields set
                    // above.
                    realm.copyToRealmOrUpdate(item)
                }
            }

            // Runs only in the first transaction while isInitial is true.
            if (isInitial) {
                isInitial = false
                // Trim the cached notes and people down to their limits.
                val cachedNotesQuery = realm.where(ModelHyperItemBase::class.java)
                cachedNotesQuery.equalTo("type", "flirt")
                cachedNotesQuery.sort("sort_index", Sort.DESCENDING)
                val cachedNotes = cachedNotesQuery.findAll()
                // Deletes from the oldest end, index size - 1 down to 100, so the lower indices
                // still to be visited do not shift. With 130 cached notes, indices 129 to 100 go
                // and 100 remain. With 100 or fewer, the range is empty.
                for (index in cachedNotes.size - 1 downTo maxNotes) {
                    cachedNotes[index]!!.deleteWithChildren()
                }
                val cachedPeopleQuery = realm.where(ModelHyperItemBase::class.java)
                cachedPeopleQuery.equalTo("type", "djv")
                cachedPeopleQuery.sort("sort_index", Sort.DESCENDING)
                val cachedPeople = cachedPeopleQuery.findAll()
                for (index in cachedPeople.size - 1 downTo maxPeople) {
                    cachedPeople[index]!!.deleteWithChildren()
                }
            }
        }

        Timber.v("aloha newer %s, older %s", newer, older)
        // The new oldest mark is staged together with the paging URLs and saved in a single
        // apply().
        editor.putLong("oldest_sort_index", oldestSortIndex)
        // A refresh stores the newer URL, and a reload or older page stores the older URL.
        // loadStream sets both flags, so a full reload stores both.
        if (initial) {
            editor.putString("newer_stream_items_url", newer)
        }
        if (awayLoad) {
            editor.putString("older_stream_items_url", older)
        }
        editor.apply()

        // The query keeps its filters and gains a condition above the saved mark. If the newest
        // cached person was at 500 and the page added 503 and 505, the count is 2.
        peopleQuery.greaterThan("sort_index", preferences.getLong("newest_people_sort_index", Long.MAX_VALUE))
        val newPeople = peopleQuery.count().toInt()
        notesQuery.greaterThan("sort_index", preferences.getLong("newest_notes_sort_index", Long.MAX_VALUE))
        val newNotes = notesQuery.count().toInt()
        // The prefs are loaded again so the two counts are saved onto the latest copy.
        val updatedPrefs = DiscoveryPrefs.load()
        updatedPrefs.newPeopleCount = newPeople
        updatedPrefs.newNotesCount = newNotes
        DiscoveryPrefs.save(updatedPrefs)
        // The own ads go into the freshly written stream, before the lists reload.
        if (!isSubscribed && adModels.size() > 0) addAds()

        // The launcher badge is capped at 30.
        LauncherBadge.update(minOf(AppConfig.prefs().getInt("unread_chats_badge", 0) + updatedPrefs.newNotesCount + updatedPrefs.newPeopleCount, 30), ContextProvider.context())
    }

    /**
     * Runs in two passes, people then notes. Each pass queries the rows in display order and calls
     * insertAds inside its own transaction.
     */
    fun addAds() {
        if (nativeAds.isNotEmpty() || adModels.size() > 0) {
            // The loaded Facebook ads are also announced on EventBus before any rows are written.
            if (nativeAds.isNotEmpty()) EventBus.getDefault().post(AdsLoadedEvent(nativeAds))
            Timber.d("addAds called")

            val discoveryPrefs = DiscoveryPrefs.load()

            val peopleQuery = realm.where(ModelHyperItemBase::class.java)
            peopleQuery.beginGroup()
            peopleQuery.beginGroup()
            peopleQuery.equalTo("type", "djv")
            peopleQuery.between("age", discoveryPrefs.minAge, discoveryPrefs.maxAge)
            if (!discoveryPrefs.showWomen) {
                peopleQuery.equalTo("gender", Sex.male.name)
            } else if (!discoveryPrefs.showMen) {
                peopleQuery.equalTo("gender", Sex.female.name)
            }
            peopleQuery.endGroup()
            peopleQuery.endGroup()
            peopleQuery.sort("sort_index", Sort.DESCENDING)
            val people = peopleQuery.findAll()

            realm.executeTransaction { insertAds(it, people, true) }
        }

        if (nativeAds.isNotEmpty() || adModels.size() > 0) {
            val discoveryPrefs = DiscoveryPrefs.load()

            // The query matches notes that pass the filters, and the user's own notes
            // (zenreNix.is_own) also match. Ad places are counted against the same rows the notes
            // list shows.
            val notesQuery = realm.where(ModelHyperItemBase::class.java)
            notesQuery.beginGroup()
            notesQuery.equalTo("type", "flirt")
            notesQuery.beginGroup()

            val showGeneral = discoveryPrefs.showGeneralNotes
            // General only matches the "generalgps" and "general" types, and personal only matches
            // "personal". With both or neither selected, no type condition is added.
            if (showGeneral && !discoveryPrefs.showPersonalNotes) {
                notesQuery.oneOf("zenreNix.type", arrayOf("generalgps", "general"))
            } else if (!showGeneral && discoveryPrefs.showPersonalNotes) {
                notesQuery.equalTo("zenreNix.type", "personal")
            }

            val showWomen = discoveryPrefs.notesShowWomen
            if (showWomen && !discoveryPrefs.notesShowMen) {
                notesQuery.equalTo("gender", Sex.female.name)
            } else if (!showWomen && discoveryPrefs.notesShowMen) {
                notesQuery.equalTo("gender", Sex.male.name)
            }

            val forWomen = discoveryPrefs.notesForWomen
            // With notes for women only, notes aimed at men are excluded. With notes for men only,
            // notes aimed at women are excluded. Any other setting adds no condition.
            if (forWomen && !discoveryPrefs.notesForMen) {
                notesQuery.notEqualTo("for_gender", Sex.male.name)
            } else if (!forWomen && discoveryPrefs.notesForMen) {
                notesQuery.notEqualTo("for_gender", Sex.female.name)
            }

            notesQuery.endGroup()
            notesQuery.or()
            notesQuery.equalTo("zenreNix.is_own", true)
            notesQuery.endGroup()
            notesQuery.sort("sort_index", Sort.DESCENDING)
            val notes = notesQuery.findAll()

            realm.executeTransaction { insertAds(it, notes, false) }
        }
    }

    /**
     * Puts one ad row into the stream [rows] (newest first) for each ad place: the app's own ads
     * (ad provider 2, [adModels]: stream position → ad) or the loaded Facebook ads. An ad takes the
     * sort_index just above the row it follows; a place beyond the end of the stream removes it.
     */
    private fun insertAds(realm: Realm, rows: List<ModelHyperItemBase>, people: Boolean) {
        val spotted = adModels.size() > 0
        val type = when {
            spotted && people -> ModelHyperItemBase.TYPE_AD_SPOTTED_DEJAVU
            spotted -> ModelHyperItemBase.TYPE_AD_SPOTTED_NOTES
            people -> ModelHyperItemBase.TYPE_AD_FB_DEJAVU
            else -> ModelHyperItemBase.TYPE_AD_FB_NOTES
        }
        val count = if (spotted) adModels.size() else nativeAds.size
        for (i in 0 until count) {
            val place = if (spotted) adModels.keyAt(i) else (adPlacementIds.keyAt(i))
            // Slot i reuses the same uri on every call, so re-inserting updates a slot's row, and
            // a slot that falls out of range deletes it.
            val uri = type + i
            // The place counts the ads before it, so i is subtracted. With places 5 and 12, the
            // first ad goes in front of rows[4] and becomes the 5th entry. The second goes in
            // front of rows[10] and, with one ad already ahead, becomes the 12th.
            val index = place - 1 - i
            // For example, with 3 rows and place 5, the index is 4 and 4 >= 3, so that slot's row
            // is deleted.
            if (index < 0 || rows.size <= index) {
                realm.where(ModelHyperItemBase::class.java).equalTo("uri", uri).findAll().deleteAllFromRealm()
                continue
            }
            val anchor = rows[index].sort_index
            // sort_index and timestamp are both anchor + 1, which sorts the ad directly in front
            // of its anchor row in descending order.
            val ad = ModelHyperItemBase(uri = uri, type = type, sort_index = anchor + 1, timestamp = anchor + 1, adPosition = i)
            if (spotted) {
                ad.spottedAd = realm.copyToRealm(adModels.valueAt(i))
                // Posts the ad id with its place after the ad is copied into this transaction.
                EventBus.getDefault().post(app.event.IntPair(adModels.valueAt(i).id, place))
            }
            realm.copyToRealmOrUpdate(ad)
        }
    }

    /**
     * The app's own ads (ad provider 2): one ad per configured place (GET
     * api4/advertisment/place/{position}), then they go into the stream.
     */
    fun loadSpottedAds(): Job {
        // Requests the places one after another. If one fails, the rest are skipped and addAds
        // does not run, but ads fetched before the failure stay in adModels.
        return viewModelScope.launch {
            try {
                for (place in config.ads.spotted_ad_places.values) {
                    adModels.put(place, MyRetrofit.api.getAdPlacement(place))
                }
                if (!isSubscribed && adModels.size() > 0) addAds()
            } catch (e: Exception) {
                logging.AppLog.e(null, e)
            }
        }
    }


    /**
     * The app_open home request is handled first, then routing by data or extras. The migration
     * screen request is handled last.
     */
    fun handleIntent(intent: Intent) {
        val appOpen = intent.getStringExtra("app_open") == "1"
        if (appOpen) {
            Timber.d("MainActivity: app_open true")
            // ACTION_MAIN with CATEGORY_HOME starts the home screen.
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            startIntentLive.i(homeIntent)
        } else {
            Timber.d("HyperLocalActivity: app_open false")
        }
        val action = intent.action
        val data = intent.dataString
        if (action == Intent.ACTION_VIEW && data != null) {
            // "stream" is checked first, so a link that contains both words opens tab 0.
            if (data.contains("stream")) {
                tabIndexLive.i(0)
            } else if (data.contains("chats")) {
                val conversation = data.substring(data.indexOf("chats"))
                // The text from "chats" onward is checked. Up to 7 characters opens the chats tab.
                // Longer text drops the first 6 characters, the "chats/" prefix, and parses the
                // rest as the chat id, so "chats/1234" gives 1234. A non-numeric tail also opens
                // the chats tab.
                val chatId = if (conversation.length <= 7) null else conversation.substring(6).toIntOrNull()
                if (chatId == null) {
                    tabIndexLive.i(2)
                } else {
                    val chatIntent = Intent(activity, ChatActivity::class.java)
                    chatIntent.putExtra("chat_id", chatId)
                    chatIntent.putExtra("chatseen", true)
                    startIntentLive.i(chatIntent)
                }
            }
        } else if (intent.getStringExtra("home_clicked") == "1") {
            tabIndexLive.i(0)
        } else {
            tabIndexLive.i(intent.getIntExtra("starting_tab", 0))
        }
        // The "migrationAnnouncer" redirect opens the announcement of the move to the new app.
        if (intent.getBooleanExtra("migrationAnnouncer", false)) startIntentLive.i(Intent(activity, LearnMoreAboutDuaActivity::class.java))
    }

    /**
     * Pairs the configured places with placement ids in iteration order. It then creates and loads
     * one NativeAd per pair on the main thread and stores each ad at the index of its pair.
     */
    fun loadFacebookAds(): Job {
        return appScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val places = config.ads.fb_ad_places.values.iterator()
                    val placements = config.ads.fb_ad_placements.values.iterator()
                    // Pairing stops at the shorter of the two config maps, so extra entries in the
                    // longer one are skipped.
                    while (places.hasNext() && placements.hasNext()) {
                        adPlacementIds.put((places.next() as Number).toInt(), placements.next())
                    }
                }
                // Read once, before any ad loads, and used by every listener created below.
                val adFree = AppConfig.isAdFree()
                for (i in 0 until adPlacementIds.size()) {
                    val key = adPlacementIds.keyAt(i)
                    val placementId = adPlacementIds.get(key)
                    val ad = NativeAd(activity, placementId)
                    val listener = object : NativeAdListener {
                        override fun onAdClicked(ad: Ad) {
                            Timber.d("%s clicked", ad.placementId)
                            Analytics.logEvent(activity ?: return, "user_clicked_ad", null)
                        }

                        override fun onAdLoaded(ad: Ad) {
                            Timber.d("%s loaded", ad.placementId)
                            // Returns early until every ad in nativeAds reports it is loaded, so
                            // ads go into the stream only as a complete set.
                            for (nativeAd in nativeAds) {
                                if (!nativeAd.isAdLoaded) {
                                    return
                                }
                            }
                            // If the stream is already ready, the ads are inserted now. Otherwise
                            // the flag is set and the next StreamLoadedEvent can insert them.
                            if (readyForAds && !adFree) {
                                Timber.d("addAds can be called")
                                addAds()
                            } else {
                                Timber.d("adds can't add")
                                readyForAds = true
                            }
                        }

                        override fun onError(ad: Ad, adError: AdError) {
                            Timber.i("%s%s", adError.errorCode, adError.errorMessage)
                            realm.executeTransactionAsync(Realm.Transaction { }, Realm.Transaction.OnSuccess { })
                        }

                        override fun onLoggingImpression(ad: Ad) {
                        }

                        override fun onMediaDownloaded(ad: Ad) {
                        }
                    }
                    ad.loadAd(ad.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(listener).build())
                    // An ad already at index i, from an earlier load, is destroyed and replaced
                    // with the new one.
                    if (nativeAds.size > i) {
                        nativeAds.removeAt(i).destroy()
                    }
                    nativeAds.add(i, ad)
                }
            } catch (e: Exception) {
                Timber.w(e)
            }
        }
    }

    /**
     * Reloads the stream from the first page. Both paging URLs are cleared, the request is sent
     * with a null URL, and the result is stored with initial and awayLoad set, which records fresh
     * newer and older URLs.
     */
    fun loadStream(): Job {
        return appScope.launch(Dispatchers.Main) {
            val editor = AppConfig.prefs().edit()
            // The old URLs are removed before the request, so a failed reload leaves no URL for
            // newer or older loads.
            editor.remove("newer_stream_items_url").remove("older_stream_items_url")
            editor.apply()
            val discoveryPrefs = DiscoveryPrefs.load()
            try {
                try {
                    val location = LocationProvider.lastLocation()

                    val response = MyRetrofit.api.getStream(
                            null,
                            discoveryPrefs.minAge,
                            discoveryPrefs.maxAge,
                            discoveryPrefs.peopleGenderParam(),
                            discoveryPrefs.notesGenderParam(),
                            discoveryPrefs.notesForGenderParam(),
                            discoveryPrefs.notesTypeParam(),
                            location?.latitude,
                            location?.longitude
                    )

                    // A null body ends the coroutine early after posting a failure
                    // StreamLoadedEvent. The finally block still clears isLoading.
                    val modelHyperStream = response.body() ?: run {
                        EventBus.getDefault().post(StreamLoadedEvent(1))
                        return@launch
                    }
                    // When clear_cache is set, ClearCache.clear() runs instead of the update, and
                    // no StreamLoadedEvent is posted on that path.
                    if (!modelHyperStream.clear_cache) {
                        updateFromStream(modelHyperStream, initial = true, awayLoad = true)
                        Timber.d("loadStream() done updateLikes")

                        // Collects the ids of the "flirt" items in the order they arrived and
                        // sends them with the full data list in ItemsLoadedEvent.
                        val flirtIds = buildList {
                            val data = modelHyperStream.data
                            if (data != null) {
                                val size = data.size
                                for (index in 0..data.lastIndex) {
                                    if (data.size != size) throw ConcurrentModificationException()
                                    val item = data[index]
                                    if (item.type == "flirt") {
                                        add(item.id)
                                    }
                                }
                            }
                        }

                        EventBus.getDefault().post(ItemsLoadedEvent(flirtIds, modelHyperStream.data!!))
                        val isEmpty = modelHyperStream.data!!.isEmpty()
                        EventBus.getDefault().post(StreamLoadedEvent(false, isEmpty, false))
                    } else {
                        ClearCache.clear()
                    }
                } catch (e: Exception) {
                    EventBus.getDefault().post(StreamLoadedEvent(1))
                    if (e is UnknownHostException) {
                        val text = ContextProvider.context().resources.getText(R.string.misc_error_connectivity_none)
                        AppToast.make(text, 0).show()
                    } else if (e is SocketTimeoutException) {
                        val text = ContextProvider.context().resources.getText(R.string.misc_error_connectivity_misc)
                        AppToast.make(text, 0).show()
                    } else {
                        Timber.e(e)
                    }
                }
            } finally {
                isLoading = false
            }
        }
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        val fragment = activity?.GET_ACTIVE_FRAGMENT()
        // The call is forwarded only if the fragment is attached and implements
        // MainActivity.OnItemSelected.
        if (fragment != null && fragment.isAdded && fragment is MainActivity.OnItemSelected) {
            fragment.onItemSelected()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: BadgeCountEvent) {
        // Takes the larger of the two visitor counts, capped at 30. For example, 12 unrevealed and
        // 45 new gives 30.
        thirdTabBadge = minOf(maxOf(event.unrevealedVisitors, event.newVisitors), 30L).toInt()
        // The badge is not updated while the current position is 2.
        if (activity!!.GET_CURRENT_POSITION() != 2) {
            activity!!.UPDATE_BADGE(3, thirdTabBadge)
        }
    }

    /**
     * Adds the saved new-item counts to the running badges and zeroes the badge of the current
     * page. With a people badge of 3, newPeopleCount 2 and position 1, the people badge shows 5
     * and the notes badge shows 0.
     */
    fun refreshBadges() {
        val e = DiscoveryPrefs.load()
        newPeopleBadge += e.newPeopleCount
        newNotesBadge += e.newNotesCount
        if (activity!!.GET_CURRENT_POSITION() == 0) {
            newPeopleBadge = 0
        } else if (activity!!.GET_CURRENT_POSITION() == 1) {
            newNotesBadge = 0
        }
        activity!!.UPDATE_BADGE(0, newPeopleBadge)
        activity!!.UPDATE_BADGE(1, newNotesBadge)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: StreamLoadedEvent) {
        // Only status 0 events count. Ads go in only when readyForAds was already true before this
        // event, the page is not empty and the event is marked as an older call.
        if (event.status == 0) {
            refreshBadges()
            if (!isSubscribed && readyForAds && !event.isEmpty && event.isOlderCall) {
                addAds()
            }
            readyForAds = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: ChatBadgeEvent) {
        try {
            // The chat count is the number of chat ids plus one if the message of the day was
            // shown, so 3 ids with it shown gives 4. Any exception here, such as a null activity,
            // is logged.
            activity!!.UPDATE_BADGE(2, event.chatIds.size + if (event.motdShown) 1 else 0)

        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }
}
