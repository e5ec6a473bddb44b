/*
 * Runs the app's main screen: a five-page ViewPager2 kept in step with a bottom navigation bar and
 * with a secondary tab row for the notes page, plus badges on the navigation items and one hint
 * snackbar that shows either a GPS notice or a benefits hint. onCreate applies window insets,
 * wires the click listeners and calls initViewModel, which builds the pager, its page callbacks
 * and the view-model collectors; after that onCreate runs the first-run, Wi-Fi and payment-screen
 * checks. onStart checks the location settings once and requests permissions passed in the intent,
 * and the answers come back through onActivityResult and onRequestPermissionsResult, which switch
 * the hint. EventBus subscribers and the page callbacks share the badge counters, selectedTab and
 * gpsHintHidden, and UPDATE_BADGE keeps the stored discovery pings and the launcher badge in step
 * with the navigation badges.
 */
package de.tallator.bibflirt.ui.main

import account.SessionRestarter
import account.UserAccount
import app.analytics2.Analytics
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseActivity
import app.base.BaseFragment
import com.evernote.android.state.State
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.snackbar.BaseTransientBottomBar
import coroutines.AppCoroutineContexts
import de.tallator.bibflirt.databinding.ActivityMainBinding
import de.tallator.bibflirt.ApplicationMain
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPusherGeneralUpdate
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.common.HintbarView
import de.tallator.bibflirt.ui.common.NoSwipeBehavior
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.payments.updateBalance as syncPurchases
import branch.BranchHelper
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.utils.dp
import de.tallator.bibflirt.work.SendTrackingWorker
import app.event.CountEvent as BadgePopularEvent
import events.DeviceStateEvent
import events.GPSState
import app.event.StreamLoadedEvent as InitStatusVent
import events.TrackingCacheUpdateEvent
import app.event.MessageCountEvent as UnreadJobLoginEvent
import app.event.NewProfileVisitorsEvent as VisitorNoticesAlarm
import app.ui.hyper.HintSnackbar
import kotlinx.coroutines.launch
import launcher.LauncherBadge
import app.main.background.ChooseCommunityDismissed
import app.main.background.CommunityChooserAction
import app.main.background.HiltMainActivity
import app.main.background.UpdateLocationJob
import app.zenrenix.InstallParamsSender
import mainscreen.NotesTabSelectedListener
import mainscreen.WithinSessionPaymentAction
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import app.util.AppContext
import app.core.AppScope
import utilities.ClickListener
import utilities.DeviceUtils
import utilities.IntentUtils
import utilities.LocationPermissions
import utilities.ToolbarClickListener
import utilities.checkStartConditions
import utilities.exitApp
import utilities.isViewCreated
import utilities.selectItemAtPosition
import visitors.VisitorsFragment
import kotlin.math.max
import kotlin.math.min

class MainActivity : HiltMainActivity() {

    /**
     * Positions 0 to 4 here must match the page order in ViewPagerAdapter.createFragment, since
     * the badges, the pager and the bottom bar are all addressed by the same index.
     */
    companion object {
        const val ZERO_POSITION = 0

        /**
         * Turns a pager position into a bottom navigation item id, for example 2 into
         * R.id.tab_chats. Any position outside 0 to 4 throws, so callers such as UPDATE_BADGE must
         * pass a valid page index.
         */
        fun getTabId(position: Int): Int {
            return when (position) {
                0 -> R.id.tab_dejavu
                1 -> R.id.tab_notes
                2 -> R.id.tab_chats
                3 -> R.id.tab_visitors
                4 -> R.id.tab_menu
                else -> throw IllegalStateException("$position is invalid")
            }
        }

        /**
         * Inverse of getTabId. Any id not listed, tab_dejavu included, maps to 0, so an unknown
         * menu item sends the pager to the first page.
         */
        fun getPositionForMenuItem(item: MenuItem): Int {
            return when (item.itemId) {
                R.id.tab_notes -> 1
                R.id.tab_chats -> 2
                R.id.tab_visitors -> 3
                R.id.tab_menu -> 4
                else -> 0
            }
        }
    }

    /**
     * Inflated on first access, so onCreate can read binding.root before setContentView and the
     * lazy gpsHintBar can reach the pager.
     */
    val binding: ActivityMainBinding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    /**
     * Built with SavedStateViewModelFactory, so the view model keeps its state across
     * configuration changes of this activity.
     */
    val viewModel: MainViewModel by viewModels { SavedStateViewModelFactory(application, this) }

    /**
     * Written by the second page callback in initViewModel. The hint logic reads it, and the value
     * 4 (the menu page) keeps the snackbar hidden.
     */
    var selectedTab: Int = 0

    /**
     * Read from the launching intent in every onStart. When it is set, onRequestPermissionsResult
     * passes the permission answers back through it.
     */
    var resultReceiver: ResultReceiver? = null
    var lastLocation: Location? = null

    /**
     * Limits the location-settings check in onStart to the first start of this instance. It is not
     * saved state, so a recreated activity checks again.
     */
    var firstStart = true

    /**
     * Saved and restored with the instance state. The tabSelection collector writes it whenever it
     * moves the bottom bar to a requested page.
     */
    @State
    var tabPosition = ZERO_POSITION

    /**
     * Chooses the analytics event for page 3: 0 logs visitors_screenview and any other value logs
     * winked_you_screenview.
     */
    @State
    var visitorsScreenPosition: Int = 0

    /**
     * Assigned in initViewModel. Reading it before that call throws.
     */
    lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * Starts disabled. The second page callback enables it on every page other than 0, so Back
     * from another tab jumps to page 0 without animation and disables itself again, and at page 0
     * the default back handling applies.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (GET_CURRENT_POSITION() != ZERO_POSITION) {
                binding.viewPager.setCurrentItem(ZERO_POSITION, false)
                this.isEnabled = false
            } else {
                this@MainActivity.exitApp()
            }
        }
    }
    /**
     * One snackbar shared by the GPS notice and the benefits hint, built on first use and attached
     * to the parent that findSuitableParent finds above the pager. It has indefinite duration,
     * 24dp rounded corners, a pink tint and NoSwipeBehavior, so it only goes away through
     * dismiss(). Taps are handed to HintBarClickAction.
     */
    val gpsHintBar: HintSnackbar by lazy {
        val parentView = findSuitableParent(binding.viewPager)
        val text = resources.getText(R.string.gps_notenabled_title)
        val shapeModel = ShapeAppearanceModel.Builder().setAllCornerSizes(24.dp.toFloat()).build()
        val background = MaterialShapeDrawable(shapeModel)

        val inflater = binding.viewPager.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without attaching to the parent because the snackbar adds the view to its own
        // layout.
        val view: HintbarView = inflater.inflate(
            R.layout.hintbar_layout,
            parentView,
            false
        ) as HintbarView
        view.text.text = text
        HintSnackbar(parentView, view).apply {
            this.duration = BaseTransientBottomBar.LENGTH_INDEFINITE
            ViewCompat.setBackground(this.view, background)
            this.view.backgroundTintList = ContextCompat.getColorStateList(
                binding.viewPager.context,
                R.color.spotted_pink
            )
            this.view.setOnClickListener(ClickListener(HintBarClickAction(this@MainActivity)))
            behavior = NoSwipeBehavior()
        }
    }
    /**
     * True while the GPS notice is not the snackbar's content. showGPSNotEnabledView clears it and
     * hideGPSNotEnabledView sets it. The page callback uses it to decide between showing the GPS
     * notice again and recomputing the benefits hint.
     */
    var gpsHintHidden = true
    /**
     * Last badge counts for the near, notes and visitors tabs. Opening a tab resets its count, and
     * BADGE_COUNTS and the visitors event refill them.
     */
    var nearBadgeCount = 0
    var notesBadgeCount = 0
    var visitorsBadgeCount = 0
    /**
     * Evaluated once when the activity is constructed and then used for the visitors-page
     * analytics. The community popup collector computes its own value each time.
     */
    val boostType = if (UserAccount.hasBoost()) "boost" else "freemium"

    /**
     * Walks up from the view and returns the first CoordinatorLayout. Failing that, it returns the
     * content FrameLayout, or else the last other FrameLayout it passed. It throws when it finds
     * neither, and also when the view is null.
     */
    private fun findSuitableParent(view: View?): ViewGroup {
        var v = view
        var fallback: ViewGroup? = null
        do {
            if (v is CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                return v
            } else if (v is FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    return v
                } else {
                    // It's not the content view but we'll use it as our fallback
                    fallback = v
                }
            }
            // The null check only matters on the first pass, when the caller handed in a null
            // view; after that the loop condition stops at the root.
            if (v != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                v = v.parent as? View?
            }
        } while (v != null)

        return fallback ?: throw IllegalArgumentException(
            "No suitable parent found from the given view. " + "Please provide a valid view."
        )
    }

    /**
     * A toolbar tap scrolls the list of the active Dejavu or Notes fragment to its top. The
     * settings icon and the fab forward to the active fragment only if it implements TabCallbacks,
     * otherwise the tap is ignored.
     */
    private fun initListeners() {
        Timber.d("initListeners")
        binding.toolbar.setOnClickListener(
            ToolbarClickListener {
                when (val fragment = GET_ACTIVE_FRAGMENT()) {
                    is DejavuFragment -> fragment.binding.recyclerView.scrollToPosition(0)
                    is NotesFragment -> fragment.binding.recyclerView.scrollToPosition(0)
                }
            }
        )
        binding.settingsIv.setOnClickListener(ClickListener {
            (GET_ACTIVE_FRAGMENT() as? TabCallbacks)?.onSettingsClick()
        })
        binding.fab.setOnClickListener(ClickListener {
            (GET_ACTIVE_FRAGMENT() as? TabCallbacks)?.onFabClick()
        })
        // Reacts to selections in the secondary tab row that is shown above the notes page.
        binding.tabs.addOnTabSelectedListener(NotesTabSelectedListener(this))
    }

    /**
     * Request code 34824 is the location-settings resolution started in onStart, and it is handled
     * together with 34825. OK turns GPS on everywhere: it hides the notice, broadcasts GPSState
     * and the device state, and starts a location update. Cancel shows the notice and reports GPS
     * as off. Code 4162 on OK reloads the active Dejavu or Notes list. Every other code only
     * reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult %s,%s,%s", requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    34824, 34825 -> {
                        // The people list is reloaded only when the GPS notice was up, that is
                        // when it had been loaded while location was off.
                        if (!gpsHintHidden) {
                            hideGPSNotEnabledView()
                            viewModel.LOAD_PEOPLE()
                        }
                        // GPSState is posted with 0 on every successful resolution, whether or not
                        // the notice was visible.
                        EventBus.getDefault().post(
                            GPSState(
                                0
                            )
                        )
                        sendGPSState(true)
                        // The location can be looked up now: the fragments get it as a NewLocationEvent.
                        lifecycleScope.launch(AppCoroutineContexts.handler) { UpdateLocationJob(this@MainActivity).run() }
                        Timber.d("hint hideGpsNotEnabledView a")
                        // Runs whatever gpsHintHidden was, so the benefits hint is always
                        // recomputed after a successful resolution.
                        hideGPSNotEnabledView()
                    }
                    4162 -> {
                        val activeFragment = GET_ACTIVE_FRAGMENT()
                        // The fragment may be null or detached after the result comes back, so
                        // nothing is touched unless it is added to the manager.
                        if (activeFragment != null && activeFragment.isAdded) {
                            when (activeFragment) {
                                is DejavuFragment -> {
                                    if (activeFragment.isViewCreated()) {
                                        activeFragment.binding.recyclerView.scrollToPosition(0)
                                        activeFragment.adapter!!.reloadData(true)
                                    }
                                }
                                is NotesFragment -> {
                                    activeFragment.binding.recyclerView.scrollToPosition(0)
                                    val adapter = activeFragment.adapter!!
                                    // The notes list is refreshed by reassigning its items from
                                    // the adapter's own data source.
                                    adapter.items = adapter.loadItems(adapter.dataSource)

                                }
                            }
                        }
                    }
                }
            }
            RESULT_CANCELED -> {
                when (requestCode) {
                    34824, 34825 -> {
                        Timber.d("hint showGPSNotEnabledView a")
                        showGPSNotEnabledView()
                        sendGPSState(false)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets the label of the second secondary tab: the plain popular title for a count of 0, or the
     * badge-formatted title with the count. If that tab does not exist, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgePopularEvent(event: BadgePopularEvent) {
        val tab = binding.tabs.getTabAt(1)
        tab?.run {
            text =
                if (event.nonPageableMatchCount == 0) resources.getText(R.string.tabs_notes_popular)
                else resources.getString(R.string.tabs_notes_popular_badge, event.nonPageableMatchCount)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: UnreadJobLoginEvent) {
        try {
            // The chat badge is the number of unread chat ids plus one when the message of the day
            // was shown, for example 3 ids plus the message gives 4. Any exception, such as from
            // getTabId, is logged and ignored.
            UPDATE_BADGE(2, event.chatIds.size + if (event.motdShown) 1 else 0)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Shows [count] as badge on the tab at [position] or removes its badge.
     */
    fun UPDATE_BADGE(position: Int, count: Int) {
        // Once the activity is finishing, the badges and the stored pings are left untouched.
        if (isFinishing) return
        val tabId = getTabId(position)
        if (count > 0) {
            val badgeDrawable = binding.bottomNavigationView.getOrCreateBadge(tabId)
            // count is already above 0 in this branch, so the max never changes the value.
            badgeDrawable.number = max(0, count)
        } else {
            // Clearing a badge also clears what is stored behind it. Positions 0 and 1 reset their
            // discovery pings and recompute the launcher badge, position 2 drops the stored unread
            // chat count, and positions 3 and 4 only remove the navigation badge.
            binding.bottomNavigationView.removeBadge(tabId)

            when (position) {
                0 -> {
                    val mDiscoveryPrefs = DiscoveryPrefs.LOAD()
                    mDiscoveryPrefs.nearPings = 0
                    DiscoveryPrefs.SAVE(mDiscoveryPrefs)
                    // The launcher badge is unread chats plus map pings plus near pings, capped at
                    // 30. For example 25 chats, 4 map pings and near pings just reset to 0 gives
                    // min(29, 30) = 29.
                    LauncherBadge.update(
                        min(
                            UserAccount.userPrefs().getInt("unread_chats_badge", 0) +
                                    mDiscoveryPrefs.mapPings +
                                    mDiscoveryPrefs.nearPings,
                            30
                        ),
                        this
                    )
                    return
                }
                1 -> {
                    val mDiscoveryPrefs = DiscoveryPrefs.LOAD()
                    mDiscoveryPrefs.mapPings = 0
                    DiscoveryPrefs.SAVE(mDiscoveryPrefs)
                    LauncherBadge.update(
                        min(
                            UserAccount.userPrefs().getInt("unread_chats_badge", 0) +
                                    mDiscoveryPrefs.mapPings +
                                    mDiscoveryPrefs.nearPings,
                            30
                        ),
                        this
                    )
                    return
                }
                // Unlike positions 0 and 1, the launcher badge is not recomputed here.
                2 -> {
                    UserAccount.userPrefs().edit {
                        remove("unread_chats_badge")
                    }
                }
                else -> {
                    return
                }
            }
        }
    }

    /**
     * Picks the hint text for tabs 0 to 3, while tab 4 keeps the previous text. It shows the
     * snackbar only off tab 4, when the split-group benefits_hints flag is on and the user has no
     * boost. Otherwise it dismisses the snackbar, which also removes a GPS notice, and that is why
     * hideGPSNotEnabledView ends here.
     */
    fun updateBenefitsHint() {
        when (selectedTab) {
            0 -> {
                gpsHintBar.textView.setText(R.string.benefits_hint_people)
            }
            1 -> {
                gpsHintBar.textView.setText(R.string.benefits_hint_notes)
            }
            2 -> {
                gpsHintBar.textView.setText(R.string.benefits_hint_chats)
            }
            3 -> {
                gpsHintBar.textView.setText(R.string.benefits_hint_visitors)
            }
        }
        if (selectedTab != 4 && config.split_group.benefits_hints && !UserAccount.hasBoost()) {
            gpsHintBar.show()
        } else {
            gpsHintBar.dismiss()
        }
    }

    /**
     * Marks the GPS notice as active and puts its text into the shared snackbar. On the menu tab
     * it only sets the flag, and the page callback shows the notice once the user leaves that tab.
     */
    fun showGPSNotEnabledView() {
        Timber.d("hint showGPSNotEnabledView")
        gpsHintHidden = false
        gpsHintBar.textView.setText(R.string.gps_notenabled_title)
        if (selectedTab != 4) {
            gpsHintBar.show()
        }
    }

    fun hideGPSNotEnabledView() {
        Timber.d("hint hideGpsNotEnabledView")
        gpsHintHidden = true
        updateBenefitsHint()
    }

    /**
     * Sets up the screen for each page: app bar, settings icon and fab visibility, plus analytics
     * on the visitors page. Entering page 0 or 1 clears its badge through UPDATE_BADGE, which also
     * zeroes the stored pings for that page.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            when (position) {
                ZERO_POSITION -> {
                    binding.appBarLayout.visibility = View.VISIBLE
                    binding.settingsIv.visibility = View.VISIBLE
                    nearBadgeCount = 0
                    UPDATE_BADGE(0, nearBadgeCount)
                    setFabExtended(false)
                }
                1 -> {
                    binding.appBarLayout.visibility = View.VISIBLE
                    val fragment = GET_ACTIVE_FRAGMENT()
                    if (fragment is NotesFragment) {
                        // On the notes page the settings icon shows only while the notes
                        // fragment's stream position is 0. If the fragment cannot be found yet,
                        // the icon stays visible.
                        binding.settingsIv.visibility = if (fragment.streamPosition == 0) View.VISIBLE else View.GONE
                    } else {
                        binding.settingsIv.visibility = View.VISIBLE
                    }
                    notesBadgeCount = 0
                    UPDATE_BADGE(1, notesBadgeCount)
                    // setFabExtended(true) shows the fab. It is visible only on pages 1 and 2.
                    setFabExtended(true)
                }
                2 -> {
                    binding.appBarLayout.visibility = View.VISIBLE
                    binding.settingsIv.visibility = View.GONE
                    setFabExtended(true)
                }
                3 -> {
                    if (visitorsScreenPosition == 0) {
                        Analytics.logProfileEvent(
                            this@MainActivity,
                            "visitors_screenview",
                            profile,
                            "boost_type" to boostType
                        )
                    } else {
                        Analytics.logProfileEvent(
                            this@MainActivity,
                            "winked_you_screenview",
                            profile,
                            "boost_type" to boostType
                        )
                    }
                    binding.appBarLayout.visibility = View.GONE
                    binding.settingsIv.visibility = View.GONE
                    setFabExtended(false)
                }
                4 -> {
                    binding.appBarLayout.visibility = View.GONE
                    setFabExtended(false)
                    binding.settingsIv.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Returned fragment can be null.
     */
    fun GET_ACTIVE_FRAGMENT(): Fragment? {
        // ViewPager2 tags its fragments with "f" + item id
        val fragment = supportFragmentManager.findFragmentByTag("f" + GET_CURRENT_POSITION())
        // The lookup uses the "f" + position tag, which works because ViewPagerAdapter keeps the
        // default item ids equal to positions. A missing fragment is only logged, so callers must
        // handle null.
        if (fragment == null)
            Timber.e(IllegalStateException("there's no activeFragment"))
        return fragment
    }

    /**
     * This is the pager's current item, which is the single source of the current page for the
     * badge and back-press logic.
     */
    fun GET_CURRENT_POSITION(): Int {
        return binding.viewPager.currentItem
    }

    /**
     * While the application is switching accounts, the activity finishes right after
     * super.onCreate and skips all setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        if ((application as ApplicationMain).isSwitchingAccount) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        super.onCreate(savedInstanceState)
        val root = binding.root
        // Draws edge to edge with dark status and navigation bar icons. The inset listener below
        // pads the root instead.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).run {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        // The root is padded by the system bar insets, and the insets are returned unconsumed so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            windowInsets
        }

        setContentView(binding.root)

        initListeners()
        // Schedules tracking with the send interval from the config.
        SendTrackingWorker.TrackingScheduler.scheduleTracking(this, config.tracking.sendintervalminutes)
        try {
            // If initViewModel throws an Error, onCreate stops here, so the preference checks, the
            // purchase sync and the back callback registration are skipped.
            initViewModel()
        } catch (e: Error) {
            Timber.e(e)
            return
        }

        EventBus.getDefault().post(
            TrackingCacheUpdateEvent()
        )

        // BADGE_COUNTS runs again in a coroutine after the call made inside initViewModel.
        lifecycleScope.launch(AppCoroutineContexts.main) {
            BADGE_COUNTS()
        }

        setFabExtended(false)

        // Handles the launch intent. onNewIntent does the same for intents that arrive later.
        viewModel.handleIntent(intent)

        // The opening's analytics, the Branch install params and the Play install referrer.
        lifecycleScope.launch(AppCoroutineContexts.handler) { InstallParamsSender(this@MainActivity).invoke() }

        // All prefs calls in this block work on the app preferences. The first opening only clears
        // firstrundejavu and may track the first login. Later openings ask at most twice for
        // always-available Wi-Fi scanning.
        with(UserAccount.appPrefs()) {
            if (getBoolean("firstrundejavu", true)) {
                if (UserAccount.userPrefs().getBoolean("tracking_first_login", false)) {
                    lifecycleScope.launch(AppCoroutineContexts.handler) {
                        BranchHelper.getInstance(this@MainActivity).trackFirstLogin()

                    }
                }
                edit {
                    putBoolean("firstrundejavu", false)
                }
            } else {
                val wifiAlwaysRequestTime = getInt("wifidialogtimesshown", 0)
                var canAlwaysScanWifi = false
                // A SecurityException leaves canAlwaysScanWifi false, so the prompt counts as
                // still needed.
                try {
                    canAlwaysScanWifi = (AppContext.get()
                        .getSystemService(Context.WIFI_SERVICE) as WifiManager?)!!.isScanAlwaysAvailable
                } catch (e: SecurityException) {
                }
                // The counter is raised before the request and even when canRequestWifiScan
                // refuses, so after two openings with scanning unavailable it stops (0, then 1,
                // then 2).
                if (!canAlwaysScanWifi && wifiAlwaysRequestTime < 2) {
                    edit {
                        putInt(
                            "wifidialogtimesshown",
                            wifiAlwaysRequestTime + 1
                        )
                    }
                    if (DeviceUtils.canRequestWifiScan()) {
                        startActivityForResult(
                            Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE),
                            34823
                        )
                    }
                }
            }

            /*
             * Open the payment screen once after the registration
             */
            val tag = "after_registration"
            Timber.d("$tag debug 1")
            // The flag is removed before the payment screen opens, so it triggers at most once,
            // and a user with a boost only loses the flag.
            if (getBoolean("payment_after_registration", false)) {
                Timber.d("$tag debug 2")
                edit { remove("payment_after_registration") }
                if (!UserAccount.hasBoost()) {
                    Timber.d("$tag debug 3 success")
                    val intent = Intent(this@MainActivity, IabActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent.putExtra("payment_for", 11)
                    startActivity(intent)
                }
            }

            /*
             * Show Payment Screen after user have done a few reopens of the app
             */
            run {
                // Needs an after_reopen strategy with parameters in the config. Without either,
                // the block is skipped and the counter is not touched.
                val strategy = config.payment_screen_strategies.find { it.name == "after_reopen" } ?: return@run
                val parameters = strategy.parameters ?: return@run
                val counter = getInt("reopen_count", 0)
                edit { putInt("reopen_count", counter + 1) }
                // The counter is checked before its increment counts. With interval 3 the screen
                // opens when the stored counter is 3, 6, 9 and so on, that is on the 4th, 7th and
                // 10th onCreate, and never on the first.
                if (counter != 0 && (counter % parameters.interval == 0) && !UserAccount.hasBoost()) {
                    val intent = Intent(this@MainActivity, IabActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    intent.putExtra("payment_for", 12)
                    startActivity(intent)
                }
            }

            /*
             * Show Payment Screen after some time within the session
             */
            run {
                if (UserAccount.hasBoost()) return@run
                val strategy = config.payment_screen_strategies.find { it.name == "within_session" } ?: return@run
                val parameters = strategy.parameters ?: return@run
                // The action is posted on the root view after initial_delay_seconds, for example
                // 90 seconds gives 90000 ms.
                binding.root.postDelayed(
                    WithinSessionPaymentAction(this@MainActivity, parameters),
                    parameters.initial_delay_seconds * 1000L
                )
            }
        }

        // Purchases are synced in a coroutine with the handler context. The scope is the context's
        // lifecycle scope when it is a BaseActivity, otherwise the app-wide scope.
        val context = applicationContext
        (if (context is BaseActivity) context.lifecycleScope else AppScope.scope)
            .launch(AppCoroutineContexts.handler) {
                syncPurchases()
            }

        // Sets gpsHintHidden and shows the benefits hint if the user qualifies. onStart and
        // onResume then bring up the GPS notice if location is off.
        hideGPSNotEnabledView()
        // Registered with this activity as lifecycle owner, so the callback only acts while the
        // activity is at least started.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // 827 is the code used in onStart, and it is handled together with 1223. A permission
        // missing from the array, or an index past the grant results, counts as denied.
        if (requestCode == 827 || requestCode == 1223) {
            val index = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)
            var hasLocationPermission = false
            if (index >= 0 && index <= grantResults.size - 1) {
                hasLocationPermission = grantResults[index] == PackageManager.PERMISSION_GRANTED
            }
            // Background location is only required on Android 10 (Q) and later. Below that it
            // counts as granted.
            var hasBackgroundPermission = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasBackgroundPermission = false
                val backgroundIndex = permissions.indexOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                if (backgroundIndex >= 0 && backgroundIndex <= grantResults.size - 1) {
                    hasBackgroundPermission =
                        grantResults[backgroundIndex] == PackageManager.PERMISSION_GRANTED
                }
            }
            // Any denial or disabled location shows the GPS notice. A full grant does not hide it
            // here.
            if (!hasLocationPermission || !hasBackgroundPermission || LocationPermissions.isLocationDisabled(this)) {
                Timber.d("hint showGPSNotEnabledView b hasLocationPermission $hasLocationPermission, hasBackgroundPermission $hasBackgroundPermission, requestCode $requestCode")
                showGPSNotEnabledView()
            }
            // The request is cleared before the original permissions and results are passed to the
            // receiver under the same keys the launching intent uses.
            val receiver = resultReceiver
            if (receiver != null) {
                LocationPermissions.clearRequest()
                receiver.send(
                    requestCode, bundleOf(
                        "de.tallator.bibflirt.utils.permissions" to permissions,
                        "de.tallator.bibflirt.utils.grant_results" to grantResults
                    )
                )
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Logs the GPS change and posts the shared DeviceStateEvent instance with gpsstate 1 when
     * enabled or 3 when disabled.
     */
    fun sendGPSState(aEnabled: Boolean) {
        if (aEnabled) {
            Analytics.logEvent(this@MainActivity, "gps_activated", null)
            EventBus.getDefault().post(DeviceStateEvent.apply {
                gpsstate = 1
            })
            return
        }
        Analytics.logEvent(this@MainActivity, "gps_deactivated", null)
        EventBus.getDefault().post(DeviceStateEvent.apply {
            gpsstate = 3
        })
    }

    /**
     * The first start shows the GPS notice if location is off and checks the location settings
     * with a single high-accuracy request. A resolvable failure opens the system dialog with
     * 34824. Every start then reads the result receiver from the intent and asks for the
     * permissions it names.
     */
    override fun onStart() {
        super.onStart()

        if (firstStart) {
            firstStart = false
            Timber.d("checkGpsDialog")
            lifecycleScope.launch(AppCoroutineContexts.main) {
                if (LocationPermissions.isLocationDisabled(this@MainActivity)) {
                    showGPSNotEnabledView()
                }
            }
            // Only the settings check uses this request: interval 0, a single update and a 60
            // second duration.
            val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 0L)
                .setDurationMillis(60_000L)
                .setMaxUpdates(1)
                .build()
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(locationRequest)
            val settingsRequest = builder.build()
            LocationServices.getSettingsClient(this@MainActivity)
                .checkLocationSettings(settingsRequest).addOnCompleteListener(this) { task ->
                    try {
                        task.getResult(ApiException::class.java)
                    } catch (ex: ApiException) {
                        if (ex is ResolvableApiException) {
                            // The result arrives in onActivityResult()
                            try {
                                ex.startResolutionForResult(this@MainActivity, 34824)
                            } catch (e: IntentSender.SendIntentException) {
                                Timber.e(e)
                            }
                        }
                    }
                }
            Timber.d("gps not connected")
        }
        val manager = AppContext.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        // The receiver comes from the intent that started the activity, so it can be set again on
        // every start.
        resultReceiver = IntentUtils.getParcelable(
            intent,
            "de.tallator.bibflirt.utils.result_receiver",
            ResultReceiver::class.java
        )
        val locationPermission = intent.getStringArrayExtra("de.tallator.bibflirt.utils.permissions")
        // Permissions are only requested when a receiver is present and exactly two permission
        // names were passed. The answer arrives in onRequestPermissionsResult with code 827.
        if (resultReceiver != null && locationPermission != null && locationPermission.size == 2) {
            ActivityCompat.requestPermissions(
                this@MainActivity,
                locationPermission,
                827
            )
        }
        checkStartConditions()
    }

    /**
     * Later intents go to the same view model handler as the launch intent in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewModel.handleIntent(intent)
    }

    /**
     * Returning from the stopped state hides the GPS notice and reloads people. The onResume that
     * follows shows the notice again if location is still off.
     */
    override fun onRestart() {
        super.onRestart()
        hideGPSNotEnabledView()
        viewModel.LOAD_PEOPLE()
    }

    /**
     * Checks on every resume, so turning location off while the app was in the background shows
     * the notice.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch(AppCoroutineContexts.main) {
            if (LocationPermissions.isLocationDisabled(this@MainActivity)) {
                showGPSNotEnabledView()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clears any pending permission request and reports whether notifications are enabled, through
     * analytics and the shared DeviceStateEvent.
     */
    override fun onDestroy() {
        LocationPermissions.clearRequest()
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Analytics.logEvent(this@MainActivity, "push_activated", null)
            EventBus.getDefault().post(DeviceStateEvent.apply {
                pushenabled = true
            })
        } else {
            Analytics.logEvent(this@MainActivity, "push_deactivated", null)
            EventBus.getDefault().post(DeviceStateEvent.apply {
                pushenabled = false
            })
        }
        super.onDestroy()
    }

    /**
     * Runs in this order: view model init, hint, badges, bottom bar listeners, flow collectors,
     * pager adapter, page callbacks and finally the default notes stream tab. The page callbacks
     * only exist after this call.
     */
    fun initViewModel() {
        viewModel.INIT(this)

        lifecycleScope.launch {
            updateBenefitsHint()
        }

        BADGE_COUNTS()

        // With a reselect listener set, tapping the current bottom item calls this no-op instead
        // of the selection listener.
        binding.bottomNavigationView
            .setOnItemReselectedListener { }

        binding.bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            binding.viewPager.setCurrentItem(getPositionForMenuItem(item), false)
            true
        }

        // The collectors run only while the activity is STARTED and restart on each start.
        lifecycleScope.launch(AppCoroutineContexts.handler) {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Finds the index of the currently selected bottom item. If it differs from
                    // the requested position, the code stores the position and selects that item,
                    // and the bar's listener then moves the pager. For example, with chats at
                    // index 2 selected and 0 requested, item 0 gets selected.
                    viewModel.tabSelection.collect { position ->
                        Timber.d("binding.tabs selectTabAtPosition $position")
                        val navigationBarView = binding.bottomNavigationView
                        Timber.d("getSelectedItemPosition")
                        val itemSelectedItem = navigationBarView.menu
                            .findItem(navigationBarView.selectedItemId)
                        val menu = navigationBarView.menu
                        var itemSelectedPosition = -1
                        for (index in 0 until menu.size()) {
                            if (menu.getItem(index) == itemSelectedItem) {
                                itemSelectedPosition = index
                                break
                            }
                        }
                        if (itemSelectedPosition == -1) {
                            throw RuntimeException()
                        }
                        Timber.d("getSelectedItemPosition2 $itemSelectedPosition")
                        if (itemSelectedPosition != position) {
                            tabPosition = position
                            binding.bottomNavigationView.selectItemAtPosition(position)
                        }
                    }
                }
                launch {
                    // A restart event restarts the session and finishes this activity.
                    viewModel.restartEvents.collect {
                        SessionRestarter.restart(this@MainActivity)
                        finish()
                    }
                }
                launch {
                    viewModel.benefitsHintEvents.collect {
                        updateBenefitsHint()
                    }
                }
                launch {
                    // Before the popup it sets age, gender and country as analytics user
                    // properties, with an empty country name when there is none. The dialog cannot
                    // be cancelled, and both buttons get actions that receive this builder and the
                    // boost type.
                    viewModel.communityPopupEvents.collect {
                        val boostType = if (UserAccount.hasBoost()) "boost" else "freemium"
                        Analytics.setUserProperty(profile.age, "age")
                        Analytics.setUserProperty(profile.gender, "gender")
                        Analytics.setUserProperty(profile.country.name ?: "", "country")
                        Analytics.logEventWithParams(this@MainActivity, "choose_community_popup", "boost_type" to boostType)
                        GeneralDialogFragment.Builder(this@MainActivity).apply {
                            titleRes = R.string.community_title
                            textRes = R.string.community_popup_subtitle
                            imageRes = R.drawable.community_header
                            newIcon = true
                            cancelable = false
                            withBigPositiveText = true
                            positiveTextRes = R.string.community_popup_btn
                            onPositiveCallback = CommunityChooserAction(this@MainActivity, this@apply, boostType)
                            negativeTextRes = R.string.community_popup_cancel
                            onNegativeCallback = ChooseCommunityDismissed(this@MainActivity, this@apply, boostType)
                            val dialog = build()
                            dialog.show(context.supportFragmentManager, null)
                        }
                    }
                }
            }
        }

        viewPagerAdapter = ViewPagerAdapter(this@MainActivity)
        // Swiping is off, so pages change only through the bottom bar and code.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.adapter = viewPagerAdapter
        // With five pages a limit of 4 keeps every page attached, so the tag lookups in
        // GET_ACTIVE_FRAGMENT can find inactive tabs too.
        binding.viewPager.offscreenPageLimit = viewPagerAdapter.itemCount - 1
        // Maps the tapped item to a page and jumps there without smooth scrolling.
        binding.bottomNavigationView.setOnItemSelectedListener { menuItem ->
            binding.viewPager.setCurrentItem(
                getPositionForMenuItem(menuItem),
                false
            )
            true
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeListener)
        // Tracks selectedTab, mirrors the page on the bottom bar and shows the secondary tabs only
        // on page 1 when popular is activated. It enables the back callback off page 0. With the
        // GPS notice active it hides the snackbar on the menu tab and shows it again elsewhere;
        // otherwise it recomputes the benefits hint.
        binding.viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    selectedTab = position
                    binding.bottomNavigationView.selectItemAtPosition(position)

                    if (position == 1 && config.popular_activated) {
                        binding.tabs.visibility = View.VISIBLE
                    } else {
                        binding.tabs.visibility = View.GONE
                    }
                    backPressedCallback.isEnabled = position != ZERO_POSITION

                    if (!gpsHintHidden) {
                        if (gpsHintBar.isShown && selectedTab == 4) {
                            gpsHintBar.dismiss()
                            return
                        } else if (!gpsHintBar.isShown && selectedTab != 4) {
                            gpsHintBar.show()
                        }
                    } else {
                        updateBenefitsHint()
                    }
                }
            }
        )

        /*
         * Selects the stream tab that is shown by default.
         */
        if (intent.getBooleanExtra(
                "is_popular",
                false
            ) || config.default_posts_stream == "popular"
        ) {
            Timber.d("binding.tabs a popular")
            binding.tabs.getTabAt(1)?.select()
        } else {
            Timber.d("binding.tabs a near")
            binding.tabs.getTabAt(0)?.select()
        }
    }

    /**
     * Creates the five pages in the order getTabId uses. getItemId is not overridden, so item ids
     * equal positions, which the "f" tag lookup relies on.
     */
    class ViewPagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            return 5
        }

        /**
         * Any position outside 0 to 4 throws.
         */
        override fun createFragment(position: Int): Fragment {

            Timber.d("createFragment $position")
            return when (position) {
                0 -> DejavuFragment()
                1 -> NotesFragment()
                2 -> ChatsFragment()
                3 -> VisitorsFragment()
                4 -> MenuFragment()
                else ->
                    throw IllegalStateException()
            }
        }
    }

    /**
     * The visitors badge is the larger of new and unrevealed visitors, capped at 30. For example 5
     * new and 42 unrevealed gives 30.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: VisitorNoticesAlarm) {
        visitorsBadgeCount = min(
            max(event.newVisitors, event.unrevealedVisitors),
            30L
        ).toInt()
        // While the visitors page is shown, the count is kept but no badge appears.
        if (GET_CURRENT_POSITION() != 3) {
            UPDATE_BADGE(3, visitorsBadgeCount)
        }
    }

    /**
     * Maps the push redirect to a page: exact names first, then the chat/ and flirtmessages/
     * prefixes. Anything else adds no badge. The current page is not checked, so the visible tab
     * can get a badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBadgeCount(model: ModelPusherGeneralUpdate) {
        val redirect = model.redirect
        val position = when (redirect) {
            "dejavu", "stream" -> 0
            "flirtalarm" -> 1
            "chat" -> 2
            "visitors" -> 3
            "menu" -> 4
            else -> when {
                redirect.startsWith("chat/") -> 2
                redirect.startsWith("flirtmessages/") -> 1
                else -> null
            }
        }
        // The badge number is the pushed badge alone when replace_badge is set, otherwise the
        // pushed badge plus the current number, and it never goes below 0. For example 2 pushed
        // with 3 shown gives 5 when adding and 2 when replacing.
        if (position != null) {
            val tab = binding.bottomNavigationView.getOrCreateBadge(getTabId(position))
            // The backend either replaces the badge or adds to the current one
            tab.number = max(0, model.badge + if (model.replace_badge) 0 else tab.number)
        }
    }

    /**
     * Only shows or hides the fab. The extended state is left alone, and shrinkFab handles that.
     */
    fun setFabExtended(extended: Boolean) {
        if (extended) {
            binding.fab.show()
        } else {
            binding.fab.hide()
        }
    }

    fun shrinkFab() {
        if (binding.fab.isExtended) {
            binding.fab.shrink()
        }
    }

    /**
     * Sets the near and notes badges to the stored discovery pings.
     */
    fun BADGE_COUNTS() {
        // Near uses the near pings and notes uses the map pings. Clearing the visible tab's badge
        // through UPDATE_BADGE also resets that stored ping. For example with near 4 and map 2 on
        // page 0, the near badge goes and nearPings becomes 0, while notes shows 2.
        val discoveryPrefs = DiscoveryPrefs.LOAD()
        nearBadgeCount = discoveryPrefs.nearPings
        notesBadgeCount = discoveryPrefs.mapPings

        // The badge of the visible tab stays empty
        when (GET_CURRENT_POSITION()) {
            0 -> {
                nearBadgeCount = 0
            }
            1 -> {
                notesBadgeCount = 0
            }
        }
        UPDATE_BADGE(0, nearBadgeCount)
        UPDATE_BADGE(1, notesBadgeCount)
    }

    /**
     * Only status 0 counts as a loaded stream. It refreshes the badges, and an ad is only shown
     * after the first such load when ads are not removed and the stream is neither empty nor
     * pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(event: InitStatusVent) {
        if (event.status == 0) {
            BADGE_COUNTS()
            if (!viewModel.removeAds && viewModel.hasLoadedOnce && !event.isEmpty && !event.isPending) {
                viewModel.showAd()
            }
            // Set after the ad check, so the first successful load never shows an ad.
            viewModel.hasLoadedOnce = true
        }
    }

    /**
     * Implemented by tab fragments that handle the settings icon and the fab. On tabs whose
     * fragment does not implement it, those taps do nothing.
     */
    interface TabCallbacks {
        fun onSettingsClick()

        fun onFabClick()
    }

    /** Tab fragments that react to their bottom navigation item being tapped again. */
    interface OnItemSelected {
        fun onItemSelected()
    }

    /**
     * Navigation requests the tab fragments answer: scroll up, go back to the start of the
     * stream, refresh, jump to the top.
     */
    interface MainNavigationCallbacks {
        /**
         * Every method has an empty default, so a fragment overrides only the requests it handles.
         */
        fun onNavigateUp() {}

        fun onNavigateBack() {}

        fun onRefresh() {}

        fun scrollToTop() {}
    }

}
