/*
 * Shows and edits discovery preferences. It builds its view bindings by hand, fills the labels and
 * the age slider from the shared DiscoveryPrefs instance, and shows either the people section or
 * the notes section depending on the "prefsType" intent extra. Click and slider handling lives in
 * separate listener classes that each receive this activity, and the update…Text methods redraw
 * labels from discoveryPrefs. A four-page BoostAdapter feeds the header pager, whose current page
 * startIabActivity passes on to IabActivity. The lateinit fields are set in onCreate, so no label
 * method may run before it.
 */
package de.tallator.bibflirt.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.evernote.android.state.State
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.slider.RangeSlider
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import api.Subscription
import app.base.BaseActivity
import app.core.PriceFormatter
import app.core.DebouncedClickListener
import app.binding.ActivityDiscoveryPreferencesBinding
import app.binding.IabIncludeBinding
import app.binding.ItemBoostBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import app.event.SubscriptionEvent
import app.profile.settings.AgeRangeSliderListener
import app.profile.settings.StartIabClick as BoostButtonClick
import app.profile.settings.DiscoveryGenderDialogClick
import app.profile.settings.DiscoveryVisibilityDialogClick
import app.profile.settings.StartIabClickAlt as HeaderPagerClick
import app.profile.settings.OptionChoiceClick
import app.profile.settings.SaveProfileClick
import app.profile.settings.TypeChoiceClick

class DiscoveryPreferencesActivity : BaseActivity() {

    /**
     * Inflated once, on first access, with no parent. missingId is set before each lookup, so when
     * one returns null, return@run leaves the block and the exception below names that ID.
     * scrollView and toolbar are only checked for presence and are not passed to the binding. If
     * the inflated root is not a ConstraintLayout, the cast throws ClassCastException instead.
     */
    val binding: ActivityDiscoveryPreferencesBinding by lazy {
        val view = layoutInflater.inflate(R.layout.activity_discovery_preferences, null, false)
        var missingId = 0
        run {
            missingId = R.id.boostLayout
            val boostLayout = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.buttonBoost
            val buttonBoost = ViewBindings.findChildViewById<Button>(view, missingId) ?: return@run
            missingId = R.id.layoutDejavuPrefs
            val layoutDejavuPrefs = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.layoutNotesPrefs
            val layoutNotesPrefs = ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
            missingId = R.id.loveNotesGenderForBtn
            val loveNotesGenderForBtn = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.loveNotesGenderForTv
            val loveNotesGenderForTv = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.loveNotesGenderFromBtn
            val loveNotesGenderFromBtn = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.loveNotesGenderFromTv
            val loveNotesGenderFromTv = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.loveNotesTypeBtn
            val loveNotesTypeBtn = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.loveNotesTypeTv
            val loveNotesTypeTv = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.peopleAgeRangeSlider
            val peopleAgeRangeSlider = ViewBindings.findChildViewById<RangeSlider>(view, missingId) ?: return@run
            missingId = R.id.peopleAgeTv
            val peopleAgeTv = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.peopleAgeView
            val peopleAgeView = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.peopleGenderBtn
            val peopleGenderBtn = ViewBindings.findChildViewById<FrameLayout>(view, missingId) ?: return@run
            missingId = R.id.peopleGenderTv
            val peopleGenderTv = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.savePrefsBtn
            val savePrefsBtn = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.scrollView
            ViewBindings.findChildViewById<ScrollView>(view, missingId) ?: return@run
            missingId = R.id.titleTv
            val titleTv = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.toolbar
            ViewBindings.findChildViewById<MaterialToolbar>(view, missingId) ?: return@run
            return@lazy ActivityDiscoveryPreferencesBinding(view as ConstraintLayout, boostLayout,
                    buttonBoost, layoutDejavuPrefs, layoutNotesPrefs, loveNotesGenderForBtn,
                    loveNotesGenderForTv, loveNotesGenderFromBtn, loveNotesGenderFromTv, loveNotesTypeBtn,
                    loveNotesTypeTv, peopleAgeRangeSlider, peopleAgeTv, peopleAgeView, peopleGenderBtn,
                    peopleGenderTv, savePrefsBtn, titleTv)
        }
        // Reached only when a lookup failed; missingId still holds the ID that was not found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    // The IAB header views are bound from the activity's root layout
    val iabBinding: IabIncludeBinding by lazy {
        // Reading binding.root here means the first use of iabBinding also triggers inflation of
        // the main binding. The same missingId scheme reports the first header view not found.
        val root = binding.root
        var missingId = 0
        run {
            missingId = R.id.headerVp
            val headerVp = ViewBindings.findChildViewById<ViewPager2>(root, missingId) ?: return@run
            missingId = R.id.headerVpIndicator
            val headerVpIndicator = ViewBindings.findChildViewById<TabLayout>(root, missingId) ?: return@run
            missingId = R.id.iabTitle
            val iabTitle = ViewBindings.findChildViewById<TextView>(root, missingId) ?: return@run
            return@lazy IabIncludeBinding(root, headerVp, headerVpIndicator, iabTitle)
        }
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    /**
     * Is the user subscribed
     */
    private var isSubscribed = false

    /**
     * Callback for when subscription status has changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(event: SubscriptionEvent) {
        // Passes only the event's flag on; updateBoostVisibility combines it with the global
        // subscription state.
        updateBoostVisibility(event.subscribed)
    }

    private fun updateBoostVisibility(subscribed: Boolean) {
        // The section is hidden only when the passed flag is false and Subscription.isSubscribed()
        // is true; every other combination leaves it visible. For example, onCreate passes false,
        // so a subscribed user gets GONE and an unsubscribed one gets VISIBLE. An event with
        // subscribed = true always makes it visible.
        binding.boostLayout.visibility = if (!subscribed && Subscription.isSubscribed()) View.GONE else View.VISIBLE
    }

    /**
     * Assigned in onCreate from DiscoveryPrefsStore.getInstance(); every label method reads it, so
     * none may run before that assignment.
     */
    @State
    lateinit var discoveryPrefs: DiscoveryPrefs

    /**
     * Three labels filled in onCreate: index 0 women, 1 men, 2 both. The gender label methods pick
     * an index from a pair of flags.
     */
    @State
    lateinit var genders: Array<String>

    /**
     * Two labels filled in onCreate: index 0 for socializeMode and 1 for missedConnections.
     */
    @State
    lateinit var types: Array<String>

    /**
     * If both matchWomen and matchMen are set, this picks index 2; men only picks 1; women only
     * and neither fall back to index 0. The result is written to loveNotesGenderForTv.
     */
    fun updatePeopleGenderText() {
        val genderStringId = when {
            discoveryPrefs.matchWomen && discoveryPrefs.matchMen -> genders[2]
            discoveryPrefs.matchMen -> genders[1]
            else -> genders[0]
        }

        binding.loveNotesGenderForTv.setText(genderStringId)
    }

    /**
     * Uses dative strings for both flags and for men only. When neither flag or only
     * lookingForWomen is set, it falls back to genders[0]. The result is written to
     * loveNotesGenderFromTv.
     */
    fun updateLoveNotesGenderText() {
        val genderStringId = when {
            discoveryPrefs.lookingForWomen && discoveryPrefs.lookingForMen -> resources.getString(R.string.women_and_men_dative)
            discoveryPrefs.lookingForMen -> resources.getString(R.string.men_dative)
            else -> genders[0]
        }

        binding.loveNotesGenderFromTv.setText(genderStringId)
    }

    /**
     * Joins the enabled note types. Both flags give types[0] + " & " + types[1], one flag gives
     * that label alone, and neither leaves the text empty.
     */
    fun updateLoveNotesTypeText() {
        val buffer = StringBuilder()

        if (discoveryPrefs.socializeMode) {
            buffer.append(types[0])
        }

        if (discoveryPrefs.socializeMode && discoveryPrefs.missedConnections) {
            buffer.append(" & ")
        }

        if (discoveryPrefs.missedConnections) {
            buffer.append(types[1])
        }

        binding.loveNotesTypeTv.setText(buffer)
    }

    /**
     * Uses the same index rule as updatePeopleGenderText, but reads interestedInWomen and
     * interestedInMen and writes peopleGenderTv.
     */
    fun updateGenderForText() {
        val genderStringId = when {
            discoveryPrefs.interestedInWomen && discoveryPrefs.interestedInMen -> genders[2]
            discoveryPrefs.interestedInMen -> genders[1]
            else -> genders[0]
        }

        binding.peopleGenderTv.setText(genderStringId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // First access to binding happens here, so this is where the layout is inflated and every
        // required view is checked.
        setContentView(binding.root)

        window.setBackgroundDrawable(null)

        // Each handler is wrapped in DebouncedClickListener and receives this activity instance;
        // what a click does is defined in those handler classes.
        iabBinding.headerVp.setOnClickListener(DebouncedClickListener(HeaderPagerClick(this)))
        binding.buttonBoost.setOnClickListener(DebouncedClickListener(BoostButtonClick(this)))
        binding.loveNotesGenderFromBtn.setOnClickListener(DebouncedClickListener(DiscoveryGenderDialogClick(this)))
        binding.loveNotesGenderForBtn.setOnClickListener(DebouncedClickListener(DiscoveryVisibilityDialogClick(this)))
        binding.loveNotesTypeBtn.setOnClickListener(DebouncedClickListener(TypeChoiceClick(this)))
        binding.peopleGenderBtn.setOnClickListener(DebouncedClickListener(OptionChoiceClick(this)))
        binding.savePrefsBtn.setOnClickListener(DebouncedClickListener(SaveProfileClick(this)))

        // Sets the activated drawable state on the people and love-notes views only; the type
        // button, save button and title are left unchanged.
        binding.peopleAgeView.isActivated = true
        binding.peopleGenderBtn.isActivated = true
        binding.peopleGenderTv.isActivated = true
        binding.peopleAgeRangeSlider.isActivated = true
        binding.peopleAgeTv.isActivated = true
        binding.loveNotesGenderFromBtn.isActivated = true
        binding.loveNotesGenderFromTv.isActivated = true
        binding.loveNotesGenderForBtn.isActivated = true
        binding.loveNotesGenderForTv.isActivated = true

        // The arrays must be loaded before the update…Text calls below, which index into them.
        genders = arrayOf(
                resources.getString(R.string.activity_dejavu_women),
                resources.getString(R.string.activity_dejavu_men),
                resources.getString(R.string.friends_spinner_gender_both)
        )

        types = arrayOf(
                resources.getString(R.string.compose_friends_title),
                resources.getString(R.string.compose_flirt_title))

        // Every later label update reads this same instance.
        discoveryPrefs = DiscoveryPrefsStore.getInstance()

        // The upper thumb value is read from maxDistance and capped at 55. For example, a stored
        // 70 shows as 55 and gets a "+" in the label below.
        var maxAge = discoveryPrefs.maxDistance
        val minAge = discoveryPrefs.minAge

        if (maxAge > 55) {
            maxAge = 55
        }

        // The first value is the lower thumb and the second the upper one.
        binding.peopleAgeRangeSlider.values = listOf(minAge.toFloat(), maxAge.toFloat())

        // A 55..55 range reads "55+", as the slider handler shows it. Equal values below 55,
        // such as 25..25, read "25".
        binding.peopleAgeTv.text = if (maxAge == 55 && maxAge == minAge) {
            "$minAge+"
        } else if (maxAge == 55) {
            "$minAge – $maxAge+"
        } else if (maxAge == minAge) {
            "$minAge"
        } else {
            "$minAge – $maxAge"
        }

        // All four labels are filled once here; genders and types must already be set.
        updateLoveNotesGenderText()
        updatePeopleGenderText()
        updateLoveNotesTypeText()
        updateGenderForText()

        // Read once here and used later by startIabActivity; onSubscriptionEvent does not change
        // it.
        isSubscribed = Subscription.isSubscribed()

        iabBinding.headerVp.adapter = BoostAdapter()
        // The mediator links the indicator tabs to the pager pages; the empty lambda gives the
        // tabs no text or icon.
        TabLayoutMediator(iabBinding.headerVpIndicator, iabBinding.headerVp) { _, _ -> }.attach()
        iabBinding.iabTitle.text = PriceFormatter.instance.getAppString(R.string.activity_iab_get_boost)

        // Passing false means the section's visibility follows Subscription.isSubscribed() alone.
        updateBoostVisibility(false)

        // A missing extra defaults to 0, which equals PREFS_TYPE_PEOPLE, so the people section is
        // shown.
        if (intent.getIntExtra("prefsType", 0) == PREFS_TYPE_PEOPLE) {
            binding.titleTv.setText(R.string.discovery_prefs_people_title)
            binding.layoutDejavuPrefs.visibility = View.VISIBLE
            binding.layoutNotesPrefs.visibility = View.GONE
        } else {
            binding.titleTv.setText(R.string.discovery_prefs_flirts_title)
            binding.layoutDejavuPrefs.visibility = View.GONE
            binding.layoutNotesPrefs.visibility = View.VISIBLE
            // In the notes view the header starts on the second page (index 1), without a scroll
            // animation.
            iabBinding.headerVp.setCurrentItem(1, false)
        }

        // The listener is added after the initial values are set, so setting those values does not
        // reach it.
        binding.peopleAgeRangeSlider.addOnChangeListener(AgeRangeSliderListener(this))

        // Thumb labels drop the fraction, so 25.0f shows as "25".
        binding.peopleAgeRangeSlider.setLabelFormatter {
            it.toInt().toString()
        }
    }

    /**
     * Fixed-page adapter: the three arrays are parallel, and position i takes the i-th icon, title
     * and description. getItemCount uses only the icon array's length, so all three arrays must
     * keep the same size and order, or onBindViewHolder goes out of bounds.
     */
    class BoostAdapter : RecyclerView.Adapter<BoostAdapter.BoostViewHolder>() {

        val boostIconRes = intArrayOf(
                R.drawable.ic_subscribe_chat_100dp,
                R.drawable.ic_subscribe_paperplane_100dp,
                R.drawable.ic_subscribe_magic_100dp,
                R.drawable.ic_subscribe_smile_100dp
        )

        val boostTitleRes = intArrayOf(
                R.string.activity_boost_messaging,
                R.string.activity_boost_post,
                R.string.activity_boost_people,
                R.string.activity_boost_ads
        )

        val boostDescriptionRes = intArrayOf(
                R.string.activity_boost_messaging_description,
                R.string.activity_boost_post_description,
                R.string.activity_boost_people_description,
                R.string.activity_boost_ads_description
        )

        override fun onBindViewHolder(holder: BoostViewHolder, position: Int) {
            holder.binding.imageView4.setImageResource(boostIconRes[position])
            holder.binding.title.setText(boostTitleRes[position])
            holder.binding.description.setText(boostDescriptionRes[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoostViewHolder {
            // Inflates through the parent context's LayoutInflater with attachToParent false;
            // RecyclerView attaches the item view itself.
            return BoostViewHolder(ItemBoostBinding.inflate(parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, parent, false))
        }

        override fun getItemCount(): Int {
            return boostIconRes.size
        }

        /**
         * Keeps the item binding so onBindViewHolder can reach the views without looking them up
         * again.
         */
        class BoostViewHolder(val binding: ItemBoostBinding) : RecyclerView.ViewHolder(binding.root)
    }

    companion object {

        /**
         * The "prefsType" value that selects the people section in onCreate; any other value
         * selects the notes section.
         */
        const val PREFS_TYPE_PEOPLE = 0

        /**
         * Does nothing when isSubscribed, as cached in onCreate, is true. Otherwise it opens
         * IabActivity; REORDER_TO_FRONT brings an existing instance of it in the task forward
         * instead of stacking a new one. The header pager's current page is passed as
         * "pager_position".
         */
        fun startIabActivity(activity: DiscoveryPreferencesActivity) {
            if (!activity.isSubscribed) {
                activity.startActivity(Intent(activity, IabActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    putExtra("pager_position", activity.iabBinding.headerVp.currentItem)

                    // payment_for is 5 when this activity was opened for the people section, and 6
                    // otherwise.
                    if (activity.intent.getIntExtra("prefsType", -1) == PREFS_TYPE_PEOPLE) {
                        putExtra("payment_for", 5)
                    } else {
                        putExtra("payment_for", 6)
                    }
                })
            }
        }
    }
}
