/*
 * Clicks the notes fragment's more-items button itself whenever a scroll leaves the first list
 * item visible while that button is shown.
 */
package app.main.background

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.main.NotesFragment

/**
 * NotesFragment slinkimo klausytojas: kai layoutManager.b() lygu 0, o moreItemsBtn matomas —
 * moreItemsBtn.performClick().
 */
internal class NotesAutoLoadScrollListener(
    private val receiver: NotesFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager: LinearLayoutManager = receiver.layoutManager
        // This is checked on every scroll event, so the click can repeat for as long as the button
        // stays visible.
        if (layoutManager.findFirstVisibleItemPosition() == 0 &&

            receiver.binding.moreItemsBtn.getVisibility() == View.VISIBLE
        ) {
            receiver.binding.moreItemsBtn.performClick()
        }
    }
}
