/*
 * Lets the user edit discovery preferences on a settings screen and writes them back when the Done
 * menu item is chosen. onViewCreated wires the click listeners and loads the working
 * DiscoveryPrefs plus a Gson-made snapshot. It then fills the age slider and the four summary
 * texts. The companion's choice dialogs flip pairs of boolean flags on the fragment's
 * discoveryPrefs, then dismiss and refresh the matching summary. saveSettings compares the
 * interested-in flags against the snapshot, posts a profile update only when they changed, saves
 * the prefs and navigates up, while a shared Custom Tabs connection is bound in onStart and
 * unbound in onStop.
 */
package de.tallator.bibflirt.ui.settings

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.core.view.MenuProvider

import com.evernote.android.state.State
import com.google.android.material.slider.RangeSlider

import alerts.ChoiceDialogBuilder

import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentSettingsBinding
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.ui.main.DiscoveryPrefsStore

import app.core.AppScope
import app.core.AppUtils
import app.core.DebouncedClickListener2
import app.core.RealmHolder
import settings.LoveNotesGenderForClick
import settings.LoveNotesGenderFromClick
import settings.LoveNotesTypeClick
import settings.PeopleGenderClick
import app.profile.settings.PreferenceDialogClickListener
import app.profile.settings.SettingsClickRouter
import app.profile.settings.SettingsDialogClickListener
import app.profile.settings.SettingsFragmentBase
import app.profile.settings.SettingsRangeSliderListener
import app.profile.settings.updateProfileData

import app.dialogs.DialogClickHandler

import logging.AppLog

import kotlinx.coroutines.launch

import transactions.RealmTransaction

import de.tallator.bibflirt.utils.FragmentViewBindingDelegate

import kotlin.math.roundToInt

class SettingsFragment : SettingsFragmentBase() {

    private val binding by FragmentViewBindingDelegate(this, FragmentSettingsBinding::bind)

    /**
     * Working copy that the dialogs and the age slider edit; saveSettings writes it to
     * DiscoveryPrefsStore.
     */
    @State
    var discoveryPrefs: DiscoveryPrefs = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()

    /**
     * Snapshot replaced in onViewCreated; saveSettings compares interestedInMen and
     * interestedInWomen against it to decide whether the profile must be posted.
     */
    @State
    var oldDiscoveryPrefs: DiscoveryPrefs = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()

    /**
     * Two labels, index 0 for women and 1 for men, filled in onViewCreated; the dialogs and
     * summary builders index 0 and 1 directly, so with the empty default they would throw.
     */
    @State
    var genders: Array<String> = arrayOf()

    /**
     * Two labels, index 0 for socializeMode and 1 for missedConnections, filled in onViewCreated
     * and indexed directly like genders.
     */
    @State
    var types: Array<String> = arrayOf()

    /**
     * Must be assigned before saveSettings reaches the profile branch; reading it unassigned
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var profile: ModelProfile

    companion object {

        private const val BROWSER_PACKAGE_NAME = "com.android.chrome"

        /**
         * Shared by all instances; null until the Custom Tabs service connects, then replaced on
         * every new connection.
         */
        var customTabsSession: CustomTabsSession? = null

        val customTabsConnection = object : CustomTabsServiceConnection() {

            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Warms up the browser process before a session is opened; 0L is the flags
                // argument.
                client.warmup(0L)
                customTabsSession = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {

            }

        }

        // Choice index 0: first option only, 1: second option only, 2: both
        @JvmStatic fun onTypeSelected(fragment: SettingsFragment, dialog: DialogInterface, which: Int) {
            // Any other index changes no flag, but the dialog is still dismissed and the text
            // refreshed.
            when (which) {
                0 -> {
                    fragment.discoveryPrefs.socializeMode = true
                    fragment.discoveryPrefs.missedConnections = false
                }
                1 -> {
                    fragment.discoveryPrefs.socializeMode = false
                    fragment.discoveryPrefs.missedConnections = true
                }
                2 -> {
                    fragment.discoveryPrefs.socializeMode = true
                    fragment.discoveryPrefs.missedConnections = true
                }
            }
            dialog.dismiss()
            fragment.updateLoveNotesTypeText()
        }

        /**
         * Sets matchWomen and matchMen with the same index scheme as onTypeSelected, then
         * refreshes the text built by updatePeopleGenderText.
         */
        @JvmStatic fun onPeopleGenderSelected(fragment: SettingsFragment, dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> {
                    fragment.discoveryPrefs.matchWomen = true
                    fragment.discoveryPrefs.matchMen = false
                }
                1 -> {
                    fragment.discoveryPrefs.matchWomen = false
                    fragment.discoveryPrefs.matchMen = true
                }
                2 -> {
                    fragment.discoveryPrefs.matchWomen = true
                    fragment.discoveryPrefs.matchMen = true
                }
            }
            dialog.dismiss()
            fragment.updatePeopleGenderText()
        }

        /**
         * Reads both thumbs of the age slider, then rounds, clamps, displays and stores them; the
         * upper thumb is stored in maxDistance. Example: values [24.6, 55.0] give minAge 25 and
         * 55, shown as "25 – 55+", while [30, 30] shows "30".
         */
        @JvmStatic fun onAgeRangeChanged(fragment: SettingsFragment, slider: RangeSlider) {
            val values = slider.values

            // Clamping to 18..1000 keeps the stored values at 18 or above whatever the slider
            // reports.
            val minAge = values[0].roundToInt().coerceIn(18, 1000)
            val maxDistance = values[1].roundToInt().coerceIn(18, 1000)

            fragment.binding.peopleAgeTv.text = when {
                minAge == maxDistance -> when (maxDistance) {
                    // 55 is the slider's top and reads as 55 and older, hence the plus sign.
                    55 -> "$minAge+"
                    else -> "$minAge"
                }
                else -> when (maxDistance) {
                    55 -> "$minAge – $maxDistance+"
                    else -> "$minAge – $maxDistance"
                }
            }

            fragment.discoveryPrefs.minAge = minAge
            fragment.discoveryPrefs.maxDistance = maxDistance
        }

        /**
         * Offers women, men and both, the third being the two labels joined by " & ". The
         * preselection comes from matchWomen and matchMen, and falls to 2 when neither is set.
         * Clicks go to DialogClickHandler with code 2.
         */
        fun showPeopleGenderDialog(fragment: SettingsFragment) {
            ChoiceDialogBuilder(0, fragment.context!!).apply {
                val genders = Array(3) { index ->
                    when (index) {
                        2 -> String.format("%s & %s", fragment.genders[0], fragment.genders[1])
                        else -> fragment.genders[index]
                    }
                }

                val selected = when {
                    fragment.discoveryPrefs.matchWomen && !fragment.discoveryPrefs.matchMen -> 0
                    !fragment.discoveryPrefs.matchWomen && fragment.discoveryPrefs.matchMen -> 1
                    fragment.discoveryPrefs.matchWomen && fragment.discoveryPrefs.matchMen -> 2
                    else -> 2
                }

                setSingleChoiceItems(genders, selected, DialogClickHandler(fragment, 2))
                show()
            }

        }

        /**
         * Same layout as showPeopleGenderDialog, but for lookingForWomen and lookingForMen. The
         * click is handled inline: it sets the pair as onGenderForSelected does, dismisses the
         * dialog and refreshes loveNotesGenderFromTv.
         */
        fun showLoveNotesGenderDialog(fragment: SettingsFragment) {
            ChoiceDialogBuilder(0, fragment.context!!).apply {
                val genders = Array(3) { index ->
                    when (index) {
                        2 -> String.format("%s & %s", fragment.genders[0], fragment.genders[1])
                        else -> fragment.genders[index]
                    }
                }

                val selected = when {
                    fragment.discoveryPrefs.lookingForWomen && !fragment.discoveryPrefs.lookingForMen -> 0
                    !fragment.discoveryPrefs.lookingForWomen && fragment.discoveryPrefs.lookingForMen -> 1
                    fragment.discoveryPrefs.lookingForWomen && fragment.discoveryPrefs.lookingForMen -> 2
                    else -> 2
                }

                setSingleChoiceItems(genders, selected, { dialog, which ->
                    when (which) {
                        0 -> {
                            fragment.discoveryPrefs.lookingForWomen = true
                            fragment.discoveryPrefs.lookingForMen = false
                        }
                        1 -> {
                            fragment.discoveryPrefs.lookingForWomen = false
                            fragment.discoveryPrefs.lookingForMen = true
                        }
                        2 -> {
                            fragment.discoveryPrefs.lookingForWomen = true
                            fragment.discoveryPrefs.lookingForMen = true
                        }
                    }
                    dialog.dismiss()
                    fragment.updateLoveNotesGenderText()
                })
                show()
            }
        }

        /**
         * Offers the two type labels and their combination; the preselection follows socializeMode
         * and missedConnections, falling back to 2 when both are false.
         */
        fun showLoveNotesTypeDialog(fragment: SettingsFragment) {
            ChoiceDialogBuilder(0, fragment.context!!).apply {
                val types = Array(3) { index ->
                    when (index) {
                        2 -> String.format("%s & %s", fragment.types[0], fragment.types[1])
                        else -> fragment.types[index]
                    }
                }

                val selected = when {
                    fragment.discoveryPrefs.socializeMode && !fragment.discoveryPrefs.missedConnections -> 0
                    !fragment.discoveryPrefs.socializeMode && fragment.discoveryPrefs.missedConnections -> 1
                    fragment.discoveryPrefs.socializeMode && fragment.discoveryPrefs.missedConnections -> 2
                    else -> 2
                }

                setSingleChoiceItems(types, selected, PreferenceDialogClickListener(fragment, 1))
                show()
            }
        }

        /**
         * The third option uses the misc_both_genders string instead of the joined labels. For the
         * preselection, "female" gives 0, "male" gives 1, and anything else, null included, gives
         * 2.
         */
        fun showDiscoveryGenderDialog(fragment: SettingsFragment) {
            ChoiceDialogBuilder(0, fragment.context!!).apply {
                val genders = Array(3) { index ->
                    when (index) {
                        2 -> fragment.context!!.resources.getString(R.string.misc_both_genders)
                        else -> fragment.genders[index]
                    }
                }

                val selected = when (fragment.discoveryPrefs.getInterestedGender()) {
                    "female" -> 0
                    "male" -> 1
                    else -> 2
                }

                setSingleChoiceItems(genders, selected, SettingsDialogClickListener(fragment, 1))
                show()
            }
        }

        /**
         * Sets the interested-in pair, the one saveSettings checks against the snapshot, then
         * refreshes peopleGenderTv through updateDiscoveryGenderText.
         */
        @JvmStatic fun onGenderFromSelected(fragment: SettingsFragment, dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> {
                    fragment.discoveryPrefs.interestedInWomen = true
                    fragment.discoveryPrefs.interestedInMen = false
                }
                1 -> {
                    fragment.discoveryPrefs.interestedInWomen = false
                    fragment.discoveryPrefs.interestedInMen = true
                }
                2 -> {
                    fragment.discoveryPrefs.interestedInWomen = true
                    fragment.discoveryPrefs.interestedInMen = true
                }
            }
            dialog.dismiss()
            fragment.updateDiscoveryGenderText()
        }

        /**
         * Same effect as the inline click handler in showLoveNotesGenderDialog.
         */
        fun onGenderForSelected(fragment: SettingsFragment, dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> {
                    fragment.discoveryPrefs.lookingForWomen = true
                    fragment.discoveryPrefs.lookingForMen = false
                }
                1 -> {
                    fragment.discoveryPrefs.lookingForWomen = false
                    fragment.discoveryPrefs.lookingForMen = true
                }
                2 -> {
                    fragment.discoveryPrefs.lookingForWomen = true
                    fragment.discoveryPrefs.lookingForMen = true
                }
            }
            dialog.dismiss()
            fragment.updateLoveNotesGenderText()
        }
    }

    // The rows' choice dialogs, for the click handlers of app.profile.settings.
    fun showPeopleGenderDialog() = showPeopleGenderDialog(this)
    fun showLoveNotesGenderDialog() = showLoveNotesGenderDialog(this)
    fun showLoveNotesTypeDialog() = showLoveNotesTypeDialog(this)
    fun showDiscoveryGenderDialog() = showDiscoveryGenderDialog(this)

    /**
     * Builds the summary from two flags: women only gives genders[0], both give "genders[0] &
     * genders[1]", and neither leaves the text empty. The result goes to peopleGenderTv.
     */
    fun updateDiscoveryGenderText() {
        val interestedInWomen = discoveryPrefs.interestedInWomen
        val interestedInMen = discoveryPrefs.interestedInMen
        val sb = StringBuilder()
        if (interestedInWomen) {
            sb.append(genders[0])
        }
        if (interestedInWomen && interestedInMen) {
            sb.append(" & ")
        }
        if (interestedInMen) {
            sb.append(genders[1])
        }
        binding.peopleGenderTv.text = sb
    }

    /**
     * Same pattern for socializeMode (types[0]) and missedConnections (types[1]), written to
     * loveNotesTypeTv.
     */
    fun updateLoveNotesTypeText() {
        val socializeMode = discoveryPrefs.socializeMode
        val missedConnections = discoveryPrefs.missedConnections
        val sb = java.lang.StringBuilder()
        if (socializeMode) {
            sb.append(types[0])
        }
        if (socializeMode && missedConnections) {
            sb.append(" & ")
        }
        if (missedConnections) {
            sb.append(types[1])
        }
        binding.loveNotesTypeTv.text = sb
    }

    /**
     * Same pattern for lookingForWomen and lookingForMen, written to loveNotesGenderFromTv.
     */
    internal fun updateLoveNotesGenderText() {
        val lookingForWomen = discoveryPrefs.lookingForWomen
        val lookingForMen = discoveryPrefs.lookingForMen
        val sb = StringBuilder()
        if (lookingForWomen) {
            sb.append(genders[0])
        }
        if (lookingForWomen && lookingForMen) {
            sb.append(" & ")
        }
        if (lookingForMen) {
            sb.append(genders[1])
        }
        binding.loveNotesGenderFromTv.text = sb
    }

    /**
     * Same pattern for matchWomen and matchMen, written to loveNotesGenderForTv.
     */
    fun updatePeopleGenderText() {
        val matchWomen = discoveryPrefs.matchWomen
        val matchMen = discoveryPrefs.matchMen
        val sb = StringBuilder()
        if (matchWomen) {
            sb.append(genders[0])
        }
        if (matchWomen && matchMen) {
            sb.append(" & ")
        }
        if (matchMen) {
            sb.append(genders[1])
        }
        binding.loveNotesGenderForTv.text = sb
    }

    /**
     * Called from the Done menu item. The profile is only touched when interestedInMen or
     * interestedInWomen differ from the snapshot; saving the prefs and navigating up happen in
     * every case.
     */
    fun saveSettings() {
        if (discoveryPrefs.interestedInMen != oldDiscoveryPrefs.interestedInMen ||
            discoveryPrefs.interestedInWomen != oldDiscoveryPrefs.interestedInWomen) {
            RealmHolder.realm.executeTransaction(RealmTransaction(8))
            if (profile.hasId()) {
                // A null interested gender is stored on the profile as "both".
                val gender = discoveryPrefs.getInterestedGender() ?: "both"
                profile.interestedin = gender
                // Without an activity no request is sent, yet profile.interestedin already holds
                // the new value.
                if (activity != null) {
                    // Copies the profile's fields into the request body. The birthdate is split
                    // into year, month (monthValue, 1 to 12) and day, or is null when there is
                    // none.
                    val postProfile = ModelPostProfile(
                        sizeincm = profile.sizeincm,
                        city = profile.residence?.id,
                        interestedin = profile.interestedin,
                        haircolor = profile.haircolor,
                        eyecolor = profile.eyecolor,
                        gender = profile.gender,
                        info = profile.info,
                        bodyarts = profile.bodyarts,
                        birthday = profile.birthdate?.let { date ->
                            ModelPostProfile.Birthday(year = date.year, month = date.monthValue, day = date.dayOfMonth)
                        }
                    )
                    // Launched in the app-wide scope, so saveSettings returns and navigates away
                    // without waiting for the update.
                    AppScope.scope.launch { updateProfileData(postProfile) }
                }
            }
        }

        // Saved whether or not the flags changed, so age and the other choices persist too.
        DiscoveryPrefs.DiscoveryPrefsStore.save(discoveryPrefs)

        val activity = this.activity!! as SettingsActivity
        // Hands RESULT_OK with an empty Intent to whichever activity started this one for a
        // result.
        activity.setResult(Activity.RESULT_OK, Intent())
        // Go up to the parent activity, rebuilding the back stack when needed
        val upIntent = NavUtils.getParentActivityIntent(activity)!!
        // Navigates up in place only when the parent belongs to this task and this activity is not
        // the task root; otherwise it starts the parent as a fresh back stack.
        if (!NavUtils.shouldUpRecreateTask(activity, upIntent) && !activity.isTaskRoot) {
            NavUtils.navigateUpTo(activity, upIntent)
        } else {
            TaskStackBuilder.create(activity).addNextIntent(upIntent).startActivities()
        }
    }

    override fun onStart() {
        super.onStart()
        // The bind here and the unbind in onStop limit the connection to the started period; the
        // session arrives through customTabsConnection.
        CustomTabsClient.bindCustomTabsService(activity!!, BROWSER_PACKAGE_NAME, customTabsConnection)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the bind in onStart, using the same shared connection object.
        activity!!.unbindService(customTabsConnection)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each row click goes through DebouncedClickListener2, wrapped around a handler that
        // receives this fragment.
        binding.loveNotesGenderFromBtn.setOnClickListener(DebouncedClickListener2(LoveNotesGenderFromClick(this)))
        binding.loveNotesGenderForBtn.setOnClickListener(DebouncedClickListener2(LoveNotesGenderForClick(this)))
        binding.loveNotesTypeBtn.setOnClickListener(DebouncedClickListener2(LoveNotesTypeClick(this)))
        binding.peopleGenderBtn.setOnClickListener(DebouncedClickListener2(PeopleGenderClick(this)))

        arrayOf(
            binding.accountSettingsBtn, binding.imprintBtn,
            binding.termsBtn, binding.privacyBtn, binding.toolsBtn
        ).forEach {
            // Each of the five buttons gets its own SettingsClickRouter for this fragment.
            it.setOnClickListener(DebouncedClickListener2(SettingsClickRouter(this)))
        }

        binding.peopleAgeView.isActivated = true
        binding.peopleGenderBtn.isActivated = true
        binding.peopleGenderTv.isActivated = true
        binding.peopleAgeRangeSlider.isActivated = true
        binding.peopleAgeTv.isActivated = true
        binding.loveNotesGenderFromBtn.isActivated = true
        binding.loveNotesGenderFromTv.isActivated = true
        binding.loveNotesGenderForBtn.isActivated = true
        binding.loveNotesGenderForTv.isActivated = true

        // Filled before the summaries below are built, since those index these arrays.
        genders = arrayOf(
            context!!.resources.getString(R.string.activity_dejavu_women),
            context!!.resources.getString(R.string.activity_dejavu_men)
        )
        types = arrayOf(
            context!!.resources.getString(R.string.compose_friends_title),
            context!!.resources.getString(R.string.compose_flirt_title)
        )

        // Both are reloaded from the store (the old ones as a copy), replacing any values restored
        // from saved state.
        discoveryPrefs = DiscoveryPrefs.DiscoveryPrefsStore.getInstance()
        // The Gson round trip builds a separate object, so later edits to discoveryPrefs do not
        // reach the snapshot.
        oldDiscoveryPrefs = AppUtils.getGson().run { fromJson(toJson(discoveryPrefs), DiscoveryPrefs::class.java) }

        val minAge = discoveryPrefs.minAge
        // The slider ends at 55, which stands for "55 and older"
        val maxDistance = discoveryPrefs.maxDistance.coerceAtMost(55)

        binding.peopleAgeRangeSlider.values = listOf(
            minAge.toFloat(),
            maxDistance.toFloat()
        )
        // Same text rules as onAgeRangeChanged, applied to the stored values. For example, minAge
        // 40 with a stored 70, capped to 55, shows "40 – 55+".
        binding.peopleAgeTv.text = when {
            maxDistance == 55 && maxDistance == minAge -> "$minAge+"
            maxDistance == 55 -> "$minAge – $maxDistance+"
            maxDistance == minAge -> "$minAge"
            else -> "$minAge – $maxDistance"
        }

        // Runs only after genders and types are filled and the prefs are loaded.
        updateLoveNotesGenderText()
        updatePeopleGenderText()
        updateLoveNotesTypeText()
        updateDiscoveryGenderText()

        // Added after the initial values are set, so those values do not pass through the
        // listener.
        binding.peopleAgeRangeSlider.addOnChangeListener(SettingsRangeSliderListener(this))
        // The formatter receives the raw Float, so 55F prints as "55.0+" and 30F as "30.0".
        binding.peopleAgeRangeSlider.setLabelFormatter { value: Float ->
            when (value) {
                55F -> "$value+"
                else -> "$value"
            }
        }

        AppLog.w("addMenuProvider() works only with activity.setSupportActionBar(toolbar)")
        // Registered with viewLifecycleOwner, so the provider is removed along with the view. Done
        // calls saveSettings; any other item returns false and is left to other handlers.
        activity!!.addMenuProvider(object : MenuProvider {

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                AppLog.d("onMenuItemSelected $menuItem")
                return when (menuItem.itemId) {
                    R.id.menu_done -> {
                        saveSettings()
                        true
                    }
                    else -> false
                }
            }

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                AppLog.d("onCreateMenu")
                menuInflater.inflate(R.menu.menu_done, menu)
            }

        }, viewLifecycleOwner)

    }

}
