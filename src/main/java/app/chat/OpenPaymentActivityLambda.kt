/*
 * A no-argument function object that opens the in-app billing activity through the fragment's chat
 * boost launcher, tagging the intent with payment type 4.
 */
package app.chat

import android.content.Intent
import de.tallator.bibflirt.ui.chat.ChatFragment
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.payments.IabActivity

internal class OpenPaymentActivityLambda(private val fragment: ChatFragment, private val dialog: GeneralDialogFragment.Builder) : () -> Unit {
    override fun invoke() {
        fragment.chatBoostLauncher.launch(Intent(dialog.context, IabActivity::class.java).putExtra("payment_for", 4))
    }
}
