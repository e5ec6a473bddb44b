/*
 * Shows an in-app purchase paywall for subscription packages or for consumable credits such as
 * messages and area reveals, and hands the package the user picks to the host activity.
 * onCreateView reads the consumable type and a screen-variant character ('a', 'b' or 'z'), then
 * inflates the matching layout. onViewCreated attaches the click handlers, and the package buttons
 * stay unclickable until showPaymentPackages fills package0 to package3 from a sorted list and
 * re-enables them. selectPackage1 and startPurchase share selectedPackage and pass the chosen
 * package to purchaseListener. A sticky EventBus subscription drives the progress overlay, and a
 * shared custom-tabs connection, bound in onStart and unbound in onStop, opens links.
 */
package de.tallator.bibflirt.ui.payments

import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import ui.TextColorHelper as ColorUtils
import coil.load
import com.evernote.android.state.State
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.payment.ModelPaymentPackage
import de.tallator.bibflirt.ui.common.GenderEnum
import logging.AppLog
import api.Subscription
import app.payment.CloseCreditsClickHandler
import app.payment.ConsumableType
import app.payment.CreditsFragmentBase
import app.payment.DismissCreditsClickHandler
import app.payment.FinishCreditsClickHandler
import app.payment.PackageOrderComparator
import app.payment.PackageOrderComparatorAlt
import app.payment.PaywallSource
import app.payment.PurchaseLifetimeClickHandler
import app.payment.RefreshClickHandler
import app.payment.ReloadClickHandler
import app.payment.SelectDefaultPackageClickHandler
import app.payment.SelectPackageClickHandler
import app.payment.SelectSecondPackageClickHandler
import app.payments.CloseTimerCoroutine
import app.async.ExceptionHandlers
import app.core.getViewLifecycleScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.core.PriceFormatter
import app.core.AppUtils
import app.async.HelpTopic
import app.core.openCustomTab
import android.text.style.TypefaceSpan
import app.core.DebouncedClickListener
import app.core.PaymentUtils
import app.core.lazyFragmentBinding
import app.core.lazyFragmentLayout
import app.core.parseUrl
import app.ui.TextStyles
import app.analytics2.Analytics
import app.binding.FragmentBuyAdditionalMessagesBinding
import app.binding.FragmentBuyAreaRevealsBinding
import app.binding.FragmentIabABinding
import app.binding.FragmentIabBBinding
import app.binding.FragmentIabFreeWeekLimitBinding
import app.binding.IabDialogBinding
import app.binding.ItemBoostBinding
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency

/**
 * Several layouts share this fragment, so views read through lazyFragmentBinding are nullable and
 * are reached with ?. or !!. Views read through lazyFragmentLayout are used without null checks,
 * so every layout this fragment inflates must contain them. config and profile are lateinit and
 * must be assigned before onCreateView runs.
 */
class IabCreditsFragment : CreditsFragmentBase() {

    val root by lazyFragmentLayout<ViewGroup>(R.id.root)
    /**
     * Header pager that shows the BoostAdapter pages; headerVpIndicator below is attached to it in
     * onViewCreated.
     */
    val headerVp by lazyFragmentBinding<ViewPager2>(R.id.headerVp)
    private val headerVpIndicator by lazyFragmentBinding<TabLayout>(R.id.headerVpIndicator)
    /**
     * Container of the package buttons. showPaymentPackages makes it visible, showBillingError
     * hides it, and resetPackageStyles uses it as the transition root.
     */
    val btns by lazyFragmentLayout<ViewGroup>(R.id.iab_package_btns)
    private val titleTv by lazyFragmentBinding<TextView>(R.id.iabTitle)
    private val titleTv2 by lazyFragmentBinding<TextView>(R.id.iabTitle2)
    private val iabDescription by lazyFragmentBinding<TextView>(R.id.iab_description)
    private val subtitles by lazyFragmentBinding<LinearLayout>(R.id.subtitles)
    private val subtitle0 by lazyFragmentBinding<TextView>(R.id.subtitle0)
    private val subtitle1 by lazyFragmentBinding<TextView>(R.id.subtitle1)
    private val subtitle2 by lazyFragmentBinding<TextView>(R.id.subtitle2)
    private val subtitle3 by lazyFragmentBinding<TextView>(R.id.subtitle3)
    /**
     * First package button, which opens SelectPackageClickHandler. In variant 'a' its text0 holds
     * the package's special label and text1 holds the duration and price subtitle.
     */
    val package0Btn by lazyFragmentLayout<View>(R.id.iab_package_0_btn)
    val package0Tv0 by lazyFragmentLayout<TextView>(R.id.iab_package_0_text0)
    val package0Tv1 by lazyFragmentLayout<TextView>(R.id.iab_package_0_text1)
    /**
     * Hidden until a package payload carries a bubble text; the same holds for the other three
     * bubble views.
     */
    private val package0Bubble by lazyFragmentLayout<TextView>(R.id.iab_package_0_bubble)
    /**
     * Shown or hidden together with package1Btn at the end of showPaymentPackages; divider2
     * follows package2Btn the same way.
     */
    private val divider1 by lazyFragmentBinding<View>(R.id.divider1)
    val package1Btn by lazyFragmentBinding<View>(R.id.iab_package_1_btn)
    private val package1Tv0 by lazyFragmentBinding<TextView>(R.id.iab_package_1_text0)
    private val package1Tv1 by lazyFragmentBinding<TextView>(R.id.iab_package_1_text1)
    private val package1Bubble by lazyFragmentLayout<TextView>(R.id.iab_package_1_bubble)
    private val divider2 by lazyFragmentBinding<View>(R.id.divider2)
    val package2Btn by lazyFragmentBinding<View>(R.id.iab_package_2_btn)
    private val package2Tv0 by lazyFragmentBinding<TextView>(R.id.iab_package_2_text0)
    private val package2Tv1 by lazyFragmentBinding<TextView>(R.id.iab_package_2_text1)
    private val package2Bubble by lazyFragmentLayout<TextView>(R.id.iab_package_2_bubble)
    /**
     * Fourth slot. Variant 'a' fills it without a duration and with the store's preformatted
     * price, and a click opens PurchaseLifetimeClickHandler.
     */
    val package3Btn by lazyFragmentBinding<View>(R.id.iab_package_3_btn)
    private val package3Tv0 by lazyFragmentBinding<TextView>(R.id.iab_package_3_text0)
    private val package3Tv1 by lazyFragmentBinding<TextView>(R.id.iab_package_3_text1)
    private val package3Bubble by lazyFragmentLayout<TextView>(R.id.iab_package_3_bubble)
    val noThanksBtn by lazyFragmentBinding<View>(R.id.noThanksBtn)
    /** The seconds left before the close button shows (CloseTimerCoroutine). */
    val countdown: TextView? by lazyFragmentBinding<TextView>(R.id.countdown)
    /**
     * Disabled by showBillingError and enabled once showPaymentPackages has filled the buttons; a
     * click opens ReloadClickHandler.
     */
    val buyBtn by lazyFragmentBinding<Button>(R.id.buyBtn)
    /**
     * Filled only when paymentFor is 9, with the user_name argument inserted into the
     * free_week_limit_reached text.
     */
    private val freeWeekLimitTv by lazyFragmentBinding<TextView>(R.id.text)
    /**
     * Overlay toggled by showProgress; progressTv carries the message of the latest MessageEvent.
     */
    private val progressContainer by lazyFragmentLayout<ViewGroup>(R.id.progressContainer)
    private val progressTv by lazyFragmentLayout<TextView>(R.id.progressTv)
    /**
     * Subscription info text, which onViewCreated builds from an annotated string resource and
     * whose links open in a custom tab.
     */
    private val infoTv by lazyFragmentBinding<TextView>(R.id.infoTv)
    private val notNowBtn by lazyFragmentBinding<Button>(R.id.not_now_btn)
    private val noThanks by lazyFragmentBinding<Button>(R.id.no_thanks)
    private val billingErrorTv by lazyFragmentBinding<TextView>(R.id.billingErrorTv)
    private val profileImage by lazyFragmentBinding<ShapeableImageView>(R.id.profile_image)
    /**
     * The views from here to discountedPercentagePackage2 belong to the variant 'b' and consumable
     * layouts: each slot has a quantity, a unit label, a big and a small price, and an offer
     * label. resetPackageStyles and selectPackage1 recolour them to mark the selection.
     */
    val package0Quantity by lazyFragmentBinding<TextView>(R.id.package_0_quantity)
    val package1Quantity by lazyFragmentBinding<TextView>(R.id.package_1_quantity)
    val package2Quantity by lazyFragmentBinding<TextView>(R.id.package_2_quantity)
    private val packageSingleQuantity by lazyFragmentBinding<TextView>(R.id.package_single_quantity)
    val bigTextPrice0 by lazyFragmentBinding<TextView>(R.id.big_text_price_0)
    val bigTextPrice1 by lazyFragmentBinding<TextView>(R.id.big_text_price_1)
    val bigTextPrice2 by lazyFragmentBinding<TextView>(R.id.big_text_price_2)
    private val bigTextPriceSingle by lazyFragmentBinding<TextView>(R.id.big_text_price_single)
    val smallTextPrice0 by lazyFragmentBinding<TextView>(R.id.small_text_price_0)
    val smallTextPrice1 by lazyFragmentBinding<TextView>(R.id.small_text_price_1)
    val smallTextPrice2 by lazyFragmentBinding<TextView>(R.id.small_text_price_2)
    val packageType0 by lazyFragmentBinding<TextView>(R.id.package_0_type)
    val packageType1 by lazyFragmentBinding<TextView>(R.id.package_1_type)
    val packageType2 by lazyFragmentBinding<TextView>(R.id.package_2_type)
    private val packageTypeSingle by lazyFragmentBinding<TextView>(R.id.package_single_type)
    val offerText0 by lazyFragmentBinding<TextView>(R.id.offer_text_0)
    val offerText1 by lazyFragmentBinding<TextView>(R.id.offer_text_1)
    val offerText2 by lazyFragmentBinding<TextView>(R.id.offer_text_2)
    /**
     * Card shown instead of the three buttons when variant 'b' receives exactly one package.
     */
    private val singlePackage by lazyFragmentBinding<ConstraintLayout>(R.id.iab_single_package)
    private val singleDiscountPackage by lazyFragmentBinding<TextView>(R.id.discount_percentage)
    private val restorePurchaseBtn by lazyFragmentBinding<Button>(R.id.restore_purchase_btn)
    /**
     * Receives the "save N%" text that compares package1, and below it package2, against package0.
     */
    private val discountedPercentagePackage1 by lazyFragmentLayout<TextView>(R.id.discounted_percentage_package_1)
    private val discountedPercentagePackage2 by lazyFragmentLayout<TextView>(R.id.discounted_percentage_package_2)

    /**
     * Assigned in onViewCreated by casting the host activity, so that activity must implement
     * PurchaseListener. It receives the package to buy.
     */
    var purchaseListener: PurchaseListener? = null
    var creditsScreenVariant: Char = '\u0000'
    /**
     * Null means subscription packages; a non-null value selects the consumable layouts, the
     * analytics events and the credits labels.
     */
    var paymentType: ConsumableType? = null

    @State
    var paymentFor: Int = 0

    /**
     * The four slots match the four buttons by index. showPaymentPackages reassigns them after
     * sorting, so index 0 is always the first package in comparator order.
     */
    var package0: ModelPaymentPackage? = null
    var package1: ModelPaymentPackage? = null
    var package2: ModelPaymentPackage? = null
    var package3: ModelPaymentPackage? = null
    /**
     * In variant 'b', the first tap on a package only stores it here; a tap on the package already
     * stored starts the purchase.
     */
    var selectedPackage: ModelPaymentPackage? = null
    val firstPackage get() = package0
    val secondPackage get() = package1
    val thirdPackage get() = package2
    val fourthPackage get() = package3

    /**
     * onCreateView reads split_group from it, so it must be assigned before the view is created,
     * or the lateinit access throws.
     */
    lateinit var config: ModelConfig

    /**
     * Used as the profile argument of every analytics event and for the gender-specific benefit
     * texts in variant 'b'.
     */
    lateinit var profile: ModelProfile

    /**
     * Evaluated once when the fragment is constructed: "boost" for a subscribed user, otherwise
     * "freemium". It is reported as boost_type in the consumable events.
     */
    private val paywallVariant = if (Subscription.isSubscribed()) "boost" else "freemium"

    /**
     * Pager adapter with four fixed benefit pages. The icon, title and description arrays are
     * parallel and are indexed by position, so they must keep the same length as iconResIds, which
     * sets the item count.
     */
    class BoostAdapter : RecyclerView.Adapter<BoostAdapter.BoostViewHolder>() {

        private val iconResIds = intArrayOf(
            R.drawable.ic_subscribe_chat_100dp,
            R.drawable.ic_subscribe_paperplane_100dp,
            R.drawable.ic_subscribe_magic_100dp,
            R.drawable.ic_subscribe_smile_100dp
        )

        private val titleResIds = intArrayOf(
            R.string.activity_boost_messaging,
            R.string.activity_boost_post,
            R.string.activity_boost_people,
            R.string.activity_boost_ads,
        )

        private val descriptionResIds = intArrayOf(
            R.string.activity_boost_messaging_description,
            R.string.activity_boost_post_description,
            R.string.activity_boost_people_description,
            R.string.activity_boost_ads_description,
        )

        override fun getItemCount(): Int {
            return iconResIds.size
        }

        /**
         * Position 2, for example, binds the magic icon with the "people" title and its
         * description.
         */
        override fun onBindViewHolder(holder: BoostViewHolder, position: Int) {
            holder.binding.imageView4.setImageResource(iconResIds[position])
            holder.binding.title.setText(titleResIds[position])
            holder.binding.description.setText(descriptionResIds[position])
        }

        /**
         * The binding is inflated with attachToParent false because the RecyclerView attaches the
         * item view itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoostViewHolder {
            val context = parent.context
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val binding = ItemBoostBinding.inflate(inflater, parent, false)
            return BoostViewHolder(binding)
        }

        class BoostViewHolder(
            val binding: ItemBoostBinding
        ) : RecyclerView.ViewHolder(binding.root)
    }

    /**
     * The host activity implements this to start the purchase of the package it receives.
     */
    interface PurchaseListener {
        fun onPackageSelected(pkg: ModelPaymentPackage)
    }

    /**
     * Reads the paywall_source extra from the host activity's intent and yields null when there is
     * no activity, no extras or no such key; it is sent as an analytics parameter.
     */
    private fun paywallSource(): String? = activity?.intent?.extras?.getString("paywall_source")

    /**
     * Used when the package list is empty. INVISIBLE keeps the button area's space in the layout
     * while showing the error text.
     */
    fun showBillingError() {
        buyBtn?.isEnabled = false
        billingErrorTv?.visibility = View.VISIBLE
        btns.visibility = View.INVISIBLE
    }

    /**
     * onViewCreated turns clicks off and the end of showPaymentPackages turns them back on, so no
     * package can be tapped before the slots are filled.
     */
    fun setButtonsClickable(clickable: Boolean) {
        package0Btn.isClickable = clickable
        package1Btn?.isClickable = clickable
        package2Btn?.isClickable = clickable
        package3Btn?.isClickable = clickable
    }

    /**
     * Returns every variant-'b' price label, quantity and offer to the unselected grey colour and
     * plain backgrounds, so that selectPackage1 can then highlight a single slot. The delayed
     * transition on btns uses the default transition because null is passed.
     */
    fun resetPackageStyles() {
        listOf(
            offerText1, offerText2, package0Quantity, package1Quantity, package2Quantity,
            packageType0, packageType1, packageType2, bigTextPrice0, bigTextPrice1, bigTextPrice2,
            smallTextPrice0, smallTextPrice1, smallTextPrice2
        ).forEach { textView -> textView?.let { ColorUtils.setTextColor(this, R.color.gray_200, it) } }
        offerText1?.setBackgroundResource(R.drawable.paywall_white_rounded_corners_8dp)
        offerText2?.setBackgroundResource(R.drawable.paywall_white_rounded_corners_8dp)
        package0Btn.setBackgroundResource(R.drawable.rounded_rect_focusable_stroke_12_dp)
        package1Btn?.setBackgroundResource(R.drawable.rounded_rect_focusable_stroke_12_dp)
        package2Btn?.setBackgroundResource(R.drawable.rounded_rect_focusable_stroke_12_dp)
        TransitionManager.beginDelayedTransition(btns, null)
    }

    /**
     * Fills the package buttons from the list the caller supplies; the list is sorted in place, so
     * the caller sees the new order. A non-null paymentType takes the consumable path, which shows
     * credits and a flat price per package. Otherwise the subscription path shows durations, and
     * its layout depends on creditsScreenVariant. Both paths end by enabling the buttons and
     * setting each button's visibility from the package's available flag.
     */
    fun showPaymentPackages(paymentPackages: MutableList<ModelPaymentPackage>) {
        // Returns early when the fragment has no activity, because the steps below need resources
        // and requireContext.
        if (activity == null) return
        // Copies the property into a local, so the when below tests one stable value.
        val paymentType = paymentType
        // Set from package0 only. It then serves as the reference unit for every per-unit price
        // and suffix in variant 'b'.
        var durationUnit = ""

        if (paymentType != null) {
            // This first assignment, made before sorting, is what the screenview event reports.
            // Its product ids therefore follow the caller's order, and the event needs at least
            // three packages, each with sku_details.
            package2 = paymentPackages.getOrNull(2)
            package1 = paymentPackages.getOrNull(1)
            package0 = paymentPackages.getOrNull(0)

            when (paymentType) {
                ConsumableType.ADDITIONAL_MESSAGES -> Analytics.logProfileEvent(
                    requireContext(),
                    "additional_message_paywall_screenview",
                    profile,
                    "package1_product_id" to package0!!.sku_details!!.sku,
                    "package2_product_id" to package1!!.sku_details!!.sku,
                    "package3_product_id" to package2!!.sku_details!!.sku,
                    "boost_type" to paywallVariant,
                    "paywall_source" to paywallSource()
                )

                ConsumableType.AREA_REVEAL -> Analytics.logProfileEvent(
                    requireContext(),
                    "area_reveal_paywall_screenview",
                    profile,
                    "package1_product_id" to package0!!.sku_details!!.sku,
                    "package2_product_id" to package1!!.sku_details!!.sku,
                    "package3_product_id" to package2!!.sku_details!!.sku,
                    "boost_type" to paywallVariant,
                    "paywall_source" to paywallSource()
                )

                else -> {}
            }

            AppLog.d("paymentPackages: %s", paymentPackages.joinToString())

            // Sorting is skipped for zero or one package. sortWith reorders the caller's
            // MutableList itself.
            if (paymentPackages.size > 1) {
                paymentPackages.sortWith(PackageOrderComparator())
            }

            btns.visibility = View.VISIBLE
            // Reassigned after sorting, so the slots and buttons follow PackageOrderComparator's
            // order.
            package2 = paymentPackages.getOrNull(2)
            package1 = paymentPackages.getOrNull(1)
            package0 = paymentPackages.getOrNull(0)
            val credits0 = package0?.credits
            val credits1 = package1?.credits
            val credits2 = package2?.credits

            if (paymentPackages.isEmpty()) {
                showBillingError()
            } else {
                // Each slot shows its credits count, a label chosen by the consumable type and the
                // price built from priceAmountMicros and the currency code. Unavailable packages
                // leave their views as inflated.
                if (package0?.available == true) {
                    val skuDetails = package0!!.sku_details
                    package0Quantity?.text = credits0.toString()
                    packageType0!!.text = when (this.paymentType) {
                        ConsumableType.ADDITIONAL_MESSAGES -> getString(R.string.messages)
                        ConsumableType.AREA_REVEAL -> getString(R.string.reveals)
                        else -> ""
                    }
                    val price = PaymentUtils.formatPrice(
                        config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode
                    )
                    bigTextPrice0!!.text = price
                }
                if (package1?.available == true) {
                    val skuDetails = package1!!.sku_details
                    package1Quantity?.text = credits1.toString()
                    packageType1!!.text = when (this.paymentType) {
                        ConsumableType.ADDITIONAL_MESSAGES -> getString(R.string.messages)
                        ConsumableType.AREA_REVEAL -> getString(R.string.reveals)
                        else -> ""
                    }
                    val price = PaymentUtils.formatPrice(
                        config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode
                    )
                    bigTextPrice1!!.text = price
                }
                if (package2?.available == true) {
                    val skuDetails = package2!!.sku_details
                    package2Quantity?.text = credits2.toString()
                    packageType2!!.text = when (this.paymentType) {
                        ConsumableType.ADDITIONAL_MESSAGES -> getString(R.string.messages)
                        ConsumableType.AREA_REVEAL -> getString(R.string.reveals)
                        else -> ""
                    }
                    val price = PaymentUtils.formatPrice(
                        config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode
                    )
                    bigTextPrice2!!.text = price
                }
                // Preselects the second package. Under variant 'b' it is highlighted; under any
                // other variant selectPackage1 passes it straight to purchaseListener.
                buyBtn?.isEnabled = true
                selectPackage1()
            }
        } else {
            AppLog.d("paymentPackages: %s", paymentPackages.joinToString())

            if (paymentPackages.size > 1) {
                // Subscription packages use the alternate comparator and can fill all four slots.
                paymentPackages.sortWith(PackageOrderComparatorAlt())
            }

            btns.visibility = View.VISIBLE
            val halfSize = paymentPackages.size / 2
            package3 = paymentPackages.getOrNull(3)
            package2 = paymentPackages.getOrNull(2)
            package1 = paymentPackages.getOrNull(1)
            package0 = paymentPackages.getOrNull(0)

            // With only two packages, for example, duration0 and duration1 are set, package2!!
            // throws, and duration2 stays 0 while durationText2 stays null.
            var duration0 = 0
            var durationText0: String? = null
            var duration1 = 0
            var durationText1: String? = null
            var duration2 = 0
            var durationText2: String? = null
            try {
                duration0 = package0!!.duration
                durationUnit = package0!!.duration_unit
                durationText0 = PaymentUtils.formatDuration(duration0, durationUnit)
                duration1 = package1!!.duration
                durationText1 = PaymentUtils.formatDuration(duration1, package1!!.duration_unit)
                duration2 = package2!!.duration
                durationText2 = PaymentUtils.formatDuration(duration2, package2!!.duration_unit)
            } catch (e: Exception) {
                // missing packages leave the remaining durations unset
            }

            when (creditsScreenVariant) {
                'a' -> {
                    // Variant 'a': a special label fills text0 and turns the subtitle background
                    // pink, and without one text0 is hidden. The subtitle then combines "N weeks"
                    // text with the price that buildDurationPrice computes for that duration.
                    if (package0?.available == true) {
                        val skuDetails = package0!!.sku_details
                        val payload = package0!!.payload
                        val special = payload.special
                        if (special != null) {
                            package0Tv0.text = special
                            package0Tv1.setBackgroundResource(R.drawable.btn_pink_6dp_corner)
                        } else {
                            package0Tv0.visibility = View.GONE
                        }
                        val bubble = payload.bubble
                        if (bubble != null) {
                            package0Bubble.text = bubble
                            package0Bubble.visibility = View.VISIBLE
                        }
                        // Package0 passes durationUnit, which is its own unit; packages 1 and 2
                        // below pass their own duration_unit directly.
                        val price = PaymentUtils.buildDurationPrice(
                            config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode,
                            duration0, durationUnit
                        )
                        val weeks = context!!.resources.getString(
                            R.string.activity_iab_x_weeks, duration0, durationText0
                        )
                        package0Tv1.text = context!!.resources.getString(
                            R.string.activity_iab_btn_subtitle, weeks, price
                        )
                    }
                    if (package1?.available == true) {
                        val skuDetails = package1!!.sku_details
                        val payload = package1!!.payload
                        val special = payload.special
                        if (special != null) {
                            package1Tv0!!.text = special
                            package1Tv1!!.setBackgroundResource(R.drawable.btn_pink_6dp_corner)
                        } else {
                            package1Tv0!!.visibility = View.GONE
                        }
                        val bubble = payload.bubble
                        if (bubble != null) {
                            package1Bubble.text = bubble
                            package1Bubble.visibility = View.VISIBLE
                        }
                        val price = PaymentUtils.buildDurationPrice(
                            config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode,
                            package1!!.duration, package1!!.duration_unit
                        )
                        val weeks = context!!.resources.getString(
                            R.string.activity_iab_x_weeks, duration1, durationText1
                        )
                        val subtitleTv = package1Tv1!!
                        subtitleTv.text = context!!.resources.getString(
                            R.string.activity_iab_btn_subtitle, weeks, price
                        )
                    }
                    if (package2?.available == true) {
                        val skuDetails = package2!!.sku_details
                        val payload = package2!!.payload
                        val special = payload.special
                        if (special != null) {
                            package2Tv0!!.text = special
                            package2Tv1!!.setBackgroundResource(R.drawable.btn_pink_6dp_corner)
                        } else {
                            package2Tv0!!.visibility = View.GONE
                        }
                        val bubble = payload.bubble
                        if (bubble != null) {
                            package2Bubble.text = bubble
                            package2Bubble.visibility = View.VISIBLE
                        }
                        val price = PaymentUtils.buildDurationPrice(
                            config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode,
                            package2!!.duration, package2!!.duration_unit
                        )
                        val weeks = context!!.resources.getString(
                            R.string.activity_iab_x_weeks, duration2, durationText2
                        )
                        val subtitleTv = package2Tv1!!
                        subtitleTv.text = context!!.resources.getString(
                            R.string.activity_iab_btn_subtitle, weeks, price
                        )
                    }
                    // The fourth package has no duration. Its subtitle inserts skuDetails.price,
                    // the store's preformatted price string, into subscription_forever_free_only.
                    if (package3?.available == true) {
                        val skuDetails = package3!!.sku_details
                        val payload = package3!!.payload
                        val special = payload.special
                        if (special != null) {
                            package3Tv0!!.text = special
                            package3Tv1!!.setBackgroundResource(R.drawable.btn_pink_6dp_corner)
                        } else {
                            package3Tv0!!.visibility = View.GONE
                        }
                        val bubble = payload.bubble
                        if (bubble != null) {
                            package3Bubble.text = bubble
                            package3Bubble.visibility = View.VISIBLE
                        }
                        val subtitleTv = package3Tv1!!
                        subtitleTv.text = context!!.resources.getString(
                            R.string.subscription_forever_free_only, skuDetails!!.price
                        )
                    }
                }

                'b' -> {
                    // Variant 'b' has two layouts: a single-package card when the list has exactly
                    // one entry, and the three-button layout otherwise.
                    if (paymentPackages.isEmpty()) {
                        showBillingError()
                    } else {
                        if (paymentPackages.size == 1) {
                            // Only the first three buttons and offers are hidden. package0Btn
                            // stays INVISIBLE because the visibility pass at the end of this
                            // method skips slot 0 for a one-element list.
                            package0Btn.visibility = View.INVISIBLE
                            package1Btn?.visibility = View.INVISIBLE
                            package2Btn?.visibility = View.INVISIBLE
                            offerText0?.visibility = View.INVISIBLE
                            offerText1?.visibility = View.INVISIBLE
                            offerText2?.visibility = View.INVISIBLE
                            singlePackage?.visibility = View.VISIBLE
                            titleTv2?.setText(R.string.special_offer)
                            titleTv2?.maxLines = 1
                            iabDescription?.visibility = View.VISIBLE

                            val skuDetails = package0!!.sku_details
                            val config = config
                            val introductoryPrice = skuDetails!!.introductoryPriceAmountMicros
                            val currencyCode = skuDetails.priceCurrencyCode
                            val currencyFormat = NumberFormat.getCurrencyInstance()
                            if (!currencyCode.isNullOrBlank()) {
                                currencyFormat.currency = Currency.getInstance(currencyCode)
                            } else {
                                AppLog.w(
                                    "currencyCode is null for microCurrency:%s, duration:%s, duration_unit:%s",
                                    introductoryPrice, duration0, durationUnit
                                )
                            }
                            currencyFormat.roundingMode = RoundingMode.CEILING
                            currencyFormat.format(
                                PaymentUtils.adjustPrice(config, introductoryPrice.toDouble() / duration0 / 1E06)
                            )

                            // The card shows package0's duration count and formatted unit text.
                            packageSingleQuantity?.text = duration0.toString()
                            packageTypeSingle!!.text = durationText0
                            // The label is the localized "save" word followed by a fixed " 50%";
                            // no prices are compared here.
                            val discount = getString(R.string.misc_save) + " 50%"
                            singleDiscountPackage?.text = discount
                            val price = PaymentUtils.formatPrice(
                                this.config, skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode
                            )
                            if (10019 >= this.config.android_review_version) {
                                bigTextPriceSingle!!.text = price
                            } else {
                                bigTextPriceSingle!!.text = price
                            }

                            Analytics.logProfileEvent(
                                requireContext(),
                                "boost_paywall_screenview",
                                profile,
                                "package1_product_id" to package0!!.sku_details!!.sku,
                                "paywall_source" to paywallSource()
                            )

                            // A pass in which selectedPackage already equals package0 starts the
                            // purchase. Otherwise package0 only becomes the selection, and the
                            // card gets no highlight styling.
                            if (selectedPackage == package0) {
                                startPurchase()
                            } else {
                                selectedPackage = package0
                            }
                        } else {
                            // Three-button layout. package0's per-unit price passes durationUnit
                            // as both unit arguments, so it is stated in its own unit.
                            if (package0?.available == true) {
                                val skuDetails = package0!!.sku_details
                                val unitSuffix = PaymentUtils.unitSuffix(requireContext(), durationUnit)
                                val pricePerUnit = PaymentUtils.formatPricePerUnit(
                                    config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode,
                                    duration0, durationUnit, durationUnit
                                )
                                package0Quantity?.text = duration0.toString()
                                packageType0!!.text = durationText0
                                package0?.payload?.special?.let {
                                    offerText0?.visibility = View.VISIBLE
                                    offerText0?.text = it
                                }
                                // When config.android_review_version is at most 10019, the big
                                // text shows the full price. Above that, it shows the per-unit
                                // price with the unit suffix, and the small text repeats the
                                // per-unit price, which for package0 differs from packages 1 and
                                // 2.
                                if (10019 >= config.android_review_version) {
                                    val price = PaymentUtils.formatPrice(
                                        config, skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode
                                    )
                                    bigTextPrice0!!.text = price
                                } else {
                                    bigTextPrice0!!.text = pricePerUnit + unitSuffix
                                    smallTextPrice0!!.text = pricePerUnit
                                }
                            }
                            if (package1?.available == true) {
                                val skuDetails = package1!!.sku_details
                                val unitSuffix = PaymentUtils.unitSuffix(requireContext(), durationUnit)
                                // Each package passes its own duration_unit as the first unit
                                // argument, and package0's unit is the last argument for every
                                // slot. The unit suffix also comes from package0's unit.
                                val pricePerUnit = PaymentUtils.formatPricePerUnit(
                                    config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode,
                                    duration1, package1!!.duration_unit, durationUnit
                                )
                                package1Quantity?.text = duration1.toString()
                                packageType1!!.text = durationText1
                                // The saving text compares package1 against package0 through
                                // PaymentUtils.discountPercentage and needs package0 to be
                                // present.
                                val saving = getString(R.string.misc_save) + " " +
                                    PaymentUtils.discountPercentage(package0!!, package1!!) + "%"
                                discountedPercentagePackage1.text = saving
                                package1?.payload?.special?.let {
                                    offerText1?.visibility = View.VISIBLE
                                    offerText1?.text = it
                                }
                                // In the upper version range, packages 1 and 2 show the per-unit
                                // price large and the full price small.
                                val price = PaymentUtils.formatPrice(
                                    config, skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode
                                )
                                if (10019 >= config.android_review_version) {
                                    bigTextPrice1!!.text = price
                                } else {
                                    bigTextPrice1!!.text = pricePerUnit + unitSuffix
                                    smallTextPrice1!!.text = price
                                }
                            }
                            if (package2?.available == true) {
                                val skuDetails = package2!!.sku_details
                                val unitSuffix = PaymentUtils.unitSuffix(requireContext(), durationUnit)
                                val pricePerUnit = PaymentUtils.formatPricePerUnit(
                                    config, skuDetails!!.priceAmountMicros, skuDetails.priceCurrencyCode,
                                    duration2, package2!!.duration_unit, durationUnit
                                )
                                package2Quantity?.text = duration2.toString()
                                packageType2!!.text = durationText2
                                val saving = getString(R.string.misc_save) + " " +
                                    PaymentUtils.discountPercentage(package0!!, package2!!) + "%"
                                discountedPercentagePackage2.text = saving
                                package2?.payload?.special?.let {
                                    offerText2?.visibility = View.VISIBLE
                                    offerText2?.text = it
                                }
                                val price = PaymentUtils.formatPrice(
                                    config, skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode
                                )
                                if (10019 >= config.android_review_version) {
                                    bigTextPrice2!!.text = price
                                } else {
                                    bigTextPrice2!!.text = pricePerUnit + unitSuffix
                                    smallTextPrice2!!.text = price
                                }
                            }

                            // Reports all three product ids, so this layout needs at least three
                            // packages, each with sku_details.
                            Analytics.logProfileEvent(
                                requireContext(),
                                "boost_paywall_screenview",
                                profile,
                                "package1_product_id" to package0!!.sku_details!!.sku,
                                "package2_product_id" to package1!!.sku_details!!.sku,
                                "package3_product_id" to package2!!.sku_details!!.sku,
                                "paywall_source" to paywallSource()
                            )
                            // The variant here is 'b', so this highlights package1, or starts its
                            // purchase if package1 is already the selection.
                            selectPackage1()
                        }
                        buyBtn?.isEnabled = true
                    }
                }

                'z' -> {
                    // Variant 'z' uses only package0, which must exist. Its subtitle shows the
                    // price from formatDiscountedPrice in the activity_iab_btn_subtitle2 text.
                    if (package0!!.available) {
                        val skuDetails = package0!!.sku_details
                        val special = package0!!.payload.special
                        if (special != null) {
                            package0Tv0.text = special
                            package0Tv1.setBackgroundResource(R.drawable.btn_pink_6dp_corner)
                        } else {
                            package0Tv0.visibility = View.GONE
                        }
                        val price = PaymentUtils.formatDiscountedPrice(
                            config, skuDetails!!.priceAmountMicros, 0.0, skuDetails.priceCurrencyCode
                        )
                        package0Tv1.text = context!!.resources.getString(
                            R.string.activity_iab_btn_subtitle2, price
                        )
                    }
                }
            }
        }

        // Runs on every path that gets past the activity check, including the billing-error path.
        setButtonsClickable(true)

        // Indices missing from the list leave their buttons as inflated. Unavailable packages are
        // removed from the layout with GONE, together with their dividers.
        paymentPackages.getOrNull(3)?.let {
            package3Btn?.visibility = if (it.available) View.VISIBLE else View.GONE
        }

        paymentPackages.getOrNull(2)?.let {
            package2Btn?.visibility = if (it.available) View.VISIBLE else View.GONE
            divider2?.visibility = if (it.available) View.VISIBLE else View.GONE
        }

        paymentPackages.getOrNull(1)?.let {
            package1Btn?.visibility = if (it.available) View.VISIBLE else View.GONE
            divider1?.visibility = if (it.available) View.VISIBLE else View.GONE
        }

        val firstPackage = paymentPackages.getOrNull(0)
        // Slot 0 is adjusted only when the list has two or more packages, which leaves the
        // single-package card layout as configured above.
        if (firstPackage != null && paymentPackages.size > 1) {
            package0Btn.visibility = if (firstPackage.available) View.VISIBLE else View.GONE
        }
    }

    /**
     * Picks and inflates the layout. The host must be an IabActivity, since the cast throws
     * otherwise, and config must already be set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = requireActivity() as IabActivity

        // consumableType comes from the host activity, and the variant comes from the split-group
        // configuration.
        paymentType = activity.consumableType
        creditsScreenVariant = config.split_group.credits_screen
        arguments?.run {
            paymentFor = this.getInt("payment_for")
        }
        // A payment_for argument of 9 always switches to the 'z' layout, whatever the configured
        // variant.
        if (paymentFor == 9) {
            creditsScreenVariant = 'z'
        }
        this.activity!!.window?.run {
            setBackgroundDrawableResource(R.color.transparent)
        }
        val dialog = IabDialogBinding.inflate(inflater, container)
        when (paymentType) {
            null -> when (creditsScreenVariant) {
                'a' -> FragmentIabABinding.inflate(inflater, (dialog.card as ViewGroup), true)

                'b' -> {
                    (dialog.card as ViewGroup).visibility = View.GONE
                    // Variant 'b' hides the dialog card and inflates full-screen into the dialog
                    // root. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to
                    // take effect.
                    val window = requireActivity().window
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.WHITE
                    FragmentIabBBinding.inflate(inflater, dialog.rootView, true)
                }

                'z' -> FragmentIabFreeWeekLimitBinding.inflate(inflater, (dialog.card as ViewGroup), true)

                else -> throw RuntimeException("no credit screen defined")
            }

            // Consumable layouts go into the card whatever the variant. Other consumable types
            // inflate nothing into the card.
            ConsumableType.ADDITIONAL_MESSAGES ->
                FragmentBuyAdditionalMessagesBinding.inflate(inflater, (dialog.card as ViewGroup), true)

            ConsumableType.AREA_REVEAL ->
                FragmentBuyAreaRevealsBinding.inflate(inflater, (dialog.card as ViewGroup), true)

            else -> {}
        }
        return dialog.root
    }

    /**
     * Registering with EventBus delivers any sticky MessageEvent to showProgress at once. Binding
     * the custom-tabs service lets the shared connection create customTabsSession before a link is
     * tapped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        CustomTabsClient.bindCustomTabsService(activity!!, "com.android.chrome", customTabsConnection)
    }

    /**
     * Mirrors onStart: unregisters from EventBus and unbinds the shared connection.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        try {
            activity!!.unbindService(customTabsConnection)
        } catch (e: IllegalArgumentException) {
            // the service was never bound, e.g. when Chrome is not installed
        }
    }

    /**
     * Attaches the click handlers, each wrapped in DebouncedClickListener and given this fragment.
     * It also starts the close-button timer, keeps the package buttons unclickable until
     * showPaymentPackages runs, and fills texts that depend on the arguments and the variant.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException when the host activity does not implement PurchaseListener.
        purchaseListener = activity as PurchaseListener

        package0Btn.setOnClickListener(DebouncedClickListener(SelectPackageClickHandler(this)))
        package1Btn?.setOnClickListener(DebouncedClickListener(RefreshClickHandler(this)))
        package2Btn?.setOnClickListener(DebouncedClickListener(SelectSecondPackageClickHandler(this)))
        package3Btn?.setOnClickListener(DebouncedClickListener(PurchaseLifetimeClickHandler(this)))
        singlePackage?.setOnClickListener(DebouncedClickListener(SelectDefaultPackageClickHandler(this)))

        noThanksBtn?.setOnClickListener(DebouncedClickListener(CloseCreditsClickHandler(this)))
        buyBtn?.setOnClickListener(DebouncedClickListener(ReloadClickHandler(this)))
        notNowBtn?.setOnClickListener(DebouncedClickListener(DismissCreditsClickHandler(this)))
        noThanks?.setOnClickListener(DebouncedClickListener(FinishCreditsClickHandler(this)))
        // Counts down config.split_group.credits_countdown seconds, then shows the close button.
        getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) { CloseTimerCoroutine(this@IabCreditsFragment)() }

        setButtonsClickable(false)

        if (paymentFor == 9) {
            val limitTv = freeWeekLimitTv!!
            // Bundle.getString with a default yields "User" when the argument is absent or null.
            val userName = arguments!!.getString("user_name", "User")
            limitTv.text = context!!.resources.getString(R.string.free_week_limit_reached, userName)
        }
        titleTv?.text = PaymentUtils.getString(R.string.activity_iab_get_boost)

        // Builds the info text from a styled resource. Each annotation with key "font" gets a
        // gray_400 colour span and a typeface span over the same range; for example, value
        // "great_vibes" selects that font, and unknown values fall back to open_sans_light. A
        // resource without markup is not a SpannedString, so the cast throws and the catch shows
        // the plain string.
        infoTv?.let { infoTv ->
            val textRes: Int? = R.string.subscription_info
            try {
                val text = textRes?.let { infoTv.context.getText(it) }
                val spannedText = text as SpannedString
                val annotations = spannedText.getSpans(0, spannedText.length, Annotation::class.java)
                val spannable = SpannableString(spannedText)
                for (annotation in annotations) {
                    if (annotation.key == "font") {
                        val colorSpan = ForegroundColorSpan(
                            ContextCompat.getColor(infoTv.context, R.color.gray_400)
                        )
                        val typeface = when (annotation.value) {
                            "great_vibes" -> ResourcesCompat.getFont(infoTv.context, R.font.great_vibes)
                            "open_sans" -> ResourcesCompat.getFont(infoTv.context, R.font.open_sans)
                            "open_sans_light" -> ResourcesCompat.getFont(infoTv.context, R.font.open_sans_light)
                            else -> ResourcesCompat.getFont(infoTv.context, R.font.open_sans_light)
                        }
                        spannable.setSpan(
                            colorSpan,
                            spannedText.getSpanStart(annotation),
                            spannedText.getSpanEnd(annotation),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable.setSpan(
                            typeface?.let { TypefaceSpan(it) },
                            spannedText.getSpanStart(annotation),
                            spannedText.getSpanEnd(annotation),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                infoTv.text = spannable
            } catch (e: Exception) {
                infoTv.text = textRes?.let { infoTv.context.getString(it) }
            }
        }
        // Tapped links open in a custom tab that uses the shared customTabsSession, which stays
        // null until the service has connected.
        infoTv?.movementMethod = object : AppUtils.UrlLinkMovementMethod() {
            override fun onLinkClicked(link: String) {
                link.toUri().openCustomTab(
                    activity!!,
                    customTabsSession
                )
            }
        }

        restorePurchaseBtn?.setOnClickListener(DebouncedClickListener { })

        // Starts the second button in the activated state, in line with the package1 preselection
        // in showPaymentPackages.
        package1Btn?.isActivated = true

        headerVp?.adapter = BoostAdapter()
        if (headerVp != null) {
            // The empty configuration lambda leaves the indicator tabs without text or icons.
            TabLayoutMediator(headerVpIndicator!!, headerVp!!) { _, _ -> }.attach()
        }
        // A pager_position argument other than -1 opens that page and styles the subtitle child at
        // the same index; the index must exist in subtitles.
        val position = arguments?.getInt("pager_position", -1) ?: -1
        if (position != -1) {
            headerVp?.currentItem = position
            if (subtitles != null) {
                TextStyles.applyUnreadStyle(subtitles!![position] as TextView)
            }
        }

        if (creditsScreenVariant == 'b' && paymentType == null) {
            // Variant-'b' subscription title chosen by the reason the activity was opened; a null
            // reason counts as GENERAL. Because the when is an expression over the enum, adding a
            // PaywallSource value requires a branch here.
            val titleRes = when ((requireActivity() as IabActivity).boostReason) {
                PaywallSource.GENERAL, null -> R.string.paywall_main_benefit
                PaywallSource.MESSAGES -> R.string.message_limitation_paywall
                PaywallSource.WINKS -> R.string.out_of_winks
                PaywallSource.AREA_REVEAL -> R.string.out_of_free_area_reveals
                PaywallSource.VISITORS -> R.string.access_your_visitors
                PaywallSource.CRUSHES -> R.string.reveal_crushes
            }
            titleTv2?.setText(titleRes)

            // Male profiles see a message benefit with the count 2 inserted, and all others see
            // the unlimited-messages text. The other three lines are the same for both.
            if (profile.gender == GenderEnum.MALE.value) {
                subtitle0?.text = getString(
                    R.string.messages_paywall_benefit,
                    2
                )
                subtitle1?.setText(R.string.crushes_visitors_paywall_benefits)
                subtitle2?.setText(R.string.area_reveals_paywall_benefits)
                subtitle3?.setText(R.string.unlimited_winks)
            } else {
                subtitle0?.setText(R.string.messages_paywall_benefits_unlimited)
                subtitle1?.setText(R.string.crushes_visitors_paywall_benefits)
                subtitle2?.setText(R.string.area_reveals_paywall_benefits)
                subtitle3?.setText(R.string.unlimited_winks)
            }
        }

        // Consumable layouts show the other user's photo from the user_image_url extra. If
        // parseUrl yields null, the avatar follows other_user_gender: "male" selects the male
        // avatar, and any other value, including none, selects the female one.
        if (paymentType != null) {
            val profileImageUrl = activity?.intent?.getStringExtra("user_image_url")
            val otherUserGender = activity?.intent?.getStringExtra("other_user_gender")

            val imageData: Any = profileImageUrl.parseUrl()
                ?: if (otherUserGender == "male") R.drawable.avatar_male else R.drawable.avatar_female
            profileImage?.load(imageData)
        }
    }

    /**
     * Sticky subscriber that runs on the main thread. A non-null message shows the overlay with
     * that text; a null message resets the text to the loading string and hides the overlay.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun showProgress(event: IabActivity.MessageEvent) {
        event.message?.let {
            progressTv.text = it
            progressContainer.visibility = View.VISIBLE
        } ?: run {
            progressTv.text =
                context!!.resources.getString(R.string.misc_loading)
            progressContainer.visibility = View.GONE
        }
    }

    /**
     * Outside variant 'b' this passes package1 straight to purchaseListener, and package1 must not
     * be null. In variant 'b', the first call restyles package1 in the highlight colours and
     * stores it as the selection, and a call when it is already selected starts the purchase.
     */
    fun selectPackage1() {
        if (creditsScreenVariant == 'b') {
            if (selectedPackage == package1) {
                startPurchase()
            } else {
                resetPackageStyles()
                package1Quantity?.let { ColorUtils.setTextColor(this, R.color.gray_400, it) }
                bigTextPrice1?.let { ColorUtils.setTextColor(this, R.color.gray_300, it) }
                packageType1?.let { ColorUtils.setTextColor(this, R.color.gray_400, it) }
                offerText1?.let { ColorUtils.setTextColor(this, R.color.gray_400, it) }
                smallTextPrice1?.let { ColorUtils.setTextColor(this, R.color.gray_400, it) }
                offerText1?.setBackgroundResource(R.drawable.gradient_rounded_corners_8_dp)
                package1Btn?.setBackgroundResource(R.drawable.rounded_rect_gold_stroke_12)
                selectedPackage = package1
            }
        } else {
            purchaseListener!!.onPackageSelected(package1!!)
        }
    }

    /**
     * Logs a purchase-initiated event named after the payment type and then hands selectedPackage
     * to purchaseListener. Any exception, such as a null selectedPackage, is logged and ends the
     * call without a purchase.
     */
    fun startPurchase() {
        try {
            when (paymentType) {
                null -> Analytics.logProfileEvent(
                    requireContext(),
                    "boost_purchase_initiated",
                    profile,
                    "product_id" to selectedPackage!!.sku_details!!.sku,
                    "paywall_source" to paywallSource()
                )

                ConsumableType.ADDITIONAL_MESSAGES -> Analytics.logProfileEvent(
                    requireContext(),
                    "additional_message_purchase_initiated",
                    profile,
                    "product_id" to selectedPackage!!.sku_details!!.sku,
                    "boost_type" to paywallVariant,
                    "paywall_source" to paywallSource()
                )

                ConsumableType.AREA_REVEAL -> Analytics.logProfileEvent(
                    requireContext(),
                    "area_reveal_purchase_initiated",
                    profile,
                    "product_id" to selectedPackage!!.sku_details!!.sku,
                    "boost_type" to paywallVariant,
                    "paywall_source" to paywallSource()
                )

                else -> {}
            }

            // Reached only when the analytics call above did not throw.
            purchaseListener!!.onPackageSelected(selectedPackage!!)

        } catch (e: Exception) {
            AppLog.e(null, e)
        }
    }

    // The paywall's links (app.payments' click handlers): legal and help pages, the subscription info.
    fun showPrivacy() = HelpTopic.Privacy.open(requireActivity(), customTabsSession)
    fun showTerms() = HelpTopic.Terms.open(requireActivity(), customTabsSession)
    fun showHelp() = HelpTopic.Faq.open(requireActivity(), customTabsSession)
    /**
     * Reveals the subscription info text that onViewCreated prepared.
     */
    fun showInfo() { infoTv?.visibility = View.VISIBLE }

    /**
     * The session and the connection live in the companion object, so every instance of this
     * fragment shares them.
     */
    companion object {
        var customTabsSession: CustomTabsSession? = null

        /**
         * One connection object is bound in each onStart and unbound in each onStop. On connect it
         * warms up the browser and stores a new session that has no callback.
         */
        val customTabsConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }
    }
}
