/*
 * Dismiss action that sets the liked-note holder's voted flag back to false.
 */
package app.zenrenix

internal class ClearLikeLockAction(private val holder: ZenreNixAdapter.LikedNoteHolder) : () -> Unit {
    override fun invoke() {
        holder.voted = false
    }
}
