/*
 * Reacts to main-screen tab changes by reconfiguring the active notes fragment. Selecting tab 0
 * shows the settings icon, puts the fragment's own adapter back on its list and resets page to 0.
 * Selecting tab 1 switches the fragment to popular notes and hides the icon. Reselecting either
 * tab scrolls the list to the top. Fragment actions run only when the active fragment exists, is
 * attached and is a NotesFragment.
 */
package app.main.background

import android.view.View
import com.google.android.material.tabs.TabLayout
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.NotesFragment
import timber.log.Timber

/**
 * MainActivity korteliu klausytojas.
 * onTabSelected — 0: rodo settingsIv ir grazina NotesFragment adapteri, page = 0;
 * 1: NotesFragment.showPopular() ir slepia settingsIv.
 * onTabReselected — aktyviam NotesFragment kvieciamas scrollToTop(). onTabUnselected — tuscias.
 */
internal class MainTabSelectionListener(
    private val activity: MainActivity
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        Timber.d("onTabSelected %s", tab.position)
        when (tab.position) {
            0 -> {
                Timber.d("NotesFragment.onTabNearbySelected")
                Timber.d("NotesFragment.onTabNearbySelected.ifViewAttached")
                // The icon is shown before the fragment checks, so it reappears even when no notes
                // fragment is attached.
                activity.binding.settingsIv.visibility = View.VISIBLE
                val fragment = activity.getActiveFragment()
                if (fragment != null && fragment.isAdded()) {
                    Timber.d("NotesFragment.onTabNearbySelected.isAdded")
                    if (fragment is NotesFragment) {
                        Timber.d("NotesFragment.onTabNearbySelected.fragment is NotesFragment")
                        Timber.d("onTabNearbySelected")
                        // Reassigning the fragment's own adapter makes the list show it again, and
                        // the page counter restarts at 0.
                        fragment.binding.notesList.adapter = fragment.adapter
                        fragment.page = 0
                    }
                }
            }

            1 -> {
                Timber.d("NotesFragment.onTabPopularSelected")
                Timber.d("NotesFragment.onTabPopularSelected.ifViewAttached")
                val fragment = activity.getActiveFragment()
                if (fragment != null) {
                    Timber.d("NotesFragment.onTabPopularSelected.fragment != null")
                    if (fragment.isAdded()) {
                        Timber.d("NotesFragment.onTabPopularSelected.isAdded")
                        if (fragment is NotesFragment) {
                            Timber.d("NotesFragment.onTabPopularSelected.fragment is NotesFragment")
                            fragment.showPopular()
                            // Unlike tab 0, the icon is hidden only after all checks pass, so it
                            // stays visible if no notes fragment is active.
                            activity.binding.settingsIv.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaving a tab needs no handling; the newly selected tab sets the icon and list itself.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
    override fun onTabReselected(tab: TabLayout.Tab) {
        Timber.d("onTabReselected")
        when (tab.position) {
            0 -> {
                val fragment = activity.getActiveFragment()
                if (fragment != null && fragment.isAdded() && fragment is NotesFragment) {
                    Timber.d("onTabNearbyReselected")
                    fragment.scrollToTop()
                }
            }

            1 -> {
                Timber.d("NotesFragment.onTabPopularReselected")
                val fragment = activity.getActiveFragment()
                if (fragment != null && fragment.isAdded() && fragment is NotesFragment) {
                    Timber.d("onTabPopularReselected")
                    fragment.scrollToTop()
                }
            }
        }
    }
}
