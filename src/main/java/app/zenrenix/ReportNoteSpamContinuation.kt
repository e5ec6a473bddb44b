/*
 * Stores the given result, sets the top bit of state, then returns holder.reportNoteSpam().
 */
package app.zenrenix

class ReportNoteSpamContinuation(private val holder: NotesAdapter.ViewHolderNote) {
    private var result: Any? = null
    private var state: Int = 0
    suspend operator fun invoke(result: Any?): Any? {
        this.result = result
        state = state or Integer.MIN_VALUE
        return holder.reportNoteSpam()
    }
}
