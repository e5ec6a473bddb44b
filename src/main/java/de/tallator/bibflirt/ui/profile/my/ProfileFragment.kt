/*
 * Runs the screen where a user edits their own profile: about text, gender, height, eye and hair
 * colour, body art, residence and up to six pictures, with the main picture in the last slot. The
 * injected profile is cloned into originalProfile when the fragment is created, edited in place by
 * click handlers, dialogs and result callbacks, and compared with that copy in saveProfile to
 * decide whether a request is posted. Picture slots live in three arrays that share an index:
 * image views, delete buttons for the five side slots, and ModelPicture objects; a long-press drag
 * swaps a side picture with the main one. Cropping goes out through UCrop and residence picking
 * through SearchActivity, and both results come back in onActivityResult. The missingFields set
 * blocks saving until its entries are cleared, and an EventBus registration held for the view's
 * lifetime lets a posted profile refresh the screen.
 */
package de.tallator.bibflirt.ui.profile.my

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.DragEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toFile
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.request.CachePolicy
import com.evernote.android.state.State
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable
import com.yalantis.ucrop.UCrop
import de.tallator.bibflirt.BuildConfig
import de.tallator.bibflirt.R
import app.analytics2.Analytics
import de.tallator.bibflirt.analytics.mediumBundle
import de.tallator.bibflirt.databinding.FragmentProfileBinding
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelPicture
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.Translation
import de.tallator.bibflirt.models.Translations
import de.tallator.bibflirt.tracking.LocationTracker
import app.base.BaseFragment
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.search.SearchActivity
import app.core.PriceFormatter
import app.core.AppContextHolder
import de.tallator.bibflirt.utils.CrashReporter
import de.tallator.bibflirt.utils.DiscoveryPrefs
import de.tallator.bibflirt.ui.main.load
import de.tallator.bibflirt.ui.main.save
import app.core.DistanceUnit
import api.Subscription as Prefs
import app.core.UnitSystemHolder
import de.tallator.bibflirt.utils.UserDataStore
import app.core.UserProfileStore
import app.core.DebouncedClickListener2 as ViewClickListener
import app.core.AppContextHolder.application
import app.core.AppScope.scope as applicationScope
import app.core.ToastFactory.makeToast as createToast
import shared.getColorFromAttr
import de.tallator.bibflirt.utils.getParcelableExtraCompat
import app.async.ExceptionHandlers.ignoringHandler
import de.tallator.bibflirt.utils.imageUrl
import app.core.isActiveFragment
import de.tallator.bibflirt.utils.repeatWhileViewStarted
import app.async.ExceptionHandlers.reportingHandler
import de.tallator.bibflirt.utils.showDialog
import app.core.styleGenderButtons
import de.tallator.bibflirt.utils.toPlainString
import de.tallator.bibflirt.utils.uiScope
import de.tallator.bibflirt.utils.viewBinding
import de.tallator.bibflirt.work.SendTrackingWorker
import app.facebookpicture.AboutClickListener
import app.facebookpicture.ListPicturesCoroutine
import app.facebookpicture.AboutTextWatcher
import app.facebookpicture.HelpDialogClick as GenderHelpListener
import app.facebookpicture.MissingProfileField
import app.facebookpicture.PhotoPickerBottomSheet
import app.facebookpicture.ProfileImageViewModel
import app.facebookpicture.ProfileSaveTracker
import app.facebookpicture.RemovePictureAction as DeletePictureListener
import io.branch.referral.Branch
import io.branch.referral.util.BranchEvent
import java.io.File
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Also acts as the long-click listener for picture views, which starts drag and drop; the
 * checked-change callback has an empty body.
 */
class ProfileFragment : BaseFragment(R.layout.fragment_profile), View.OnLongClickListener,
    CompoundButton.OnCheckedChangeListener {

    @State var activeProfilePicture = 0
    @State var fromLogin = false
    /**
     * config and profile are lateinit and set by injection in onAttach, so nothing may read them
     * before that; onCreate already clones profile.
     */
    lateinit var config: ModelConfig
    lateinit var profile: ModelProfile
    /**
     * Set to true once a crop returns a usable output URI.
     */
    @State var pictureWasTaken = false
    /**
     * Host activity, cast in onCreate and cleared in onDestroy; finishProfileFlow, saveProfile and
     * loadPictures test it for null, so they stop acting once the fragment is destroyed.
     */
    var profileActivity: ProfileActivity? = null
    /**
     * True while the main picture upload runs; saveProfile and picture drops refuse to proceed
     * while it is set. onActivityResult sets it when a main-picture crop succeeds.
     */
    var pictureUploadInProgress = false
    /**
     * Null when the activity does not implement the interface, because the cast in onCreate
     * catches ClassCastException.
     */
    var eventListener: FragmentProfileEventListener? = null
    /**
     * Baseline cloned from profile in onCreate and on each posted profile; saveProfile compares
     * profile with it using != to detect edits.
     */
    var originalProfile: ModelProfile? = null
    /**
     * User prefs obtained in onCreate; they hold the first-save flag and the main picture's local
     * path.
     */
    var preferences: SharedPreferences? = null
    /**
     * Read asynchronously in init from UserDataStore; analytics calls pass whatever value it has
     * at that moment, which may still be null.
     */
    var mediumName: String? = null
    val binding by viewBinding(FragmentProfileBinding::bind)

    /*
     *******************
     * Bodyarts
     *******************
     */
    @State(Translation.ArrayBundler::class)
    var bodyArts: Array<Translation> = emptyArray()
    /**
     * Checked state per body art, parallel to bodyArts by index; it starts with four entries and
     * updateViews reallocates it when config supplies a different count.
     */
    @State
    var checkedBodyArts = BooleanArray(4)

    /**
     * Evaluated once when the fragment is constructed, so a subscription change while the screen
     * is open does not change the value sent with help-link analytics.
     */
    val boostType = if (Prefs.isSubscribed()) "boost" else "freemium"

    /**
     * Scoped to the activity, so the photo picker bottom sheet and this fragment share one
     * instance; openPhotoPicker writes the request code into it.
     */
    val viewModel: ProfileImageViewModel by activityViewModels()

    private val debugEnabled by lazy { BuildConfig.DEBUG }

    // the main picture is the last one (index 5)
    val profileImageViews by lazy {
        arrayOf(
            binding.picture0Iv,
            binding.picture1Iv,
            binding.picture2Iv,
            binding.picture3Iv,
            binding.picture4Iv,
            binding.pictureMainIv
        )
    }
    /**
     * Delete buttons for side slots 0 to 4, at the same index as profileImageViews; the main
     * picture has no delete button.
     */
    val pictureImageViews: Array<ImageView> by lazy {
        arrayOf(
            binding.deletePicture0,
            binding.deletePicture1,
            binding.deletePicture2,
            binding.deletePicture3,
            binding.deletePicture4
        )
    }
    /**
     * Pictures indexed like profileImageViews; an entry stays null for an empty slot. loadPictures
     * fills it by the key of profile.pictures and skips keys of 6 or more.
     */
    val pictures = arrayOfNulls<ModelPicture>(6)
    /**
     * Fields that still block saving; updateViews adds MISSING_PICTURE, while showProfilePicture,
     * setResidence and a successful main crop remove entries.
     */
    var missingFields = ArraySet<MissingProfileField>(0)

    /**
     * One handler for every tap, wrapped in ViewClickListener when registered. Several branches
     * first record a "... Updated" flag in ProfileActivity.options, then act.
     */
    val clickListener: (View) -> Unit = { v: View ->
        when (v.id) {
            R.id.bodyartsBtn -> {
                profileActivity!!.options["Bodyarts Updated"] = "Yes"

                showBodyArtsDialog()
            }
            R.id.cityTv -> {
                Analytics.logEvent(requireActivity(), "profile_habitation", null)

                profileActivity!!.options["Habitation Updated"] = "Yes"

                // Request code 33 is matched in onActivityResult, where the chosen city becomes
                // the residence.
                startActivityForResult(
                    Intent(
                        profileActivity,
                        SearchActivity::class.java
                    ), 33
                )
            }
            R.id.eyesBtn -> {
                profileActivity!!.options["Eyecolor Updated"] = "Yes"
                eventListener!!.onEyesClicked()
            }
            R.id.hairBtn -> {
                profileActivity!!.options["Haircolor Updated"] = "Yes"
                eventListener!!.onHairClicked()
            }
            R.id.heightBtn -> {
                profileActivity!!.options["Height Updated"] = "Yes"
                // A label that is not a whole number, such as the empty string setSizeInCm writes
                // for 0, makes toInt throw, and the configured minimum height is passed on
                // instead.
                val height = try {
                    binding.heightBtn.text.toPlainString().toInt()
                } catch (exception: Exception) {
                    Timber.w(exception)
                    context!!.resources.getInteger(R.integer.min_height)
                }
                eventListener!!.onHeightChanged(height)
            }
            R.id.helpTV -> {
                Analytics.logProfileEvent(
                    requireContext(),
                    "change_gender_help_buttonclick",
                    profile,
                    "change_gender_help_source" to "edit_profile_source",
                    "boost_type" to boostType
                )
                // The help link opens the same gender dialog as the gender buttons.
                onHairClickedOrHelp(v.id)
            }
            R.id.pictureMainIv, R.id.root -> {
                Analytics.logEvent(requireActivity(), "profile_picture", null)
                // The main picture and the root view use request code 22; side slots 0 to 4 use 23
                // to 27.
                openPhotoPicker(22)
            }
            R.id.deletePicture0 -> {
                // Long-press drag is turned off for this slot before the delete dialog opens, so
                // the slot cannot start a drag while deletion is pending.
                profileImageViews[0].setOnLongClickListener(null)
                showDeletePictureDialog(v, 0)
            }
            R.id.deletePicture1 -> {
                profileImageViews[1].setOnLongClickListener(null)
                showDeletePictureDialog(v, 1)
            }
            R.id.deletePicture2 -> {
                profileImageViews[2].setOnLongClickListener(null)
                showDeletePictureDialog(v, 2)
            }
            R.id.deletePicture3 -> {
                profileImageViews[3].setOnLongClickListener(null)
                showDeletePictureDialog(v, 3)
            }
            R.id.deletePicture4 -> {
                profileImageViews[4].setOnLongClickListener(null)
                showDeletePictureDialog(v, 4)
            }
            // Gender buttons do not switch gender directly; they open a dialog whose positive
            // callback receives the tapped view id.
            R.id.genderFemaleBtn, R.id.genderMaleBtn -> onHairClickedOrHelp(v.id)
            R.id.picture0Iv -> openPhotoPicker(23)
            R.id.picture1Iv -> openPhotoPicker(24)
            R.id.picture2Iv -> openPhotoPicker(25)
            R.id.picture3Iv -> openPhotoPicker(26)
            R.id.picture4Iv -> openPhotoPicker(27)
        }
    }

    /**
     * Stores the saved profile locally, shows either the success text or the completeness message
     * carried by the profile, then leaves the screen through finishProfileFlow.
     */
    fun onProfileSaved(profile: ModelProfile) {
        UserProfileStore.saveProfile(profile)
        val message = profile.completeness.message
        if (message.isNullOrEmpty()) {
            createToast(0, application.resources.getText(R.string.fragment_profile_profileupdate_success)).show()
        } else {
            createToast(1, profile.completeness.message).show()
        }
        finishProfileFlow()
    }

    /**
     * Crops to a square of at most 1080 by 1080, JPEG quality 70, into the fixed file "cropped" in
     * the cache dir, so each crop overwrites the one before. The slot index is stored first
     * because the result only returns later under UCrop.REQUEST_CROP. The -1 default detects a
     * colorPrimary that cannot be resolved, and the method then throws IllegalStateException.
     */
    fun startCrop(uri: Uri, activeProfilePicture: Int) {
        CrashReporter.setCustomKey("uri", uri.toString())
        this.activeProfilePicture = activeProfilePicture
        val cacheDir = activity!!.cacheDir
        val destination = Uri.fromFile(File(cacheDir, "cropped"))
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(70)
        options.setShowCropGrid(true)
        options.setCropGridColumnCount(5)
        options.setCropGridRowCount(5)
        options.setCropFrameColor(ContextCompat.getColor(context!!, R.color.white))
        options.setCircleDimmedLayer(false)
        options.setShowCropFrame(true)
        options.setAllowedGestures(3, 3, 3)
        options.setCropFrameStrokeWidth(1)
        val colorPrimary = context!!.getColorFromAttr(R.attr.colorPrimary, -1)
        if (colorPrimary == -1) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }
        options.setStatusBarColor(colorPrimary)
        val crop = UCrop.of(uri, destination)
            .withAspectRatio(1.0f, 1.0f)
            .withMaxResultSize(1080, 1080)
            .withOptions(options)
        // Starting with the fragment sends the result to this fragment's onActivityResult.
        crop.start(activity!!, this)
    }

    fun openPhotoPicker(requestCode: Int) {
        // The request code travels through the shared view model rather than the sheet's
        // arguments.
        viewModel.requestCode = requestCode
        PhotoPickerBottomSheet().show(parentFragmentManager, "PhotoPickerBottomSheet")
        Analytics.logEventWithParams(
            activity,
            "start_upload_photo",
            arrayOf(Pair("medium_name", mediumName))
        )
    }

    fun showDeletePictureDialog(view: View, index: Int) {
        val builder = GeneralDialogFragment.Builder(activity!!)
        builder.textRes = R.string.fragment_profile_really_delete
        builder.iconRes = R.drawable.ic_warning_32dp
        builder.iconColorFilterRes = R.color.warning_red
        builder.cancelable = true
        // The callback receives the builder, this fragment, the tapped delete button and the slot
        // index; the deletion is carried out there.
        builder.onPositiveCallback = DeletePictureListener(builder, this, view, index)
        val dialog = builder.build()
        val supportFragmentManager = builder.context.supportFragmentManager
        showDialog(builder.context, dialog, supportFragmentManager)
    }

    // swaps the path of the picture at the index with the main picture
    fun swapWithProfilePicture(index: Int) {
        // An empty slot leaves both paths unchanged. Example: slot 2 holds "b.jpg" and the main
        // path is "a.jpg"; afterwards slot 2 holds "a.jpg" and the main path is "b.jpg". Only
        // paths move; the ModelPicture objects and their ids stay in their slots.
        val picture = pictures[index]
        if (picture != null) {
            val path = picture.path
            pictures[index]!!.path = profile.profilepicturepath
            profile.profilepicturepath = path
        }
    }

    /**
     * Shows the path in the given view and records that a picture exists: it sets the upload
     * option and clears MISSING_PICTURE whichever view was passed.
     */
    fun showProfilePicture(path: String, view: ImageView) {
        profileActivity!!.options["Pictures Uploaded"] = "Yes"
        // allowHardware(false) keeps the loaded image as an ordinary software bitmap; the drag
        // shadow later copies view drawables into bitmaps and draws them on a Canvas.
        view.load(imageUrl(path)) {
            allowHardware(false)
        }
        missingFields.remove(MissingProfileField.MISSING_PICTURE)
    }

    fun showBodyArtsDialog() {
        // Items are the translated names in bodyArts order, so dialog indices match
        // checkedBodyArts.
        val items = Array<CharSequence>(bodyArts.size) { bodyArts[it].transName }
        MaterialAlertDialogBuilder(activity!!)
            .setMultiChoiceItems(items, checkedBodyArts) { _, which, isChecked ->
                checkedBodyArts[which] = isChecked
                // Each toggle rebuilds the button label from every checked entry, joined with ",
                // "; checking entries 0 and 2 gives "name0, name2". With nothing checked, the
                // "other" hint is set instead.
                val builder = StringBuilder()
                for (i in bodyArts.indices) {
                    if (checkedBodyArts[i]) {
                        if (builder.isNotEmpty()) {
                            builder.append(", ")
                        }
                        builder.append(bodyArts[i].transName)
                    }
                }
                if (builder.isNotEmpty()) {
                    binding.bodyartsBtn.text = builder
                } else {
                    binding.bodyartsBtn.setHint(R.string.other)
                }
            }
            .setPositiveButton(R.string.misc_done, null)
            .show()
    }

    /**
     * Shared by the gender buttons and the help link; on continue, GenderHelpListener gets the id
     * of the view that was tapped.
     */
    fun onHairClickedOrHelp(viewId: Int) {
        val builder = GeneralDialogFragment.Builder(requireActivity())
        builder.titleRes = R.string.gender
        builder.textRes = R.string.to_change_the_gender_ask_for_help
        builder.cancelable = true
        builder.positiveTextRes = R.string.misc_continue
        builder.negativeTextRes = android.R.string.cancel
        builder.onPositiveCallback = GenderHelpListener(viewId, builder, this)
        val dialog = builder.build()
        val supportFragmentManager = builder.context.supportFragmentManager
        showDialog(builder.context, dialog, supportFragmentManager)
    }

    /**
     * Acts on one missing field only, by priority habitation, then info, then picture; with an
     * empty set it does nothing. Habitation reopens SearchActivity with request 33, and picture
     * scrolls the page back to the top.
     */
    fun navigateToMissingField() {

        when {
            missingFields.contains(MissingProfileField.MISSING_HABITATION) -> {
                startActivityForResult(
                    Intent(
                        profileActivity,
                        SearchActivity::class.java
                    ), 33
                )
            }

            missingFields.contains(MissingProfileField.MISSING_INFO) -> {
                createToast(0, application.resources.getText(R.string.fragment_profile_about_you_over_limit)).show()
            }

            missingFields.contains(MissingProfileField.MISSING_PICTURE) -> {
                binding.scrollView.smoothScrollTo(0, 0)
                createToast(0, application.resources.getText(R.string.fragment_profile_picture_missing)).show()
            }
        }
    }

    /**
     * Three outcomes in order: a running main-picture upload blocks with a toast; otherwise
     * missing fields are logged and the first one surfaced; otherwise the edits are collected and,
     * if changed, posted.
     */
    fun saveProfile() {
        if (pictureUploadInProgress) {
            createToast(0, application.resources.getText(R.string.fragment_profile_picture_upload_in_progress)).show()
        } else if (!missingFields.isEmpty()) {
            // navigate to first missing data
            val missingFieldsList = arrayListOf<String>()
            // Only the first match is added, by priority picture, about, habitation, so "fields"
            // holds one name even when several are missing; navigateToMissingField uses a
            // different priority.
            when {
                missingFields.contains(MissingProfileField.MISSING_PICTURE) -> missingFieldsList.add("picture")
                missingFields.contains(MissingProfileField.MISSING_INFO) -> missingFieldsList.add("about")
                missingFields.contains(MissingProfileField.MISSING_HABITATION) -> missingFieldsList.add(
                    "habitation"
                )
            }
            val usernameDelimitered = missingFieldsList.joinToString()

            Analytics.logEventWithParams(
                activity,
                "profile_error",
                arrayOf(Pair("fields", usernameDelimitered))
            )

            // show reason
            navigateToMissingField()
        } else {
            // Body art names come from the config entries, trimmed, not from the translated
            // labels; the about text is trimmed before it is stored on profile.
            if (profile.hasId()) {
                // bodyarts just checked boxes
                Timber.i("bodyarts finish activity")
                val checkedNames = ArrayList<String>()
                for (index in bodyArts.indices) {
                    if (checkedBodyArts[index]) {
                        checkedNames.add(bodyArts[index].name.trim())
                    }
                }
                profile.bodyarts = checkedNames
                profile.info = binding.aboutEt.text.toString().trim()
            }
            // A profile without an id is never sent. The first save recorded in user prefs always
            // counts as a change and clears "user_ProfileFirstSave"; after that the profile must
            // differ from originalProfile.
            val profileChanged = when {
                !profile.hasId() -> {
                    Timber.i("profile changed not profile == null")
                    false
                }
                preferences!!.getBoolean("user_ProfileFirstSave", true) -> {
                    preferences!!.edit { putBoolean("user_ProfileFirstSave", false) }
                    Timber.i("profile changed USERSHAREDPREFS_PROFILE_FIRST_SAVE")
                    true
                }
                else -> originalProfile != profile
            }
            if (profileChanged) {
                UserProfileStore.saveProfile(profile)

                val currentProfile = profile
                if (currentProfile.hasId()) {
                    // Discovery settings take the profile's sex after each saved change.
                    val discoveryPrefs = DiscoveryPrefs.load()
                    discoveryPrefs.sex = currentProfile.sex
                    DiscoveryPrefs.save(discoveryPrefs)
                }

                val sex = profile.sex
                // Sex.both is reported as "undefined". Age is whole years from birthdate to today,
                // so a birthdate one day short of 24 years ago gives 23.
                Analytics.setUserProperty(if (sex == Sex.both) "undefined" else sex.name, "gender")
                profile.birthdate?.let {
                    Analytics.setUserProperty(ChronoUnit.YEARS.between(it, LocalDate.now()), "age")
                }

                if (profileActivity != null) {
                    if (profile.hasId()) {
                        // create response item
                        val localBirthdate = profile.birthdate
                        // Request body built from the edited profile; city carries only the
                        // residence id, and the birthdate is split into year, month (1 to 12) and
                        // day, or is null when unset.
                        val modelPostProfile = ModelPostProfile(
                            sizeincm = this.profile.sizeincm,
                            city = this.profile.residence?.id,
                            eyecolor = this.profile.eyecolor,
                            haircolor = this.profile.haircolor,
                            interestedin = this.profile.interestedin,
                            bodyarts = this.profile.bodyarts,
                            info = this.profile.info,
                            gender = this.profile.gender,
                            birthday = localBirthdate?.let { birthdate ->
                                ModelPostProfile.Birthday(
                                    year = birthdate.year,
                                    month = birthdate.monthValue,
                                    day = birthdate.dayOfMonth
                                )
                            }
                        )
                        // Launched in uiScope, with failures of saveProfileRequest passed to
                        // reportingHandler.
                        uiScope.launch(reportingHandler) {
                            saveProfileRequest(modelPostProfile)
                        }
                    } else {
                        createToast(0, application.resources.getText(R.string.fragment_profile_profileupdate_failure)).show()
                        finishProfileFlow()
                    }
                }
            } else {
                // Nothing changed, so the screen closes without a request.
                finishProfileFlow()
            }
        }
    }

    /**
     * Two passes: first the pictures already on profile are copied into the slot array
     * synchronously, then the current list is fetched on Dispatchers.IO and, when it is not null,
     * replaces profile.pictures and refills the slots. A null list ends the coroutine and leaves
     * the cached pictures in place.
     */
    fun loadPictures() {
        val profilePictures = profile.pictures
        for (index in 0 until profilePictures.size()) {
            val key = profilePictures.keyAt(index)
            val picture = profilePictures.valueAt(index)
            if (key < pictures.size) {
                pictures[key] = picture
            }
        }
        uiScope.launch(ignoringHandler) {
            val loadedPictures = withContext(Dispatchers.IO) { ListPicturesCoroutine().listPictures() } ?: return@launch
            profile.pictures = loadedPictures
            for (index in 0 until loadedPictures.size()) {
                val key = loadedPictures.keyAt(index)
                val picture = loadedPictures.valueAt(index)
                if (key < pictures.size) {
                    pictures[key] = picture
                }
            }
            // Images are bound only while profileActivity is set and the first slot has been laid
            // out, since a width of 0 means it is not yet measured. Views are filled by list
            // position, not by key, and the i + 1 check stops at index 4, so the main slot is
            // never touched here. Example: three pictures fill slots 0, 1 and 2 and show their
            // delete buttons.
            if (profileActivity != null && profileImageViews[0].width != 0) {
                var i = 0
                while (i < loadedPictures.size()) {
                    if (i + 1 >= profileImageViews.size) break
                    val path = loadedPictures.valueAt(i).path
                    profileImageViews[i].load(imageUrl(path)) {
                        allowHardware(false)
                    }
                    pictureImageViews[i].visibility = View.VISIBLE
                    // Long-press drag is enabled only for slots that received an image.
                    profileImageViews[i].setOnLongClickListener(this@ProfileFragment)
                    i++
                }
            }
        }
    }

    /**
     * Drop handler for picture views: ENTERED and EXITED play the enter and exit animations, and
     * DROP swaps the images and, when one side is the main view, the paths too. Every action
     * returns true, so the view keeps receiving drag events.
     */
    inner class ProfileDragListener(context: Context) : View.OnDragListener {
        val enterAnimation =
            AnimationUtils.loadAnimation(context, R.anim.animation_profile_drag_enter)
        val exitAnimation =
            AnimationUtils.loadAnimation(context, R.anim.animation_profile_drag_exit)

        override fun onDrag(view: View, event: DragEvent): Boolean =
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    Timber.i("Drag Entered")
                    view.startAnimation(enterAnimation)
                    true
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    Timber.i("Drag Exited")
                    view.startAnimation(exitAnimation)
                    true
                }
                DragEvent.ACTION_DROP -> {
                    Timber.i("Drag Dropped")
                    if (pictureUploadInProgress) {
                        createToast(0, application.resources.getText(R.string.fragment_profile_picture_upload_in_progress)).show()
                        true
                    } else if (!PriceFormatter.instance.isNetworkConnected()) {
                        createToast(0, application.resources.getText(R.string.misc_error_connectivity_none)).show()
                        true
                    } else {
                        // a is the view receiving the drop and b the dragged view, passed as local
                        // state by onLongClick. A target without a drawable ends the drop with no
                        // change.
                        val a = view as ImageView
                        val b = event.localState as ImageView
                        val bDraw = b.drawable?.mutate()
                        val aDraw = a.drawable
                        if (aDraw == null) {
                            true
                        } else {
                            b.setImageDrawable(aDraw)
                            a.setImageDrawable(bDraw)
                            a.clearAnimation()

                            // onLongClick attaches drop listeners so that one side of a drop is
                            // the main view; the side slot becomes target, and with no main side
                            // the drop ends after the drawable swap.
                            if (a.id != b.id) {
                                val target: ImageView = when {
                                    a.id == profileImageViews[5].id -> b
                                    b.id == profileImageViews[5].id -> a
                                    else -> null
                                } ?: return true

                                // Position of the side slot; find returns the same view instance,
                                // so this is its index in 0 to 4.
                                val index = profileImageViews.indexOf(
                                    profileImageViews.find { it.id == target.id }
                                )

                                // The slot takes the current main path and the main takes the
                                // slot's old path, as in swapWithProfilePicture; swapPictures is
                                // launched without waiting and gets the slot's picture id, or -1.
                                // An empty slot throws on !!, which is logged, and the drop ends
                                // before profilepicturepath changes.
                                val path = try {
                                    val path = pictures[index]!!.path
                                    pictures[index]!!.path = profile.profilepicturepath

                                    val pictureId = getPictureIdForView(target)

                                    uiScope.launch(ignoringHandler) {
                                        swapPictures(pictureId, index)
                                    }
                                    path
                                } catch (e: Exception) {
                                    Timber.e(e)
                                    return true
                                }

                                profile.profilepicturepath = path!!

                                // Reloading the main view from its new path also clears
                                // MISSING_PICTURE.
                                showProfilePicture(path, profileImageViews[5])
                            }
                            true
                        }
                    }
                }
                else -> {
                    Timber.i("Drag not caught")
                    true
                }
            }
    }

    /**
     * Builds a drag shadow from a copy of the dragged view's image, drawn as a centred square.
     */
    class ProfileDragShadowBuilder(v: View) : View.DragShadowBuilder(v) {
        override fun onDrawShadow(canvas: Canvas) {
            // Reads shadowDrawable from the companion, which init sets and which every builder
            // shares.
            shadowDrawable!!.draw(canvas)
        }

        override fun onProvideShadowMetrics(size: Point, touch: Point) {
            // With a missing or recycled source bitmap, it returns without setting size or touch
            // point.
            if (shadowDrawable == null || shadowDrawable!!.bitmap.isRecycled) return

            val width = view.width
            val height = view.height

            val ctx = AppContextHolder.internalCtx

            // The copy is rescaled to the view's size before bounds are set. Example: a 200 by 300
            // view has bottom 300 ≥ right 200, so topPad is 50 and the bounds become (0, 50, 200,
            // 250).
            val drawable = BitmapDrawable(ctx.resources, shadowDrawable!!.toBitmap(width, height))
            drawable.setBounds(0, 0, width, height)
            shadowDrawable = drawable

            // center a square inside the view bounds
            val bounds = drawable.bounds
            if (bounds.bottom >= bounds.right) {
                val topPad = (bounds.bottom - bounds.right) / 2
                shadowDrawable!!.setBounds(0, topPad, bounds.right, topPad + bounds.right)
            } else {
                val leftPad = (bounds.right - bounds.bottom) / 2
                shadowDrawable!!.setBounds(leftPad, 0, leftPad + bounds.bottom, bounds.bottom)
            }

            // The shadow area is the whole view with the touch point at its centre, while the
            // drawable fills only the square inside it.
            size.set(width, height)
            touch.set(width / 2, height / 2)
        }

        companion object {
            /**
             * Static, so each new builder overwrites it and onDrawShadow draws whatever was set
             * last.
             */
            var shadowDrawable: BitmapDrawable? = null
        }

        /**
         * A view that is not an ImageView, or has no drawable, throws; the exception is logged and
         * the previous shadowDrawable stays in place.
         */
        init {
            try {
                val drawable: Drawable = (v as ImageView).drawable
                val bitmap = drawable.toBitmap()
                shadowDrawable = BitmapDrawable(v.resources, bitmap)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Handles crop results under UCrop.REQUEST_CROP and residence picks under 33. A failed or
     * cancelled crop logs its error and shows it in a toast when one is attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.v("onActivityResult requestCode $requestCode, resultCode $resultCode")

        when {
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    UCrop.REQUEST_CROP -> {
                        Analytics.logEventWithParams(
                            activity,
                            "photo_uploaded",
                            mediumName.mediumBundle()
                        )
                        val uri = UCrop.getOutput(data!!)
                        val activeProfilePicture = activeProfilePicture
                        // With no output URI, the spinner and the upload are skipped, but the slot
                        // handling after this block still runs.
                        if (uri == null) {
                            Timber.d("uri is null. $activeProfilePicture")
                        } else {
                            pictureWasTaken = true
                            // An indeterminate progress circle replaces the slot image until the
                            // new image loads.
                            val spec = CircularProgressIndicatorSpec(context!!, null)
                            profileImageViews[activeProfilePicture].setImageDrawable(
                                IndeterminateDrawable.createCircularDrawable(context!!, spec)
                            )

                            val imageView = profileImageViews[activeProfilePicture]
                            // Main picture: the path is stored in prefs under "user_Picture" and
                            // the local file is shown at once. Every crop writes to the same cache
                            // file, so both Coil caches are disabled to keep an earlier image of
                            // that URI from showing; the upload starts further down.
                            if (activeProfilePicture == 5) {
                                preferences!!.edit { putString("user_Picture", uri.path) }

                                imageView.load(uri) {
                                    crossfade(true)
                                    memoryCachePolicy(CachePolicy.DISABLED)
                                    diskCachePolicy(CachePolicy.DISABLED)
                                }
                            } else {
                                // Side slots upload the cropped file from its file URI inside
                                // uiScope.
                                val file = uri.toFile()
                                uiScope.launch(ignoringHandler) {
                                    uploadFile(activeProfilePicture, imageView, file)
                                }
                            }
                        }

                        // Reads the field, which holds the same value as the local copy above. A
                        // side slot gets drag back, which its delete button may have removed, and
                        // removePicture is called on the picture in that slot. For the main slot
                        // the upload is marked as running, uploadProfilePicture starts in the
                        // application scope on Main.immediate, and MISSING_PICTURE is cleared.
                        if (this.activeProfilePicture != 5) {
                            profileImageViews[this.activeProfilePicture].setOnLongClickListener(this)
                            val obj = pictures[this.activeProfilePicture]
                            obj?.removePicture()
                        } else {
                            pictureUploadInProgress = true
                            applicationScope.launch(Dispatchers.Main.immediate) {
                                uploadProfilePicture()
                            }
                            missingFields.remove(MissingProfileField.MISSING_PICTURE)
                        }
                    }
                    // habitation picked in SearchActivity
                    33 -> {
                        // The "habitation" extra carries a ModelCity; it is converted with
                        // asResidence and applied through setResidence, which also surfaces the
                        // next missing field.
                        val city = getParcelableExtraCompat(
                            data!!,
                            "habitation",
                            ModelCity::class.java
                        )!!
                        setResidence(city.asResidence())
                    }
                }
            }
            requestCode == UCrop.REQUEST_CROP -> {
                // From API 33 the typed getSerializableExtra overload is used; older versions use
                // the deprecated untyped form and a cast.
                val cropError = if (Build.VERSION.SDK_INT >= 33)
                    data?.getSerializableExtra("com.yalantis.ucrop.Error", Throwable::class.java)
                else
                    @Suppress("DEPRECATION")
                    data?.getSerializableExtra("com.yalantis.ucrop.Error") as Throwable?
                Timber.e(cropError)

                // With no error attached, only the log above happens.
                cropError ?: return
                createToast(1, cropError.localizedMessage).show()
            }
        }
    }

    /** profile and config come from the fragment component, as for the app's other Hilt fragments. */
    override fun onAttach(context: Context) {
        // Injection has to finish here, before onCreate, because onCreate clones profile and later
        // setup reads config.
        super.onAttach(context)
        (dagger.hilt.android.internal.managers.FragmentComponentManager(this).generatedComponent() as myprofile.ProfileFragmentInjector).injectProfileFragment(this)
    }

    /**
     * Order: host casts, user prefs, the login flag, Branch tracking (which needs profile and
     * fromLogin), then the baseline copy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            eventListener = activity as FragmentProfileEventListener
        } catch (e: ClassCastException) {
            Timber.d(e)
        }

        // Unlike the listener cast above, this one is not caught, so it throws when the host is
        // not a ProfileActivity.
        profileActivity = activity as ProfileActivity
        preferences = Prefs.getUserPrefs()

        // Missing arguments or a missing key give false.
        fromLogin = arguments?.getBoolean("branch_io_login") ?: false

        trackBranchEvents()
        originalProfile = profile.clone()
        // These user properties and events are sent only in debug builds.
        if (debugEnabled) {
            Analytics.setUserProperty(profile.age, "age")
            Analytics.setUserProperty(profile.gender, "gender")
            Analytics.setUserProperty(profile.country.name, "country")
            Analytics.setUserProperty(profile.id, "user_id")

            Analytics.logEventWithParams(
                activity,
                "complete_your_profile",
                arrayOf(Pair("medium_name", mediumName))
            )
            Analytics.logEvent(
                requireActivity(),
                "profile_first",
                null
            )
        }
    }

    /**
     * Runs only for a profile with an id that was reached from login. It sets the Branch identity
     * to the profile id and sends a "gender_" event at most once: the presence of
     * "branch_gender_sent" in user prefs marks it as sent, and the stored 0 is never read.
     */
    fun trackBranchEvents() {
        if (profile.hasId() && fromLogin) {
            Branch.getAutoInstance(application).setIdentity(profile.id.toString())
            val userPrefs = Prefs.getUserPrefs()
            if (!userPrefs.contains("branch_gender_sent") && profile.gender.isNotEmpty()) {
                userPrefs.edit { putInt("branch_gender_sent", 0) }
                BranchEvent("gender_" + profile.gender).logEvent(application)
            }
        }
    }

    /**
     * The label shows the entry from Translations.eyes, while profile keeps the raw key;
     * setHairColor works the same way with Translations.hair.
     */
    fun setEyeColor(eyeColor: String) {
        binding.eyesBtn.text = Translations.eyes[eyeColor]
        profile.eyecolor = eyeColor
    }

    /**
     * Called from updateViews and after a city is picked; each call also runs
     * navigateToMissingField, so another missing field may be surfaced at once.
     */
    fun setResidence(residence: ModelProfile.Residence) {
        profile.residence = residence
        binding.cityTv.text = residence.name
        missingFields.remove(MissingProfileField.MISSING_HABITATION)
        navigateToMissingField()
    }

    fun setHairColor(hairColor: String) {
        binding.hairBtn.text = Translations.hair[hairColor]
        profile.haircolor = hairColor
    }

    /**
     * Stores the user id when present, schedules tracking at the interval from config, marks the
     * app as logged in and starts location tracking; it needs injected config and an attached
     * activity.
     */
    fun completeLogin() {
        if (profile.hasId()) {
            val id = profile.id
            Prefs.getAppPrefs().edit { putInt("_USERID", id) }
        }
        SendTrackingWorker.TrackingScheduler.scheduleTracking(activity!!, config.tracking.sendintervalminutes)
        Prefs.getAppPrefs().edit { putBoolean("LOGGEDINUSER", true) }
        LocationTracker.ServiceManager.getOrStart()
    }

    /**
     * Pushes profile into the views. Text fields, gender and body arts are filled only for a
     * profile with an id, while side pictures are bound for any profile.
     */
    fun updateViews() {
        /*
         * Text fields
         */
        if (profile.hasId()) {
            val info = profile.info
            val eyeColor = profile.eyecolor
            val hairColor = profile.haircolor
            val sizeinCm = profile.sizeincm
            val gender = profile.sex
            val bodyArtsList = profile.bodyArtModels
            val residence = profile.residence

            // Null or empty info leaves the field as it is.
            if (!info.isNullOrEmpty()) {
                binding.aboutEt.setText(info)
                profile.info = info
            }

            if (hairColor.isNotEmpty()) {
                setHairColor(hairColor)
            }

            // Values 0 and 100 leave the height label untouched.
            if (sizeinCm != 0 && sizeinCm != 100) {
                setSizeInCm(sizeinCm)
            }

            if (eyeColor.isNotEmpty()) {
                setEyeColor(eyeColor)
            }

            if (residence != null) {
                setResidence(residence)
            }

            // Sex.undefined leaves the styling that onViewCreated already applied.
            if (gender != Sex.undefined) {
                styleGenderButtons(
                    gender,
                    binding.genderMaleBtn,
                    binding.genderFemaleBtn,
                    null
                )
            }

            /*
             * Body arts
             */
            Timber.i("before bodyarts")
            // When the config's body art count differs from the array's length, the array is
            // reallocated and old check marks are dropped; every entry is recomputed below in any
            // case.
            if (checkedBodyArts.size != bodyArts.size) {
                checkedBodyArts = BooleanArray(bodyArts.size)
            }

            val selectedBodyArtsBuilder = StringBuilder()
            // Each configured art is checked when bodyArtModels holds an entry with the same name;
            // the label uses the profile's translation, in config order. Example: config [tattoo,
            // piercing] and profile [piercing] give checks [false, true] and the piercing
            // translation as label.
            bodyArts.indices.forEach { index ->
                var curig = false
                bodyArtsList.forEach { (ModelBodyArt: String, ModelBodyArtTranslation: String) ->
                    if (ModelBodyArt == bodyArts[index].name) {
                        if (selectedBodyArtsBuilder.isNotEmpty()) selectedBodyArtsBuilder.append(
                            ", "
                        )
                        selectedBodyArtsBuilder.append(ModelBodyArtTranslation)
                        curig = true
                    }
                }
                checkedBodyArts[index] = curig
            }
            if (selectedBodyArtsBuilder.isNotEmpty()) {
                binding.bodyartsBtn.text = selectedBodyArtsBuilder
            } else {
                binding.bodyartsBtn.setHint(R.string.other)
            }
        }

        // main picture
        if (profile.hasId()) {
            when {
                // image not set
                !profile.hasProfilePicture() -> {
                    missingFields.add(MissingProfileField.MISSING_PICTURE)
                }
                // profilepicturepath update and reload it
                else -> {
                    // ProfilePictureListener receives this load's events.
                    profileImageViews[5].load(imageUrl(profile.profilepicturepath)) {
                        allowHardware(false)
                        listener(ProfilePictureListener(this@ProfileFragment))
                    }
                }
            }
        }

        // Side slots are looked up by key i, for i from 0 up to at most 4; the i + 1 check keeps
        // the main slot out, and after the loop i is the number of keys walked.
        val profilePictures = profile.pictures
        var i = 0
        while (i < profilePictures.size()) {
            if (i + 1 >= profileImageViews.size) break
            val profilePicture = profilePictures.get(i)

            if (profilePicture != null) {

                Timber.i("setPictures profile: %s", profilePicture.id)

                profileImageViews[i].load(imageUrl(profilePicture.path)) {
                    allowHardware(false)
                }
            } else if (!isActiveFragment(this)) {
                Timber.d(
                    "if any is true, that's bad: %s, %s, %s",
                    profileActivity == null,
                    profileActivity == null || activity!!.isFinishing,
                    !isAdded
                )
            }
            i++
        }

        // When fewer than five keys were walked, showProfileSaved(i) runs 700 ms later, posted on
        // that slot's view. Example: two pictures give i = 2 and showProfileSaved(2); five give i
        // = 5 and no call.
        if (i + 1 < profileImageViews.size) {
            val profileView = profileImageViews[i]
            profileView.postDelayed({
                showProfileSaved(i)
            }, 700L)
        }
    }

    /**
     * Logs "profile_done" and, while profileActivity is set, finishes the activity, opening
     * MainActivity first when the screen was reached from login.
     */
    fun finishProfileFlow() {
        Analytics.logEvent(requireActivity(), "profile_done", null)
        if (profileActivity != null) {
            if (fromLogin) {
                val currentActivity = activity!!
                startActivity(
                    if (config.start_screen == "dejavu") Intent(currentActivity, MainActivity::class.java)
                    else Intent(currentActivity, MainActivity::class.java)
                )
            }
            activity!!.finish()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {}

    /**
     * Callbacks to the host for fields edited outside this fragment; onHeightChanged gets the
     * parsed height label or the configured minimum.
     */
    interface FragmentProfileEventListener {
        fun onProfileUpdated()
        fun onHairClicked()
        fun onEyesClicked()
        fun onHeightChanged(height: Int)
    }

    /**
     * Custom tabs state shared by all instances: onStart binds the connection and onStop unbinds
     * it.
     */
    companion object {
        var customTabsClient: CustomTabsSession? = null
        val customTabsConnection: CustomTabsServiceConnection =
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    componentName: ComponentName,
                    customTabsClientLoc: CustomTabsClient
                ) {
                    // Warm-up first, then a session without callbacks is kept in customTabsClient.
                    customTabsClientLoc.warmup(0L)
                    // This is going to be our session that we will later build from
                    customTabsClient = customTabsClientLoc.newSession(null)
                }

                override fun onServiceDisconnected(name: ComponentName) {}
            }
    }

    /**
     * Runs at construction; the first value emitted by UserDataStore supplies the medium name for
     * analytics events.
     */
    init {
        lifecycleScope.launch {
            mediumName = UserDataStore.getInstance().data.first()[UserDataStore.MEDIUM_NAME]
        }
    }

    /**
     * Checks slots 0 to 4 for a view with the same id and returns that slot's picture id; returns
     * -1 when no slot matches or the slot is empty, and the empty case is logged.
     */
    fun getPictureIdForView(view: View): Int {

        for (i in 0..4) {
            if (profileImageViews[i].id == view.id) {
                try {
                    return pictures[i]!!.id
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }

        return -1
    }

    /**
     * Metric shows centimetres; otherwise feet and inches, rounded to the nearest inch. Example:
     * 180 / 2.54 + 0.5 = 71.37, so 71 inches, 5 feet and 11 inches, shown as 5′11". 0 gives an
     * empty label, and the profile is updated in every case.
     */
    fun setSizeInCm(sizeInCm: Int) {
        binding.heightBtn.text = when {
            sizeInCm == 0 -> ""
            UnitSystemHolder.getUnitSystem() == DistanceUnit.Metric -> sizeInCm.toString()
            else -> {
                val inch = (sizeInCm / 2.54 + 0.5).toInt()

                val feet = inch / 12
                val inches = inch % 12

                "$feet\u2032$inches\""
            }
        }
        profile.sizeincm = sizeInCm
    }

    /**
     * Clearing profileActivity makes later callbacks such as finishProfileFlow, saveProfile and
     * loadPictures treat the fragment as gone.
     */
    override fun onDestroy() {
        profileActivity = null

        super.onDestroy()
    }

    /**
     * Matches the register in onViewCreated, so subscribe runs only while the binding exists.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    /**
     * Long-press on the main view makes every view whose pictures entry is set a drop target.
     * Long-press on a side slot clears all drop targets, then lets only that slot and the main
     * view accept drops, so a drop pairs that picture with the main one or with itself.
     */
    override fun onLongClick(v: View): Boolean {

        if (profileImageViews[5].id == v.id) {
            for (i in profileImageViews.indices) {
                if (pictures[i] != null) {
                    profileImageViews[i].setOnDragListener(ProfileDragListener(v.context))
                }
            }
        } else {
            profileImageViews.forEach { it.setOnDragListener(null) }
            v.setOnDragListener(ProfileDragListener(v.context))
            profileImageViews[5].setOnDragListener(ProfileDragListener(v.context))
        }

        // Empty clip data, the dragged view is passed as local state
        val dragData = ClipData.newPlainText("", "")

        // Instantiates the drag shadow builder.
        val shadow = ProfileDragShadowBuilder(v)

        // Starts the drag
        try {
            // API 24 added startDragAndDrop; older versions use the deprecated startDrag. An
            // IllegalStateException while starting is ignored, and the long-click still counts as
            // handled.
            if (Build.VERSION.SDK_INT >= 24) {
                v.startDragAndDrop(
                    dragData, // the data to be dragged
                    shadow, // the drag shadow builder
                    v, // the dragged view as local state
                    0 // no flags
                )
            } else {
                @Suppress("DEPRECATION")
                v.startDrag(
                    dragData, // the data to be dragged
                    shadow, // the drag shadow builder
                    v, // the dragged view as local state
                    0 // no flags
                )
            }
        } catch (_: IllegalStateException) {
            // just do not drag it.
        }
        // Indicate that the long-click was handled.
        return true
    }

    /**
     * Writes the current in-memory edits to UserProfileStore before state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        UserProfileStore.saveProfile(profile)

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // Bound each time the fragment starts, and unbound in onStop.
        CustomTabsClient.bindCustomTabsService(activity!!, "com.android.chrome", customTabsConnection)
    }

    override fun onStop() {
        super.onStop()

        activity!!.unbindService(customTabsConnection)
    }

    /**
     * Order matters: bodyArts is taken from config before updateViews, which sizes checkedBodyArts
     * from it, and listeners are wired before any data arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)

        styleGenderButtons(
            profile.sex,
            binding.genderMaleBtn,
            binding.genderFemaleBtn,
            null
        )
        bodyArts = config.bodyarts.toTypedArray()

        binding.cityTv.setOnClickListener(ViewClickListener(clickListener))
        binding.genderMaleBtn.setOnClickListener(ViewClickListener(clickListener))
        binding.genderFemaleBtn.setOnClickListener(ViewClickListener(clickListener))
        binding.heightBtn.setOnClickListener(ViewClickListener(clickListener))
        binding.eyesBtn.setOnClickListener(ViewClickListener(clickListener))
        binding.hairBtn.setOnClickListener(ViewClickListener(clickListener))
        binding.bodyartsBtn.setOnClickListener(ViewClickListener(clickListener))
        binding.helpTV.setOnClickListener(ViewClickListener(clickListener))
        pictureImageViews.forEach { it.setOnClickListener(ViewClickListener(clickListener)) }
        profileImageViews.forEach { it.setOnClickListener(ViewClickListener(clickListener)) }
        // Only the main view gets a long-click listener here; side slots get one once their
        // pictures load.
        profileImageViews[5].setOnLongClickListener(this)

        binding.aboutEt.onFocusChangeListener = AboutFocusListener(this)
        binding.aboutEt.setOnClickListener(ViewClickListener(AboutClickListener(this)))
        binding.aboutEt.addTextChangedListener(AboutTextWatcher(this))

        binding.saveBtn.setOnClickListener(ViewClickListener(ProfileSaveTracker(this)))

        // start loading data
        val noResidence = profile.residence == null
        // loadProfileData learns whether the residence was missing before updateViews ran.
        lifecycleScope.launch(ignoringHandler) {
            loadProfileData(noResidence)
        }

        updateViews()

        loadPictures()

        // View model state is collected only while the view is started and stops with the view's
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatWhileViewStarted {
                collectViewModelState()
            }
        }
    }

    /**
     * Delivered on the main thread for each posted ModelProfile. The parameter shadows the field:
     * the clone comes from the posted object, while updateViews and loadPictures read the profile
     * field. Any exception is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun subscribe(profile: ModelProfile) {
        try {
            trackBranchEvents()
            originalProfile = profile.clone()
            updateViews()

            loadPictures()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
