/*
 * Logs the completion_firstname analytics event on each click and changes nothing else.
 */
package app.login

import android.view.View
import app.analytics.AnalyticsDispatcher
import kotlin.jvm.functions.Function1

class MissingDataFirstnameClickListener(private val fragment: MissingDataFragment) : Function1<View, Unit>{
    override fun invoke(view: View) {
        AnalyticsDispatcher.logEvent(fragment.activity, "completion_firstname", null)
    }

}
