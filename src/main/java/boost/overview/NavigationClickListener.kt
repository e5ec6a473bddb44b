package boost.overview

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A toolbar's navigation (back) button. variant names the screen it sits on (3 learn more, 4 the
 * phone code step, 7 city search): an activity closes; a fragment hands the press to its
 * activity's back handling.
 */
class NavigationClickListener(private val owner: Any, val variant: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            is Fragment -> owner.requireActivity().onBackPressedDispatcher.onBackPressed()
            is Activity -> owner.finish()
        }
    }
}
