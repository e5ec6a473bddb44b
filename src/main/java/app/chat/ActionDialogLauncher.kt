/*
 * Shows a list dialog of conversation actions for one chat row, taking the options from the
 * conversation_action string array and passing each tap to a ConversationMenuListener bound to
 * that row's position.
 */
package app.chat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatsFragment

class ActionDialogLauncher(private val fragment: ChatsFragment)
    : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Fragment.context is null when the fragment is not attached, so this throws in that case.
        val context = fragment.context!!
        val alertDialogBuilder = MaterialAlertDialogBuilder(context)

        val clickListener = ConversationMenuListener(fragment, position)
        val options = context.resources.getTextArray(R.array.conversation_action)

        alertDialogBuilder.setItems(options, clickListener)
        alertDialogBuilder.show()
    }
}
