/*
 * On click, starts the swipe refresh when the fragment reports a new stream, otherwise updates the
 * more-items button; either way it then scrolls to the top.
 */
package app.main.background

import android.view.View

import de.tallator.bibflirt.ui.main.DejavuFragment

class DejavuButtonClickListener(val fragment: DejavuFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        if (fragment.newStreamAvailable) {
            fragment.binding.swipeRefreshLayout.startRefresh()
        } else {
            fragment.updateMoreItemsButton()
        }

        fragment.scrollToTop(true)
    }
}
