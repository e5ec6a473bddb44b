/*
 * Holds the shared logic of the note compose screen: it binds the compose layout, finds the note's
 * city, reports it to the host activity, and slides an HTML guidelines panel over the form and
 * away again. onCreate must run first, because it casts the activity to CityUpdatedListener and
 * BaseActivity and fills listener and profile, which the city code relies on. A city comes from a
 * network lookup near a location, from the profile's residence, or from the place picker. Each of
 * these paths stores it in city, tells listener and then writes its name into locationTv. hasText
 * and isTextEnough are marked with @State for instance-state saving.
 */
package de.tallator.bibflirt.ui.compose

import android.location.Location
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.async.ExceptionHandlers
import app.base.BaseFragment
import com.evernote.android.state.State
import com.google.android.material.button.MaterialButtonToggleGroup
import app.core.PriceFormatter
import app.core.getViewLifecycleScope
import app.core.hideKeyboard
import app.core.isActiveFragment
import androidx.transition.TransitionManager
import androidx.activity.result.ActivityResult
import android.app.Activity
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentComposeBinding
import de.tallator.bibflirt.models.ModelCity
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import timber.log.Timber
import androidx.interpolator.view.animation.FastOutSlowInInterpolator as b_2
import kotlinx.coroutines.launch
import viewbinding.fragmentLifecycleViewBindingLifecycle

abstract class ComposeBaseFragment : BaseFragment(R.layout.fragment_compose_note) {
    /**
     * Built by ViewBinder below, which throws if the layout lacks any required child view.
     */
    val binding by fragmentLifecycleViewBindingLifecycle(ViewBinder)

    /**
     * The reconnect activity reads this on back press to decide whether leaving needs a
     * confirmation dialog.
     */
    @State
    var hasText: Boolean = false
    @State
    var isTextEnough: Boolean = false

    /**
     * Taken from the host activity in onCreate, so an activity that does not implement
     * CityUpdatedListener makes onCreate throw a ClassCastException.
     */
    lateinit var listener: CityUpdatedListener
    lateinit var profile: ModelProfile
    /**
     * Null until the lookup, the residence fallback or the place picker supplies one; showCityName
     * dereferences it with !!, so it must be set before that call.
     */
    var city: ModelCity? = null

    interface CityUpdatedListener {
        fun onCityChanged(city: ModelCity?)
    }

    /**
     * Final, so subclasses cannot skip setting listener and profile; a profile that is already
     * initialized is kept rather than replaced by the activity's.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener = activity as CityUpdatedListener
        // The writer's profile is the compose screen's.
        if (!::profile.isInitialized) profile = (activity as app.base.BaseActivity).profile
    }

    /** A note needs some text (the watcher sets this from 50 characters on). */
    fun hasEnoughText(): Boolean = isTextEnough

    /**
     * Another name for isTextEnough: reading and writing it goes straight to the same saved flag.
     */
    var textLimitReached: Boolean
        get() = isTextEnough
        set(value) {
            isTextEnough = value
        }

    /** The note's place: near [location], or the home town without one. */
    fun updateLocation(location: Location?) = initLocation(location)

    /** The place picker answered: a picked place becomes the note's place. */
    fun onPlacePicked(result: ActivityResult) {
        // A cancelled picker, or a result without a city extra, leaves the current city unchanged
        // and notifies no one.
        if (result.resultCode != Activity.RESULT_OK) return
        val picked = app.core.IntentExtras.getParcelable(result.data?.extras, "city", ModelCity::class.java) ?: return
        city = picked
        listener.onCityChanged(picked)
        updateUI()
    }

    /** Shows the note's place, once it has one. */
    fun updateUI() {
        // Checking view keeps showCityName from touching the binding while the fragment has no
        // view.
        if (city != null && view != null) showCityName()
    }

    /** The guidelines button: the writing guidelines slide in. */
    fun submit() = showGuidelines()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // The guidelines HTML string resource is loaded each time the view is created;
            // showGuidelines and hideGuidelines only move the WebView and change its visibility.
            webView.loadDataWithBaseURL("",
                    context!!.resources.getString(R.string.fragment_compose_guidelines),
                    "text/html",
                    "UTF-8", "")
        }
    }

    fun hideGuidelines() {
        Timber.d("hideGuidelines")
        // Inside this block, binding resolves to the activity's binding, so the toolbar title and
        // action button belong to the activity, not to this fragment.
        with(activity as ComposeBaseActivity) {
            binding.toolbarTitle.setText(R.string.activity_compose_title)
            binding.toolbarBtnAction.visibility = View.VISIBLE
            TransitionManager.beginDelayedTransition(binding.toolbar, null)
        }
        // Slides the WebView down by one full screen height over 800 + 400 = 1200 ms and only sets
        // it to GONE when that ends, so the form is uncovered after the slide.
        binding.webView.animate()
                .setInterpolator(b_2())
                .setDuration(800 + 400L)
                .translationY(PriceFormatter.getScreenHeight().toFloat())
                .withEndAction { binding.webView.visibility = View.GONE }
    }

    fun showGuidelines() {
        Timber.d("showGuidelines")

        // Throws a ClassCastException if the host is not a ComposeBaseActivity.
        val parentActivity = activity as ComposeBaseActivity

        hideKeyboard(parentActivity)

        with(parentActivity) {
            binding.toolbarTitle.setText(R.string.fragment_compose_guidelines_title)
            binding.toolbarBtnAction.visibility = View.INVISIBLE
            TransitionManager.beginDelayedTransition(binding.toolbar, null)
        }
        // The WebView is parked one screen height below its place and then animated to
        // translationY 0, so it rises over the same 1200 ms used for hiding.
        with(binding.webView) {
            visibility = View.VISIBLE
            translationY = PriceFormatter.getScreenHeight().toFloat()
        }
        binding.webView.animate().setDuration(800 + 400L)
                .setInterpolator(b_2())
                .translationY(0F)
    }

    /**
     * With a location, the nearest predicted city is fetched in the view-lifecycle scope; with
     * null, the profile's residence is used at once.
     */
    fun initLocation(location: Location?) {
        location?.run {
            getViewLifecycleScope().launch(ExceptionHandlers.reportingHandler) {
                city = MyRetrofit.api.getCitiesPrediction(latitude, longitude).body().let {
                    // A null or empty prediction list falls back to the residence, and if that is
                    // missing as well, the coroutine ends without changing city or calling the
                    // listener; otherwise the first prediction wins.
                    if (it.isNullOrEmpty()) {
                        profile.residence?.asCity() ?: return@launch
                    } else {
                        it.first()
                    }
                }

                city?.let {
                    listener.onCityChanged(it)
                    // The reply can arrive after the fragment is no longer active, so the listener
                    // is always told, but the name is only shown while this is the active
                    // fragment.
                    if (isActiveFragment) {

                        showCityName()
                    }
                }
            }
        } ?: run {
            // With no location and no residence, city and the listener stay untouched.
            profile.residence?.asCity()?.let {
                city = it
                listener.onCityChanged(it)
                showCityName()
            }
        }
    }

    fun showCityName() {
        binding.locationTv.text = city!!.internationalname
    }

    /**
     * Looks up each child by id and throws a NullPointerException naming the missing resource, so
     * a layout lacking any of them fails when binding rather than at first use.
     */
    object ViewBinder : (View) -> FragmentComposeBinding {
        override fun invoke(view: View): FragmentComposeBinding {
            var view_R_id_both: Button? = ViewBindings.findChildViewById(view, R.id.both)
            if (view_R_id_both == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.both)))
            }
            var view_R_id_guidelinesBtn: Button? = ViewBindings.findChildViewById(view, R.id.guidelinesBtn)
            if (view_R_id_guidelinesBtn == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.guidelinesBtn)))
            }
            val view_R_id_line1 = ViewBindings.findChildViewById<View>(view, R.id.line1) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.line1)))
            val view_R_id_line2 = ViewBindings.findChildViewById<View>(view, R.id.line2) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.line2)))
            var view_R_id_locationTv: Button? = ViewBindings.findChildViewById(view, R.id.locationTv)
            if (view_R_id_locationTv == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.locationTv)))
            }
            var view_R_id_men: Button? = ViewBindings.findChildViewById(view, R.id.men)
            if (view_R_id_men == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.men)))
            }
            var view_R_id_messageEt: EditText? = ViewBindings.findChildViewById(view, R.id.messageEt)
            if (view_R_id_messageEt == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.messageEt)))
            }
            var view_R_id_sendBtn: Button? = ViewBindings.findChildViewById(view, R.id.sendBtn)
            if (view_R_id_sendBtn == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.sendBtn)))
            }
            val view_R_id_title = ViewBindings.findChildViewById<TextView>(view, R.id.title) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.title)))
            val view_R_id_toggle_button_group = ViewBindings.findChildViewById<MaterialButtonToggleGroup>(view, R.id.toggle_button_group) ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.toggle_button_group)))
            var view_R_id_webView: WebView? = ViewBindings.findChildViewById(view, R.id.webView)
            if (view_R_id_webView == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.webView)))
            }
            var view_R_id_women: Button? = ViewBindings.findChildViewById(view, R.id.women)
            if (view_R_id_women == null) {
                throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.women)))
            }
            // The root view itself must be a ConstraintLayout, or this cast throws.
            return FragmentComposeBinding(
                view as ConstraintLayout, view_R_id_both, view_R_id_guidelinesBtn, view_R_id_locationTv,
                view_R_id_men, view_R_id_messageEt, view_R_id_sendBtn, view_R_id_webView, view_R_id_women
            )
        }

    }
}
