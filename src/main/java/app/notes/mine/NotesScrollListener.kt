/*
 * Scroll listener that gives the rows a sticky-header effect. On every scroll it moves each row's
 * R.id.header view, using positions read from the fragment's layoutManager.
 */
package app.notes.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment
import timber.log.Timber

class NotesScrollListener(private val fragment: MyNotesFragment) : RecyclerView.OnScrollListener() {

    // Keeps the header of the first visible item in view and resets the headers of the items below it
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = fragment.layoutManager
        val firstIndex = layoutManager.b()
        if (firstIndex == RecyclerView.NO_POSITION || firstIndex < 0) return
        val lastIndex = layoutManager.k()
        val firstView = layoutManager.F(firstIndex)

        Timber.d("firstView%s", firstView)

        val header = firstView!!.findViewById<View>(R.id.header)
        // Offsets the header by how far the row has scrolled off, capped at the row's bottom. For
        // example, with height 400 and header 80, y -120 gives 120 and y -350 gives 320.
        header.y = minOf((firstView.height - header.height).toFloat(), -firstView.y)
        for (i in firstIndex + 1..lastIndex) {
            val view = layoutManager.F(i)!!
            view.findViewById<View>(R.id.header).y = 0f
        }
    }
}
