/*
 * Sets the note view holder's dialogShown flag back to false when invoked.
 */
package app.zenrenix

internal class ClearNoteBusyAction(private val owner: NoteAdapter.NoteViewHolder) : () -> Unit {
    override fun invoke() {
        owner.dialogShown = false
    }
}
