/*
 * Collects ad ids by list position from EventBus AdReadyEvents, and each time scrolling comes to
 * rest reports every collected ad whose position lies in the visible range, then forgets it so
 * each stays reported once.
 */
package app.zenrenix

import android.util.SparseIntArray
import androidx.recyclerview.widget.RecyclerView
import app.events.AdReadyEvent
import app.util.AppScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

@Suppress("unused")
class AdsImpressionListener(private val range: VisibleRange) : RecyclerView.OnScrollListener() {

    /**
     * Maps list position to ad id; a second AdReadyEvent for the same position replaces the
     * earlier id.
     */
    private val impressions = SparseIntArray()

    init {
        EventBus.getDefault().register(this)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the idle state triggers a check, so an ad that becomes ready while already on
        // screen is reported after the next scroll stops.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && impressions.size() != 0) {
            val visibleFrom = range.firstVisiblePosition
            val visibleTo = range.lastVisiblePosition
            // walk backwards, tracked entries are removed while iterating
            var i = impressions.size() - 1
            while (i >= 0) {
                val pos = impressions.keyAt(i)
                val id = impressions.valueAt(i)
                // The upper bound is inclusive, so the row at lastVisiblePosition counts.
                val visible = visibleFrom <= pos && pos <= visibleTo
                if (visible) {
                    Timber.d("ad impression tracking %s", pos)
                    AppScope.launch { TrackAdCoroutine(id)() }
                    // Deleting shifts only entries above index i, which were already visited, so
                    // lower indices stay valid. Example: range 3..7 with tracked positions 2, 5, 7
                    // reports 7 and 5 and keeps 2.
                    impressions.delete(pos)
                }
                i--
            }
        }
    }

    @Subscribe
    @Suppress("unused")
    fun adReady(e: AdReadyEvent) {
        Timber.d("adReady %s, %s", e.position, e.value)
        impressions.put(e.position, e.value)
    }
}
