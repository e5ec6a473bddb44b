/*
 * Runs on every scroll of the fragment's list to trigger the "more items" button, to ask for more
 * data near the adapter's load threshold, and to show two one-time spotlight hints over a wink
 * button and then a DM button. The hints are sequenced through two preference flags and the
 * fragment's spotlightPending and spotlightStartMillis fields. The wink hint waits 10 s past the
 * start time. Once its flag is stored, the next scroll restarts the timer, and the DM hint then
 * waits another 5 s.
 */
package app.zenrenix

import android.content.SharedPreferences
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContext2
import com.google.android.material.color.MaterialColors
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.common.SpotlightView
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.utils.dpToPx
import timber.log.Timber

class DejavuScrollListener(private val fragment: DejavuFragment, private val preferences: SharedPreferences): RecyclerView.OnScrollListener() {
	override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
		// The click is posted rather than performed directly, so it runs after the current scroll
		// callback returns.
		if (fragment.binding.moreItemsBtn.isVisible && fragment.layoutManager.b() == 0) {
			fragment.binding.moreItemsBtn.post { fragment.binding.moreItemsBtn.performClick() }
		}
		// Example: scrolledDistance 100 with 50 items gives 100 + 5 + 8 = 113, which triggers a
		// load when loadThreshold is 110 or less. The isLoadingMore and hasNoMore checks stop
		// repeated requests.
		if (!fragment.isLoadingMore && !fragment.hasNoMore && fragment.layoutManager.scrolledDistance() + fragment.adapter!!.itemCount * 0.1 + 8 >= fragment.adapter!!.loadThreshold) {
			fragment.loadMore()
		}
		val winksShown = preferences.getBoolean("winks_spotlight_shown", false)
		val dmsShown = preferences.getBoolean("dms_spotlight_shown", true)
		if (!winksShown) {
			// This return ends the whole callback, so the DM branch is not reached on this scroll
			// either.
			if (System.currentTimeMillis() <= fragment.spotlightStartMillis + 10 * 1_000L) return
			val wink = recyclerView.findViewById<View>(R.id.winkBtn)
			// This is set even when no hint is shown yet. After the wink flag is stored, the next
			// scroll takes the spotlightPending branch and restarts the timer.
			fragment.spotlightPending = true
			val loc = IntArray(2)
			// A zero width or height means the button has no laid-out size yet.
			if (wink != null && !wink.isGone && wink.width != 0 && wink.height != 0) {
				wink.getLocationInWindow(loc)
				// Example at 3x density, where 128 dp is 384 px and screenHeight is 2400: the
				// button's top must lie between 960 and 2016 px.
				if (loc[1] + 128.dpToPx() < AppContext2.screenHeight && loc[1] > 128.dpToPx() * 2.5) {
					Timber.d("spotlight: %s, %s", 128.dpToPx() + loc[1], AppContext2.screenHeight)
					fragment.binding.recyclerView.addOnItemTouchListener(fragment.overlayTouchListener)
					fragment.binding.recyclerView.o0()
					SpotlightView.show(fragment.activity!!, wink, 8.dpToPx(), fragment.context!!.resources.getString(R.string.stream_spotlight_wink), ContextCompat.getColor(fragment.context!!, R.color.spotted_pink), fragment)
					val editor = preferences.edit()
					editor.putBoolean("winks_spotlight_shown", true)
					editor.apply()
				}
			}
		} else if (fragment.spotlightPending) {
			// Restarts the clock so the DM hint waits 5 s counted from this scroll.
			fragment.spotlightStartMillis = System.currentTimeMillis()
			fragment.spotlightPending = false
		} else if (!dmsShown) {
			if (System.currentTimeMillis() <= fragment.spotlightStartMillis + 5 * 1_000L) return
			val dm = recyclerView.findViewById<View>(R.id.dmBtn) ?: return
			val loc = IntArray(2)
			// Only a square DM button goes on to the position check.
			if (dm.width != dm.height) return
			dm.getLocationInWindow(loc)
			if (loc[1] + 128.dpToPx() < AppContext2.screenHeight && loc[1] > 128.dpToPx() * 2.5) {
				fragment.binding.recyclerView.addOnItemTouchListener(fragment.overlayTouchListener)
				fragment.binding.recyclerView.o0()
				val activity = fragment.activity!!
				val text = fragment.context!!.resources.getString(R.string.stream_spotlight_dm)
				// The -1 default marks an attribute that did not resolve; that case throws below.
				val color = MaterialColors.getColor(fragment.context!!, com.yalantis.ucrop.R.attr.colorPrimary, -1)
				if (color == -1) {
					throw IllegalStateException("colorPrimary could not be loaded")
				}
				SpotlightView.show(activity, dm, 8.dpToPx(), text, color, fragment)
				val editor = preferences.edit()
				editor.putBoolean("dms_spotlight_shown", true)
				editor.apply()
			}
		}
	}
}
