/*
 * Reacts to a tap on an encounter's cell by moving the fragment's position marker and radius
 * circle to the encounter, panning the camera there, scrolling the page down to the map, moving
 * the highlight to the tapped cell and filling the location texts. The handler keeps no state of
 * its own. It reads and writes the fragment's map objects, scroll view and selectedText, so the
 * fragment must already hold a map, marker, circle, map fragment and a selected text when a tap
 * arrives.
 */
package de.tallator.bibflirt.ui.profile.other

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

import de.tallator.bibflirt.R
import app.binding.SharedInterestCellBinding
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter

import logging.Logger2

import pusher.SelectionHelper

import app.util.TimeFormatter

internal class MapMarkerClickHandler(
    private val encounter: ModelEncounter,
    private val fragment: OtherProfileFragment,
    private val cellBinding: SharedInterestCellBinding,
    private val quantity: Int,
    private val interests: String
) : (View) -> Unit {

    @Suppress("UnnecessaryParentheses")
    override fun invoke(v: View) {
        // The encounter must have a position, and the marker, circle and map must exist; otherwise
        // the `!!` throws.
        val latLng = LatLng(encounter.position!!.lat, encounter.position!!.lon)
        fragment.positionMarker!!.position = latLng
        fragment.radiusCircle!!.center = latLng

        // Pans to the point over 300 ms with no completion callback.
        fragment.googleMap!!.animateCamera(
            CameraUpdateFactory.newLatLng(latLng),
            300,
            null
        )
        // Scroll far enough down for the map to come into view
        val mapFragmentTop =
            fragment.mapFragment!!.view!!.height + fragment.binding.userprofileLocations.firstLayout.height
        // Scrolls only while the view is above the map; a page already scrolled further down stays
        // put.
        if (fragment.binding.scrollView.scrollY < mapFragmentTop) {
            fragment.binding.scrollView.smoothScrollTo(0, mapFragmentTop)
            // Animates the scrollY property toward the same target over 400 ms, slowing with
            // factor 2.
            val animator = ObjectAnimator.ofInt(fragment.binding.scrollView, "scrollY", mapFragmentTop).apply {
                duration = 400L
                interpolator =
                        DecelerateInterpolator(2f)
            }
            // If starting the animator overflows the stack, the error is logged and a plain smooth
            // scroll is used instead.
            try {
                animator.start()
            } catch (e: StackOverflowError) {
                Logger2.d(e, null, *arrayOf<Any>())
                fragment.binding.scrollView.smoothScrollTo(0, mapFragmentTop)
            }
        }

        cellBinding.text.isActivated = true
        SelectionHelper.animateIn(cellBinding.text)

        // Tapping the cell that is already selected keeps it activated; otherwise the old cell is
        // deactivated and animated out.
        fragment.selectedText!!.isActivated = fragment.selectedText == cellBinding.text
        if (fragment.selectedText != cellBinding.text) {
            SelectionHelper.animateOut(fragment.selectedText!!)
        }

        fragment.selectedText = cellBinding.text
        // The real quantity picks the plural form, but the shown number is capped, so 3 shows 3
        // and 7 shows "5+".
        fragment.binding.userprofileLocations.secondText.text = v.context.resources.getQuantityString(
            R.plurals.userprofile_crossedhere, quantity, if (quantity <= 5) quantity else "5+"
        )

        fragment.binding.userprofileLocations.thirdText.text = v.context.resources.getString(
            R.string.fragment_userprofile_last_time, TimeFormatter.formatLongDate(encounter.date)
        )

        // A city is added only to a single interest: "Chess" with a city goes through misc_comma,
        // while "Chess, Go" stays as it is.
        fragment.binding.userprofileLocations.cityText.text = if (!interests.contains(", ") && encounter.city.isNotEmpty()) {
            v.context.resources.getString(R.string.misc_comma, interests, encounter.city)
        } else {
            interests
        }
    }
}
