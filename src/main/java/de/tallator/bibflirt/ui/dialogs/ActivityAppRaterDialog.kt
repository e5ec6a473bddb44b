package de.tallator.bibflirt.ui.dialogs

import android.os.Bundle
import app.base.AppCompatActivityBase
import app.dialogs.AppRaterDialogFragment

class ActivityAppRaterDialog : AppCompatActivityBase() {
	/** A Hilt host for the rating dialog; the activity itself has nothing to inject. */
	override fun inject() {}

	/** should this activity be finished when coming back to it? */
	var shouldFinish: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// build arguments
		val buttonView = AppRaterDialogFragment.Companion
		val arguments = intent.extras

		// show this dialog
		val dialog = AppRaterDialogFragment()
		// Intent extras are passed on unchanged. They are null when the activity was started
		// without extras.
		dialog.arguments = arguments
		dialog.show(supportFragmentManager, ActivityAppRaterDialog::class.java.name)
	}

	override fun onResume() {
		super.onResume()
		// Setting the flag has no immediate effect. The activity finishes the next time it returns
		// to the foreground.
		if (shouldFinish) finish()
	}
}
