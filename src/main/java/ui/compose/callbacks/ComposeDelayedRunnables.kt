package ui.compose.callbacks

import android.content.Intent
import androidx.fragment.app.Fragment
import de.tallator.bibflirt.ui.compose.ComposeReconnectFragment
import de.tallator.bibflirt.ui.compose.ComposeSocializeFragment
import de.tallator.bibflirt.ui.main.MainActivity

/**
 * After the "note sent" dialog of a compose screen: back to the main screen (which is told
 * whether the note was published), and the compose screen closes. Does nothing once the screen
 * has gone.
 */
private fun returnToMain(fragment: Fragment, published: Boolean) {
    val activity = fragment.activity ?: return
    if (!fragment.isAdded || activity.isFinishing) return
    val intent = Intent(activity, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.putExtra("note_create_success", published)
    activity.startActivity(intent)
    activity.finish()
}

class ComposeReconnectDelayedRunnable(
    private val fragment: ComposeReconnectFragment,
    private val published: Boolean
) : Runnable {
    override fun run() = returnToMain(fragment, published)
}

class ComposeSocializeDelayedRunnable(
    private val fragment: ComposeSocializeFragment,
    private val published: Boolean
) : Runnable {
    override fun run() = returnToMain(fragment, published)
}
