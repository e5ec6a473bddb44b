/*
 * Backs a staggered-grid people stream. A Realm query supplies the rows, a fixed header sits at
 * position 0, and each row is drawn by one of several holders: person cells, explanation cells,
 * house ads and native ads. Tapping a person cell opens the profile. For an area match the tap
 * instead reveals it while a boost is active, or opens the paywall otherwise. The wink button
 * starts a wink coroutine plus a chain of button animations. Billing callbacks for the area-reveal
 * consumable come back through the listener interfaces and end in the same reveal-or-paywall
 * choice, while the animation fields, the click timestamp and the cached photo flag are shared by
 * all cells of one adapter.
 */
package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import coil.load
import com.android.billingclient.api.BillingResult
import com.facebook.ads.AdOptionsView

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAd
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperExplanationDrawable
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs

import api.Subscription
import app.async.ExceptionHandlers
import app.billing.BillingHelper
import app.billing.IabResult
import app.billing.Inventory
import counters.BoostStatus
import app.event.FlagPair
import io.realm.kotlin.oneOf
import de.tallator.bibflirt.databinding.DejavuCellBinding
import de.tallator.bibflirt.databinding.ExplanationCellBinding
import app.binding.FbAdCellBinding
import app.binding.HintCellBinding
import app.binding.SpottedAdCellBinding
import org.greenrobot.eventbus.EventBus
import app.ui.hyper.DrawableSpan
import app.ui.hyper.HyperAdapter
import logging.AppLog
import app.payment.ConsumableType
import app.payment.PaywallSource
import popup.DejavuMenuClickListener
import runnables.ButtonContainerRunnable
import com.android.billingclient.api.SkuDetails as ProductDetails
import com.android.billingclient.api.SkuDetailsResponseListener as ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import app.chat.TouchFeedbackListener
import transactions.RevealUserTransaction
import app.core.AppContextHolder
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.DistanceUnit
import app.core.MainHandlers
import app.core.TimeFormatter
import app.core.ToastFactory
import app.core.UnitSystemHolder
import androidx.viewbinding.ViewBinding

import io.realm.Realm
import io.realm.RealmResults
import io.realm.RealmObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * Built with a Realm that stays in use for the adapter's queries and write transactions. The init
 * block runs the first query at once, so realm2 must be open and the discovery prefs readable at
 * construction.
 */
class DejavuAdapter(
    val activity: MainActivity,
    val config: ModelConfig,
    val profile: ModelProfile,
    val realm2: Realm,
    val streamCommunicator: MainViewModel.StreamItemListener,
    var location: Location?) :
    HyperAdapter<ModelHyperItemBase, RecyclerView.ViewHolder>(realm2),
    BillingHelper.InventoryListener, ProductDetailsResponseListener, BillingHelper.PurchaseListener {

    /**
     * Set by onQueryFinished or onPurchaseFinished only when the purchase is the area-reveal
     * product, and reset to null before each check.
     */
    var purchase: Purchase? = null
    /**
     * Filled in onSkuDetailsResponse with the details whose sku matches the area-reveal id.
     */
    var skuDetails: ProductDetails? = null
    /**
     * Time of the last tap on a cell, used by onDejavuClicked for its one-second debounce. It is
     * updated even on taps that get blocked.
     */
    private var lastClickTime = 0L
    /**
     * Result of the scan in loadData: the highest index, from the last down to 1, whose sort_index
     * reaches the stored oldest sort index. It stays 0 otherwise.
     */
    var firstNewerIndex = 0
    /**
     * Cached answer of profile.hasProfilePicture(). The wink button re-reads it only while it is
     * false.
     */
    var hasProfilePhoto = false

    /** The width (px) the expanding message button grows to (its text's measured width). */
    var pendingPosition = 0


    /**
     * The four animations of the latest wink. They live on the adapter, not on a holder, so each
     * wink overwrites the previous references. When any person cell is detached,
     * onViewDetachedFromWindow cancels whichever of them is still running.
     */
    var slideAnimation: Animation? = null
    var fadeAnimation: Animation? = null
    var scaleAnimation: Animation? = null
    var pulseAnimation: Animation? = null

    /**
     * Lazy, so resources are first read when a cell is bound, not during construction. It is used
     * as the height of every message button and as both sides of the small square one.
     */
    private val messageButtonSize by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.hyperlocal_stream_message_button_size)
    }

    private val messageMargin by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.hyperlocal_stream_message_margin)
    }

    private val streamButtonsMargin by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.hyperlocal_stream_stream_buttons_margin)
    }

    /**
     * Always true, so position 0 is the header and person rows are shifted by one when a change is
     * notified.
     */
    private val hasHeader = true

    /**
     * Picks the border resource from the split group's photo_label: 'a' gives the 1dp shape and
     * any other value the 2dp one. onDejavuClicked maps it back to 'a' or 'b' for the profile
     * screen.
     */
    private val borderDrawable = if (config.split_group.photo_label == 'a') {
        R.drawable.shape_rect_round_blue_1dp
    } else {
        R.drawable.shape_rect_round_blue_2dp
    }

    private val winkButtonBackground = R.drawable.wink_btn_gradient

    /**
     * Holds a single id. Every lookup reads it with index DEFAULT_FLAG, which is 0.
     */
    private val skuIds: List<String> by lazy {
        listOf(ConsumableType.AREA_REVEAL.key)
    }

    /**
     * Both this map and the bundle below receive the purchased sku under "sku" before the payment
     * is registered.
     */
    val analyticsParams: ArrayMap<String, String> by lazy { ArrayMap<String, String>() }

    val analyticsBundle: Bundle by lazy { Bundle() }

    /**
     * initState runs first so hasProfilePhoto and firstNewerIndex are set before loadData
     * overwrites firstNewerIndex.
     */
    init {
        initState()
        items = loadData(realm2)
    }

    /**
     * Builds the stream query and stores the result in items. It then computes firstNewerIndex,
     * tells the stream communicator to load or refresh, and reports an unseen count. The returned
     * RealmResults are the same object already assigned to items.
     */
    fun loadData(realm: Realm): RealmResults<ModelHyperItemBase> {
        AppLog.printer.debug("loadData realm adapter")
        val discoveryState = DiscoveryPrefs.getDiscoveryPrefs()
        // RealmQuery methods change this query in place, so each call below adds a condition to
        // listings.
        val listings = realm.where(ModelHyperItemBase::class.java)
        // The group keeps the age and gender conditions on person rows only. The or() after it
        // adds both ad types without any filter.
        listings.beginGroup()
        listings.equalTo("type", "djv")
        listings.between("age", discoveryState.minAge, discoveryState.maxDistance)

        // If women are not wanted, only men remain; else if men are not wanted, only women remain.
        // With both wanted no gender condition is added. If neither is wanted the first branch
        // applies and only men remain.
        if (!discoveryState.interestedInWomen) {
            listings.equalTo("gender", "male")
        } else if (!discoveryState.interestedInMen) {
            listings.equalTo("gender", "female")
        }

        listings.endGroup()
        listings.or()
        listings.oneOf("type", arrayOf("fb_native_ad_dejavu", "spotted_dejavu_ad"))

        // Ascending sort_index decides the on-screen order of persons and ads alike.
        listings.sort("sort_index")
        val listings2 = listings.findAll()

        items = listings2

        // Defaults to Long.MIN_VALUE, which every sort_index reaches, so without a stored value
        // the scan below stops at the last index.
        val oldestSortIndex = Subscription.getUserPrefs().getLong(OLDEST_SORT_INDEX, Long.MIN_VALUE)

        firstNewerIndex = DEFAULT_FLAG

        // Walks from the last index down to 1 and stops at the first match. Example: sort indices
        // 10, 20, 30, 40 and a stored 25 give firstNewerIndex 3. With fewer than two rows the loop
        // body never runs and the value stays 0.
        for (i in listings2.size - 1 downTo 1) {
            if (listings2[i]!!.sort_index >= oldestSortIndex) {
                firstNewerIndex = i
                break
            }
        }

        // Fewer than three rows also asks for more data; the refresh call that follows is made on
        // every load.
        if (listings2.size < 3) {
            streamCommunicator.onLoadMore()
        }
        streamCommunicator.onRefreshLoad()

        // A second query with its own gender rule: a filter is added only when exactly one gender
        // is wanted, so with neither wanted it counts both.
        val unseenListings = realm.where(ModelHyperItemBase::class.java)
        unseenListings.equalTo("type", "djv")
        unseenListings.between("age", discoveryState.minAge, discoveryState.maxDistance)

        if (discoveryState.interestedInWomen && !discoveryState.interestedInMen) {
            unseenListings.equalTo("gender", "female")
        } else if (!discoveryState.interestedInWomen && discoveryState.interestedInMen) {
            unseenListings.equalTo("gender", "male")
        }

        val unseenSortIndex = (unseenListings.max("sort_index") as Long?) ?: Long.MIN_VALUE
        unseenListings.greaterThan("sort_index", unseenSortIndex)
        val unseenListingsSize = unseenListings.count().toInt()
        // The count is reported only when the stream query returned at least one row.
        if (!listings2.isEmpty()) {
            streamCommunicator.onItemShown(unseenListingsSize)
        }
        // Posted to the main handler rather than called directly, so the refresh runs on the main
        // thread after the current work, including when loadData runs from the init block.
        MainHandlers.mainHandler.post { notifyDataSetChanged() }

        return listings2
    }

    /**
     * Data comes from loadData instead, so the base class hook has nothing to do.
     */
    override fun prepareData() {
        // no-op
    }

    /** State read once before the first load: whether the user already has a profile picture. */
    private fun initState() {
        // firstNewerIndex starts at 0 and keeps that value until loadData's scan finds a match.
        hasProfilePhoto = profile.hasProfilePicture()
        firstNewerIndex = DEFAULT_FLAG
    }

    /**
     * The user subscribed: the ad rows leave the people stream (inside [realm]'s transaction).
     */
    fun removeAds(realm: Realm) {
        // Selects the same two ad types that loadData adds through or(). deleteAllFromRealm is a
        // write, so Realm requires it to run inside a write transaction on realm.
        realm.where(ModelHyperItemBase::class.java)
            .oneOf("type", arrayOf("fb_native_ad_dejavu", "spotted_dejavu_ad"))
            .findAll()
            .deleteAllFromRealm()
    }

    /**
     * [targetUser] was winked elsewhere (profile, chat): their cell in the stream shows the
     * winked state.
     */
    fun updateExposureItem(targetUser: Int, uri: String?) {
        // With no results loaded, nothing happens.
        val rows = items ?: return
        for (index in 0 until rows.size) {
            val dejavu = rows[index]?.dejavu ?: continue
            // A row matches by user id, or by uri when a uri is given. Every matching row is
            // handled, not just the first.
            if (dejavu.user_id == targetUser || (uri != null && rows[index]?.uri == uri)) {
                // Writes only when the flag is not set yet, so repeated calls open no transaction.
                // The row is refreshed either way.
                if (!dejavu.winked) realm2.executeTransaction { dejavu.winked = true }
                // Adds one to the index because the header occupies adapter position 0.
                notifyItemChanged(index + if (hasHeader()) 1 else 0)
            }
        }
    }


    override fun hasHeader(): Boolean {
        return hasHeader
    }

    /**
     * Marks the item through RevealUserTransaction inside a synchronous Realm write, then launches
     * the package-level revealUser function with the same dejavu and item. A null item, or an item
     * without dejavu, throws at the non-null assertions before anything is written.
     */
    fun revealUser(startUserllistItem: ModelHyperItemBase?) {
        AppLog.printer.info("revealUser")
        val revealUserdejavu = startUserllistItem!!.dejavu!!

        realm2.executeTransaction(RevealUserTransaction(revealUserdejavu, this, startUserllistItem))

        // Launched on the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
            de.tallator.bibflirt.ui.main.revealUser(revealUserdejavu, 0, this@DejavuAdapter, startUserllistItem)
        }
    }

    /**
     * Both branches send "out_of_area_reveals" as the source; only the extras differ.
     */
    fun openAreaRevealPaywall(profilePicture: String?, gender: String?) {
        // open paywall for consumable
        val iabActivityPaywallIntent = Intent(activity, IabActivity::class.java)
        iabActivityPaywallIntent.putExtra("paywall_source", "out_of_area_reveals")
        // Non-subscribers get the subscription paywall with the area-reveal reason. Subscribers
        // get the consumable purchase with the other user's picture url and gender, both null when
        // called from onSkuDetailsResponse.
        if (!Subscription.isSubscribed()) {
            // Open subscription paywall for non-subscribed users.
            iabActivityPaywallIntent.putExtra("boost_reason", PaywallSource.AREA_REVEAL)
        } else {
            iabActivityPaywallIntent.putExtra("consumable_type", ConsumableType.AREA_REVEAL)
            iabActivityPaywallIntent.putExtra("user_image_url", profilePicture)
            iabActivityPaywallIntent.putExtra("other_user_gender", gender)
        }
        activity.startActivity(iabActivityPaywallIntent)
    }

    /**
     * Handles a tap on a whole person cell in three steps: the debounce, the validity check, then
     * either the area-reveal flow or the other user's profile.
     */
    fun onDejavuClicked(viewHolder: ViewHolderDejavu) {
        val baseBeforeClick = viewHolder.base!!
        // Ignore clicks that follow the previous one within a second.
        val now = System.currentTimeMillis()
        var debounceBlock = false
        // Example: taps at 0 ms, 900 ms and 1800 ms. The second is blocked since 900 < 1000. The
        // third is blocked too, because lastClickTime became 900 and 1800 - 900 is again below
        // 1000.
        if (now - lastClickTime < 1000) {
            debounceBlock = true
        }
        lastClickTime = System.currentTimeMillis()
        if (debounceBlock) {
            return
        }

        // A row deleted or invalidated in Realm since binding shows the error toast instead of
        // opening anything.
        if (!isActionable(viewHolder.base)) {
            showErrorToast()
            return
        }

        // An area match that was not winked is never opened as a profile: an active boost reveals
        // it, otherwise the area-reveal paywall opens. Winked area matches fall through to the
        // profile.
        if (baseBeforeClick.dejavu!!.area && !baseBeforeClick.dejavu!!.winked) {
            if (BoostStatus.isActive()) {
                revealUser(viewHolder.base)
            } else {
                openAreaRevealPaywall(viewHolder.base?.dejavu?.profile_picture, viewHolder.base?.dejavu?.gender)
            }
            return
        }

        val intent = OtherProfileActivity.createIntentFromUri(
                activity,
                baseBeforeClick.uri,

                "Stream",
                "dejavu",
                null
        )
        // Passes the label as a char, mapped back from borderDrawable.
        intent.putExtra(
                "photo_label",
                if (borderDrawable == R.drawable.shape_rect_round_blue_1dp) 'a' else 'b'
        )
        activity.startActivity(intent)
    }

    /**
     * With cleanReload the old results are dropped first, so the log below prints nothing and the
     * view relies on loadData's posted notifyDataSetChanged.
     */
    fun reloadData(cleanReload: Boolean) {
        if (cleanReload) {
            items = null
        }
        items?.let {
            AppLog.printer.debug("alohaLoadData results5a %s", it.size)
        }
        // loadData already assigns items, so the assignment after it stores the same results
        // again.
        val results = loadData(realm2)
        items = results
        AppLog.printer.debug("alohaLoadData results5b %s", results.size)
    }

    /**
     * Billing inventory callback. A finishing activity or a failed query ends it. Otherwise an
     * owned area-reveal purchase is recorded and registered; without one, the product details are
     * requested and the answer arrives in onSkuDetailsResponse.
     */
    override fun onQueryFinished(result: IabResult, inv: Inventory?) {
        AppLog.printer.info("billing onQueryInventoryFinished")
        if (activity.isFinishing) {
            return
        }

        if (result.failure) {
            AppLog.printer.warn(result.toString())
            return
        }
        purchase = null
        val skuId = skuIds[DEFAULT_FLAG]
        // inv must be non-null once the result is not a failure; a null inventory throws here.
        val sku = inv!!.getPurchase(skuId)
        if (sku != null) {
            purchase = sku
            // The first product id of the purchase serves as the sku for analytics.
            val plan = sku.products.first()

            analyticsParams["sku"] = plan
            analyticsBundle.putString("sku", plan)
            activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                registerPaymentCoroutine(sku, this@DejavuAdapter)
            }
        }
        // Runs on the IO dispatcher with this adapter as the details listener;
        // activity.billingHelper must already be set.
        if (purchase == null) {
            activity.lifecycleScope.launch(ExceptionHandlers.reportingHandler + Dispatchers.IO) {
                activity.billingHelper!!.querySkuDetailsInternal("inapp", inv, skuIds, this@DejavuAdapter)
            }
        }
    }

    /**
     * Product details callback for the query in onQueryFinished. It logs and returns on a null
     * list or when the activity is not resumed. When no entry has the area-reveal sku, it shows a
     * generic error toast. Otherwise it stores the details and runs the reveal-or-paywall choice
     * without a specific item.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<ProductDetails>?) {
        val code = billingResult.responseCode
        if (skuDetailsList == null) {
            AppLog.printer.warn("skuDetailsList is null, responseCode: %s", code)
            return
        }
        val details = skuDetailsList.joinToString()
        AppLog.printer.info("onSkuDetailsResponse %s %s %s", code, skuDetailsList.size, details)
        if (!activity.resumed) {
            return
        }
        var matchingDetails: ProductDetails? = null
        val skuSet = StringBuilder()
        // Stops at the first matching sku. skuSet only collects the ids seen before it, for the
        // warning below.
        for (productDetails in skuDetailsList) {
            if (productDetails.sku == skuIds[DEFAULT_FLAG]) {
                matchingDetails = productDetails
                break
            }
            skuSet.append(productDetails.sku)
            skuSet.append(", ")
        }
        if (matchingDetails == null) {
            AppLog.printer.warn("SkuDetails are null; %s; %s; %s", code, details, skuSet)

            val resources = AppContextHolder.getApplication().resources
            val toast = ToastFactory.makeToast(Toast.LENGTH_LONG, resources.getText(R.string.misc_error))
            toast.show()
            return
        }
        skuDetails = matchingDetails

        // wait_stream_add is read as minutes. Values of 60 or more become whole hours through
        // integer division, e.g. 150 gives 2 hours; values below 60 stay minutes.
        val duration = config.wait_stream_add
        val user_prefs = Subscription.getUserPrefs()
        val durationLong = if (duration >= 60) {
            val hours = duration / 60
            AppContextHolder.getApplication().resources.getQuantityString(
                    R.plurals.time_x_hours,
                    hours,
                    hours
            )
        } else {
            AppContextHolder.getApplication().resources.getQuantityString(
                    R.plurals.time_x_mins,
                    duration,
                    duration
            )
        }

        // Same choice as for a tapped area match, but with no item and no picture or gender.
        if (BoostStatus.isActive()) {
            revealUser(null)
        } else {
            openAreaRevealPaywall(null, null)
        }
    }

    /**
     * Maps each view type to its holder; any other type throws. Types 4 and 7 share the
     * explanation layout and differ only in holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val hintCellBinding = HintCellBinding.inflate(
                        activity.layoutInflater,
                        parent as RecyclerView
                )
                HeaderViewHolder(hintCellBinding)
            }
            2 -> {
                ViewHolderDejavu(
                        DejavuCellBinding.inflate(activity.layoutInflater,
                            parent,
                            false
                        )
                )
            }
            4 -> {
                CompactExplanationHolder(
                        ExplanationCellBinding.inflate(activity.layoutInflater, parent, false)
                )
            }
            7 -> {
                WideExplanationHolder(
                        ExplanationCellBinding.inflate(activity.layoutInflater, parent, false)
                )
            }
            8 -> {
                FacebookAdViewHolder(
                        FbAdCellBinding.inflate(
                                activity.layoutInflater,
                                parent as RecyclerView
                        )
                )
            }
            9 -> {
                SpottedAdViewHolder(
                        SpottedAdCellBinding.inflate(
                                activity.layoutInflater,
                                parent as RecyclerView
                        )
                )
            }
            else -> throw RuntimeException("$viewType is not a valid view type")
        }
    }

    /**
     * Uses the hash of the row's uri, or of the position when there is no row or uri. An Int
     * hashes to its own value, so position 5 without a uri yields 5.
     */
    override fun getItemId(position: Int): Long {
        val listItem = getItem(position)
        return (listItem?.uri ?: position).hashCode().toLong()
    }

    /**
     * Purchase callback. Only a non-null purchase while the activity is alive is considered, and
     * only the area-reveal product is stored and registered. Any other product leaves purchase
     * null.
     */
    override fun onPurchaseFinished(result: IabResult, streamBoostSub: Purchase?) {
        AppLog.printer.info("billing onIabPurchaseFinished")
        if (!activity.isFinishing && streamBoostSub != null) {
            purchase = null
            val sku = streamBoostSub.products.first()
            if (sku == skuIds[DEFAULT_FLAG]) {
                purchase = streamBoostSub

                analyticsParams["sku"] = sku
                analyticsBundle.putString("sku", sku)
                activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                    registerPaymentCoroutine(streamBoostSub, this@DejavuAdapter)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the header. It only needs to span all columns, since its text is set once
        // in its holder's init.
        if (hasHeader() && position < 1) {
            setFullSpan(holder)
        } else if (holder is BaseDejavuViewHolder) {
            // The cast throws if getItem returns null for a bound person, ad or explanation
            // position.
            val listItem = getItem(position) as ModelHyperItemBase
            holder.bind(listItem, position)
        }
    }

    /**
     * Only person cells have a touch delegate and wink animations, so other holders are left
     * alone.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is ViewHolderDejavu) {
            return
        }
        holder.binding.btnContainer.touchDelegate = null
        // Each animation is cancelled only between its start and end; a null field fails the first
        // test and is skipped.
        if (fadeAnimation != null && fadeAnimation?.hasStarted() == true && fadeAnimation?.hasEnded() == false) {
            fadeAnimation?.cancel()
        }
        if (scaleAnimation != null && scaleAnimation?.hasStarted() == true && scaleAnimation?.hasEnded() == false) {
            scaleAnimation?.cancel()
        }
        if (slideAnimation != null && slideAnimation?.hasStarted() == true && slideAnimation?.hasEnded() == false) {
            slideAnimation?.cancel()
        }
        if (pulseAnimation != null && pulseAnimation?.hasStarted() == true && pulseAnimation?.hasEnded() == false) {
            pulseAnimation?.cancel()
        }
    }

    /**
     * Shown when a tapped row is no longer valid. It also posts a FlagPair to the default
     * EventBus.
     */
    fun showErrorToast() {
        val resources = AppContextHolder.getApplication().resources
        ToastFactory.makeToast(Toast.LENGTH_SHORT, resources.getText(R.string.misc_error)).show()
        EventBus.getDefault().post(FlagPair())
    }

    /**
     * Common base for every holder with a bind step. The three text views are looked up lazily by
     * id and are null in layouts that lack that id, hence the null-aware access on them.
     */
    abstract class BaseDejavuViewHolder(binding: ViewBinding) :
            RecyclerView.ViewHolder(binding.root) {
        val cityTv: TextView? by lazy { itemView.findViewById<TextView>(R.id.cityTv) }

        val timeTv: TextView? by lazy { itemView.findViewById<TextView>(R.id.timeTv) }

        val newlyMet: TextView? by lazy { itemView.findViewById<TextView>(R.id.newlyMetTv) }

        abstract fun bind(listItem: ModelHyperItemBase, position: Int)
    }

    /**
     * Person cell. The message or reveal button is rebuilt on each bind, since its size,
     * background, id and label depend on whether the user was winked or is an area match.
     */
    inner class ViewHolderDejavu(val binding: DejavuCellBinding) :
            BaseDejavuViewHolder(binding) {
        /** The adapter this cell belongs to. */
        val adapter: DejavuAdapter get() = this@DejavuAdapter
        /**
         * The row last bound, read by the click listeners; it is null before the first bind.
         */
        var base: ModelHyperItemBase? = null
            private set
        /**
         * Starts as the layout's button. Each bind removes it and installs a new LinearLayout, so
         * this field holds whichever one is currently in the container.
         */
        var directMsgButton: LinearLayout = binding.dmBtn
        /**
         * Kept per holder. Once the upload prompt has been shown from this cell, later wink taps
         * stop at the photo check instead of showing it again.
         */
        var uploadPromptShown = false
        var lastPosition = 0
        /**
         * Cloned from the layout once in init. bind changes only the picture's dimension ratio and
         * applies it back.
         */
        val constraintSet = ConstraintSet()

        /**
         * Cycled by position so neighbouring cells get different picture heights in the staggered
         * grid.
         */
        val aspectRatios = arrayOf("1:1.3", "1:1.25", "1:1", "1:1.2", "1:1.1")

        val touchListener = TouchFeedbackListener(this, 1)

        /**
         * Forwards a submitted report to the report coroutine on the activity's lifecycle scope.
         * It passes the reason id, index and text along with this adapter and holder.
         */
        val reportListener = object : DialogFragmentReportUser.Listener() {
            override fun onReportSubmitted(
                    reasonId: Int,
                    reasonIndex: Int,
                    reasonText: String) {
                activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                    popup.reportStreamUser(reasonId, reasonIndex, reasonText, this@DejavuAdapter, this@ViewHolderDejavu)


                }
            }
        }

        init {
            // Every listener here is wrapped in DebouncedClickListener2. Whole-cell taps also go
            // through onDejavuClicked's own one-second check.
            binding.root.setOnClickListener(DebouncedClickListener2 {
                onDejavuClicked(this@ViewHolderDejavu)
            })

            // Builds a three-entry popup from popup_dejavu, each entry carrying the first name.
            // Entry 0 is labelled reveal for area matches and show profile otherwise, entry 1 is
            // report and entry 2 is block. The menu resource must have at least three items.
            binding.moreBtn.setOnClickListener(DebouncedClickListener2 {
                if (!isActionable(base)) {
                    showErrorToast()
                } else if (!activity.isFinishing) {
                    val firstname = base!!.dejavu!!.firstname
                    val popup = PopupMenu(activity, binding.moreBtn)
                    val menu = popup.menu
                    popup.menuInflater.inflate(R.menu.popup_dejavu, menu)
                    if (base!!.dejavu!!.area) {
                        menu.getItem(0).setTitle(activity.resources.getString(R.string.hyperlocal_dejavu_reveal_dialog, firstname))
                    } else {
                        menu.getItem(0).setTitle(activity.resources.getString(R.string.activity_conversation_menu_showprofile, firstname))
                    }
                    menu.getItem(1).setTitle(activity.resources.getString(R.string.misc_report_user, firstname))
                    menu.getItem(2).setTitle(activity.resources.getString(R.string.misc_block_user, firstname))
                    popup.setOnMenuItemClickListener(
                            DejavuMenuClickListener(this@DejavuAdapter, this@ViewHolderDejavu, firstname)
                    )
                    popup.show()
                }
            })
            // The wink flow starts with a validity check and a profile photo check. It then shows
            // the already-winked toast, winks with animations when a boost is available, or opens
            // the wink paywall.
            binding.winkBtn.setOnClickListener(DebouncedClickListener2 {
                if (!isActionable(base)) {
                    showErrorToast()
                    return@DebouncedClickListener2
                }
                // The primary profile photo needs to be set before people can wink
                if (!hasProfilePhoto) {
                    // Re-reads the flag only while the cached value is false, so a photo uploaded
                    // since the last tap is picked up.
                    hasProfilePhoto = profile.hasProfilePicture()
                    // Without a photo, the prompt appears once per holder. After it has been
                    // shown, any tap reaching this block returns, even one where the photo has
                    // just been found. The next tap then skips the block because hasProfilePhoto
                    // is now true.
                    if (!hasProfilePhoto && !uploadPromptShown) {
                        val builder = GeneralDialogFragment.Builder(activity)
                        builder.textRes = R.string.activity_dejavu_wink_upload_picture
                        builder.iconRes = R.drawable.ic_warning_32dp
                        builder.iconBackgroundRes = R.color.warning_red
                        builder.cancelable = true
                        builder.positiveTextRes = R.string.activity_dejavu_wink_picture_upload_now
                        builder.onPositiveCallback = UploadPictureCallback(this@DejavuAdapter)
                        builder.onDismissCallback = UploadPromptDismissCallback(this@ViewHolderDejavu)
                        builder.show()
                        uploadPromptShown = true
                        return@DebouncedClickListener2
                    } else if (uploadPromptShown) {
                        return@DebouncedClickListener2
                    }
                }

                // Repeats the validity check just before base is dereferenced below.
                if (!isActionable(base)) {
                    showErrorToast()
                    return@DebouncedClickListener2
                }

                val dejavu = base!!.dejavu!!

                if (dejavu.winked) {
                    val resources = AppContextHolder.getApplication().resources
                    ToastFactory.makeToast(Toast.LENGTH_SHORT, resources.getText(R.string.dejavu_already_winked)).show()
                } else if (BoostStatus.isBoostAvailable(profile.hasOldSubscriptionBenefitsAvailable == true)) {
                    activity.lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
                        winkUserCoroutine(dejavu, this@DejavuAdapter, this@ViewHolderDejavu)
                    }
                    // The touch delegate is cleared before the button container starts changing.
                    binding.btnContainer.touchDelegate = null
                    scaleAnimation = FadeShrinkAnimation(this@ViewHolderDejavu)
                    scaleAnimation!!.duration = 300L
                    fadeAnimation = DejavuScaleAnimation(this@ViewHolderDejavu)
                    val oldX = directMsgButton.x
                    // How far the message button has to grow to fill the container. Example: a
                    // container 300 px wide and a button 48 px wide give a delta of 252 px.
                    val widthDelta = binding.btnContainer.width - directMsgButton.width
                    val elementMeasuredWidth = directMsgButton.width
                    slideAnimation = DejavuWidthAnimation(this@ViewHolderDejavu, oldX, elementMeasuredWidth, widthDelta)
                    pulseAnimation = DejavuExpandAnimation(this@ViewHolderDejavu, this@DejavuAdapter)
                    // Hides the label while the button grows. bind sets alpha back to 1 when the
                    // cell is rebound as winked or as an area match.
                    binding.messageText.alpha = 0f
                    pulseAnimation!!.setAnimationListener(
                            DejavuExpandAnimationListener(this@ViewHolderDejavu, this@DejavuAdapter)
                    )
                    slideAnimation!!.duration = 300L
                    slideAnimation!!.interpolator = AccelerateDecelerateInterpolator()
                    pulseAnimation!!.duration = 250L
                    pulseAnimation!!.interpolator = AccelerateDecelerateInterpolator()
                    fadeAnimation!!.duration = 300L
                    fadeAnimation!!.setAnimationListener(
                            DejavuScaleAnimationListener(this@ViewHolderDejavu, this@DejavuAdapter)
                    )
                    slideAnimation!!.setAnimationListener(
                            DejavuWidthAnimationListener(this@ViewHolderDejavu, this@DejavuAdapter)
                    )

                    // Only the wink button and its shade start here. slideAnimation and
                    // pulseAnimation get timings and listeners above but are not started in this
                    // listener.
                    binding.winkBtn.startAnimation(scaleAnimation)
                    binding.winkShade.startAnimation(fadeAnimation)
                    // Pivots at the centre so the white wink icon scales around its middle.
                    binding.whiteWinkIv.pivotX = binding.whiteWinkIv.width / 2f
                    binding.whiteWinkIv.pivotY = binding.whiteWinkIv.height / 2f

                    val winkAnimation = DejavuFadeAnimation(this@ViewHolderDejavu)
                    winkAnimation.duration = 150L
                    binding.whiteWinkIv.startAnimation(winkAnimation)
                    // The pulse runnable is posted after 125 ms, so it starts 25 ms before the 150
                    // ms fade ends.
                    binding.whiteWinkIv.postDelayed(WinkPulseRunnable(this@ViewHolderDejavu), 125L)


                    // Blocks further wink taps on this cell. bind makes the button clickable again
                    // only for a row that is not winked and not an area match.
                    binding.winkBtn.isClickable = false
                } else {
                    // Subscribers without an available boost see nothing, since showWinkPaywall
                    // acts only for non-subscribers.
                    showWinkPaywall(this@DejavuAdapter)
                }
            })
            constraintSet.clone(binding.constraintLayout)
        }

        /**
         * Draws one person row. The three branches (winked, area match, plain) rebuild the message
         * button. After that, the picture, distance label, subtitle and name are set the same way
         * for all rows. Holders are reused, so each branch resets the views it depends on.
         */
        override fun bind(base: ModelHyperItemBase, position: Int) {
            this.base = base
            val dejavu = base.dejavu!!

            // Turns off layout transitions so swapping the button does not animate.
            directMsgButton.layoutTransition = null
            if (dejavu.winked) {
                newlyMet?.text = activity.resources.getStringArray(R.array.header_newly_met).bySex(dejavu.sex)

                binding.winkBtn.visibility = View.GONE
                binding.winkBtn.invalidate()
                binding.btnContainer.requestLayout()

                // The old button is removed and emptied so messageImage and messageText lose their
                // parent. A view that still has a parent cannot be added to the new button.
                binding.btnContainer.removeView(directMsgButton)
                directMsgButton.removeAllViews()

                // A winked row gets a full-width message button with a visible text label.
                directMsgButton = LinearLayout(activity).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        messageButtonSize)
                        .apply {
                            setMargins(0, messageMargin, 0, messageMargin)
                            gravity = Gravity.CENTER
                        }
                    setBackgroundResource(winkButtonBackground)
                    gravity = Gravity.CENTER
                    orientation = LinearLayout.HORIZONTAL
                    ViewCompat.setTransitionName(this, "directMsg")
                }

                // Width goes back to wrap content and alpha back to 1, undoing the alpha 0 set
                // when a wink starts on this reused label.
                binding.messageText.updateLayoutParams {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                binding.messageText.alpha = 1f
                binding.messageText.invalidate()
                binding.messageImage.setImageResource(R.drawable.ic_message_white_18dp)
                directMsgButton.addView(binding.messageImage)
                directMsgButton.addView(binding.messageText)

                // Gives the new button the id of the layout's original message button.
                directMsgButton.id = R.id.dmBtn
                attachClickListeners(directMsgButton)

                binding.messageText.visibility = View.VISIBLE
                binding.messageText.setText(R.string.hyperlocal_dejavu_message)
                binding.btnContainer.addView(directMsgButton)
                binding.btnContainer.requestLayout()
            } else if (dejavu.area) {
                binding.winkBtn.visibility = View.GONE
                binding.winkBtn.invalidate()
                binding.btnContainer.requestLayout()

                binding.btnContainer.removeView(directMsgButton)
                directMsgButton.removeAllViews()

                directMsgButton = LinearLayout(activity).apply {
                    layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            messageButtonSize
                    ).apply {
                        setMargins(0, messageMargin, 0, messageMargin)
                        gravity = Gravity.CENTER
                    }
                    // The cast requires wink_btn_blue to inflate as a GradientDrawable, whose
                    // colour is then set to spotted_light_blue.
                    setBackgroundResource(R.drawable.wink_btn_blue)
                    (background as GradientDrawable).setColor(ContextCompat.getColor(
                      activity,
                      R.color.spotted_light_blue
                    ))
                    gravity = Gravity.CENTER
                    orientation = LinearLayout.HORIZONTAL
                    ViewCompat.setTransitionName(this, "directMsg")
                }

                binding.messageText.updateLayoutParams {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                binding.messageText.alpha = 1f
                binding.messageText.invalidate()
                binding.messageImage.setImageResource(R.drawable.ic_magic_wand)
                directMsgButton.addView(binding.messageImage)
                directMsgButton.addView(binding.messageText)

                directMsgButton.id = R.id.areaBtn
                attachClickListeners(directMsgButton)

                binding.messageText.visibility = View.VISIBLE
                binding.messageText.setText(R.string.hyperlocal_dejavu_reveal)

                binding.btnContainer.addView(directMsgButton)
                binding.btnContainer.requestLayout()
            } else {
                newlyMet?.text = activity.resources.getStringArray(R.array.header_newly_met).bySex(dejavu.sex)

                // Resets the wink button's clickability and the scale and alpha of its icon and
                // shade, which a wink in an earlier binding of this holder may have changed.
                binding.winkBtn.visibility = View.VISIBLE
                binding.winkBtn.isClickable = true
                binding.winkIv.scaleY = 1f
                binding.winkIv.scaleX = 1f
                binding.winkIv.alpha = 1f
                binding.winkShade.alpha = 1f
                binding.winkShade.scaleY = 1f
                binding.winkShade.scaleX = 1f

                binding.btnContainer.removeView(directMsgButton)
                directMsgButton.removeAllViews()

                // A plain row gets a square message button, messageButtonSize on each side, with
                // the stream buttons margin on its right.
                directMsgButton = LinearLayout(activity).apply {
                    layoutParams = FrameLayout.LayoutParams(messageButtonSize, messageButtonSize)
                        .apply {
                            setMargins(0, messageMargin, streamButtonsMargin, messageMargin)
                            gravity = Gravity.CENTER
                        }
                    setBackgroundResource(winkButtonBackground)
                    gravity = Gravity.CENTER
                    id = R.id.dmBtn
                    orientation = LinearLayout.HORIZONTAL
                    ViewCompat.setTransitionName(this, "directMsg")
                }

                binding.messageImage.setImageResource(R.drawable.ic_message_white_18dp)
                directMsgButton.addView(binding.messageImage)
                directMsgButton.addView(binding.messageText)

                attachClickListeners(directMsgButton)

                // The label stays hidden in the small square button.
                binding.messageText.visibility = View.GONE
                binding.btnContainer.addView(directMsgButton)
                binding.btnContainer.requestLayout()

                // Posted so it runs after the container has been laid out with the new button.
                binding.btnContainer.post(ButtonContainerRunnable(8, this, binding.btnContainer))
            }

            // Example: position 7 takes index 7 % 5 = 2, the "1:1" ratio.
            val aspectRatio = aspectRatios[position % aspectRatios.size]
            constraintSet.setDimensionRatio(R.id.pictureContainer, aspectRatio)
            constraintSet.applyTo(binding.constraintLayout)
            binding.picture.load(BaseUrlProvider.parseUrl(dejavu.profile_picture)) {
                placeholder(R.drawable.placeholder_blurred)
                error(R.drawable.placeholder_blurred)
            }
            // Shows one more than the size of pictures, e.g. 3 entries show "4". With no entries
            // the counter is hidden.
            val pictureCount = dejavu.pictures.size
            if (pictureCount > 0) {
                binding.pictureCount.visibility = View.VISIBLE
                binding.pictureCount.text = (pictureCount + 1).toString()
            } else {
                binding.pictureCount.visibility = View.GONE
            }
            // The row must have an approximate timepoint. Its time is in seconds, hence the
            // multiplication by 1000 below.
            val approximateTimepoint = dejavu.approximate_timepoint!!

            // limit records which nearby bucket is shown: 250, 500, or 0 when no distance is
            // shown.
            var limit = DEFAULT_FLAG
            val distanceTv = binding.distanceTv
            val latitude = approximateTimepoint.latitude
            val longitude = approximateTimepoint.longitude
            val timeSeconds = approximateTimepoint.time
            if (!dejavu.area_badge) {
                // No current location, or a timepoint older than 43,200,000 ms (12 hours), hides
                // the distance.
                if (location == null || System.currentTimeMillis() - timeSeconds * 1000 > 43200000) {
                    distanceTv.visibility = View.GONE
                    limit = 0
                } else {
                    val distanceResults = FloatArray(1)
                    Location.distanceBetween(
                            location!!.latitude, location!!.longitude,
                            latitude, longitude,
                            distanceResults
                    )
                    val distance = distanceResults[0].toInt()
                    distanceTv.visibility = View.VISIBLE

                    if (UnitSystemHolder.getUnitSystem() == DistanceUnit.Imperial) {
                        // Metres are converted to yards. Example: 400 m gives 437 yd, below 500,
                        // so "250" yards is shown; 800 m gives 875 yd and "500". 950 m gives 1039
                        // yd and is hidden, while in metric it would show "500".
                        val imperialDistance = (distance * 1.09361f).roundToInt()
                        if (imperialDistance < 500) {
                            distanceTv.text = activity.resources.getString(
                                    R.string.userprofile_nearbynow_base,
                                    activity.resources.getString(R.string.unit_abbr_yard, 250)
                            )
                        } else if (imperialDistance < 1000) {
                            distanceTv.text = activity.resources.getString(
                                    R.string.userprofile_nearbynow_base,
                                    activity.resources.getString(R.string.unit_abbr_yard, 500)
                            )
                        } else {
                            // Distances of 1000 units or more are hidden rather than shown.
                            distanceTv.visibility = View.GONE
                        }
                    } else {
                        if (distance < 500) {
                            distanceTv.text = activity.resources.getString(
                                    R.string.userprofile_nearbynow_base,
                                    activity.resources.getString(R.string.unit_abbr_metre, 250)
                            )
                        } else if (distance < 1000) {
                            distanceTv.text = activity.resources.getString(
                                    R.string.userprofile_nearbynow_base,
                                    activity.resources.getString(R.string.unit_abbr_metre, 500)
                            )
                        } else {
                            distanceTv.visibility = View.GONE
                        }
                    }

                    // Recomputes the same buckets as the label above, so limit matches what was
                    // shown.
                    limit = if (UnitSystemHolder.getUnitSystem() == DistanceUnit.Imperial) {
                        val imperialDistance = (distance * 1.09361f).roundToInt()
                        if (imperialDistance < 500) {
                            250
                        } else if (imperialDistance < 1000) {
                            500
                        } else {
                            0
                        }
                    } else {
                        if (distance < 500) {
                            250
                        } else if (distance < 1000) {
                            500
                        } else {
                            0
                        }
                    }
                }
            } else {
                // An in-area badge never shows a distance.
                limit = 0
                distanceTv.visibility = View.GONE
            }
            // cityTv is set only when a last seen location exists.
            dejavu.last_seen_location?.let { lastSeenLocation ->
                cityTv?.text = lastSeenLocation.title
            }
            // The in-area label is used only for an unwinked area match with the badge. In that
            // case the subtitle below is not computed.
            if (!dejavu.winked && dejavu.area_badge && dejavu.area) {
                // If the other user has an in-area badge, display in-area text.
                newlyMet?.setBackgroundResource(R.drawable.shape_nearby_blue_70_percent)
                newlyMet?.setText(R.string.header_area)
                newlyMet?.visibility = View.VISIBLE
                timeTv?.visibility = View.GONE
            } else {
                newlyMet?.setBackgroundResource(R.drawable.shape_default_rounded_70_percent)
                val crossedPaths = dejavu.crossed_paths
                var bottomSubtitle: String
                // While show_new_until is in the future, the newly met label is shown and the
                // subtitle starts empty.
                if (dejavu.show_new_until > System.currentTimeMillis()) {
                    newlyMet?.visibility = View.VISIBLE
                    timeTv?.visibility = View.GONE
                    bottomSubtitle = ""
                } else if (limit == 0) {
                    bottomSubtitle = TimeFormatter.formatLastSeenWithDistance(dejavu.lastSeen, true, limit)
                    newlyMet?.visibility = View.GONE
                    timeTv?.visibility = View.VISIBLE
                } else {
                    // When a nearby distance is shown, the subtitle starts empty and the
                    // visibility of both labels is left as it was.
                    bottomSubtitle = ""
                }
                // Counts above five are written as "5+", while the plural form is still chosen
                // from the real count; e.g. 7 gives the "5+" text. Counts 1 to 5 show the number
                // itself and 0 adds nothing. Parts are joined with a bullet.
                if (crossedPaths > 5) {
                    if (bottomSubtitle.isNotEmpty()) {
                        bottomSubtitle += " \u2022 "
                    }
                    bottomSubtitle += AppContextHolder.getApplication().resources.getQuantityString(
                            R.plurals.crossed_x_times,
                            crossedPaths,
                            "5+"
                    )
                } else if (crossedPaths > 0) {
                    if (bottomSubtitle.isNotEmpty()) {
                        bottomSubtitle += " \u2022 "
                    }
                    bottomSubtitle += AppContextHolder.getApplication().resources.getQuantityString(
                            R.plurals.crossed_x_times,
                            crossedPaths,
                            crossedPaths
                    )
                }
                timeTv?.text = bottomSubtitle
            }
            // Age is shown only from 18 to 80; otherwise the first name stands alone.
            binding.nameTv.text = if (dejavu.age in 18..80) {
                activity.resources.getString(R.string.misc_comma_int, dejavu.firstname, dejavu.age)
            } else {
                dejavu.firstname
            }
        }

        /**
         * Sets the debounced click listener and the touch listener on a message or reveal button.
         */
        fun attachClickListeners(directMsgButton: LinearLayout) {
            // The click listener is debounced, and the touch listener is the holder's single
            // TouchFeedbackListener.
            directMsgButton.setOnClickListener(
              DebouncedClickListener2(DejavuItemClickListener(this))
            )
            directMsgButton.setOnTouchListener(touchListener)
        }
    }

    /**
     * Header row at position 0. Its text is set once at creation, and onBindViewHolder only makes
     * it span the full width.
     */
    inner class HeaderViewHolder(binding: HintCellBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.text.setText(R.string.stream_people)
        }
    }

    /**
     * Same content as the compact holder; the two classes only give view types 7 and 4 separate
     * holders.
     */
    class WideExplanationHolder(binding: ExplanationCellBinding) :
            ExplanationViewHolder(binding)

    class CompactExplanationHolder(binding: ExplanationCellBinding) :
            ExplanationViewHolder(binding)

    abstract class ExplanationViewHolder(private val binding: ExplanationCellBinding) :
            BaseDejavuViewHolder(binding) {
        /**
         * Hides the time label of the included header.
         */
        init {
            binding.newlyMet.timeTv.visibility = View.GONE
        }

        /**
         * Shows the explanation's title and message, with each listed placeholder drawn as its
         * drawable. The row's explanation must be non-null.
         */
        override fun bind(listItem: ModelHyperItemBase, position: Int) {
            val explanation = listItem.explanation!!

            val message = explanation.message
            val formattedMessage = SpannableString(message)
            // Replace each placeholder in the message with its drawable.
            for (modelHyperExplanationDrawable in explanation.drawables) {
                // Only the first occurrence of each placeholder gets a span. Example: message "Tap
                // {wink} now" and placeholder "{wink}" give loc 4 and a span from 4 to 10.
                val loc = message.indexOf(modelHyperExplanationDrawable.placeholder)
                if (loc == -1) {
                    AppLog.printer.warn(
                            "placeholder missing? %s; %s; %s", modelHyperExplanationDrawable.placeholder,
                            modelHyperExplanationDrawable.id, message
                    )
                } else {
                    // The placeholder must be a key of drawableRes and the drawable must load,
                    // otherwise these assertions throw.
                    val drawableId = ModelHyperExplanationDrawable.drawableRes[modelHyperExplanationDrawable.placeholder]!!
                    val context = binding.root.context!!
                    val drawable = AppCompatResources.getDrawable(context, drawableId)!!
                    // The span covers the placeholder's characters, so the drawable is drawn in
                    // their place.
                    formattedMessage.setSpan(
                            DrawableSpan(drawable),
                            loc,
                            loc + modelHyperExplanationDrawable.placeholder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            binding.newlyMet.cityTv.text = explanation.title
            binding.text.text = formattedMessage
        }
    }

    /**
     * Own ad cell. Every clickable part hands this holder to AdClickedReference, and bind fills
     * the views from the row's spottedAd.
     */
    inner class SpottedAdViewHolder(private val binding: SpottedAdCellBinding) : BaseDejavuViewHolder(
        binding
    ) {
        var spottedAd: ModelAd? = null

        /** The adapter this ad cell belongs to. */
        val adapter: DejavuAdapter get() = this@DejavuAdapter


        /**
         * The same debounced handler goes on the root, the call to action, the header, the image
         * and the video.
         */
        init {
            listOf(
                    binding.root,
                    binding.adCta,
                    binding.header,
                    binding.adImage,
                    binding.adVideo
            )
                    .forEach { it.setOnClickListener(DebouncedClickListener2(AdClickedReference(this))) }
        }

        override fun bind(listItem: ModelHyperItemBase, position: Int) {
            // Ads take the full width of the grid.
            setFullSpan(this)

            spottedAd = listItem.spottedAd
            val ad = listItem.spottedAd
            // Without an ad, the views keep what an earlier bind put into them.
            if (ad == null) {
                AppLog.printer.warn("No advertisement? \u00af\\_(\u30c4)_/\u00af")
                return
            }
            binding.adTitle.text = ad.title
            binding.adBody.text = ad.text
            binding.adIcon.load(ad.header_image_url)
            // Image and text ads show the picture. Video ads keep the image's space as INVISIBLE
            // and start playback at once. Any other content type leaves the visibilities as they
            // were.
            when (ad.content_type) {
                "image", "text" -> {
                    binding.adImage.visibility = View.VISIBLE
                    binding.adVideoContainer.visibility = View.GONE
                    binding.adImage.load(ad.picture_url)
                }
                "video" -> {
                    binding.adImage.visibility = View.INVISIBLE
                    binding.adVideoContainer.visibility = View.VISIBLE
                    binding.adVideo.setVideoPath(ad.video_url)
                    binding.adVideo.requestFocus()
                    binding.adVideo.start()
                }
            }
            binding.adCta.text = ad.button_title
        }
    }

    /**
     * Native ad cell. The ad comes from the stream communicator by the row's adPosition, and the
     * ad id stored in adId marks what this holder already shows.
     */
    inner class FacebookAdViewHolder(private val binding: FbAdCellBinding) : BaseDejavuViewHolder(
        binding
    ) {
        override fun bind(listItem: ModelHyperItemBase, position: Int) {
            setFullSpan(this)

            val nativeAd = streamCommunicator.getNativeAd(listItem.adPosition)
            // An unavailable or unloaded ad leaves the cell as it is.
            if (nativeAd == null || !nativeAd.isAdLoaded) {
                AppLog.printer.info("nativeAd == null || !nativeAd.isAdLoaded()")
                return
            }
            // The same ad already bound is not set up and registered again.
            if (binding.adId.text == nativeAd.id) {
                AppLog.printer.info("holderFbAd.nativeAdId.getText() equals nativeAd.getId()")
                return
            }
            var ad1 = nativeAd.adSocialContext
            var ad2 = nativeAd.adBodyText
            // Both texts are required; if either is missing, the cell stays unfilled.
            if (ad1 == null || ad2 == null) {
                AppLog.printer.info("AdSocialContext == null || AdBody == null")
                return
            }
            // Drop texts that are links.
            if (ad1.startsWith("http") || ad1.startsWith("www")) {
                // Link-like texts become empty but still take part in the length comparison below.
                ad1 = ""
            }
            if (ad2.startsWith("http") || ad2.startsWith("www")) {
                ad2 = ""
            }
            // The shorter text goes into the social context line and the longer one into the body;
            // with equal lengths ad2 goes to the social context. Example: "Join 2k" against a
            // longer body keeps that order.
            if (ad1.length < ad2.length) {
                binding.adSocialContext.text = ad1
                binding.adBody.text = ad2
            } else {
                binding.adSocialContext.text = ad2
                binding.adBody.text = ad1
            }
            binding.adId.text = nativeAd.id
            // INVISIBLE keeps the button's space when there is no call to action.
            binding.adCta.visibility =
                    if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            binding.adCta.text = nativeAd.adCallToAction
            binding.adSponsored.text = nativeAd.sponsoredTranslation
            val advertiserName = nativeAd.advertiserName ?: ""
            // A blank or whitespace-only advertiser name falls back to the sponsored label.
            binding.adTitle.text = if (TextUtils.getTrimmedLength(advertiserName) <= 0) {
                nativeAd.sponsoredTranslation
            } else {
                advertiserName
            }

            // A failed registration is logged and the rest of the bind continues.
            try {
                nativeAd.registerViewForInteraction(
                        itemView,
                        binding.adMedia,
                        binding.adIcon
                )
            } catch (throwable: Throwable) {
                AppLog.printer.error(
                      "%s, %s, %s, %s", throwable, nativeAd.advertiserName, nativeAd.advertiserName, nativeAd.id, nativeAd.placementId
                )
            }

            // The ad options view is added only once per holder, however often the holder is
            // rebound.
            if (binding.adChoicesContainer.childCount == 0) {
                binding.adChoicesContainer.addView(AdOptionsView(activity, nativeAd, null))
            }
        }
    }

    companion object {
        /**
         * Used as index 0 into skuIds and as the starting value of firstNewerIndex and of limit in
         * bind.
         */
        const val DEFAULT_FLAG = 0

        /**
         * Preference key for the oldest sort index that loadData compares rows against.
         */
        private const val OLDEST_SORT_INDEX = "oldest_sort_index"

        /**
         * A null item, or one failing the RealmObject.isValid check, is not actionable. "djv" and "flirt" items
         * also need their dejavu or zenreNix to pass that check. Other types need only the first
         * check.
         */
        fun isActionable(listItem: ModelHyperItemBase?): Boolean {
            if (!RealmObject.isValid(listItem)) {
                return false
            }
            // Only "djv" and "flirt" rows need a second object checked; every other type is
            // actionable once the row itself is valid.
            return when {
                listItem!!.type == "djv" -> {
                    RealmObject.isValid(listItem.dejavu)
                }
                listItem.type == "flirt" -> {
                    RealmObject.isValid(listItem.zenreNix)
                }
                else -> true
            }
        }

        /**
         * Only non-subscribers are sent to the paywall, with the winks reason. For subscribers
         * this call does nothing.
         */
        fun showWinkPaywall(adapter: DejavuAdapter) {
            if (!Subscription.isSubscribed()) {
                val winkPaywallintent = Intent(adapter.activity, IabActivity::class.java)
                winkPaywallintent.putExtra("paywall_source", "out_of_winks")
                winkPaywallintent.putExtra("boost_reason", PaywallSource.WINKS)
                adapter.activity.startActivity(winkPaywallintent)
            }
        }

        /**
         * Makes the item of [holder] span all columns of the staggered grid.
         *
         * @param holder View holder whose item is made a full span element.
         */
        fun setFullSpan(holder: RecyclerView.ViewHolder) {
            // The cast requires the RecyclerView to use a StaggeredGridLayoutManager. Assigning
            // the params back makes the view request a new layout.
            val layoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
            holder.itemView.layoutParams = layoutParams
        }
    }
}
