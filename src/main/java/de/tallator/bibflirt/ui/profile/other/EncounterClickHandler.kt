/*
 * Handles a tap on an encounter location. It moves the fragment's marker, circle and map camera to
 * the encounter, scrolls the profile down to the map, switches the selected label, and fills in
 * the encounter texts. It relies on the fragment's map and selection fields already being set.
 */
package de.tallator.bibflirt.ui.profile.other

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import de.tallator.bibflirt.databinding.LocationPinBinding
import app.core.TimeFormatter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelEncounter
import logging.AppLog
import labels.highlight

/**
 * Handles clicks on a hyperlocal encounter location.
 */
class EncounterClickHandler(
    private val encounter: ModelEncounter,
    private val fragment: OtherProfileFragment,
    private val binding: LocationPinBinding,
    private val quantity: Int,
    private val locationText: String,
) : (View) -> Unit {

    override fun invoke(view: View) {
        val location = LatLng(encounter.position!!.lat, encounter.position!!.lon)
        fragment.marker!!.position = location
        fragment.circle!!.center = location
        fragment.googleMap!!.animateCamera(CameraUpdateFactory.newLatLng(location), 300, null)
        val mapView = fragment.mapFragment!!.view!!
        // Offset that lines the map's bottom up with the scroll view's bottom, e.g. top 800 +
        // height 600 - viewport 1000 = 400.
        val targetY = fragment.binding.googlemap.top + mapView.height - fragment.binding.scrollView.height
        // Only scrolls down, never up.
        if (fragment.binding.scrollView.scrollY < targetY) {
            fragment.binding.scrollView.smoothScrollTo(0, targetY)
            val animator = ObjectAnimator.ofInt(fragment.binding.scrollView, "scrollY", targetY).apply {
                duration = 400
                interpolator = DecelerateInterpolator(2f)
            }
            // On StackOverflowError the error is logged and a plain smooth scroll is used instead.
            try {
                animator.start()
            } catch (e: StackOverflowError) {
                AppLog.error(null, e)
                fragment.binding.scrollView.smoothScrollTo(0, targetY)
            }
        }
        binding.text.apply {
            isActivated = true
            highlight()
        }
        // The previous label is deactivated and scaled back to 1, unless it is the label just
        // tapped.
        fragment.selectedText!!.isActivated = fragment.selectedText == binding.text
        if (fragment.selectedText != binding.text) fragment.selectedText!!.animate().scaleX(1f).scaleY(1f)
        fragment.selectedText = binding.text
        // Counts above five are shown as 5+, while the plural form still follows the real count.
        fragment.binding.encountersLayout.crossedHereText.text = view.context.resources.getQuantityString(
            R.plurals.userprofile_crossedhere, quantity, quantity.takeIf { it <= 5 } ?: "5+",
        )
        fragment.binding.encountersLayout.lastTimeText.text = view.context.resources.getString(
            R.string.fragment_userprofile_last_time,
            TimeFormatter.formatRelativeSeconds(encounter.date),
        )
        // The city is appended only when the location text has no comma and a city is known.
        fragment.binding.encountersLayout.placeText.text =
            if (locationText.contains(", ") || encounter.city.isEmpty()) locationText
            else view.context.resources.getString(R.string.misc_comma, locationText, encounter.city)
    }

}
