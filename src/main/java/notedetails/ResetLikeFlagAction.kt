/*
 * Dismiss callback of the upload-picture dialog: clearing isDirty lets a later reply tap run its
 * checks again.
 */
package notedetails

import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

internal class ResetLikeFlagAction(
	private val fragment: NoteDetailsFragment
) : () -> Unit {
	override fun invoke() {
		fragment.isDirty = false
	}
}
