/*
 * Runs the app's entry login screen. onViewCreated wires the sign-in and registration buttons and
 * builds a description with the app name tinted in the theme's primary color. It also loads a
 * background image and hides the extra-options button when the config allows neither email
 * registration nor account kit. onStart logs a welcome analytics event, starts a muted background
 * video and binds the Chrome custom tabs service, which onStop unbinds again. The video position
 * passes from onPause through the @State field into the prepared listener, and config is read in
 * onViewCreated and onStart and replaced by EventBus config events.
 */
package de.tallator.bibflirt.ui.login

import android.content.ComponentName
import android.content.Intent
import android.graphics.Matrix
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import app.analytics.AnalyticsDispatcher
import app.binding.FragmentLoginABinding
import app.login.BackgroundImageListener
import app.login.FacebookLoginClickListener
import app.login.LoginFragmentBase
import app.login.LoginLinkCallback
import app.login.LoginOptionsClickListener
import app.login.OtherLoginClickListener
import app.login.RegistrationClickListener
import app.login.coroutines.OpenPhoneLoginListener
import app.util.AppContext2
import app.util.ClickThrottle
import app.util.CrashLogger
import coil.Coil
import coil.request.ImageRequest
import com.evernote.android.state.State
import com.google.android.material.color.MaterialColors
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity
import de.tallator.bibflirt.utils.viewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pusher.Locations
import java.util.Locale
import timber.log.Timber

/**
 * A Fragment that provides the entry point to the app
 *
 * It provides buttons to create an account
 * or to sign in
 */
class LoginFragment : LoginFragmentBase(R.layout.fragment_login_a) {

    companion object {
        /**
         * Shared by every instance through the companion; it stays null until the service connects
         * and is not cleared on disconnect.
         */
        var session: CustomTabsSession? = null

        // Warms up Chrome and keeps a custom tabs session once the service is connected
        val serviceConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0L)
                session = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }

        /**
         * Passed to viewBinding as the factory that turns the fragment's root view into a
         * FragmentLoginABinding.
         */
        private object BindingFactory : (View) -> FragmentLoginABinding {
            override fun invoke(view: View): FragmentLoginABinding = FragmentLoginABinding.bind(view)
        }
    }

    private val bindingDelegate = viewBinding(BindingFactory)
    /**
     * Reads through the delegate on every access instead of caching a reference here.
     */
    val binding: FragmentLoginABinding get() = bindingDelegate.getValue(this, this::binding)

    /**
     * Saved and restored with instance state by LoginFragment$$StateSaver; a value of 0 or less
     * counts as no saved position.
     */
    @State
    var videoViewCurrentPosition = 0

    /**
     * Must be assigned before onViewCreated and onStart read it, otherwise lateinit access throws
     * UninitializedPropertyAccessException; onConfigLoaded replaces it.
     */
    lateinit var config: ModelConfig

    /**
     * Stays null when the hosting activity does not implement FragmentLoginMainEventListener.
     */
    var listener: FragmentLoginMainEventListener? = null

    /**
     * A fresh Matrix is assigned each time onViewCreated runs.
     */
    lateinit var imageMatrix: Matrix

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Make sure that container activity implement the callback interface
        try {
            // A failed cast is only logged, so the fragment keeps working with listener left null.
            listener = activity as FragmentLoginMainEventListener
        } catch (ex: ClassCastException) {
            Timber.w(ex)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so config events reach the fragment
        // only while its view exists.
        EventBus.getDefault().register(this)

        binding.termsTv.movementMethod = LoginLinkCallback(this)

        // Called again from onConfigLoaded, which replaces the phone button's listener with a new
        // one.
        setupPhoneLoginButton()
        binding.facebookBtn.setOnClickListener(ClickThrottle(200, FacebookLoginClick(this)))
        binding.moreOptionsBtn.setOnClickListener(
            ClickThrottle(200, LoginOptionsClickListener(this))
        )
        binding.loginaBtnLogin.setOnClickListener(
            ClickThrottle(200, OtherLoginClickListener(this))
        )
        binding.loginaBtnRegistration.setOnClickListener(
            ClickThrottle(200, RegistrationClickListener(this))
        )

        val appName = context!!.resources.getString(R.string.app_name).lowercase(Locale.ROOT)
        val description = context!!.resources.getString(R.string.login_a_description, appName)
        // The index is taken in the description before it is uppercased; if appName does not
        // occur, indexOf gives -1 and setSpan throws.
        val appNameStartIndex = description.indexOf(appName)
        val spannableStringDescription =
            SpannableStringBuilder(description.uppercase(Locale.getDefault()))

        // MaterialColors.getColor returns the given default of -1 when colorPrimary cannot be
        // resolved from the theme, which the check below turns into an exception.
        val colorPrimary = MaterialColors.getColor(context!!, R.attr.colorPrimary, -1)
        if (colorPrimary == -1) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }
        // Example: with the app name "abc" starting at index 10, characters 10 to 12 of the
        // uppercased text get the primary color, since the end index 13 is exclusive.
        spannableStringDescription.setSpan(
            ForegroundColorSpan(colorPrimary),
            appNameStartIndex,
            appNameStartIndex + appName.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.descriptionTv.text = spannableStringDescription

        binding.alreadyJoinedTv.text =
            AppContext2.getFormattedAppString(R.string.fragment_login_already_joined)

        imageMatrix = Matrix()
        // The MATRIX scale type makes the ImageView draw through its image matrix instead of
        // fitting the image itself.
        binding.backgroundImage.scaleType = ImageView.ScaleType.MATRIX

        val backgroundImage = binding.backgroundImage
        // The request loads the bundled login_background drawable into the view, with hardware
        // bitmaps turned off and BackgroundImageListener attached to the request.
        val imageLoader = Coil.imageLoader(backgroundImage.context)
        val requestBuilder = ImageRequest.Builder(backgroundImage.context)
        requestBuilder.allowHardware(false)
        requestBuilder.listener(BackgroundImageListener(this))
        requestBuilder.data(R.drawable.login_background)
        requestBuilder.target(backgroundImage)
        imageLoader.enqueue(requestBuilder.build())

        // The button is shown when either check passes for the current config; with neither, it is
        // GONE.
        val hasMoreOptions = Locations.instance.isEmailRegistrationAllowed(
            config
        ) || Locations.instance.isAccountKitAvailable(config)
        binding.moreOptionsBtn.visibility = if (hasMoreOptions) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()

        // The welcome_screen event carries fixed variant and flow values plus the config's
        // permission strategy and the country code.
        AnalyticsDispatcher.logEventWithParams(
            activity,
            "welcome_screen",
            Pair(
                "variant",
                "D"
            ),
            Pair(
                "permission_strategy",
                this.config.fb_app.permissionStrategy
            ),
            Pair(
                "country",
                Locations.instance.getCountryCode()
            ),
            Pair(
                "flow",
                "A"
            )
        )
        // Set country
        CrashLogger.setStringKey("country", Locations.instance.getCountryCode())

        // Builds an android.resource URI from the package name and the raw resource id of video2.
        val uri =
            "android.resource://" + context!!.packageName + "/${R.raw.video2}"
        Timber.d(R.raw.video2.toString())

        // VideoView.setAudioFocusRequest exists from API 26; AUDIOFOCUS_NONE keeps playback from
        // requesting audio focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }

        try {
            // If setting the path throws IllegalStateException, the video view is hidden and the
            // rest of the screen still works.
            binding.videoView.setVideoPath(uri)
        } catch (e: IllegalStateException) {
            Timber.e(e)
            binding.videoView.visibility = View.GONE
        }
        // Muted, non-looping playback that resumes from the saved position
        binding.videoView.setOnPreparedListener { mp ->
            mp.isLooping = false
            mp.setVolume(0f, 0f)
            try {
                // Fills the view and crops the overflow; a RuntimeException here is only logged,
                // so playback still starts.
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            } catch (e: RuntimeException) {
                Timber.e(e)
            }
            // Resumes from the position saved in onPause or restored from state; with none saved
            // it seeks to 1.
            if (videoViewCurrentPosition > 0) {
                mp.seekTo(videoViewCurrentPosition)
            } else {
                mp.seekTo(1)
            }
            mp.start()
        }

        // Binds on every start, and serviceConnection stores the session in the companion; onStop
        // unbinds it.
        CustomTabsClient.bindCustomTabsService(
            activity!!,
            "com.android.chrome",
            serviceConnection
        )
    }

    override fun onResume() {
        super.onResume()
        try {
            // Fails the same way as setVideoPath: on IllegalStateException the video view is
            // hidden.
            binding.videoView.resume()
        } catch (e: IllegalStateException) {
            Timber.e(e)
            binding.videoView.visibility = View.GONE
        }
    }

    override fun onPause() {
        // The position is captured before pausing so the prepared listener can seek back to it
        // after stopPlayback has run in onStop.
        videoViewCurrentPosition = binding.videoView.currentPosition
        binding.videoView.pause()
        super.onPause()
    }

    override fun onStop() {
        // stopPlayback releases the player, so the next onStart sets the path again and prepares
        // from scratch.
        binding.videoView.stopPlayback()
        super.onStop()
        // Runs after super.onStop and pairs with the bind in onStart.
        activity!!.unbindService(serviceConnection)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread, so the new config can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfigLoaded(config: ModelConfig) {
        this.config = config

        // Update views that depend on the config
        setupPhoneLoginButton()
    }

    /**
     * Creates a new OpenPhoneLoginListener on each call, replacing the previous one.
     */
    private fun setupPhoneLoginButton() {
        binding.phoneLoginBtn.setOnClickListener(ClickThrottle(200L, OpenPhoneLoginListener(this)))
    }

    /**
     * Interface of this activity that hosts this fragment
     */
    interface FragmentLoginMainEventListener {
        fun onLoginRequested()
    }
}
