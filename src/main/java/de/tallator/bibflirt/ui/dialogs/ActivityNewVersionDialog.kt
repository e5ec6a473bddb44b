package de.tallator.bibflirt.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.tallator.bibflirt.R
import app.dialogs.DismissDialogAction
import app.dialogs.UpdateDialogAction

class ActivityNewVersionDialog : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This activity only hosts the dialog. The update and dismiss actions both receive it, so
		// they can act on it.
		val builder = GeneralDialogFragment.Builder(this).apply {
			textRes = R.string.misc_new_version_in_store	// set dialog text
			iconRes = R.mipmap.ic_launcher					// set icon
			iconBackgroundRes = R.color.white			// set icon background
			cancelable = true										// when the dialog can be canceled
			positiveTextRes = R.string.misc_download	// positive button text
			onPositiveCallback = UpdateDialogAction(this@ActivityNewVersionDialog)	// when positive clicked
			onDismissCallback = DismissDialogAction(this@ActivityNewVersionDialog)			// additional action to undertake when dialog is dismissed
		}
		val dialog = builder.build()
		val supportFragmentManager = builder.context.supportFragmentManager
		dialog.show(supportFragmentManager, GeneralDialogFragment::class.java.name)
	}
}
