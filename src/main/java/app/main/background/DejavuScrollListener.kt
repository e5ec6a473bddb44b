/*
 * Watches each scroll of the dejavu list. It updates the more-items button once the first item is
 * visible again. It asks the fragment for more stream items as the view nears the adapter's
 * firstNewerIndex. It shows a one-time spotlight over the wink button and later one over the DM
 * button. The fragment's timestamp and hasLocation fields time the spotlights, and flags in
 * SharedPreferences keep each one from showing twice.
 */
package app.main.background

import android.content.SharedPreferences
import android.view.View

import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView

import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.common.SpotlightView
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.utils.dpToPx

import app.core.PriceFormatter
import androidx.core.content.ContextCompat
import shared.resolveColorAttr
import timber.log.Timber

class DejavuScrollListener(
    val fragment: DejavuFragment,
    val preferences: SharedPreferences
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Update the more items button once the list is back at the top
        if (fragment.binding.moreItemsBtn.visibility == View.VISIBLE && fragment.layoutManager.firstVisiblePosition() == 0) {
            fragment.updateMoreItemsButton()
        }

        // Loads ahead by a tenth of the item count plus 8: with 100 items and firstNewerIndex 60,
        // the request fires once the last visible position reaches 42. No request is made while
        // loading or after lastElementReached.
        if (!fragment.loading && !fragment.lastElementReached &&
            fragment.layoutManager.lastVisiblePosition() + fragment.adapter!!.itemCount * 0.10 + 8 >= fragment.adapter!!.firstNewerIndex
        ) {
            fragment.requestMoreStream()
        }

        //Spotlights
        val winksSpotlightShown = preferences.getBoolean("winks_spotlight_shown", false)
        // Defaults to true, so the DM spotlight only runs once this key has been stored as false.
        val dmSpotlightShown = preferences.getBoolean("dms_spotlight_shown", true)
        if (!winksSpotlightShown) {
            // The wink spotlight waits until 10 seconds after the fragment's timestamp.
            // hasLocation is set even when the button is not found, so once the wink flag is
            // stored the next scroll resets timestamp, and the DM spotlight then waits 5 more
            // seconds from there.
            if (System.currentTimeMillis() > fragment.timestamp + 10000) {
                val winkBtn = recyclerView.findViewById<View>(R.id.winkBtn)
                val location = IntArray(2)

                fragment.hasLocation = true
                if (winkBtn == null || winkBtn.visibility == View.GONE || winkBtn.width == 0 || winkBtn.height == 0) return //Can be null if the btns are not yet instantiated

                winkBtn.getLocationInWindow(location)
                val margin = 128.dpToPx()

                // The button must sit more than 2.5 margins below the window top and more than one
                // margin above the screen bottom; at 2 px per dp the margin is 256 px, so its top
                // must lie between 640 px and the screen height minus 256.
                if (location[1] + margin < PriceFormatter.getScreenHeight() &&
                    location[1] > margin * 2.5
                ) {
                    Timber.d("spotlight: %s, %s", 128.dpToPx() + location[1], PriceFormatter.getScreenHeight())
                    fragment.binding.recyclerView.addOnItemTouchListener(fragment.scrollListener.value)
                    // Halts any fling so the button stays where the spotlight is drawn.
                    fragment.binding.recyclerView.stopScroll()
                    SpotlightView.Launcher.show(
                        fragment.activity!!,
                        winkBtn,
                        8.dpToPx(),
                        fragment.context!!.resources.getString(R.string.stream_spotlight_wink),
                        ContextCompat.getColor(fragment.context!!, R.color.spotted_pink),
                        fragment
                    )
                    // Stored only after the spotlight is launched, so a badly placed button leaves
                    // the spotlight to be retried on a later scroll.
                    preferences.edit { putBoolean("winks_spotlight_shown", true) }
                }
            }
        } else if (fragment.hasLocation) {
            fragment.timestamp = System.currentTimeMillis()
            fragment.hasLocation = false
        } else if (!dmSpotlightShown && System.currentTimeMillis() > fragment.timestamp + 5000) {
            val dmBtn = recyclerView.findViewById<View>(R.id.dmBtn) ?: return //Can be null if the btns are not yet instantiated
            // The DM spotlight is only shown while the button's width equals its height.
            if (dmBtn.width != dmBtn.height) return

            val location = IntArray(2)
            dmBtn.getLocationInWindow(location)
            val margin = 128.dpToPx()

            if (location[1] + margin < PriceFormatter.getScreenHeight() &&
                location[1] > margin * 2.5
            ) {
                fragment.binding.recyclerView.addOnItemTouchListener(fragment.scrollListener.value)
                fragment.binding.recyclerView.stopScroll()
                // colorPrimary is resolved with -1 as the fallback, and check throws
                // IllegalStateException if it could not be resolved.
                SpotlightView.Launcher.show(
                    fragment.activity!!,
                    dmBtn,
                    8.dpToPx(),
                    fragment.context!!.resources.getString(R.string.stream_spotlight_dm),
                    fragment.context!!.resolveColorAttr(R.attr.colorPrimary, -1)
                        .also { check(it != -1) { "colorPrimary could not be loaded" } },

                    fragment
                )
                preferences.edit { putBoolean("dms_spotlight_shown", true) }

            }
        }
    }
}
