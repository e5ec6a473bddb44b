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
import app.ui.CallbackAdapter
import app.async.ExceptionHandlers
import app.base.BaseActivity
import binding.ActivityAddPictureBinding
import app.callbacks3.CallbackDispatcher
import com.google.android.material.imageview.ShapeableImageView
import app.core.DebouncedClickListener2
import app.core.UserProfileStore
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.profile.my.PickPictureActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AddPictureActivity : BaseActivity() {

    // Inflates the layout and binds its views; fails if a required view is missing
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        val view = layoutInflater.inflate(R.layout.activity_add_picture, null, false)
        // missingId follows each lookup, so the exception names the first required view not found.
        // title is only checked, not passed to the binding.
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
        throw NullPointerException("Missing required view with ID: ".concat(resourceName))
    }
    var pictureUri: Uri? = null
    var pickerLaunched = false
    private var confirmed = false
    /**
     * Both launchers are registered as property initializers, before the activity starts, as the
     * Activity Result API requires.
     */
    val pickPictureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CallbackDispatcher(this, 6)
    )
    val cropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CallbackAdapter(this, 6)
    )
    private val interpolator = i1.a_2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.run {
            actionBtn.setOnClickListener(DebouncedClickListener2 { openPicker(this@AddPictureActivity) })
            image.setOnClickListener(DebouncedClickListener2 { openPicker(this@AddPictureActivity) })
        }

        // Runs in lifecycleScope, so the delays stop when the activity is destroyed. Failures go
        // to reportingHandler.
        lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            animateRings(this@AddPictureActivity)
        }
    }

    companion object {
        // Pulses the two rings around the picture, first briefly, then slower
        @JvmStatic
        suspend fun animateRings(activity: AddPictureActivity) {
            activity.binding.run {
                // Each pulse first resets alpha and scale to 0.85, so it restarts from the same
                // size rather than from where the previous one ended.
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

            // The 1500 ms wait leaves 500 ms after the 1000 ms pulse ends before the slower one
            // starts. The whole sequence spans about 3.7 s.
            delay(1500)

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

            // Keeps the coroutine suspended for 200 ms past the 2000 ms pulse.
            delay(2200)
        }

        @JvmStatic
        fun openPicker(activity: AddPictureActivity) {
            // Ignores taps while pickerLaunched is true, so the picker is not started twice.
            if (activity.pickerLaunched) return
            // The file name is fixed, so each pick reuses the same cache file. When
            // externalCacheDir is null, File resolves the bare name.
            activity.pictureUri = Uri.fromFile(File(activity.externalCacheDir, "temp_img.jpg"))
            activity.pickPictureLauncher.launch(Intent(activity, PickPictureActivity::class.java))
        }

        @JvmStatic
        fun finishSetup(activity: AddPictureActivity) {
            activity.confirmed = true
            activity.profile.isConfirmed = true
            UserProfileStore.saveProfile(activity.profile)
            val profile = activity.profile
            // Discovery prefs take the profile's sex only when the profile has an id.
            if (profile.hasId()) {
                val prefs = DiscoveryPrefs.load()
                prefs.sex = profile.sex
                DiscoveryPrefs.save(prefs)
            }
            activity.startActivity(
                when {
                    activity.config.start_screen == "dejavu" ->
                        Intent(activity, MainActivity::class.java)

                    else -> Intent(activity, MainActivity::class.java)
                }
            )
            // Finishes so Back does not return to this screen.
            activity.finish()
        }
    }
}
