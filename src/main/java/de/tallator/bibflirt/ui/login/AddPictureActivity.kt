/*
 * Lets a user pick a profile picture, crop it square and upload it, while two rings pulse around
 * the image. A tap on the button or on the image opens the picker. The pick result goes to the
 * crop screen, and the crop result is shown, stored in user prefs and uploaded on the IO
 * dispatcher. pickerLaunched blocks a second picker until a result comes back. pictureUri is set
 * before each pick and is the fallback source when the result has no data URI. finishSetup marks
 * the profile confirmed, saves it and moves on to MainActivity.
 */
package de.tallator.bibflirt.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import android.graphics.Bitmap
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat
import api.Subscription
import app.core.AppContextHolder
import app.core.ToastFactory
import app.login.coroutines.animateRingsCoroutine
import app.login.coroutines.uploadPictureCoroutine
import com.google.android.material.color.MaterialColors
import com.yalantis.ucrop.UCrop
import kotlinx.coroutines.Dispatchers
import logging.AppLog
import app.async.ExceptionHandlers
import app.base.BaseActivity
import binding.ActivityAddPictureBinding
import com.google.android.material.imageview.ShapeableImageView
import app.core.DebouncedClickListener2
import app.core.UserProfileStore
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.profile.my.PickPictureActivity
import de.tallator.bibflirt.utils.DiscoveryPrefsStore
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddPictureActivity : BaseActivity() {

    // Inflates the layout and binds its views; fails if a required view is missing
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        val view = layoutInflater.inflate(R.layout.activity_add_picture, null, false)
        // missingId is moved forward before each lookup, so when a lookup fails it holds the id
        // that was not found; for example, a missing ringInner leaves R.id.ringInner for the error
        // message.
        var missingId = R.id.actionBtn
        val actionBtn = ViewBindings.findChildViewById<Button>(view, R.id.actionBtn)
        if (actionBtn != null) {
            missingId = R.id.image
            val image = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.image)
            if (image != null) {
                missingId = R.id.ringInner
                val ringInner = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.ringInner)
                if (ringInner != null) {
                    missingId = R.id.ringOuter
                    val ringOuter = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.ringOuter)
                    if (ringOuter != null) {
                        missingId = R.id.title
                        // The title is only checked for presence and is not passed to the binding.
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.title) != null) {
                            return@lazy ActivityAddPictureBinding(
                                view as ConstraintLayout, actionBtn, image, ringInner, ringOuter
                            )
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    /**
     * Set by openPicker to temp_img.jpg in externalCacheDir, and used as the crop source when the
     * pick result carries no data URI.
     */
    var pictureUri: Uri? = null
    /**
     * Set in openPicker and cleared at the start of onPickResult, whatever the result code.
     */
    var pickerLaunched = false
    var confirmed = false
    /**
     * Both launchers are registered as fields, since the Activity Result API requires registration
     * before the activity is started.
     */
    val pickPictureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { onPickResult(it) }
    val cropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { onCropResult(it) }
    /**
     * Shared by all four ring animations.
     */
    private val interpolator = FastOutSlowInInterpolator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.run {
            actionBtn.setOnClickListener(DebouncedClickListener2 { openPicker(this@AddPictureActivity) })
            image.setOnClickListener(DebouncedClickListener2 { openPicker(this@AddPictureActivity) })
        }

        // Runs in lifecycleScope, so the pulse stops when the activity is destroyed.
        lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            animateRingsCoroutine(this@AddPictureActivity)
        }
    }

    /** The picked picture is opened in the crop screen; -1 is RESULT_OK, any other result is ignored. */
    private fun onPickResult(result: ActivityResult) {
        pickerLaunched = false
        if (result.resultCode != -1) return
        val data = result.data
        // The error toast shows only when neither the result nor pictureUri gives a source.
        if (data?.data == null && pictureUri == null) {
            AppLog.w("uri is null")
            ToastFactory.makeToast(0, AppContextHolder.getContext().resources.getText(R.string.misc_error)).show()
            return
        }
        // With no data URI the fallback pictureUri is used; otherwise a response_facebook_image
        // extra, when present, wins over the data URI and is read as a local file path.
        val source: Uri = when {
            data?.data == null -> pictureUri!!
            data.getStringExtra("response_facebook_image") != null ->
                Uri.fromFile(File(data.getStringExtra("response_facebook_image")!!))
            else -> data.data!!
        }
        // Every crop writes to the same cacheDir file named cropped, replacing the previous
        // output.
        val destination = Uri.fromFile(File(cacheDir, "cropped"))
        // Output is JPEG at quality 70, and a 5 by 5 grid is drawn over the crop frame.
        val options = UCrop.Options().apply {
            setCompressionFormat(Bitmap.CompressFormat.JPEG)
            setCompressionQuality(70)
            setShowCropGrid(true)
            setCropGridColumnCount(5)
            setCropGridRowCount(5)
            setCropFrameColor(ContextCompat.getColor(this@AddPictureActivity, R.color.white))
            setCircleDimmedLayer(false)
            setShowCropFrame(true)
            setAllowedGestures(3, 3, 3)
            setCropFrameStrokeWidth(1)
        }
        val statusBarColor = MaterialColors.getColor(this, com.yalantis.ucrop.R.attr.colorPrimary, -1)
        check(statusBarColor != -1 || MaterialColors.getColor(this, com.yalantis.ucrop.R.attr.colorPrimary, 0) != 0) { "colorPrimary could not be loaded" }
        options.setStatusBarColor(statusBarColor)
        // The crop is locked to 1:1 and scaled down to at most 1080 by 1080 pixels.
        cropLauncher.launch(UCrop.of(source, destination).withAspectRatio(1f, 1f)
            .withMaxResultSize(1080, 1080).withOptions(options).getIntent(this))
    }

    /** Shows the cropped picture, stores its path and uploads it; without a crop output nothing changes. */
    private fun onCropResult(result: ActivityResult) {
        if (result.resultCode != -1) return
        // A missing crop output returns before any view or pref is touched.
        val uri = UCrop.getOutput(result.data!!) ?: return
        // Tint and content padding are cleared before the new image is set.
        binding.image.imageTintList = null
        binding.image.setContentPadding(0, 0, 0, 0)
        binding.image.invalidate()
        binding.image.setImageURI(uri)
        // The file path, not the full URI string, is stored under user_Picture.
        Subscription.getUserPrefs().edit().putString("user_Picture", uri.path).apply()
        // The upload runs on the IO dispatcher under ignoringHandler, unlike the ring animation,
        // which uses reportingHandler.
        lifecycleScope.launch(ExceptionHandlers.ignoringHandler + Dispatchers.IO) {
            uploadPictureCoroutine(this@AddPictureActivity, uri)
        }
    }

    suspend fun animationAsync() = animateRings(this)

    companion object {
        // Pulses the two rings around the picture, first briefly, then slower
        @JvmStatic
        suspend fun animateRings(activity: AddPictureActivity) {
            // Each pulse first resets both rings to scale 0.85 and a starting alpha. It then fades
            // them to 0 while the inner ring grows to 1.5x and the outer to 1.8x. This first pulse
            // lasts 1000 ms and starts at alphas 0.6 and 0.25.
            activity.binding.run {
                ringInner.alpha = .6f
                ringInner.scaleX = 0.85f
                ringInner.scaleY = 0.85f
                ringInner.animate()
                    .setInterpolator(activity.interpolator)
                    .setDuration(1000).alpha(0f).scaleX(1.5f).scaleY(1.5f)

                ringOuter.alpha = .25f
                ringOuter.scaleX = 0.85f
                ringOuter.scaleY = 0.85f
                ringOuter.animate()
                    .setInterpolator(activity.interpolator)
                    .setDuration(1000).alpha(0f).scaleX(1.8f).scaleY(1.8f)
            }

            // animate() returns at once and runs on its own, so this delay is what lets the 1000
            // ms pulse end before the next one starts.
            delay(1500)

            // The second pulse lasts 2000 ms and starts brighter, at alphas 0.8 and 0.6.
            activity.binding.run {
                ringInner.alpha = .8f
                ringInner.scaleX = 0.85f
                ringInner.scaleY = 0.85f
                ringInner.animate()
                    .setInterpolator(activity.interpolator)
                    .setDuration(2000).alpha(0f).scaleX(1.5f).scaleY(1.5f)

                ringOuter.alpha = .6f
                ringOuter.scaleX = 0.85f
                ringOuter.scaleY = 0.85f
                ringOuter.animate()
                    .setInterpolator(activity.interpolator)
                    .setDuration(2000).alpha(0f).scaleX(1.8f).scaleY(1.8f)
            }

            // Keeps the call suspended until the second pulse ends, so one call lasts about 3700
            // ms in all (1500 + 2200).
            delay(2200)
        }

        @JvmStatic
        fun openPicker(activity: AddPictureActivity) {
            // Ignores taps while a pick is still pending.
            if (activity.pickerLaunched) return
            // A new temp_img.jpg URI replaces any earlier value before each launch.
            activity.pictureUri = Uri.fromFile(File(activity.externalCacheDir, "temp_img.jpg"))
            activity.pickerLaunched = true
            activity.pickPictureLauncher.launch(Intent(activity, PickPictureActivity::class.java))
        }

        @JvmStatic
        fun finishSetup(activity: AddPictureActivity) {
            // Marks both the activity and its profile as confirmed before the profile is saved.
            activity.confirmed = true
            activity.profile.confirmed = true
            UserProfileStore.saveProfile(activity.profile)
            val profile = activity.profile
            // Discovery prefs take the profile's sex only when the profile has an id.
            if (profile.hasId()) {
                val prefs = DiscoveryPrefsStore.getInstance()
                prefs.sex = profile.sex
                DiscoveryPrefsStore.save(prefs)
            }
            activity.startActivity(
                when {
                    activity.config.start_screen == "dejavu" ->
                        Intent(activity, MainActivity::class.java)

                    else -> Intent(activity, MainActivity::class.java)
                }
            )
            // Finishing removes this screen, so Back from MainActivity does not return here.
            activity.finish()
        }
    }
}
