package mainscreen

import android.view.View
import com.google.android.material.tabs.TabLayout
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.NotesFragment

/**
 * The Near / Popular tabs above the notes stream. Near (0) shows the notes near by and the filter
 * button; Popular (1) shows the popular notes, which have no filters. Reselecting scrolls to the
 * top.
 */
class NotesTabSelectedListener(private val activity: MainActivity) : TabLayout.OnTabSelectedListener {

    private fun notesFragment(): NotesFragment? {
        val fragment = activity.GET_ACTIVE_FRAGMENT()
        return if (fragment is NotesFragment && fragment.isAdded && fragment.view != null) fragment else null
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (tab.position) {
            0 -> {
                activity.binding.settingsIv.visibility = View.VISIBLE
                notesFragment()?.showNearTab()
            }
            1 -> {
                val fragment = notesFragment() ?: return
                fragment.showPopularTab()
                activity.binding.settingsIv.visibility = View.GONE
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) {
        notesFragment()?.onNavigateUp()
    }
}
