/*
 * Shows a five-star rating dialog. Touching a star fills it and every star before it. Lifting the
 * finger inside that same star commits the rating. After a commit the dialog dismisses itself on a
 * later message. A rating of three or less opens the feedback screen. Four or five posts the
 * rating to the server and opens the store listing. The ratingSent flag is set at commit, and it
 * stops onDismiss from calling the dismiss listener. The action button only dismisses, and it
 * opens feedback only when the "extra_source" argument is "menu".
 */
package de.tallator.bibflirt.ui.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.DialogfragmentAppraterBinding
import app.core.ActivityHelper
import de.tallator.bibflirt.helper.Analytics
import de.tallator.bibflirt.models.ModelPostFeedback
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import de.tallator.bibflirt.utils.UtilsAndroid
import de.tallator.bibflirt.utils.setOnClick
import timber.log.Timber

class DialogFragmentAppRater : AppCompatDialogFragment() {
    /**
     * Assigned in onCreateView. The lazy stars array reads it, so the stars must not be touched
     * before inflation succeeds.
     */
    private lateinit var binding: DialogfragmentAppraterBinding

    /**
     * Called only when the dialog closes without a committed rating, such as after the action
     * button or an outside dismissal.
     */
    var dismissListener: DismissListener? = null

    private var ratingSent = false

    private val stars: Array<ImageView> by lazy {
        arrayOf(
                binding.star1,
                binding.star2,
                binding.star3,
                binding.star4,
                binding.star5
        )
    }

    private val starPrime: Drawable by lazy {
        AppCompatResources.getDrawable(context!!, R.drawable.ic_star_primary_48dp)!!
    }

    private val starBorder: Drawable by lazy {
        AppCompatResources.getDrawable(context!!, R.drawable.ic_star_border_primary_48dp)!!
    }

    /**
     * Star count from 1 to 5 after a touch, or 0 after the reset with index -1.
     */
    private var rating = 0

    /**
     * A failing show is logged rather than thrown, and the dialog then stays unshown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }

    }

    /**
     * Takes a zero-based star index and stores index + 1 as the count. For example, updateStars(2)
     * sets rating to 3, fills stars 0 to 2 and leaves stars 3 and 4 as borders. An index of -1
     * fills none and sets rating to 0.
     */
    private fun updateStars(rating: Int) {
        this@DialogFragmentAppRater.rating = rating + 1
        stars.forEachIndexed { index, imageView -> imageView.setImageDrawable(if (index <= rating) starPrime else starBorder) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog!!.window!!
        try {
            // A failure to drop the title bar is only logged, so the dialog still opens.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        } catch (e: AndroidRuntimeException) {
            Timber.e(e)
        }

        // A transparent window background lets only the inflated layout show.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val layoutParams = window.attributes
        layoutParams.windowAnimations = R.style.DialogAnimation
        try {
            // If inflation fails, the catch logs the activity class and its theme names and ids,
            // then finishes the activity and returns null.
            binding = DialogfragmentAppraterBinding.inflate(inflater, container, false)
            return binding.root
        } catch (e: Exception) {
            val activity = activity!!
            val appThemeId = activity.applicationInfo.theme
            var activityThemeId: Int? = null
            try {
                // If this lookup fails, activityThemeId stays null, the !! below throws inside its
                // own try, and activityTheme is logged as null.
                val activityInfo = activity.packageManager.getActivityInfo(activity.componentName, 0)
                activityThemeId = activityInfo.themeResource
            } catch (e2: Exception) {
                Timber.e(e2)
            }

            var appTheme: String? = null
            try {
                appTheme = activity.resources.getResourceEntryName(appThemeId)
            } catch (e2: Exception) {
                Timber.e(e2)
            }

            var activityTheme: String? = null
            try {
                activityTheme = activity.resources.getResourceEntryName(activityThemeId!!)
            } catch (e2: Exception) {
                Timber.e(e2)
            }

            Timber.e(e, "%s, %s, %s, %s, %s", activity.javaClass.name, appTheme, activityTheme, appThemeId, activityThemeId)

            activity.finish()
        }

        return null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Only dismissals without a committed rating reach the listener.
        if (!ratingSent && dismissListener != null) {
            dismissListener!!.onDismissed()
        }
    }

    override fun onStart() {
        super.onStart()

        // Skips window styling when the host activity is gone or closing.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        val window = dialog!!.window!!
        val windowParams = window.attributes
        // Setting dimAmount together with FLAG_DIM_BEHIND darkens the activity behind the dialog
        // to 80 percent.
        windowParams.dimAmount = 0.8f
        windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = windowParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val onStarTouch: (View, MotionEvent) -> Boolean =
                { v: View, event: MotionEvent ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // Touch-down previews the rating. Returning true consumes the event, so
                        // this same view receives the matching ACTION_UP.
                        when (v.id) {
                            R.id.star1 -> updateStars(0)
                            R.id.star2 -> updateStars(1)
                            R.id.star3 -> updateStars(2)
                            R.id.star4 -> updateStars(3)
                            R.id.star5 -> updateStars(4)
                        }

                        true
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        // Event coordinates are relative to the touched view, so its width and
                        // height bound the star.
                        val w = v.width.toFloat()
                        val x = event.x

                        // the rating only counts when the finger is lifted inside the touched star
                        if (x in 0f..w) {
                            val h = v.height.toFloat()
                            val y = event.y
                            if (y in 0f..h) {
                                // Set before dismissal so onDismiss skips the listener.
                                ratingSent = true
                                if (rating == 5) {
                                    Analytics.logEvent(activity!!, "rated_five_star")
                                }
                                // Posting defers the dismissal and the follow-up action until
                                // after the touch handling returns.
                                v.post {
                                    dismissAllowingStateLoss()

                                    // Ratings from 1 to 3 go to the feedback screen, and ratings 4
                                    // and 5 go to the server and the store.
                                    if (rating <= 3) {
                                        openFeedback(this@DialogFragmentAppRater)
                                    } else {
                                        val postFeedback = ModelPostFeedback(
                                                rating = rating,
                                                source = arguments?.getString("extra_source")
                                        )
                                        // Fire-and-forget: success is ignored and errors are only
                                        // logged.
                                        MyRetrofit.getApi().postFeedback(postFeedback).subscribe(NoOpAction) { e -> Timber.e(e) }

                                        // Re-checked because the dialog has just been dismissed
                                        // and may no longer have an activity.
                                        if (activity != null) {
                                            ActivityHelper.openAppInStore(activity!!)
                                        }
                                    }
                                }
                            }
                        }
                        true
                    } else {
                        // All other actions are consumed as well, so the star views never handle
                        // touches themselves.
                        true
                    }
                }

        for (v in stars) {
            v.setOnTouchListener(View.OnTouchListener(onStarTouch))
        }

        binding.titleTv.text = getString(R.string.apprater_title, getString(R.string.app_name))
        binding.message.text = UtilsAndroid.getAppString(R.string.apprater_message)

        binding.actionBtn.setOnClick {
            dismissAllowingStateLoss()
            // From any source other than "menu", the button closes the dialog without opening
            // feedback.
            if (arguments?.getString("extra_source") == "menu") {
                openFeedback(this@DialogFragmentAppRater)
            }
        }

        // Resets the display to zero stars with all borders.
        updateStars(-1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DismissListener {
        fun onDismissed()
    }

    companion object {

        /**
         * Does nothing when the dialog is detached. Otherwise it copies every dialog argument into
         * the intent, adds "extra_from" set to true and "extra_stars" set to the current count,
         * and starts the activity through the fragment.
         */
        private fun openFeedback(appRater: DialogFragmentAppRater) {
            val activity = appRater.activity
            if (activity != null) {
                val extras = appRater.arguments
                val feedbackIntent = Intent(activity, FeedbackActivity::class.java)
                if (extras != null) {
                    feedbackIntent.putExtras(extras)
                }
                feedbackIntent.putExtra("extra_from", true)
                feedbackIntent.putExtra("extra_stars", appRater.rating)
                appRater.startActivity(feedbackIntent)
            }
        }

        /**
         * The extras become the arguments. Their "extra_source" value is posted with high ratings,
         * controls the action button and is passed on to feedback.
         */
        fun newInstance(extras: Bundle?): DialogFragmentAppRater {
            val dialog = DialogFragmentAppRater()
            dialog.arguments = extras
            return dialog
        }
    }
}
