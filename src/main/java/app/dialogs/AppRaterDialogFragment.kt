/*
 * Shows a five-star rating dialog that sends low ratings to the feedback screen and high ratings
 * to the store page, and records the outcome in analytics and in the rating preferences.
 * onCreateView inflates the layout into a transparent window with no title. onViewCreated attaches
 * a StarTouchListener to each star and clears the display, and onStart dims the content behind the
 * dialog. Touching a star updates rating through setRating. Releasing it submits the rating, sets
 * wasRated and dismisses, so onDismiss resets the preferences with show_again true only when no
 * rating was given. A rating of 4 or 5 sets openStoreOnPause, which makes onPause open the store
 * after a short delay.
 */
package app.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.analytics2.Analytics
import app.binding.AppRaterDialogBinding
import app.core.PriceFormatter
import app.core.AppScope
import app.core.DebouncedClickListener
import app.core.openPlayStore
import api.Subscription
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.ui.dialogs.ActivityAppRaterDialog
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import prefs.RatingPreferences
import timber.log.Timber

class AppRaterDialogFragment : HiltComponentFragment() {

    private lateinit var binding: AppRaterDialogBinding
    /**
     * Lazy so the array is built only after binding is assigned in onCreateView; star1 sits at
     * index 0, and rating is always index + 1.
     */
    private val starViews: Array<ImageView> by lazy {
        arrayOf(
            binding.star1,
            binding.star2,
            binding.star3,
            binding.star4,
            binding.star5
        )
    }
    /**
     * Both drawables need an attached context, so they are first resolved when setRating runs from
     * onViewCreated; a missing resource throws at the !!.
     */
    private val filledStar: Drawable by lazy { androidx.core.content.ContextCompat.getDrawable(context!!, R.drawable.ic_star_primary_48dp)!! }
    private val emptyStar: Drawable by lazy { androidx.core.content.ContextCompat.getDrawable(context!!, R.drawable.ic_star_border_primary_48dp)!! }

    /**
     * Optional; when null, neither dismissal nor a rating touches the stored counters. When set,
     * it must be a RatingPreferences whose sharedPreferences is a SharedPreferences, or the casts
     * below throw.
     */
    var preferences: PreferencesHolder? = null
    /**
     * Must be assigned before the first analytics call, which happens on dismissal or on star
     * release.
     */
    lateinit var profile: ModelProfile
    /**
     * 0 means no star chosen; 1 to 5 after a star touch.
     */
    private var rating = 0
    private var wasRated = false
    /**
     * Set only for ratings above 3 and read by onPause.
     */
    private var openStoreOnPause = false
    /**
     * Read once when the fragment is constructed, so a subscription change while the dialog is
     * showing is not reflected.
     */
    private val boostType: String = if (Subscription.isSubscribed()) "boost" else "freemium"

    /**
     * Logs feedback_rate with the launching source taken from arguments; starRating is null when
     * the dialog closes without a rating.
     */
    private fun trackFeedbackRate(starRating: Int?) {
        val source = arguments?.getString("initiated_source")
        Analytics.logProfileEvent(requireContext(), "feedback_rate", profile,
            "feedback_type" to "profile",
            "initiated_source" to source,
            "boost_type" to boostType,
            "rate" to starRating)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both !! require that the dialog and its window already exist when the view is created.
        val window = dialog!!.window!!
        var layout: FrameLayout? = null
        try {
            // Throws if content was already added to the window; the error is logged and setup
            // continues.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        } catch (e: AndroidRuntimeException) {
            Timber.e(e)
        }

        // Transparent window background
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes.windowAnimations = R.style.DialogAnimation

        // On inflation failure layout stays null, so this method returns no view and the hosting
        // activity is finished.
        try {
            binding = AppRaterDialogBinding.inflate(inflater, container)
            layout = binding.rootLayout
        } catch (e: Exception) {
            // Log the themes involved, then close the activity
            val activity = activity!!
            val applicationTheme = activity.applicationInfo.theme
            // Looked up with MATCH_ALL through the flags API on Tiramisu and newer, and with 0
            // flags on older versions.
            val activityTheme: Int? = try {
                val activityInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val flags = PackageManager.ComponentInfoFlags.of(PackageManager.MATCH_ALL.toLong())
                    activity.packageManager.getActivityInfo(activity.componentName, flags)
                } else {
                    @Suppress("DEPRECATION")
                    activity.packageManager.getActivityInfo(activity.componentName, 0)
                }
                activityInfo.themeResource
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            val applicationThemeName: String? = try {
                activity.resources.getResourceEntryName(applicationTheme)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
            val activityThemeName: String? = try {
                // A null activityTheme makes this cast throw, which is caught and leaves the name
                // null.
                activity.resources.getResourceEntryName(activityTheme as Int)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }

            // Logs the activity class, both theme names and both raw theme ids together with the
            // inflation error.
            Timber.e(e, "%s, %s, %s, %s, %s",
                    activity.javaClass.name,
                    applicationThemeName,
                    activityThemeName,
                    applicationTheme,
                    activityTheme)
            activity.finish()
        }

        return layout
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only an unrated close gets here: it reports a null rating and restarts the prompt cycle,
        // with the launch time set to now, both counters at 0 and show_again true.
        if (!wasRated) {
            trackFeedbackRate(null)
            preferences?.let {
                val editor = ((it as RatingPreferences).sharedPreferences as SharedPreferences).edit()
                editor.putLong(M_KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis())
                editor.putBoolean(M_KEY_SHOW_AGAIN, true)
                editor.putInt(M_KEY_LAUNCH_COUNT, 0)
                editor.putInt(M_KEY_EVENT_COUNT, 0)
                editor.apply()
            }
        }
    }

    override fun onPause() {
        // Captured before super so the delayed coroutine below still holds the activity after the
        // fragment is gone.
        val activity = activity!!
        super.onPause()

        Timber.d("onPause")
        if (openStoreOnPause) {
            // Runs in the app-wide scope so it outlives the fragment; after 500 ms the store opens
            // only if the activity is resumed at that moment.
            AppScope.scope.launch {
                try {
                    delay(500)
                    Timber.d("onPause activity.currentState " + activity.lifecycle.currentState)
                    if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                        // Activity is still in front: open the store from here
                        Timber.d("onPause openPlayStore() ")
                        openPlayStore(activity)
                    }
                } finally {
                    // The finally block closes the rater host activity whether the store opened,
                    // was skipped, or the coroutine failed or was cancelled.
                    if (activity is ActivityAppRaterDialog) {
                        activity.finish()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Skipped when detached, or when onCreateView already finished the activity after a failed
        // inflation.
        val activity = activity ?: return
        if (activity.isFinishing) {
            return
        }

        val window = dialog!!.window!!
        val params = window.attributes
        // Dims the content behind the dialog to 80 percent.
        params.dimAmount = 0.8f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for (starView in starViews) {
            starView.setOnTouchListener(StarTouchListener())
        }

        binding.titleTv.text = context!!.resources.getString(R.string.apprater_title, context!!.resources.getString(R.string.app_name))
        binding.messageTv.text = PriceFormatter.instance.getAppString(R.string.apprater_message)

        // The button always dismisses; it opens feedback only when launched with extra_source
        // menu, passing rating 0 if no star was touched.
        binding.actionBtn.setOnClickListener(DebouncedClickListener {
            dismissAllowingStateLoss()

            if (arguments?.getString("extra_source") == "menu") {
                openFeedbackScreen()
            }
        })

        // -1 gives rating 0 and shows all five stars empty.
        setRating(-1)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Ignore crash
        try {
            // Showing after the host saved its state throws IllegalStateException; it is logged
            // and the dialog is simply not shown.
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * i is the zero-based star index; for i = 2, rating becomes 3, stars 0 to 2 are filled and the
     * last two are empty.
     */
    private fun setRating(i: Int) {
        rating = i + 1
        starViews.forEachIndexed { index, starView ->
            starView.setImageDrawable(if (index <= i) filledStar else emptyStar)
        }
    }

    /**
     * Forwards all fragment arguments plus extra_from and the current star count; does nothing
     * when detached.
     */
    private fun openFeedbackScreen() {
        activity?.let {
            val intent = Intent(it, FeedbackActivity::class.java)
            arguments?.let { intent.putExtras(it) }
            intent.putExtra("extra_from", true)
            intent.putExtra("extra_stars", rating)
            startActivity(intent)
        }
    }

    /**
     * Marker type; each use casts the holder to RatingPreferences.
     */
    interface PreferencesHolder

    // Sets the rating while moving over the stars and submits it on release
    private inner class StarTouchListener : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    // A view not in starViews yields -1, which sets rating 0, so the following
                    // release is ignored.
                    val starIndex = starViews.indexOf(v)
                    setRating(starIndex)
                }

                MotionEvent.ACTION_UP -> {
                    // A release without a chosen star leaves the dialog open.
                    if (rating <= 0) return false

                    // Set before dismissing so that onDismiss does not treat this as an unrated
                    // close.
                    wasRated = true
                    trackFeedbackRate(rating)
                    if (rating == 5) {
                        Analytics.logEvent(requireActivity(), "rated_five_star", null)
                    }
                    // Dismissed first; feedback opens right away, while the store waits for
                    // onPause.
                    dismissAllowingStateLoss()
                    // 3 stars or fewer open the feedback screen; 4 or 5 the store page.
                    if (rating <= 3) openFeedbackScreen() else openStoreOnPause = true

                    (activity as? ActivityAppRaterDialog)?.let {
                        // Only under ActivityAppRaterDialog: unlike the unrated path, show_again
                        // is stored false, and the launch time and both counters are reset.
                        preferences?.let {
                            val editor = ((it as RatingPreferences).sharedPreferences as SharedPreferences).edit()
                            editor.putLong(M_KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis())
                            editor.putBoolean(M_KEY_SHOW_AGAIN, false)
                            editor.putInt(M_KEY_LAUNCH_COUNT, 0)
                            editor.putInt(M_KEY_EVENT_COUNT, 0)
                            editor.apply()
                        }
                    }
                }
            }
            // Returning false leaves each event unconsumed by this listener.
            return false
        }
    }

    companion object {

        /**
         * Preference keys written by both the unrated and the rated reset paths.
         */
        private const val M_KEY_DATE_FIRST_LAUNCH = "date_new_update_launch"
        private const val M_KEY_SHOW_AGAIN = "show_again"
        private const val M_KEY_LAUNCH_COUNT = "launch_count"
        private const val M_KEY_EVENT_COUNT = "event_count"
    }
}
