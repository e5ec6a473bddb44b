package runnables

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.ViewGroup
import de.tallator.bibflirt.ui.main.DejavuAdapter

/**
 * Widens the touch area of a people cell's small message button by [extraDp] on each side, once
 * the cell is laid out (posted after bind), so it is easy to hit beside the wink button.
 */
class ButtonContainerRunnable(
    private val extraDp: Int,
    private val holder: DejavuAdapter.ViewHolderDejavu,
    private val container: ViewGroup
) : Runnable {
    override fun run() {
        val button = holder.directMsgButton
        if (button.parent !== container) return
        val extra = (extraDp * container.resources.displayMetrics.density).toInt()
        val rect = Rect()
        button.getHitRect(rect)
        rect.inset(-extra, -extra)
        container.touchDelegate = TouchDelegate(rect, button)
    }
}
