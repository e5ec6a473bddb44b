/*
 * Click handler that adds the activity's history fragment to the container and hides the list;
 * while that fragment is already active, a click does nothing.
 */
package app.payment

import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import app.core.isActiveFragment
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.BoostActivity

/**
 * Opens Payment History
 */
class OpenHistoryOnClick(private val activity: BoostActivity) : ((View) -> Unit) {
    override fun invoke(v: View) {
        if (!activity.historyFragment.isActiveFragment) {
            // Allowing state loss lets a click still commit after the state was saved, though this
            // change can then be lost on restore.
            activity.supportFragmentManager.commit(allowStateLoss = true) {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                add(R.id.fragmentContainer, activity.historyFragment!!, null)
            }
            activity.binding.rv.visibility = View.GONE
        }
    }
}
