/*
 * Builds the other-profile view binding by hand from an inflated root view. Each required child is
 * looked up by id, and if one is absent the build fails with an exception naming that id. Some
 * views are only checked for presence and are not passed on. A nested locations layout is searched
 * on its own and wrapped in its own binding, which is then handed to the profile binding together
 * with the other views.
 */
package de.tallator.bibflirt.ui.profile.other

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import databinding.FragmentOtherProfileBinding
import databinding.MapLocationsBinding
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.tabs.TabLayout
import de.tallator.bibflirt.R

/**
 * Stateless singleton, usable wherever a function from View to the profile binding is expected.
 */
object ProfileBindingFactory : (View) -> FragmentOtherProfileBinding {
    /**
     * Every lookup runs again on each call; nothing is cached between invocations.
     */
    override fun invoke(rootView: View): FragmentOtherProfileBinding {
        // Lookups run in order, so the first missing id is the one reported and the rest are never
        // searched.
        val aboutLine = ViewBindings.findChildViewById<View>(rootView, R.id.aboutLine)
                ?: missingView(rootView, R.id.aboutLine)
        // Found only to check that the layout contains it; the result is dropped.
        ViewBindings.findChildViewById<View>(rootView, R.id.aboutMeDivider)
                ?: missingView(rootView, R.id.aboutMeDivider)
        val aboutMeTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.aboutMeTv)
                ?: missingView(rootView, R.id.aboutMeTv)
        // Presence check only; blurContent is not part of the returned binding.
        ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.blurContent)
                ?: missingView(rootView, R.id.blurContent)
        val blurMe = ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.blurMe)
                ?: missingView(rootView, R.id.blurMe)
        val bodyArtsDivider = ViewBindings.findChildViewById<View>(rootView, R.id.bodyArtsDivider)
                ?: missingView(rootView, R.id.bodyArtsDivider)
        val circleIndicator = ViewBindings.findChildViewById<TabLayout>(rootView, R.id.circleIndicator)
                ?: missingView(rootView, R.id.circleIndicator)
        // cityTextTv is only checked; cityTv is the view that gets bound.
        ViewBindings.findChildViewById<TextView>(rootView, R.id.cityTextTv)
                ?: missingView(rootView, R.id.cityTextTv)
        val cityTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.cityTv)
                ?: missingView(rootView, R.id.cityTv)
        val distanceTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.distanceTv)
                ?: missingView(rootView, R.id.distanceTv)
        val eyeContainer = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.eyeContainer)
                ?: missingView(rootView, R.id.eyeContainer)
        val eyesTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.eyesTv)
                ?: missingView(rootView, R.id.eyesTv)
        val hairContainer = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.hairContainer)
                ?: missingView(rootView, R.id.hairContainer)
        val hairTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.hairTv)
                ?: missingView(rootView, R.id.hairTv)
        // heightContainer is checked but not stored, unlike the eye and hair containers.
        ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.heightContainer)
                ?: missingView(rootView, R.id.heightContainer)
        val heightTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.heightTv)
                ?: missingView(rootView, R.id.heightTv)
        val indicatorContainer = ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.indicatorContainer)
                ?: missingView(rootView, R.id.indicatorContainer)
        val interestLl = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.interestLl)
                ?: missingView(rootView, R.id.interestLl)
        val interestsLl = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.interestsLl)
                ?: missingView(rootView, R.id.interestsLl)
        val interestsTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.interestsTv)
                ?: missingView(rootView, R.id.interestsTv)
        val matchReasonsText = ViewBindings.findChildViewById<TextView>(rootView, R.id.matchReasonsText)
                ?: missingView(rootView, R.id.matchReasonsText)
        val messageContainer = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.messageContainer)
                ?: missingView(rootView, R.id.messageContainer)
        val messageIcon = ViewBindings.findChildViewById<ImageView>(rootView, R.id.messageIcon)
                ?: missingView(rootView, R.id.messageIcon)
        val messageTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.messageTv)
                ?: missingView(rootView, R.id.messageTv)
        val moreBtn = ViewBindings.findChildViewById<ImageView>(rootView, R.id.moreBtn)
                ?: missingView(rootView, R.id.moreBtn)
        val nameTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.nameTv)
                ?: missingView(rootView, R.id.nameTv)
        // Presence check only; pagerFl is not part of the returned binding.
        ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.pagerFl)
                ?: missingView(rootView, R.id.pagerFl)
        val progressIndicator = ViewBindings.findChildViewById<LinearProgressIndicator>(rootView, R.id.progressIndicator)
                ?: missingView(rootView, R.id.progressIndicator)
        val replySpeedTv = ViewBindings.findChildViewById<TextView>(rootView, R.id.replySpeedTv)
                ?: missingView(rootView, R.id.replySpeedTv)
        // Presence check only.
        ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.scrollLayout)
                ?: missingView(rootView, R.id.scrollLayout)
        val scrollView = ViewBindings.findChildViewById<NestedScrollView>(rootView, R.id.scrollView)
                ?: missingView(rootView, R.id.scrollView)
        val up = ViewBindings.findChildViewById<ImageView>(rootView, R.id.up)
                ?: missingView(rootView, R.id.up)
        // The locations layout is found from the root, and the lookups below pass locationsView,
        // so only that subtree is searched for its children.
        val locationsView = ViewBindings.findChildViewById<View>(rootView, R.id.userprofile_locations)
                ?: missingView(rootView, R.id.userprofile_locations)
        val commonsLl = ViewBindings.findChildViewById<LinearLayout>(locationsView, R.id.commonsLl)
                ?: missingView(locationsView, R.id.commonsLl)
        // The map container must exist here, although it is not passed to MapLocationsBinding.
        ViewBindings.findChildViewById<FrameLayout>(locationsView, R.id.googlemap)
                ?: missingView(locationsView, R.id.googlemap)
        // Throws ClassCastException if the locations layout root is not a LinearLayout; this cast
        // comes after the first two inner lookups, so their failures are reported first.
        val locationsRoot = locationsView as LinearLayout
        // These three inner views are presence checks only.
        ViewBindings.findChildViewById<View>(locationsView, R.id.map_divider)
                ?: missingView(locationsView, R.id.map_divider)
        ViewBindings.findChildViewById<TextView>(locationsView, R.id.map_loading_tv)
                ?: missingView(locationsView, R.id.map_loading_tv)
        val mapTv1 = ViewBindings.findChildViewById<TextView>(locationsView, R.id.mapTv1)
                ?: missingView(locationsView, R.id.mapTv1)
        val mapTv2 = ViewBindings.findChildViewById<TextView>(locationsView, R.id.mapTv2)
                ?: missingView(locationsView, R.id.mapTv2)
        val mapTv3 = ViewBindings.findChildViewById<TextView>(locationsView, R.id.mapTv3)
                ?: missingView(locationsView, R.id.mapTv3)
        val nearbyTimesTv = ViewBindings.findChildViewById<TextView>(locationsView, R.id.nearbyTimesTv)
                ?: missingView(locationsView, R.id.nearbyTimesTv)
        ViewBindings.findChildViewById<RelativeLayout>(locationsView, R.id.rl_maptv)
                ?: missingView(locationsView, R.id.rl_maptv)
        // locationsRoot is passed twice, as the first and third arguments, along with commonsLl
        // and the four text views.
        val user_profile_map_locations_layout = MapLocationsBinding(
                locationsRoot, commonsLl, locationsRoot, mapTv1, mapTv2, mapTv3, nearbyTimesTv
        )
        // viewPager is looked up after the nested layout, but it is searched from rootView again.
        val viewPager = ViewBindings.findChildViewById<ViewPager2>(rootView, R.id.viewPager)
                ?: missingView(rootView, R.id.viewPager)
        // Argument order must match the binding's constructor exactly; views of the same type,
        // such as the many TextViews, would still compile if swapped but bind to the wrong fields.
        // The root cast throws if the layout root is not a CoordinatorLayout.
        return FragmentOtherProfileBinding(
                rootView as CoordinatorLayout, aboutLine, aboutMeTv, blurMe, bodyArtsDivider, circleIndicator, cityTv,
                distanceTv, eyeContainer, eyesTv, hairContainer, hairTv, heightTv, indicatorContainer, interestLl,
                interestsLl, interestsTv, matchReasonsText, messageContainer, messageIcon, messageTv, moreBtn, nameTv,
                progressIndicator, replySpeedTv, scrollView, up, user_profile_map_locations_layout, viewPager
        )
    }

    /**
     * Returns Nothing, so the elvis calls above yield non-null types; the message gives the full
     * resource name of the missing id, taken from the parent view's resources.
     */
    private fun missingView(parent: View, id: Int): Nothing =
        throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))
}
