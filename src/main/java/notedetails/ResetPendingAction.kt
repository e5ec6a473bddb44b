/*
 * Clears the fragment's dialogShowing flag, so another reply prompt may open.
 */
package notedetails

import de.tallator.bibflirt.ui.notes.details.NoteDetailsFragment

class ResetPendingAction(private val fragment: NoteDetailsFragment) : () -> Unit {
  override fun invoke() {
    fragment.dialogShowing = false
  }
}
