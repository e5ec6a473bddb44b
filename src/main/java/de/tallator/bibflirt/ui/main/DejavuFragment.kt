/*
 * Shows a staggered grid stream of items and drives its loading through EventBus events instead of
 * direct calls. onViewCreated wires the adapter, layout manager, scroll listeners and swipe
 * refresh, and posts StreamLoadEvent(0) unless an earlier load already finished. StreamLoadedEvent
 * closes each request by clearing the loading state and, for status 0, reloading the adapter.
 * Paging runs through onLoadMore, gated by the loading, lastElementReached and
 * initialStreamCallDone flags, which survive recreation via @State. Event subscriptions, scroll
 * listeners and native ads are set up with the view and released in onDestroyView.
 */
package de.tallator.bibflirt.ui.main

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.transition.TransitionManager
import app.core.DebouncedClickListener
import app.core.RealmHolder
import app.core.dismissSafely
import app.core.isActiveFragment
import app.core.viewLifecycleScope
import app.event.FacebookAdsLoadedEvent
import app.event.FlagPair
import app.event.LoadingOlderEvent
import app.event.NewLocationEvent
import app.event.NewStreamAvailableEvent
import app.event.StreamLoadEvent
import app.event.StreamLoadedEvent
import app.event.UserWinkedEvent
import app.event.repeatWithViewLifecycle
import app.flow.launchCollect
import app.main.background.AdReadyTracker
import app.main.background.DejavuScrollListener
import app.main.background.HiltDejavuFragment
import api.getAppPrefs
import app.ui.hyper.NoOpTouchListener
import com.evernote.android.state.State
import com.facebook.ads.NativeAd
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentHyperLocalBinding
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.ui.common.HyperRecyclerView
import de.tallator.bibflirt.ui.common.MyGridLayoutManager
import de.tallator.bibflirt.ui.common.SpotlightView
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.utils.viewBinding
import io.realm.Realm
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DejavuFragment : HiltDejavuFragment(), CustomSwipeRefreshLayout.OnRefreshListener, SpotlightView.DismissCallback, MainViewModel.StreamItemListener, MainActivity.MainNavigationCallbacks, MainActivity.TabCallbacks {
    val binding by viewBinding(FragmentHyperLocalBinding::bind)
    /**
     * Created on the first listenScrollUp or stopListenScrollUp call with no synchronization; the
     * same instance is reused so the removal matches the listener that was added.
     */
    val scrollListener = lazy(LazyThreadSafetyMode.NONE) { NoOpTouchListener() }

    /** When the spotlights were last shown (they wait a few seconds after each other). */
    var timestamp: Long = System.currentTimeMillis()

    /** Set once the wink spotlight had its turn; the DM spotlight waits for the next one. */
    var hasLocation: Boolean = false
    private val viewModel: MainViewModel by activityViewModels()
    /**
     * Kept in saved state, so a recreated view skips the initial load once any StreamLoadedEvent
     * with status 0 or 1 has arrived; it also blocks onLoadMore until then.
     */
    @State
    var initialStreamCallDone: Boolean = false
    private var recyclerView: HyperRecyclerView? = null
    // registered on the event bus while this view exists
    private var adReadyTracker: AdReadyTracker? = null
    var adapter: DejavuAdapter? = null
    lateinit var layoutManager: MyGridLayoutManager
    private lateinit var realm: Realm
    private var location: Location? = null
    private var dialog: AlertDialog? = null
    private var nativeAds: List<NativeAd>? = null
    var isScrolling: Boolean = false
    var lastScrollTime: Long = 0L
    lateinit var config: ModelConfig
    lateinit var profile: ModelProfile
    @State
    var firstInit: Boolean = false
    @State
    var lastElementReached: Boolean = false
    @State
    var loading: Boolean = false

    fun updateMoreItemsButton() {
        // The animation starts in a posted block, so it runs after the current message; the button
        // only becomes GONE when HideMoreButtonListener sees the animation end.
        binding.moreItemsBtn.post {
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.setAnimationListener(HideMoreButtonListener(this))
            binding.moreItemsBtn.startAnimation(fadeOut)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session's config and profile are the main screen's, unless injected already.
        val host = requireActivity() as app.base.BaseActivity
        // The cast throws if the host is not a BaseActivity; values already assigned are left
        // untouched.
        if (!::config.isInitialized) config = host.config
        if (!::profile.isInitialized) profile = host.profile
        realm = RealmHolder.realm

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so the subscribers below only run while the
        // binding exists.
        EventBus.getDefault().register(this)
        arrayOf(
                binding.moreItemsBtn,
                binding.moreItemsBtnText
        ).forEach {
            // Both the button and its label share one debounced listener, so a tap on either does
            // the same thing.
            it.setOnClickListener(DebouncedClickListener(app.main.background.DejavuButtonClickListener(this)))
        }
        recyclerView = binding.recyclerView
        // The location is still null on first creation; onNewLocation pushes a real one into the
        // adapter later.
        adapter = DejavuAdapter(activity!! as MainActivity, config, profile, RealmHolder.realm, this, location)
        binding.recyclerView.adapter = adapter
        layoutManager = MyGridLayoutManager()
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        layoutManager.isAutoMeasureEnabled = true
        layoutManager.isItemPrefetchEnabled = true
        binding.recyclerView.layoutManager = layoutManager
        val appPrefs = getAppPrefs()
        // The ad tracker is attached only when ad_provider equals 2 and ads are activated;
        // otherwise adReadyTracker stays null and onDestroyView skips it.
        if (config.ads.ad_provider == 2) {
            if (config.ads.activated) {
                adReadyTracker = AdReadyTracker(layoutManager)
                binding.recyclerView.addOnScrollListener(adReadyTracker!!)
            }
        }
        val listener = DejavuScrollListener(this, appPrefs)
        binding.recyclerView.addOnScrollListener(listener)
        val hyperRecyclerView = binding.recyclerView
        hyperRecyclerView.emptyView = binding.emptyView
        hyperRecyclerView.emptyTitleView = binding.emptyViewTitle
        hyperRecyclerView.emptyTextView = binding.emptyViewSubtitle
        hyperRecyclerView.contentView = binding.refreshHead
        hyperRecyclerView.emptyIconView = binding.loadingAnimationImage
        hyperRecyclerView.updateEmptyView()
        // A view can have only one parent, so the refresh head must be detached before the swipe
        // layout adopts it as its custom head view.
        val parent = binding.refreshHeadContainer.parent as ViewGroup
        parent.removeView(binding.refreshHeadContainer)
        binding.swipeRefreshLayout.setCustomHeadview(binding.refreshHeadContainer)
        binding.swipeRefreshLayout.setTriggerDistance(84)
        binding.swipeRefreshLayout.setOnRefreshListener(this)
        // On a first load with the empty view hidden, the refresh animation also starts and
        // firstInit is set; in both cases the list is put into its loading state before the
        // request is posted.
        if (!initialStreamCallDone) {
            if (binding.emptyView.visibility != View.VISIBLE) {
                firstInit = true
                binding.swipeRefreshLayout.startRefresh()
                binding.recyclerView.setLoadingState(true)
            }
            binding.recyclerView.setLoadingState(true)
            EventBus.getDefault().post(
                    StreamLoadEvent(0)
            )
        }
        // While the view lifecycle is active, a subscribed state strips ads inside a Realm
        // transaction and then reloads the adapter.
        viewLifecycleScope.launch {
            repeatWithViewLifecycle(this@DejavuFragment) {
                launchCollect(this, viewModel.subscriptionState) {
                    if (it.subscribed) {
                        realm.executeTransaction { adapter?.removeAds(it) }
                        adapter!!.reloadData(false)
                    }
                }
            }
        }
    }

    private fun notifyAdapterUpdated() {
        // Nothing happens at the top of the list; otherwise the button is made visible on the next
        // message.
        if (layoutManager.firstVisiblePosition() == 0) return
        binding.moreItemsBtn.post {
            binding.moreItemsBtn.visibility = View.VISIBLE
        }
    }

    override fun onRetry() {
        // Closes the progress dialog opened by onEmpty; dismissSafely is called on the nullable
        // dialog.
        dialog.dismissSafely()
    }

    override fun onSwipeRefresh() {
        // Consumes the one refresh callback that follows the animation started in onViewCreated.
        if (firstInit) {
            firstInit = false
            return
        }
        if (binding.moreItemsBtn.visibility == View.VISIBLE) updateMoreItemsButton()
        binding.recyclerView.setLoadingState(true)
        EventBus.getDefault().post(
                StreamLoadEvent(0)
        )
    }

    override fun getNativeAd(position: Int): NativeAd? {
        // Returns null when no ads have loaded or the position is beyond the loaded list.
        return nativeAds?.getOrNull(position)
    }

    override fun onEmpty() {
        // Opens a non-cancelable progress dialog only while the fragment is active; onRetry or
        // onDestroyView closes it.
        if (isActiveFragment(this)) {
            val context = context!!
            val spinnerLayout = ProgressDialogBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            dialog = MaterialAlertDialogBuilder(
                    context,
                    R.style.MaterialAlertDialog_Transparent
            )
                    .setView(spinnerLayout.root)
                    .setCancelable(false)
                    .show()
        }
    }

    override fun onItemShown(position: Int) {
        val prefs = DiscoveryPrefs.get()
        // With discovery enabled, position 5 inserts 5 items at 0 and marks the rest changed from
        // 5; disabled, the insert count is 0 and the change starts at 0. pageIndex always saves
        // the raw position.
        val adjustedPos = if (prefs.enabled) position else 0
        prefs.pageIndex = position
        DiscoveryPrefs.save(prefs)
        // The ranged update runs only when the user is scrolled past the second item, so the top
        // of the stream can grow without jumping the view.
        if (position != 0 && layoutManager.firstVisiblePosition() > 1 && isActiveFragment(this)) {
            adapter!!.notifyItemRangeInserted(0, adjustedPos)
            adapter!!.notifyItemRangeChanged(
                    adjustedPos,
                    adapter!!.items?.size ?: 0
            )
            // Clears the flag set by onNewStreamAvailable; since the first visible position is
            // above 1 here, notifyAdapterUpdated shows the button.
            newStreamAvailable = false
            notifyAdapterUpdated()
        } else {
            // Otherwise the whole list is refreshed; any exception is logged and swallowed.
            try {
                adapter?.notifyDataSetChanged()
            } catch (ignored: Exception) {
                Timber.e(ignored)
            }
        }
    }

    override fun onLoadMore() {
        Timber.d("aloha: %s", "listIsEmptyOrAlmostEmpty() ${!loading}, ${!lastElementReached}, $initialStreamCallDone")
        // A page is requested only when none is in flight, the end has not been reached and the
        // first load has completed.
        if (!loading && !lastElementReached && initialStreamCallDone) {
            requestMoreStream()
        }
    }

    fun requestMoreStream() {
        EventBus.getDefault().post(
                StreamLoadEvent(2)
        )
        // Cleared again by onStreamLoaded.
        loading = true
    }

    override fun onDestroyView() {
        // Teardown stops scroll callbacks and EventBus delivery before the view goes away. Each ad
        // is unregistered from its view, and a failure there is logged while destroy still runs.
        recyclerView?.clearOnScrollListeners()
        recyclerView = null
        adReadyTracker?.let { EventBus.getDefault().unregister(it) }
        adReadyTracker = null
        dialog.dismissSafely()
        EventBus.getDefault().unregister(this)
        nativeAds?.forEach { ad ->
            try {
                ad.unregisterView()
            } catch (ignored: Throwable) {
                Timber.e(ignored)
            }
            ad.destroy()
        }
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserWinked(event: UserWinkedEvent) {
        // The adapter is required here; the event's target user and uri are handed to it
        // unchanged.
        adapter!!.updateExposureItem(
                event.targetUser,
                event.uri
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewLocation(event: NewLocationEvent) {
        // A known location is only replaced by an event with different coordinates
        if (this.location == null || event.location.latitude != this.location!!.latitude || event.location.longitude != this.location!!.longitude) {
            this.location = event.location
            adapter?.let {
                // RecyclerView throws when notified while computing layout, so the runnable
                // reposts itself every 500 ms until layout is done, and stops once the fragment is
                // inactive.
                binding.recyclerView.post(object : Runnable {
                    override fun run() {
                        if (!isActiveFragment(this@DejavuFragment)) return
                        if (!binding.recyclerView.isComputingLayout) {
                            adapter!!.location = location!!
                            adapter!!.notifyDataSetChanged()
                        } else {
                            binding.recyclerView.postDelayed(this, 500)
                        }
                    }
                })
            }
        }
    }

    override fun onRefresh() {
        if (!isActiveFragment(this)) return
        // Starts the refresh animation and jumps to the top without animation.
        binding.swipeRefreshLayout.startRefresh()
        scrollToTop(false)
    }

    override fun scrollToTop() {
        scrollToTop(true)
    }

    fun scrollToTop(smooth: Boolean) {
        if (!isActiveFragment(this)) return
        binding.recyclerView.stopScroll()
        if (smooth) {
            // Example: with the first visible position at 200, the list jumps to 15 and then
            // animates to 0, so the smooth scroll covers at most 15 items.
            if (layoutManager.firstVisiblePosition() > 15) binding.recyclerView.scrollToPosition(15)
            binding.recyclerView.smoothScrollToPosition(0)
        } else {
            layoutManager.scrollToPosition(0)
        }

    }

    override fun onMapMoved(header: View, elem: ModelHyperItemBase?, mapIv: ImageView) {}

    /** The filter button: discovery settings for people; a change comes back under 4162. */
    /** A spotlight was closed: the next one waits from now on. */
    override fun onDismissed() {
        // Restarts the wait for the next spotlight, which is measured against timestamp.
        timestamp = System.currentTimeMillis()
    }

    override fun onSettingsClick() {

        val intent = android.content.Intent(activity, de.tallator.bibflirt.ui.settings.DiscoveryPreferencesActivity::class.java)
        // Started on the activity, so the result reaches the activity's onActivityResult with
        // request code 4162, not this fragment.
        intent.putExtra("prefsType", 0)
        activity?.startActivityForResult(intent, 4162)
    }

    /** The compose button: write a note. */
    override fun onFabClick() {
        // Does nothing when the host is not a MainActivity.
        ComposeLauncher.launch(activity as? MainActivity ?: return)
    }


    override fun listenScrollUp() {
        binding.recyclerView.addOnItemTouchListener(scrollListener.value)

    }

    override fun stopListenScrollUp() {
        binding.recyclerView.removeOnItemTouchListener(scrollListener.value)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToolbarClicked(event: FlagPair) {
        // The event's flag chooses smooth scrolling; active additionally starts a refresh.
        scrollToTop(event.flag)
        if (event.active) binding.swipeRefreshLayout.startRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStreamLoaded(event: StreamLoadedEvent) {
        // Statuses 1 and 0 both end loading; only 0 updates lastElementReached and reloads the
        // adapter. Any other status leaves loading as it was.
        when (event.status) {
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
                // Example: an older-page call that returns empty or pending sets it to true and
                // stops paging; any non-older call resets it to false.
                lastElementReached = event.isOlderCall && (event.isEmpty || event.isPending)
                adapter!!.reloadData(false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsLoaded(facebookAdsLoadedEvent: FacebookAdsLoadedEvent) {
        // Replaces the list read by getNativeAd; the ads held at view teardown are destroyed in
        // onDestroyView.
        nativeAds = facebookAdsLoadedEvent.ads
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadingOlder(event: LoadingOlderEvent) {
        // Animates the loading view's change between VISIBLE and GONE.
        TransitionManager.beginDelayedTransition(binding.loadingView, null)
        binding.loadingView.visibility = if (event.running) View.VISIBLE else View.GONE
    }

    // Set when a newer stream is available
    var newStreamAvailable: Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewStreamAvailable(event: NewStreamAvailableEvent) {
        // notifyAdapterUpdated then shows the more-items button unless the list is at its top.
        newStreamAvailable = true
        notifyAdapterUpdated()
    }

    /**
     * An alpha animation does not change the view's visibility, so onAnimationEnd sets GONE to
     * keep the button hidden after the fade.
     */
    class HideMoreButtonListener(private val fragment: DejavuFragment) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationRepeat(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            fragment.binding.moreItemsBtn.visibility = View.GONE
        }
    }
}
