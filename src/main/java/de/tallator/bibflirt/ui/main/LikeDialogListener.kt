/*
 * Callbacks for the first-like dialog: the positive button animates and stores already_liked_note
 * so later likes skip the dialog; onDismiss2 clears isBound so the dialog can open again.
 */
package de.tallator.bibflirt.ui.main

import android.content.SharedPreferences
import androidx.core.content.edit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentGeneral

class LikeDialogListener(private val clickListener: LikeClickListener, private val preferences: SharedPreferences) : DialogFragmentGeneral.ButtonListener() {
	override fun onPositiveClick() {
		clickListener.holder.animateLike()
		preferences.edit {
			putBoolean("already_liked_note", true)
		}
	}

	override fun onDismiss2() {
		clickListener.holder.isBound = false
	}
}
