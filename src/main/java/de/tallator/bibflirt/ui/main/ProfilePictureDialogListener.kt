/*
 * Callbacks for NoteClickListener's profile-picture dialog: the positive button starts the intent
 * from ProfileFragment.newIntent, and onDismiss2 clears isBound so taps work again.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.ui.dialogs.DialogFragmentGeneral
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class ProfilePictureDialogListener(private val clickListener: NoteClickListener) : DialogFragmentGeneral.ButtonListener() {
	override fun onPositiveClick() {
		val activity = clickListener.holder.adapter.activity
		activity.startActivity(ProfileFragment.newIntent(activity))
	}

	override fun onDismiss2() {
		clickListener.holder.isBound = false
	}
}
