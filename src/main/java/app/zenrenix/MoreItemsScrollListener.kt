/*
 * On each scroll callback, when fragment.layoutManager.b() returns 0 and the more-items button is
 * visible (0), the listener clicks that button, so the button's own click handler does the
 * loading.
 */
package app.zenrenix

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.main.NotesFragment

class MoreItemsScrollListener(private val fragment: NotesFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = fragment.layoutManager

        if (layoutManager.b() == 0) {

            val button = fragment.binding.moreItemsBtn
            if (button.getVisibility() == 0) {
                fragment.binding.moreItemsBtn.performClick()
            }
        }
    }
}
