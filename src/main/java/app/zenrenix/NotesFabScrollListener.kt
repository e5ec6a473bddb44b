/*
 * Remembers the last scroll delta and, when the scroll state changes to settling (2), hides the
 * activity's fab after a positive delta or calls j on the fab after a negative one if its G flag
 * is false. A zero delta changes nothing, and fragment.activity must be a MainActivity or the cast
 * throws.
 */
package app.zenrenix

import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.NotesFragment

class NotesFabScrollListener(private val fragment: NotesFragment) :
    RecyclerView.OnScrollListener() {
    private var scrollDy: Int = 0

    override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
        if (newState == 2) {
            if (scrollDy > 0) {
                (fragment.activity as MainActivity).hideFab()
            } else if (scrollDy < 0 && !((fragment.activity as MainActivity).binding.fab.G)) {
                val btn = (fragment.activity as MainActivity).binding.fab
                btn.j(btn.z, null)
            }
        }

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        scrollDy = dy
    }
}
