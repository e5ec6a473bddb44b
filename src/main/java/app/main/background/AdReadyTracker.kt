package app.main.background

import android.util.SparseIntArray
import androidx.recyclerview.widget.RecyclerView
import app.event.IntPair
import app.core.AppScope
import app.zenrenix.TrackAdCoroutine
import kotlinx.coroutines.launch
import timber.log.Timber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AdReadyTracker(private val layout: LayoutBounds) : RecyclerView.OnScrollListener() {

    private val adPositions = SparseIntArray()

    init {
        // Registers on creation so adReady events arrive; the fragment that made it unregisters it
        // when its view is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

        if (newState == RecyclerView.SCROLL_STATE_IDLE && adPositions.size() != 0) {
            val first = layout.firstVisiblePosition()
            val last = layout.lastVisiblePosition()
            // Reports and drops the ads inside first..last, inclusive at both ends, so only
            // off-screen ads stay tracked.
            val onAd: (Int, Int) -> Unit = { position, id ->
                if (position in first..last) {
                    AppScope.scope.launch { TrackAdCoroutine(id)() }
                    adPositions.delete(position)
                }
            }
            // Walk backwards so entries can be removed while iterating
            for (index in adPositions.size() - 1 downTo 0) {
                onAd(adPositions.keyAt(index), adPositions.valueAt(index))
            }
        }
    }

    @Subscribe
    fun adReady(event: IntPair) {
        Timber.d("adReady %s, %s", event.second, event.first)
        // Keyed by event.second, so a repeat report for the same position overwrites the earlier
        // value.
        adPositions.put(event.second, event.first)
    }
}
