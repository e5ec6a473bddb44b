package mynotes

import app.async.ExceptionHandlers
import app.core.getViewLifecycleScope
import app.notes.MyFlirtsLoader
import de.tallator.bibflirt.ui.common.swiperefresh.CustomSwipeRefreshLayout
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment
import kotlinx.coroutines.launch

/*
 * Written for the build: pull-to-refresh of the own-notes list, which the first commit lacks.
 */

/** Reloads the own notes when the list is pulled down. */
class RefreshListener(private val fragment: MyNotesFragment) : CustomSwipeRefreshLayout.OnRefreshListener {
    override fun onSwipeRefresh() {
        getViewLifecycleScope(fragment).launch(ExceptionHandlers.reportingHandler) {
            MyFlirtsLoader(fragment).run()
        }
    }
}
