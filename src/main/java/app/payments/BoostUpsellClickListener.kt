/*
 * Click handler that shows the activity's history fragment in the fragment container and hides the
 * main content, doing nothing when that fragment is already active.
 */
package app.payments

import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import app.util.isFragmentActive
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.payments.BoostActivity

class BoostUpsellClickListener(private val activity: BoostActivity) : (View) -> Unit {
	override fun invoke(v: View) {
		// This guard keeps repeated clicks from adding the same fragment a second time.
		if (!activity.historyFragment.isFragmentActive()) {
			activity.supportFragmentManager.commit(
				allowStateLoss = false,
				body = {
					setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					add(R.id.fragmentContainer, activity.historyFragment!!)
				}
			)
			activity.binding.content.visibility = View.GONE
		}
	}
}
