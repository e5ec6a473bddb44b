/*
 * Shrinks or extends the main screen's floating button depending on the direction of the latest
 * scroll. It acts only when the list enters settling state 2.
 */
package app.main.background

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.NotesFragment

/**
 * NotesFragment slinkimo klausytojas: isimena paskutini dy; kai busena lygi 2 — jei dy didesnis nei 0,
 * kvieciamas resetFab(), jei mazesnis ir fab.E netiesa — fab.e(fab.x).
 */
internal class NotesScrollStateListener(
    private val receiver: NotesFragment
) : RecyclerView.OnScrollListener() {
    /**
     * Holds the last vertical delta; a value of zero leaves the button unchanged.
     */
    private var dyLatestValue = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        dyLatestValue = dy
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == 2) {
            when {
                // Scrolling down (positive dy) shrinks the button. The host activity must be
                // MainActivity, or the cast throws.
                dyLatestValue > 0 -> (receiver.getActivity() as MainActivity).shrinkFab()
                dyLatestValue < 0 -> {
                    val activity = receiver.getActivity() as MainActivity
                    if (!activity.binding.fab.isExtended) {
                        val fab = activity.binding.fab
                        fab.extend()
                    }

                }
            }
        }
    }
}
