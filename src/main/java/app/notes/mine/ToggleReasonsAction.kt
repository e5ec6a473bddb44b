/*
 * Toggles the reasons overlay of a denied note, using the holder's loading flag as the shown
 * state. A click while shown fades the overlay out; otherwise it is made visible and revealed in a
 * growing circle from the container's centre.
 */
package app.notes.mine

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.max
import timber.log.Timber

class ToggleReasonsAction(private val holder: MyNotesAdapter.NoteViewHolder) : (View) -> Unit {

    /**
     * Holds the fade-out from the last hide. Fading leaves the view VISIBLE at alpha 0, so the
     * next reveal ends it first.
     */
    private var lastFadeOut: ObjectAnimator? = null

    // For denied notes: reveals the reasons with a circular reveal, or fades them out again
    override fun invoke(v: View) {
        val note = holder.item.note!!
        holder.binding.let {
            val denied = note.status == "Denied"
            if (!denied) return@let
            val reasonsView = it.viewReasons
            // Refilled on every click; a null reason title or description throws.
            reasonsView.setReasons(note.reason_title!!, note.reason_description!!)
            Timber.d("matchprop: comheight %s", reasonsView.commonHeight)
            Timber.d("matchprop: height %s", holder.itemView.height)
            val lp = reasonsView.layoutParams!!
            // Matches the overlay's height to the row each time, so it covers the whole row.
            lp.height = holder.itemView.height
            reasonsView.layoutParams = lp
            val alphaAnimator = ObjectAnimator.ofFloat(reasonsView, "alpha", 1.0f, 0.0f).setDuration(300)
            val sl = it.container.left
            val sr = it.container.right
            val st = it.container.top
            val sb = it.container.bottom
            val cx = (sl + sr) / 2
            val cy = (st + sb) / 2
            // Scaled 1.2 beyond the larger side, so 300 by 200 gives 360.
            val finalRadius = max(reasonsView.width, reasonsView.height) * 1.2f
            if (holder.loading) {
                alphaAnimator.start()
                lastFadeOut = alphaAnimator
                holder.loading = false
            } else {
                reasonsView.visibility = View.VISIBLE
                // Ending a running fade jumps it to alpha 0. Alpha is then set back to 1 just before
                // the reveal starts.
                lastFadeOut?.end()
                holder.loading = true

                val anim = ViewAnimationUtils.createCircularReveal(reasonsView,
                        cx, cy, 0f, finalRadius)
                anim.duration = 500
                reasonsView.alpha = 1.0f
                anim.start()
            }
        }
    }
}
