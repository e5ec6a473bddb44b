/*
 * Logs a "profile_about" analytics event, with the fragment's activity and no parameters, whenever
 * a clicked view invokes it.
 */
package photopicker

import android.view.View
import de.tallator.bibflirt.ui.profile.my.ProfileFragment
import app.analytics.AnalyticsDispatcher

internal class AboutClickHandler(private val fragment: ProfileFragment) : (View) -> Unit {
  override fun invoke(view: View) {
    AnalyticsDispatcher.instance.logEvent(fragment.activity, "profile_about", null)
  }
}
