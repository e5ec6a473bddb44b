package de.tallator.bibflirt.ui.dialogs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.m_2
import de.tallator.bibflirt.R
import app.dialogs.DismissDialogAction
import app.dialogs.UpdateDialogAction

class ActivityNewVersionDialog : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This activity only hosts the dialog. The update and dismiss actions both receive it, so
		// they can act on it.
		val builder = GeneralDialogFragment.Builder(this)
			.setText(R.string.misc_new_version_in_store)	// set dialog text
			.setIconRes(R.mipmap.ic_launcher)					// set icon
			.setIconBackground(R.color.white)			// set icon background
			.setCancelable(true)										// when the dialog can be canceled
			.setPositiveText(R.string.misc_download)	// positive button text
			.setPositiveClickListener(UpdateDialogAction(this))	// when positive clicked
			.setDismissCallback(DismissDialogAction(this))			// additional action to undertake when dialog is dismissed
		val dialog = builder.build()
		val supportFragmentManager = builder.context.supportFragmentManager
		m_2.j(builder.context, dialog, supportFragmentManager)
	}
}
