/*
 * Shows a user's profile, or the viewer's own, in a dialog: onViewCreated reads the launch extras,
 * looks up a cached ModelHyperDejavu in Realm, subscribes to its changes and starts an API fetch.
 * fetchProfile, onChange and onViewCreated all end in renderEncounters, renderInterests and
 * renderDejavu, which fill the binding; renderDejavu in turn calls the small setters, renderPager,
 * updateBlur and renderDistance. The mutable fields (dejavu, pictures, hasExtraInfo, the map
 * objects) are shared across these calls. renderEncounters draws nothing while googleMap is null,
 * and the completeness of the viewer's own profile decides blur, picture unlocking and interests.
 */
package de.tallator.bibflirt.ui.profile.other

import api.Subscription
import app.analytics2.Analytics
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.dialogs.BlockUserDialogFragment
import chattx.DejavuTransaction
import coil.load
import coil.memory.MemoryCache
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.tabs.TabLayoutMediator
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentOtherProfileBinding
import de.tallator.bibflirt.databinding.LocationPinBinding
import app.binding.SharedInterestBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.Translations
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.models.chat.ModelGetChat
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentReportUser
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.utils.FatalException
import de.tallator.bibflirt.utils.dpToPx
import de.tallator.bibflirt.utils.viewBinding
import encountertx.EncountersTransaction
import app.async.ExceptionHandlers
import app.core.AppContextHolder
import app.core.DebouncedClickListener
import app.core.DistanceUnit
import app.core.ImageUrls
import app.core.IntentExtras
import app.core.RealmHolder
import app.core.TimeFormatter
import app.core.ToastFactory
import app.core.UnitSystemHolder
import app.core.isActiveFragment
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmObject
import jp.wasabeef.blurry.Blurry
import kotlinx.coroutines.launch
import labels.highlight
import logging.AppLog
import app.ui.hyper.TransparentTouchMapFragment
import app.profile.other.HiltProfileFragment as BaseProfileDialogFragment
import app.profile.other.BottomSheetShowListener
import app.profile.other.DismissClickHandler
import otherprofile.IncompleteProfileDialogListener
import app.profile.other.MessageClickHandler
import otherprofile.MoreClickHandler
import app.profile.other.ProfileMapReadyCallback
import app.profile.other.ProfilePictureAdapter
import app.profile.other.ProfileRealmCallback
import app.profile.other.ProfileTouchListener
import otherprofile.ReportCallbackHolder
import otherprofile.UpClickHandler
import pagertx.PagerTransaction
import realmtx.RealmTransactionLambda
import shared.getColorFromAttr

/**
 * Implements RealmChangeListener so that the Realm-managed dejavu it registers on in onViewCreated
 * calls onChange after each change.
 */
class OtherProfileFragment : BaseProfileDialogFragment(), RealmChangeListener<ModelHyperDejavu> {

    companion object {
        @JvmStatic
        fun showReportDialog(otherProfileFragment: OtherProfileFragment) {
            val context = otherProfileFragment.activity!!
            val name = otherProfileFragment.dejavu!!.firstname

            val blockUserDialog = BlockUserDialogFragment()
            val arguments = Bundle()

            arguments.putBoolean(
                "extra_report_flow",
                false
            )

            arguments.putString("extra_user_name", name)

            blockUserDialog.onBlockClick = ReportCallbackHolder(otherProfileFragment)
            blockUserDialog.onCancelClick = blockCancelCallback
            blockUserDialog.onDismissClick = blockDismissCallback

            blockUserDialog.arguments = arguments
            blockUserDialog.show(
                context.supportFragmentManager,
                context.javaClass.name
            )
        }

        /**
         * Shared no-op lambdas, so cancelling or dismissing the block dialog does nothing beyond
         * closing it.
         */
        private val blockCancelCallback = {}
        private val blockDismissCallback = {}
    }

    /**
     * Assigned from RealmHolder in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var realm: Realm
    /**
     * Read only by the bodyarts block of renderDejavu; if it is still unset there, the access
     * throws and renderDejavu's catch logs it, skipping every field after that block.
     */
    lateinit var config: ModelConfig

    /**
     * The viewer's own profile: its id becomes profileId for the own-profile view, and its
     * completeness drives updateBlur, renderInterests, renderPager and the incomplete-profile
     * dialog.
     */
    lateinit var profile: ModelProfile

    val binding by viewBinding(FragmentOtherProfileBinding::bind)
    /**
     * Set true in onViewCreated so the first renderDejavu always builds the pager; renderDejavu
     * also sets it when the picture list changed and clears it after rebuilding.
     */
    var pagerNeedsUpdate = false
    /**
     * Set by setHairColor, setEyeColor and setHeight and never cleared here; renderDejavu calls
     * those before its check, so the extra-info container is hidden only if none of them found
     * data.
     */
    var hasExtraInfo = false

    /**
     * Reads view!!.height on first access and caches it for the fragment's lifetime; accessing it
     * without a view throws.
     */
    val pagerHeight by lazy {
        view!!.height
    }

    /**
     * The label of the latest encounter, set by renderEncounters when it highlights that label.
     */
    var activeLabel: TextView? = null
    /** The selected place label (EncounterClickHandler): the same as activeLabel. */
    var selectedText by ::activeLabel

    /**
     * Lets onChange ignore Realm notifications once the view is gone; set by onDestroyView and
     * onDismiss, reset in onViewCreated.
     */
    var viewDestroyed = false

    /** Set by the host when the screen starts closing (back pressed). */
    var isClosing = false
    /** Set by the back arrow (oa.BackClickAction) before the back press: the same flag as isClosing. */
    var backClicked by ::isClosing

    /**
     * Optional Coil memory-cache key from the "memCacheKey" extra, handed to
     * ProfilePictureAdapter.
     */
    var cacheKey: MemoryCache.Key? = null

    /**
     * From "show_dialog"; it is not cleared after the dialog is shown, so each successful
     * fetchProfile shows the dialog again.
     */
    var showDialogOnOpen = false

    /**
     * From the "source" extra and passed unchanged to getDejavuProfile.
     */
    var source: String? = null

    /**
     * From "own_profile"; hides the more and message controls, unlocks pictures and skips
     * encounters.
     */
    var ownProfile = false

    /**
     * The id to fetch: profile.id for the own profile, else the "profile_id" extra, which defaults
     * to 0 when absent.
     */
    var profileId: Int = 0

    /**
     * Optional lines from "match_reasons", shown joined by newlines in renderDejavu.
     */
    var matchReasons: ArrayList<String>? = null

    /**
     * The model on screen: first the Realm copy found in onViewCreated, then replaced by each
     * successful fetch result.
     */
    var dejavu: ModelHyperDejavu? = null
    /**
     * The exact object the change listener was added to, kept apart from dejavu because
     * fetchProfile may replace that field, so onDestroyView removes the listener from the right
     * object.
     */
    private var listenedDejavu: ModelHyperDejavu? = null
    /**
     * True when nothing was cached on open; makes fetchProfile show the progress spinner, and
     * fetchProfile clears it when done.
     */
    var needsFetch = false

    /**
     * False until the first onStart, so only later starts refetch the own profile.
     */
    var resumed = false

    /**
     * The map objects are created once: renderEncounters adds marker and circle on first use and
     * moves them afterwards.
     */
    var mapFragment: TransparentTouchMapFragment? = null
    var googleMap: GoogleMap? = null
    var marker: Marker? = null
    var circle: Circle? = null

    /**
     * The picture list as last rendered, profile picture first, so renderDejavu can tell whether
     * the pager must be rebuilt.
     */
    val pictures: MutableList<String> by lazy { ArrayList<String>() }
    /**
     * Kept so renderPager can unregister the previous callback before registering a new one.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    // width and height of the picture pager
    val distanceOrNull: Int by lazy(ValueProvider)

    /**
     * Evaluated once when the fragment is constructed and sent as the boost_type analytics
     * parameter.
     */
    val boostType =
        if (Subscription.isSubscribed()) "boost"
        else "freemium"

    /**
     * Runs the report in lifecycleScope, so it is cancelled with the fragment's lifecycle; errors
     * go to the reporting handler.
     */
    val reportListener = object : DialogFragmentReportUser.Listener() {
        override fun onReportSubmitted(reason: Int, selectedItem: Int, text: String) {
            lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                ReportUserAction(reason, selectedItem, text, this@OtherProfileFragment).reportUser()
            }
        }
    }

    /** Fetches the shown profile again (oa.ProfileReloadAction). */
    fun reloadProfile() = fetchProfile(profileId)

    /**
     * Launches a coroutine and returns at once; the result replaces dejavu and is rendered, or a
     * toast explains the failure.
     */
    fun fetchProfile(id : Int){
        lifecycleScope.launch(ExceptionHandlers.ignoringHandler) {
            // The spinner appears only for an uncached profile; a cached one is already on screen.
            if(needsFetch) binding.progress.show()

            val api = MyRetrofit.api

            try {
                val htr = api.getDejavuProfile(id, source)
                // Retrofit's body() is null for a non-2xx response, which leads to the error
                // toasts below.
                dejavu = htr.body()

                if(dejavu != null) {
                    binding.moreBtn.visibility = if(ownProfile) View.GONE else View.VISIBLE
                    // Renders in the same order as onChange: encounters, interests, then the
                    // remaining fields.
                    renderEncounters(this@OtherProfileFragment.dejavu!!)

                    renderInterests(this@OtherProfileFragment.dejavu!!)

                    renderDejavu(this@OtherProfileFragment.dejavu!!)

                    // Forces the page-indicator tabs to lay out again after renderPager may have
                    // changed the tabs.
                    binding.tabLayout.invalidate()
                    binding.tabLayout.forceLayout()

                    if(showDialogOnOpen) {
                        val name = this@OtherProfileFragment.dejavu!!.firstname
                        // Any sex other than Sex.male takes the "she" text.
                        val body = if(this@OtherProfileFragment.dejavu!!.sex == Sex.male)
                            R.string.fragment_userprofile_from_notification_he
                        else
                            R.string.fragment_userprofile_from_notification_she
                        val builder = GeneralDialogFragment.Builder(activity!!)
                        builder.setFormattedText(body, name)
                        builder.imageUrl = this@OtherProfileFragment.dejavu!!.profile_picture
                        builder.build().show(builder.context.supportFragmentManager, builder.context.javaClass.name)
                    }
                } else {
                    // 404 means the user no longer exists; any other failure code gets the generic
                    // error toast.
                    if(htr.code() == 404)
                        ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.get().resources.getText(R.string.misc_user_doesnt_exist)).show()
                    else
                        ToastFactory.makeToast(Toast.LENGTH_SHORT, AppContextHolder.get().resources.getText(R.string.misc_error)).show()
                }
            } catch (e : Exception) {
                // Network and parsing exceptions are only logged, with no toast.
                AppLog.log.error(null, e)
            } finally {
                // Runs on success, failure and exception alike, so the spinner never stays
                // visible.
                needsFetch = false
                binding.progress.hide()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun renderDejavu(dejavu: ModelHyperDejavu) {
        try {
            AppLog.log.info("initViews %s", dejavu)

            binding.messageText.setText(
                if (ownProfile) {
                    R.string.fragment_drawer_item_edit_profile
                } else {
                    R.string.hyperlocal_dejavu_message
                }
            )

            // When fast_replies is false the chat-speed text is left as it is.
            if (dejavu.fast_replies) {
                binding.chatSpeedText.visibility = View.VISIBLE
                binding.chatSpeedText.text = context!!.resources.getString(
                    R.string.fragment_userprofile_chat_speed, dejavu.firstname)
            }

            setHairColor(dejavu.haircolor)

            // render pager
            run {
                // Example: pictures [p0, a, b] with profile_picture p0 and new pictures [a, b]
                // leave the flag unchanged; [a, c] differ at index 2 and set it; a different
                // length or first picture always sets it.
                val newPictures = dejavu.pictures
                if (pictures.size == newPictures.size+1 && pictures[0] == dejavu.profile_picture) {
                    for (i in 1 until pictures.size) {
                        if (newPictures[i-1] != pictures[i]) {
                            pagerNeedsUpdate = true
                            break
                        }
                    }
                } else {
                    pagerNeedsUpdate = true
                }
            }

            if(pagerNeedsUpdate) {
                renderPager(dejavu)
                pictures.clear()
                // A null profile picture becomes "" so index 0 always holds the profile picture
                // and the size check above stays aligned.
                pictures.add(dejavu.profile_picture ?: "")
                pictures.addAll(dejavu.pictures)
                pagerNeedsUpdate = false
            }

            // Ages 18 to 80 are shown after the name; 17 or 81 shows the name alone.
            binding.nameText.text =
                if (dejavu.age in 18..80) {
                    context!!.resources.getString(R.string.misc_comma_int, dejavu.firstname, dejavu.age)
                } else {
                    dejavu.firstname
                }

            binding.moreBtn.setColorFilter(ContextCompat.getColor(context!!, R.color.black_54))

            // matcharrows
            val reasonsString = matchReasons?.joinToString(separator = "\n")
            // When there are no reasons the text keeps its layout visibility.
            if (!reasonsString.isNullOrBlank()) {
                binding.matchReasonsText.visibility = View.VISIBLE
                binding.matchReasonsText.text = reasonsString
            }

            // habitation
            setHabitation(dejavu.habitation)

            // height
            setHeight(dejavu.sizeincm)

            // eye color
            setEyeColor(dejavu.eyecolor)

            // bodyarts
            run {
                val bodyarts = dejavu.bodyarts
                val configBodyarts = config.bodyarts

                for (i in 0 until bodyarts.size) {
                    for ((key, value) in configBodyarts) {
                        key == bodyarts[i]
                    }
                }
            }

            //more info (dejavu, user and profile all considered)
            val info = dejavu.info
            // Without info both the text and its title are hidden.
            if(!info.isNullOrEmpty()) {
                binding.infoText.visibility = View.VISIBLE
                binding.infoText.text = info
            } else {
                binding.infoText.visibility = View.GONE
                binding.infoTitle.visibility = View.GONE
            }

            // Re-applies blur and unlocking on every render, since the viewer's completeness can
            // change between renders.
            updateBlur(profile.completeness)

            // The container is only hidden here, never shown again, once hasExtraInfo is false.
            if (!hasExtraInfo) {
                binding.extraInfoContainer.visibility = View.GONE
            }

            // Distance is shown only when the model carries an approximate time point.
            dejavu.approximate_timepoint?.let {
                renderDistance(it.latitude, it.longitude, it.time)
            }
        } catch (e : Exception) {
            AppLog.log.error(null, e)
        }
    }

    /**
     * The text is formatted even for a null or empty habitation, but the view is then hidden.
     */
    fun setHabitation(habitation: String?) {
        binding.cityTv.text = context!!.resources.getString(R.string.fragment_userprofile_is_from, habitation)

        binding.cityTv.visibility =
            if (habitation.isNullOrEmpty()) View.GONE
            else View.VISIBLE
    }

    /**
     * Compares the other user's point with the viewer's last saved position and shows a coarse
     * bucket; timestamp is in seconds.
     */
    fun renderDistance(latitude: Double, longitude: Double, timestamp:Long) {
            var prefs = Subscription.getUserPrefs()

            // A saved 0,0 position is treated as unknown and hides the distance.
            val lat  = prefs.getFloat("last_latitude", 0f).toDouble()
            val lng = prefs.getFloat("last_longitude", 0f).toDouble()

            val time = System.currentTimeMillis() - timestamp * 1000

            // Hidden when either position is 0,0 or the point is older than 12 hours (43,200,000
            // ms).
            if((lat == 0.0 && lng == 0.0) || (latitude == 0.0 && longitude == 0.0) || time > 1000*60*60*12) {
                binding.distanceText.visibility = View.GONE
            } else {
                binding.distanceText.visibility = View.VISIBLE
                val results = FloatArray(1)
                // results[0] receives the distance in metres, truncated to an Int below.
                Location.distanceBetween(latitude, longitude, lat, lng, results)
                val distmetres = results[0].toInt()
                AppLog.log.debug("distance m %s", distmetres)
                if(UnitSystemHolder.getUnitSystem() == DistanceUnit.Imperial) {
                    // Example: 400 m is 437 yd, under 500, so "250 yd" is shown; 1,200 m is 1,312
                    // yd, giving "1000 yd"; 3,520 yd (two miles) or more hides the text.
                    val distyards  = Math.round(distmetres*1.09361f)
                    if(distyards < 500)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_yard, 250))
                    else if(distyards < 1000)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_yard, 500))
                    else if(distyards < 1760)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_yard, 1000))
                    else if(distyards < 3520)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_mile, 1))
                    else
                        binding.distanceText.visibility = View.GONE
                } else {
                    // Example: 750 m falls under 1,000 and shows "500 m"; 2,000 m or more hides
                    // the text.
                    if(distmetres < 500)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_metre, 250))
                    else if(distmetres < 1000)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_metre, 500))
                    else if(distmetres < 2000)
                        binding.distanceText.text = context!!.resources.getString(R.string.userprofile_nearbynow_base,
                            context!!.resources.getString(R.string.unit_abbr_kilometre, 1))
                    else
                        binding.distanceText.visibility = View.GONE
                }
            }
    }

    /**
     * The raw value is looked up in Translations.hair; a value missing from that map sets a null
     * text.
     */
    fun setHairColor(hairColor: String?) {
        if(!hairColor.isNullOrEmpty()) {
            binding.hairColorContainer.visibility = View.VISIBLE

            binding.hairColorText.text = Translations.hair[hairColor]

            hasExtraInfo = true
        } else {
            binding.hairColorContainer.visibility = View.GONE
        }
    }

    /**
     * Same pattern as setHairColor, using Translations.eyes.
     */
    fun setEyeColor(eyecolor: String?) {
        if (eyecolor.isNullOrEmpty()) {
            binding.eyeColorContainer.visibility = View.GONE
        } else {
            binding.eyeColorContainer.visibility = View.VISIBLE

            binding.eyeColorText.text = Translations.eyes[eyecolor]

            hasExtraInfo = true
        }
    }

    /**
     * 0 means no height; any other value marks extra info as present.
     */
    fun setHeight(sizeincm: Int) {
        if (sizeincm == 0) {
            binding.heightText.visibility = View.GONE
        } else {
            try {
                if (UnitSystemHolder.getUnitSystem() == DistanceUnit.Imperial) {
                    binding.heightText.visibility = View.VISIBLE
                    val incm = sizeincm.toDouble()
                    // Rounds to the nearest inch: 180 cm is 70.87 in, plus 0.5 truncates to 71,
                    // shown as 5′11".
                    val totalInches = ((incm / 2.54) + 0.5).toInt()
                    binding.heightText.text = (totalInches / 12).toString() + "′" + (totalInches % 12) + "\""
                } else {
                    binding.heightText.visibility = View.VISIBLE
                    binding.heightText.text = context!!.resources.getString(R.string.userprofile_height, sizeincm)
                }
            } catch (e: NumberFormatException) {
                binding.heightText.visibility = View.GONE
            }

            hasExtraInfo = true
        }
    }

    /**
     * The pictures are unlocked and the content unblurred when the viewer's profile is complete or
     * this is the own profile.
     */
    fun updateBlur(completeness: ModelProfile.Completeness) {
        val newValue = completeness.complete || ownProfile

        val adapter = binding.viewPager.adapter as? ProfilePictureAdapter

        if (adapter?.unlocked != newValue) {
            (binding.viewPager.adapter as? ProfilePictureAdapter)?.unlocked = newValue
            // Re-setting the same adapter makes ViewPager2 rebind every page with the new unlocked
            // value.
            binding.viewPager.adapter = binding.viewPager.adapter
        }

        if (newValue) {
            // Unlocking re-renders encounters and interests, which the locked state hid or
            // skipped.
            dejavu?.let {
                renderEncounters(it)
                renderInterests(it)
            }

            Blurry.delete(binding.contentLayout)
        } else {
            binding.encountersLayout.root.visibility = View.GONE

            try {
                // The tag marks the layout as already blurred so repeated calls do not stack blur
                // layers; Blurry failures are ignored.
                if(binding.contentLayout.tag == null) {
                    Blurry.with(activity).radius(12).sampling(2).onto(binding.contentLayout)
                    binding.contentLayout.tag = "blurred"
                }
            } catch (e : Exception){
            }

            binding.root.invalidate()
        }
    }

    /**
     * Lists the interests both users share, hidden when there are none or the viewer's profile is
     * incomplete.
     */
    fun renderInterests(dejavu: ModelHyperDejavu) {
        try {
            val size = dejavu.commonInterests.size
            if (size == 0 || !profile.completeness.complete) {
                binding.interestsContainer.visibility = View.GONE
            } else {
                binding.interestsContainer.visibility = View.VISIBLE

                // Cleared first because re-renders would otherwise append duplicate cells.
                binding.interestsList.removeAllViews()

                binding.interestsTitle.text = context!!.resources.getString(R.string.mutual_interests, size.toString())

                for (interest in dejavu.commonInterests) {
                    val cellBinding = SharedInterestBinding.inflate(layoutInflater, binding.interestsList)

                    cellBinding.text.text = interest.name

                    if (!interest.picturepath.isNullOrEmpty()) {
                        // Failed image loads fall back to the default profile picture; an interest
                        // without a picture keeps the cell's layout image.
                        cellBinding.image.load(ImageUrls.toUrl(interest.picturepath)) {
                            error(R.drawable.profilepic)
                        }
                    }
                }
            }
        } catch (e : Exception) {
            AppLog.log.error(null, e)
        }
    }

    /**
     * Draws the latest encounter on the map and one pin label per distinct place; it returns early
     * for an inactive fragment, an invalid or empty list, no map yet, or the own profile.
     */
    fun renderEncounters(dejavu: ModelHyperDejavu) {
        val encounters = dejavu.encounters

        if (!this.isActiveFragment) {
            return
        }

        var firstEncounter = true
        val listOfEncounters = ArrayList<ModelEncounter>()

        if (!encounters.isValid || encounters.isEmpty() || googleMap == null || ownProfile) {
            return
        }


        try {
            realm.executeTransaction(EncountersTransaction(3, encounters, this))
        } catch (e : Exception) {
            AppLog.log.error(null, e)
        }

        // The list is a live Realm list, so it reflects the transaction's writes and is checked
        // again before indexing.
        if(encounters.isEmpty())
            return

        binding.encountersLayout.root.visibility = View.VISIBLE
        binding.encountersLayout.pinContainer.removeAllViews()

        // The transaction runs only when the first entry is older than the last; the code below
        // treats index 0 as the latest encounter.
        if(encounters[0]!!.date < encounters[encounters.size-1]!!.date) {
            realm.executeTransaction(RealmTransactionLambda(encounters, 11))
        }

        //show latest encounter as active pin
        binding.encountersLayout.activeEncounter.visibility = View.VISIBLE

        run {
            // Each encounter is expected to have a position; a null one throws here.
            val encounter = encounters[0]!!
            val latLng = LatLng(encounter.position!!.lat, encounter.position!!.lon)

            // Reusing marker and circle keeps repeated renders from stacking map overlays.
            if(marker == null)
                marker = googleMap!!.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_marker_24dp)))
            else
                marker!!.position = latLng

            if(circle == null) {
                val options = CircleOptions()
                    .center(latLng)
                    .radius(150.0)
                // -1 is the fallback for a missing theme attribute, and the exception below leaves
                // renderEncounters and goes to the caller.
                val strokeColor = getColorFromAttr(context!!, R.attr.colorPrimary, -1)
                if (strokeColor == -1) {
                    throw IllegalStateException("colorPrimary could not be loaded")
                }
                circle = googleMap!!.addCircle(
                    options
                        .strokeColor(strokeColor)
                        .strokeWidth(2f)
                        .fillColor(ContextCompat.getColor(context!!, R.color.colorPrimary_alpha_25)))
            } else
                circle!!.center = latLng

            googleMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        }

        // The plural form and the number both use the count of encounters, duplicates included.
        binding.encountersLayout.timesText.text = context!!.resources.getQuantityString(R.plurals.nearby_x_times, encounters.size, encounters.size)

        // skip encounters whose place was already listed
        for (encounter in encounters.asSequence().filterNot { encounter ->
            val seen = listOfEncounters.any { it.title == encounter.title }
            // Every encounter is recorded after the check, so only the first with a given title
            // yields a pin: titles A, B, A give pins A and B. The sequence is lazy, so this runs
            // as the loop pulls each element.
            listOfEncounters.add(encounter)
            seen
        }) {
            val cellBinding = LocationPinBinding.inflate(layoutInflater, binding.encountersLayout.pinContainer, true)

            cellBinding.image.isGone = true
            cellBinding.text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_spoted_pin, 0, 0)

            // 5 dp between the pin icon and its label.
            cellBinding.text.compoundDrawablePadding = 5.dpToPx().toInt()

            //build label
            val title = encounter.title
            // Keeps the text before the first comma: "Library, Main Street" becomes "Library"; a
            // title without a comma is kept whole.
            var labeltext = title.substringBefore(',')

            val frequency = encounter.frequency
            // Frequency 0 or 1 adds nothing, 3 gives "Library (3)" and 9 gives "Library (9+)".
            labeltext = when (frequency) {
                in 0..1 -> labeltext
                in 2..5 -> String.format("%s (%s)", labeltext, frequency)
                else -> String.format("%s (%s+)", labeltext, frequency)
            }

            cellBinding.text.text = labeltext

            // The first pin shown is index 0, the latest encounter; only it is highlighted and
            // fills the summary texts.
            if (firstEncounter) {
                cellBinding.text.isActivated = true
                cellBinding.text.highlight()
                activeLabel = cellBinding.text

                // The plural form uses the real frequency while the shown number caps at "5+"
                // above 5.
                binding.encountersLayout.crossedHereText.text =
                    context!!.resources.getQuantityString(R.plurals.userprofile_crossedhere, frequency, if (frequency <= 5) frequency else "5+")

                binding.encountersLayout.lastTimeText.text =
                    context!!.resources.getString(R.string.fragment_userprofile_last_time, TimeFormatter.formatRelativeSeconds(encounter.date))

                // The city is appended only when the title has no ", " and a city exists.
                binding.encountersLayout.placeText.text =
                    if (!title.contains(", ") && encounter.city.isNotEmpty()) context!!.resources.getString(R.string.misc_comma, title, encounter.city) else title

                firstEncounter = false
            }

            // Debounced so a fast double tap on a pin is handled once.
            cellBinding.root.setOnClickListener(DebouncedClickListener(EncounterClickHandler(encounter, this, cellBinding, frequency, title)))
        }
    }

    /**
     * Rebuilds the picture pager as a square of distanceOrNull, with locked or unlocked pages
     * depending on completeness.
     */
    fun renderPager(dejavu: ModelHyperDejavu) {
        binding.viewPager.updateLayoutParams {
            width = distanceOrNull
            height = distanceOrNull
        }

        val layoutAdapter = ProfilePictureAdapter(
            this.activity!!,
            dejavu,
            cacheKey,
            profile.completeness.complete || ownProfile
        )

        // Keeps one page on each side of the current page bound to its view.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.adapter = layoutAdapter

        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { _, _ -> /* the tabs stay unlabelled dots */ }.attach()

        // INVISIBLE rather than GONE keeps the indicator's space when only the profile picture
        // exists.
        binding.pageIndicator.visibility =
            if (dejavu.pictures.isEmpty()) View.INVISIBLE
            else View.VISIBLE

        distanceOrNull
        36.dpToPx()

        // Pivot at top centre, so any scaling of the pager grows from its top edge; scale is reset
        // to 1 on each render.
        binding.viewPager.pivotY = 0f

        // Restores the page saved in the model.
        binding.viewPager.currentItem = dejavu.pagerPosition

        binding.viewPager.also {
            it.pivotX = distanceOrNull / 2f
            it.scaleX = 1f
            it.scaleY = 1f
        }

        // The callback of an earlier render is replaced, so each swipe runs it once.
        pageChangeCallback?.let { binding.viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Ignores page changes while no model is loaded.
                if (this@OtherProfileFragment.dejavu == null) {
                    return
                }
                realm.executeTransaction(PagerTransaction(this@OtherProfileFragment, 6))

                // Selecting the second page with an incomplete viewer profile shows the
                // edit-profile dialog again on each such swipe; dismissing it runs
                // DismissClickHandler on the root view.
                if (position == 1 && !profile.completeness.complete && !ownProfile) {
                    GeneralDialogFragment.Builder(activity!!).let {
                        it.title = getString(R.string.are_you_curious)
                        it.textRes = R.string.profile_incomplete_dialog_text
                        it.imageRes = 0
                        it.withBigPositiveText = true
                        it.showCloseButton = true
                        it.positiveTextRes = R.string.edit_your_profile
                        it.onPositiveCallback = IncompleteProfileDialogListener(it, this@OtherProfileFragment)
                        it.onDismissCallback = { DismissClickHandler(this@OtherProfileFragment)(binding.root) }
                        it.build().show(it.context.supportFragmentManager, it.context.javaClass.name)
                    }
                }
            }
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback!!)
    }

    /**
     * Realm calls this on the main thread after the registered object changes; it ignores calls
     * once the view is gone or Realm is closed.
     */
    override fun onChange(o: ModelHyperDejavu) {
        val dejavu = o
        AppLog.log.info("onchange")

        if (!isActiveFragment || viewDestroyed || realm.isClosed)
            return

        // Both copies still valid means an ordinary update: everything is re-rendered from the
        // field, not from the parameter.
        if(RealmObject.isValid(this.dejavu) && RealmObject.isValid(dejavu)) {
            renderEncounters(this.dejavu!!)
            renderInterests(this.dejavu!!)
            renderDejavu(this.dejavu!!)

            binding.tabLayout.invalidate()
            binding.tabLayout.forceLayout()
        } else {
            // One copy being invalid means the user was deleted: a sex-specific "removed" toast
            // uses whichever copy is still valid, and the activity closes even when neither is.
            if(RealmObject.isValid(this.dejavu)) {
                ToastFactory.makeToast(Toast.LENGTH_SHORT,
                    context!!.resources.getStringArray(R.array.user_removed).bySex(this.dejavu!!.sex, this.dejavu!!.firstname)).show()
            } else if(RealmObject.isValid(dejavu)) {
                ToastFactory.makeToast(Toast.LENGTH_SHORT,
                    context!!.resources.getStringArray(R.array.user_removed).bySex(dejavu.sex, dejavu.firstname)).show()
            }

            activity?.finish()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        binding.up.setOnClickListener(DebouncedClickListener(UpClickHandler(this)))
        binding.messageContainer.setOnClickListener(DebouncedClickListener(MessageClickHandler(this)))
        binding.messageContainer.setOnTouchListener(ProfileTouchListener(this))
        binding.moreBtn.setOnClickListener(DebouncedClickListener(MoreClickHandler(this)))

        pagerNeedsUpdate = true
        viewDestroyed = false

        Analytics.logProfileEvent(requireContext(), "view_profile_information_screen", profile, "boost_type" to boostType)

        // Fragment arguments win; the host activity's intent extras are the fallback.
        val extras = arguments ?: activity!!.intent.extras
        // Without extras nothing can be shown, so the screen logs, toasts and restarts
        // MainActivity.
        if (extras == null) {
            AppLog.log.error(activity!!.intent.data.toString(), FatalException("extras is null"))
            ToastFactory.makeToast(Toast.LENGTH_LONG, AppContextHolder.get().resources.getText(R.string.misc_error)).show()
            activity!!.finish()
            startActivity(Intent(activity, MainActivity::class.java))
            return
        }

        cacheKey = IntentExtras.get(extras, "memCacheKey", MemoryCache.Key::class.java)
        source = extras.getString("source")

        showDialogOnOpen = extras.getBoolean("show_dialog")

        ownProfile = extras.getBoolean("own_profile")

        profileId = if (ownProfile) profile.id else extras.getInt("profile_id")

        matchReasons = extras.getStringArrayList("match_reasons")

        realm = RealmHolder.realm

        if (ownProfile) {
            realm.executeTransaction(RealmTransactionLambda(this, 12))
        } else {
            // Cached models are keyed by uri "djv:" plus the id, so id 42 looks up "djv:42".
            dejavu = realm.where(ModelHyperDejavu::class.java).equalTo("uri", "djv:" + profileId).findFirst()
        }

        binding.moreBtn.visibility = if (dejavu != null && ! ownProfile) View.VISIBLE else View.GONE

        // subscribe for changes
        if (dejavu != null) {
            // The listener is removed in onDestroyView, and only while that object is still managed.
            RealmObject.addChangeListener(dejavu!!, this)
            listenedDejavu = dejavu
        }



        var model : ModelGetChat? = null

        when {
            // Nothing cached: a chat model found by the "model_get_chat" id supplies a model and
            // hides the message button. No change listener is registered in this branch, since
            // registration above needed a cached object.
            dejavu == null -> {
                model = ModelGetChat.load(extras.getInt("model_get_chat"))

                val futureDezjavu: ModelHyperDejavu?

                if(model != null){
                    binding.messageContainer.visibility = View.GONE
                    futureDezjavu = model.createDejavu()
                }
                else{
                    if(extras.getBoolean("hide_message"))
                        binding.messageContainer.visibility = View.GONE
                    futureDezjavu = null
                }

                realm.executeTransaction(DejavuTransaction(futureDezjavu, 10))

                // Still null after the transaction means the screen is empty until the fetch ends,
                // so the spinner is requested.
                if (dejavu == null) {
                    needsFetch = true
                } else {
                    renderDejavu(dejavu!!)
                }
                fetchProfile(profileId)
            }
            else -> {
                // A non-zero chat id hides the message button here as well.
                if(extras.getInt("model_get_chat") != 0) {
                    realm.executeTransaction(ProfileRealmCallback(this, 0))
                    binding.messageContainer.visibility = View.GONE
                } else if(extras.getBoolean("hide_message")) {
                    binding.messageContainer.visibility = View.GONE
                }

                // Seeds the picture list from the cached copy before the first render compares
                // against it.
                pictures.clear()
                pictures.add(dejavu!!.profile_picture ?: "")
                pictures.addAll(dejavu!!.pictures)

                // Fetched by the cached user_id; the cached copy renders right away while the
                // request runs.
                fetchProfile(dejavu!!.user_id)

                renderDejavu(dejavu!!)
            }
        }

        mapFragment = TransparentTouchMapFragment().apply{
            // Touching the map stops the scroll view from intercepting, so map gestures are not
            // taken as scrolling.
            onTouchCallback = { this@OtherProfileFragment.binding.scrollView.requestDisallowInterceptTouchEvent(true) }
            focusView = this@OtherProfileFragment.binding.scrollView
        }

        // The map is delivered later to ProfileMapReadyCallback; encounters are drawn only once
        // googleMap is set.
        mapFragment!!.getMapAsync(ProfileMapReadyCallback(mapFragment!!, this))

        // commitNow adds the map fragment synchronously, before onViewCreated returns.
        childFragmentManager.commitNow {
            add(R.id.googlemap, mapFragment!!)
        }


        // Applied last so the own-profile state overrides anything the branches above set.
        if(ownProfile) {
            binding.moreBtn.visibility = View.GONE
            binding.messageIcon.visibility = View.GONE
            binding.messageText.setText(R.string.fragment_drawer_item_edit_profile)
        }
    }

    override fun onDestroyView() {
        // Set first so Realm notifications arriving during teardown return early in onChange.
        viewDestroyed = true
        // Replaced by a no-op so later map touches no longer reach this fragment's binding.
        mapFragment?.onTouchCallback = {}

        val current = listenedDejavu
        if(current != null && RealmObject.isManaged(current))
            RealmObject.removeChangeListener(current, this)
        // Cleared so a later teardown cannot remove the listener a second time.
        listenedDejavu = null

        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewDestroyed = true
        // Closing the dialog also finishes the host activity.
        requireActivity().finish()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // BottomSheetShowListener receives this fragment and runs when the dialog is shown.
        dialog.setOnShowListener(BottomSheetShowListener(this))
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // The first start only sets resumed; later starts refetch the own profile.
        if (resumed && ownProfile) {
            fetchProfile(profileId)
        } else {
            resumed = true
        }

        // resumed is always true by this point, so each start re-applies the lock state from the
        // viewer's completeness.
        if (resumed) {
            updateBlur(profile.completeness)
        }
    }
}
