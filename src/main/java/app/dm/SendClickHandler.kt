/*
 * Handles send taps through three exclusive cases, checked in order. Blank input shows a
 * non-cancelable too-short warning dialog. Otherwise, if the user's own profile has reached its
 * free-week offer limit, IabActivity starts for a result. Any other tap sends the message.
 */
package app.dm

import android.view.View
import app.dialog.GeneralDialogFragment
import app.display.DialogManager
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dm.DirectMessageFragment
import de.tallator.bibflirt.ui.payments.IabActivity

internal class SendClickHandler(private val fragment: DirectMessageFragment) : Function1<View, Unit> {
    override fun invoke(view: View) {
        if (fragment.binding.messageInput.text.toString().isBlank()) {
            // Throws if the fragment is detached.
            val activity = fragment.activity!!
            val dialogBuilder = GeneralDialogFragment.Builder(activity)
            dialogBuilder.title = R.string.activity_direct_msg_too_short_title
            dialogBuilder.text = R.string.activity_direct_msg_too_short_msg
            dialogBuilder.icon = R.drawable.ic_warning_32dp
            dialogBuilder.iconBackgroundColor = R.color.warning_red
            dialogBuilder.cancelable = false
            // The dialog is shown through the support fragment manager of the same activity it was
            // built from.
            DialogManager.show(dialogBuilder.context, dialogBuilder.build(), dialogBuilder.context.supportFragmentManager)
        } else if (fragment.myProfile().freeWeekOfferLimitReached()) {
            val intent = IabActivity.newIntent(view.context)
            intent.putExtra("show_offer", false)
            intent.putExtra("payment_for", 9)
            intent.putExtra("pager_position", 0)
            intent.putExtra("user_name", fragment.otherUser().firstname)
            fragment.startActivityForResult(intent, 23866)
        } else {
            // Disabling clicks blocks repeat sends from rapid taps; this handler never re-enables
            // the view.
            view.isClickable = false
            fragment.sendMessage()
        }
    }
}
