/*
 * Handles the Facebook button by sending an analytics event, then asking the host activity to
 * start Facebook login.
 */
package app.login

import android.view.View
import app.analytics.AnalyticsDispatcher

internal class FacebookClickHandler(private val fragment: LoginOtherFragment) : (View) -> Unit {
	override fun invoke(view: View) {
		AnalyticsDispatcher.dispatch(fragment.activity, "others_facebook", null)
		fragment.callback.onFacebookLogin()
	}
}
