/*
 * Shows notes near the user and, on a second tab, popular notes in one recycler view, swapping
 * between a NotesAdapter and a ZenreNixAdapter according to selectedTab. Stream loading goes
 * through the EventBus: the fragment posts StreamLoadEvent and reacts to StreamLoadedEvent,
 * location, toolbar, vote and ad events, which reach it only between register in onViewCreated and
 * unregister in onDestroyView. Popular notes come from the API and are cached as JSON in the user
 * preferences under popNotes, so showPopularTab can fill the list before a new request returns.
 * Vote data for listed notes is fetched and written into Realm, and the paging flags are kept in
 * @State fields so they survive recreation.
 */
package de.tallator.bibflirt.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.evernote.android.state.State
import com.facebook.ads.NativeAd
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.core.PriceFormatter
import app.core.RealmHolder
import app.core.getViewLifecycleScope
import app.core.isActiveFragment
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentHyperLocalBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.models.popular_notes.ModelPopularNotes
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.common.HyperRecyclerView
import de.tallator.bibflirt.ui.common.MyLinearLayoutManager
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout
import de.tallator.bibflirt.ui.map.MapZoomActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.viewBinding
import app.async.ExceptionHandlers
import app.event.FacebookAdsLoadedEvent
import app.event.FlagPair
import app.event.FlirtIdsEvent
import app.event.NewLocationEvent
import app.event.StreamLoadEvent
import app.event.StreamLoadedEvent
import events.launchWhenStarted
import events.whereIn
import flows.collectFlow
import app.ui.hyper.DividerDecoration
import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.Subscription
import app.main.background.AdReadyTracker
import app.base.BaseFragment
import app.main.background.NotesAutoLoadScrollListener
import app.main.background.NotesScrollListener
import app.main.background.NotesScrollStateListener
import stream.TouchBlocker
import java.util.ConcurrentModificationException

/**
 * The host activity drives refresh, scrolling, tab switches and button clicks through the
 * overridden listener and callback methods.
 */
class NotesFragment : BaseFragment(R.layout.fragment_hyper_local), CustomSwipeRefreshLayout.OnRefreshListener, MainViewModel.StreamItemListener,
    MainActivity.MainNavigationCallbacks, MainActivity.TabCallbacks {

    internal val binding by viewBinding(FragmentHyperLocalBinding::bind)

    /**
     * Set in onViewCreated; scrollTo and onItemShown read layoutManager, so they must not run
     * before the view is created.
     */
    lateinit var slideDownAnimation: Animation
    lateinit var layoutManager: MyLinearLayoutManager

    /**
     * Taken from the host in onCreate only while still unset; it decides whether popular notes
     * load, which tab shows first and whether ad tracking is added.
     */
    lateinit var config: ModelConfig
    lateinit var profile: ModelProfile
    /**
     * Shared Realm instance; updateLikes queries and writes vote data through it.
     */
    lateinit var realm: Realm

    val viewModel: MainViewModel by activityViewModels()

    /**
     * Passed to the NotesAdapter when it is built; later changes reach it through
     * sendLocationToSubViews.
     */
    var location: Location? = null
    /**
     * Replaced by each FacebookAdsLoadedEvent and destroyed in onDestroyView.
     */
    var nativeAds: List<NativeAd>? = null
    private var notesAdapter: NotesAdapter? = null
    private var popularAdapter: ZenreNixAdapter? = null
    private var recyclerView: HyperRecyclerView? = null
    // registered on the event bus while this view exists
    private var adReadyTracker: AdReadyTracker? = null
    private var selectedTab = 0

    /**
     * When true, the next onPause clears it and jumps the list to the top without animation.
     */
    @State
    internal var doubleBackTap = false

    /**
     * Set when onViewCreated starts the refresh spinner itself; the next onSwipeRefresh then
     * clears it and returns without loading.
     */
    @State
    internal var firstInit = false

    /**
     * Set by the first StreamLoadedEvent with status 0 or 1; onLoadMore waits for it, and
     * onViewCreated skips the initial request when it is restored as true.
     */
    @State
    internal var initialStreamCallDone = false

    /**
     * Stops paging once a load of older items reported empty or pending.
     */
    @State
    internal var lastElementReached = false

    /**
     * True from loadStream until a status 0 or 1 event arrives, so onLoadMore cannot start a
     * second page load meanwhile.
     */
    @State
    internal var loading = false

    /**
     * Recomputed in onViewCreated from the screen width.
     */
    @State
    internal var mapHeight = 0

    @State
    internal var mapWidth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session's config and profile are the main screen's.
        val host = requireActivity() as app.base.BaseActivity
        if (!::config.isInitialized) config = host.config
        if (!::profile.isInitialized) profile = host.profile

        // Rebound on every create, unlike config and profile.
        realm = RealmHolder.realm

    }

    /**
     * Scroll listeners and the bus subscriptions are dropped before super, so no scroll callback
     * or event handler reaches the binding after the view is gone.
     */
    override fun onDestroyView() {
        recyclerView?.clearOnScrollListeners()
        recyclerView = null
        adReadyTracker?.let { EventBus.getDefault().unregister(it) }
        adReadyTracker = null
        EventBus.getDefault().unregister(this)
        nativeAds?.forEach {
            try {
                it.unregisterView()
            } catch (ex: IllegalStateException) {
                AppLog.error(null, ex)
            }
            it.destroy()
        }
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsLoaded(facebookAdsLoadedEvent: FacebookAdsLoadedEvent) {
        nativeAds = facebookAdsLoadedEvent.ads
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewLocation(event: NewLocationEvent) {
        // Reacts only when latitude or longitude differs from the stored location; repeated
        // identical coordinates do nothing.
        if (location == null || event.location.latitude != location!!.latitude || event.location.longitude != location!!.longitude) {
            location = event.location

            //Notify adapter that location was changed
            if (notesAdapter != null) {
                // Posted to the view's queue, so subviews are updated after the current frame's
                // work instead of inside the event delivery.
                binding.recyclerView.post(Runnable {
                    notesAdapter!!.sendLocationToSubViews()
                })
            }
        }
    }

    override fun onPause() {
        super.onPause()

        if (doubleBackTap) {
            doubleBackTap = false
            scrollTo(false)
        }
    }

    override fun onStart() {
        super.onStart()

        binding.recyclerView.visibility = View.VISIBLE

        // The extra is removed after use, so a later onStart on the same intent does not switch to
        // the popular tab again.
        if (activity!!.intent.getBooleanExtra("is_popular", false)) {
            activity!!.intent.removeExtra("is_popular")
            showPopularTab()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onStreamLoaded(event: StreamLoadedEvent) {
        // Status 3 only reloads the near items; 1 ends the loading state without touching items; 0
        // ends loading, updates lastElementReached and reloads the near items if that tab is
        // shown; other values are ignored.
        when (event.status) {
            3 -> {
                val adapter = notesAdapter!!
                adapter.items = adapter.loadItems(adapter.dataSource)
            }
            1 -> {
                initialStreamCallDone = true
                binding.recyclerView.setLoadingState(false)
                binding.swipeRefreshLayout.stopRefresh()
                loading = false
            }
            0 -> {
                initialStreamCallDone = true
                binding.recyclerView.setLoadingState(false)
                binding.swipeRefreshLayout.stopRefresh()
                loading = false
                // Example: isOlderCall true with isPending true gives true; any event with
                // isOlderCall false resets it to false.
                lastElementReached = event.isOlderCall && (event.isEmpty || event.isPending)
                if (selectedTab == 0) {
                    val adapter = notesAdapter!!
                    adapter.items = adapter.loadItems(adapter.dataSource)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToolbarClicked(event: FlagPair) {
        // flag true scrolls smoothly to the top, false jumps there; active additionally starts the
        // refresh spinner.
        scrollTo(event.flag)
        if (event.active) {
            binding.swipeRefreshLayout.startRefresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun votesLoaded(event: FlirtIdsEvent) {
        AppLog.log("updateLikes votesLoaded")
        // Runs in the view's lifecycle scope, so it is cancelled with the view; failures go to the
        // reporting handler.
        getViewLifecycleScope(this).launch(ExceptionHandlers.reportingHandler) {
            updateLikes(event.flirtIds, event.hyperItems)
        }
    }

    /**
     * Matches the uris of items that carry a zenreNix against Realm records, posts the record ids
     * to the vote API, then in one transaction sets likes to 0 on every matched record and copies
     * likes, like_count, vote_state and votes from the response entry with the same flirt_id.
     * Example: records 5 and 7, response only for 7 with 3 likes: record 5 ends with likes 0 but
     * keeps its like_count, and record 7 gets likes and like_count 3.
     */
    private suspend fun updateLikes(likes: List<Int>, hyperItems: List<ModelHyperItemBase>) {
        // Each love-note uri is copied by index.
        val zenreNixItems = hyperItems.filter { it.zenreNix != null }
        val uris = arrayOfNulls<String>(zenreNixItems.size)
        val itemCount = zenreNixItems.size
        for (i in 0..zenreNixItems.lastIndex) {
            // The size is checked on each pass; any change aborts with
            // ConcurrentModificationException.
            if (zenreNixItems.size != itemCount) throw ConcurrentModificationException()
            uris[i] = zenreNixItems[i].zenreNix!!.uri
        }

        AppLog.log("updateLikes A0 ${likes.size} ${likes.joinToString()}")

        val query = realm.where(ModelHyperZenreNix::class.java)
        query.whereIn("uri", uris)
        val remoteRecords = query.findAll()

        // With no matching record there are no ids to send, so the network call is skipped.
        if (remoteRecords.isEmpty()) {
            AppLog.log("updateLikes return. all hashes known")
            return
        }
        AppLog.log("updateLikes A2 ${remoteRecords.size} {notes.toArray()?.contentDeepToString()}")
        val ids = buildList {
            val recordCount = remoteRecords.size
            for (i in 0..remoteRecords.lastIndex) {
                if (remoteRecords.size != recordCount) throw ConcurrentModificationException()
                add(remoteRecords[i].id)
            }
        }
        AppLog.log("updateLikes A2a ${ids.size}")
        val content = ModelLikesPost(ids)
        // body() is null for an unsuccessful response; Realm is then left untouched.
        val vm = MyRetrofit.api.postFlirtVotes(1, content).body()

        if (vm != null) {
            AppLog.log("updateLikes A3 ${vm.likes.size} ${vm.likes.joinToString()}")
            realm.executeTransaction {
                remoteRecords.forEach { note ->
                    note.likes = 0
                }
                remoteRecords.forEach { note ->
                    val like = vm.likes.firstOrNull { it.flirt_id == note.id }
                    if (like != null) {
                        note.likes = like.likes
                        note.like_count = like.likes
                        note.vote_state = like.vote_state
                        note.votes.clear()
                        note.votes.addAll(like.votes)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down)
        mapWidth = PriceFormatter.getScreenWidth()
        // Keeps a 4:3 ratio, e.g. width 1080 gives height 810.
        mapHeight = mapWidth * 3 / 4
        EventBus.getDefault().register(this)

        if (config.popular_activated) {
            // Runs asynchronously, so its result may arrive after the near adapter is attached
            // below.
            loadPopularNotes()
        }

        recyclerView = binding.recyclerView
        notesAdapter = NotesAdapter(
            activity!!,
            RealmHolder.realm,
            config,
            profile,
            location,
            this@NotesFragment
        )

        // The near adapter is still built here, so showNearTab can attach it later.
        if (config.default_posts_stream == "popular") {
            showPopularTab()
        } else {
            binding.recyclerView.adapter = notesAdapter
        }

        layoutManager = MyLinearLayoutManager(activity!!)
        // Three screen heights, e.g. 3 × 2000 = 6000 pixels.
        layoutManager.extraLayoutSpace = PriceFormatter.getScreenHeight() * 3
        binding.recyclerView.layoutManager = layoutManager

        // The ad tracker is added only when ads are activated and ad_provider equals 2.
        if (config.ads.ad_provider == 2 && config.ads.activated) {
            adReadyTracker = AdReadyTracker(layoutManager)
            binding.recyclerView.addOnScrollListener(adReadyTracker!!)
        }

        binding.recyclerView.addOnScrollListener(NotesScrollListener(this))
        val cRecyclerView: HyperRecyclerView = binding.recyclerView
        cRecyclerView.emptyView = binding.emptyView
        cRecyclerView.emptyTitleView = binding.emptyViewTitle
        cRecyclerView.emptyTextView = binding.emptyViewSubtitle
        cRecyclerView.contentView = binding.refreshHead
        cRecyclerView.emptyIconView = binding.loadingAnimationImage
        cRecyclerView.updateEmptyView()

        val divider = ContextCompat.getDrawable(context!!, R.drawable.stream_divider)
        binding.recyclerView.addItemDecoration(DividerDecoration(divider!!))
        binding.recyclerView.addOnScrollListener(NotesAutoLoadScrollListener(this))
        binding.recyclerView.addOnScrollListener(NotesScrollStateListener(this))

        (binding.refreshHeadContainer.parent as ViewGroup).removeView(binding.refreshHeadContainer)
        // The head is detached from its layout parent first because Android refuses to add a view
        // that already has a parent.
        binding.swipeRefreshLayout.setCustomHeadview(binding.refreshHeadContainer)
        binding.swipeRefreshLayout.setTriggerDistance(84)
        binding.swipeRefreshLayout.setOnRefreshListener(this)

        // Skipped when a restored state says the first load already finished; the spinner and
        // firstInit are set only while the empty view is hidden, but the load request is posted in
        // both cases.
        if (!initialStreamCallDone) {
            if (binding.emptyView.visibility != View.VISIBLE) {
                firstInit = true
                binding.swipeRefreshLayout.startRefresh()
                binding.recyclerView.setLoadingState(true)
            }
            binding.recyclerView.setLoadingState(true)
            EventBus.getDefault().post(StreamLoadEvent(0))
        }

        getViewLifecycleScope(this).launch {
            launchWhenStarted {
                collectFlow(viewModel.subscriptionState) { event ->
                    if (event.subscribed) {
                        // An empty Realm transaction runs first, then the near items are reloaded
                        // from the adapter's dataSource.
                        realm.executeTransaction { }
                        val adapter = notesAdapter!!
                        adapter.items = adapter.loadItems(adapter.dataSource)
                    }
                }
            }
        }
    }

    /**
     * Asks for the next page; loading stays true until onStreamLoaded sees status 0 or 1.
     */
    fun loadStream() {
        EventBus.getDefault().post(StreamLoadEvent(2))
        loading = true
    }

    fun loadPopularNotes() {
        AppLog.log("loadPopularNotes")
        getViewLifecycleScope(this).launch(ExceptionHandlers.reportingHandler) {
            // A null body ends the load silently, leaving the current adapter and spinner as they
            // are.
            val data = MyRetrofit.api.getPopularFlirts().body() ?: return@launch

            // cache the popular notes for the next start
            withContext(Dispatchers.IO) {
                Subscription.getUserPrefs().edit().putString("popNotes", gson.toJson(data)).apply()
            }

            // The response is cached even when the fragment is no longer active; only the UI steps
            // are skipped.
            if (!isActiveFragment(this@NotesFragment)) return@launch

            AppLog.log("loadPopularNotes prep adapter")
            popularAdapter = ZenreNixAdapter(activity!!, data.items, profile, this@NotesFragment)
            if (selectedTab == 1) {
                AppLog.log("loadPopularNotes setAdapter")
                binding.recyclerView.adapter = popularAdapter
            }

            // Goes through onStreamLoaded's status 0 branch, which stops the spinner and ends
            // loading; near items are reloaded only when selectedTab is 0.
            EventBus.getDefault().post(StreamLoadedEvent(0))
        }
    }

    /**
     * A visible more-items button is clicked first; then tab 0 requests the stream again and tab 1
     * reloads the popular notes.
     */
    override fun onSwipeRefresh() {
        AppLog.log("onRefresh")
        if (firstInit) {
            firstInit = false
            return
        }
        if (binding.moreItemsBtn.visibility == View.VISIBLE) {
            binding.moreItemsBtn.performClick()
        }

        when (selectedTab) {
            0 -> {
                binding.recyclerView.setLoadingState(true)
                EventBus.getDefault().post(StreamLoadEvent(0))
            }
            1 -> loadPopularNotes()
        }
    }

    override fun onRefreshLoad() {
        // Do nothing
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onRetry() {
        if (!isActiveFragment(this@NotesFragment)) return

        binding.progressIndicator.hide()
        binding.root.setOnTouchListener(null)
    }

    override fun getNativeAd(index: Int): NativeAd? {
        // Null when no ads are loaded; otherwise index must lie inside the list, or
        // IndexOutOfBoundsException is thrown.
        return nativeAds?.takeIf { it.isNotEmpty() }?.let {
            it[index]
        }
    }

    fun showPopularTab() {
        AppLog.log("onTabPopularSelected")
        // Set even while popularAdapter is null, which leaves the list without an adapter until
        // data arrives.
        binding.recyclerView.adapter = popularAdapter
        selectedTab = 1
        // With no adapter yet, the cached JSON fills the list if present, the spinner starts and
        // the list jumps to the top, and a fresh request runs; an existing adapter is reused
        // without reloading.
        if (popularAdapter == null) {
            AppLog.log("loadCachedPopularNotes")
            val cache = Subscription.getUserPrefs().getString("popNotes", null)
            if (cache != null) {
                AppLog.log("loadCachedPopularNotes %s", cache)
                val data = gson.fromJson(cache, ModelPopularNotes::class.java)!!
                popularAdapter = ZenreNixAdapter(activity!!, data.items, profile, this)
                binding.recyclerView.adapter = popularAdapter
            }
            onNavigateBack()
            loadPopularNotes()
        }
    }

    /**
     * Only items of type flirt may be clicked; a missing zenreNix type is logged and ignored, a
     * generalgps note opens nothing, and any other note opens MapZoomActivity with its uri, type,
     * coordinates and click origin.
     */
    override fun onItemClick(header: View, data: ModelHyperItemBase, mapIv: ImageView) {
        if (data.type != "flirt") {
            throw RuntimeException("This item should not be clickable ${data.type}${data.uri}")
        }
        if (data.zenreNix!!.type == null) {
            AppLog.error(null, FatalException("itemtype is null"))
            return
        }
        if (data.zenreNix!!.type == "generalgps") {
            return
        }

        if (!isActiveFragment(this@NotesFragment)) return

        val intent = Intent(activity, MapZoomActivity::class.java)
        intent.putExtra("uri", data.uri)
        intent.putExtra("item_type", data.type)

        // get the click coordinates
        val location = IntArray(2)
        header.getLocationInWindow(location)
        // Example: screen width 1080 and a header whose top is at 300 with height 200 give an
        // origin of x 540 and y 400.
        intent.putExtra(
            "click_origin_x",
            PriceFormatter.getScreenWidth() / 2
        )
        intent.putExtra(
            "click_origin_y",
            location[1] + header.height / 2
        )

        intent.putExtra("map_lat", data.location!!.latitude)
        intent.putExtra("map_lng", data.location!!.longitude)

        startActivity(intent)
    }

    override fun onNavigateUp() {
        scrollTo(true)
    }

    override fun onNavigateBack() {
        // A failure to start the spinner is swallowed so that the jump to the top still happens.
        try {
            binding.swipeRefreshLayout.startRefresh()
        } catch (ex: Exception) {
            // do nothing
        }

        scrollTo(false)
    }

    /**
     * Example: with the first visible item at 40 the list jumps to 15 and then animates to 0; at
     * 10 it only animates.
     */
    private fun scrollTo(top: Boolean) {
        binding.recyclerView.stopScroll()
        if (top) {
            //first we jump quickly to position 15
            val manager = layoutManager
            if (manager.findFirstVisibleItemPosition() > 15) {
                binding.recyclerView.scrollToPosition(15)
            }
            //Animated scroll to top
            binding.recyclerView.smoothScrollToPosition(0)
        } else {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    override fun onEmpty() {
        if (!isActiveFragment(this@NotesFragment)) return

        // Shows progress and blocks touches on the whole view until onRetry.
        binding.progressIndicator.show()
        binding.root.setOnTouchListener(TouchBlocker())
    }

    /**
     * Stores schemaVersion in the discovery preferences; rows are reported as inserted at the top
     * only when notifyOnMatch is set. Example: schemaVersion 3, notifyOnMatch true and first
     * visible item 4 insert 3 rows at 0, mark rows from 3 changed and show the more-items button;
     * otherwise the whole adapter is refreshed.
     */
    override fun onItemShown(schemaVersion: Int) {
        val discoveryPrefsStore = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()
        var adjustment = 0
        if (discoveryPrefsStore.notifyOnMatch) {
            adjustment = schemaVersion
        }
        discoveryPrefsStore.schemaVersion = schemaVersion
        DiscoveryPrefs.DiscoveryPrefsStore.save(discoveryPrefsStore)
        if (schemaVersion != 0 && layoutManager.findFirstVisibleItemPosition() > 1 && isActiveFragment(this@NotesFragment)) {
            // Add the views above the current item
            notesAdapter!!.notifyItemRangeInserted(0, adjustment)
            notesAdapter!!.notifyItemRangeChanged(
                adjustment,
                if (notesAdapter!!.items == null) 0 else notesAdapter!!.items!!.size
            )

            binding.moreItemsBtn.startAnimation(slideDownAnimation)
            binding.moreItemsBtnText.setText(R.string.stream_new_magic)
            binding.moreItemsBtn.visibility = View.VISIBLE
        } else {
            try {
                // Errors from the refresh are logged instead of thrown.
                notesAdapter?.notifyDataSetChanged()
            } catch (ex: Exception) {
                AppLog.error(null, ex)
            }
        }
    }

    override fun onLoadMore() {
        AppLog.debug("aloha: %s", "listIsEmptyOrAlmostEmpty() ${!loading}, ${!lastElementReached}, ${initialStreamCallDone}")
        // Paging needs no load running, the end not yet reached and the first load finished.
        if (!loading && !lastElementReached && initialStreamCallDone) {
            loadStream()
        }
    }

    /** True while a page of the stream is being loaded. */
    fun isLoading(): Boolean = loading

    /** True while the pull-to-refresh runs. */
    fun isRefreshing(): Boolean = binding.swipeRefreshLayout.isRefreshing

    /** Loads the next (older) page of the stream, when paging is possible. */
    fun loadMore() = onLoadMore()

    /** 0 while the notes near by are shown, 1 for the popular notes. */

    val streamPosition: Int get() = selectedTab

    /** The adapter of the notes near by. */
    val adapter: NotesAdapter? get() = notesAdapter

    /** The Near tab: the notes near by, filtered by the discovery settings. */
    fun showNearTab() {
        selectedTab = 0
        // Also used to return from the popular tab; the near adapter keeps its items.
        binding.recyclerView.adapter = notesAdapter
    }

    /** The filter button: discovery settings for notes; a change comes back under 4162. */
    override fun onSettingsClick() {
        val intent = Intent(activity, de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity::class.java)
        // prefsType 1 and the request code 4162 are handled by the activity, which receives the
        // result.
        intent.putExtra("prefsType", 1)
        activity?.startActivityForResult(intent, 4162)
    }

    /** The compose button: write a note. */
    override fun onFabClick() {
        // Does nothing when the host is not a MainActivity.
        ComposeLauncher.launch(activity as? MainActivity ?: return)
    }

    /** A vote changed in the popular notes: the cached copy is written again. */
    override fun updateCache(items: List<ModelHyperItemBase>) {
        val json = gson.toJson(ModelPopularNotes(items))
        Subscription.getUserPrefs().edit().putString("popNotes", json).apply()
    }

    companion object {


        /**
         * Lazily built and shared by all instances; serializeNulls writes null fields, and the
         * same instance writes and reads the popNotes cache so both use one configuration.
         */
        val gson: Gson by lazy {
            GsonBuilder().apply {
                setExclusionStrategies(RealmExclusionStrategy())
                serializeNulls()
            }.create()
        }
    }
}
