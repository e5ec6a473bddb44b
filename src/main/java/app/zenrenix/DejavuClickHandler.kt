/*
 * Handles a click by closing the fragment's panel when it is open, otherwise posting work to the
 * overlay; either way it then calls updateState(true).
 */
package app.zenrenix

import android.view.View
import de.tallator.bibflirt.ui.main.DejavuFragment

class DejavuClickHandler(val fragment: DejavuFragment) :
    Function1<View, Unit> {

    override fun invoke(view: View) {
        if (fragment.isOpen) {
            fragment.binding.panel.close()
        } else {
            fragment.binding.overlay.post(com.facebook.appevents.b_2(fragment, 2))
        }
        fragment.updateState(true)
    }

}
