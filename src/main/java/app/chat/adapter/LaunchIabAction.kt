/*
 * Opens the in-app billing screen, IabActivity, from a dialog action with the extra payment_for
 * set to 4, using the dialog builder's context. The two classes differ only in which of the
 * fragment's result launchers receives the purchase outcome.
 */
package app.chat.adapter

import android.content.Intent
import app.dialog.GeneralDialogFragment
import de.tallator.bibflirt.ui.chat.ChatFragment
import de.tallator.bibflirt.ui.payments.IabActivity

/**
 * Used as a dialog action. The result comes back through boostResultLauncher.
 */
class LaunchIabAction(private val fragment: ChatFragment, private val builder: GeneralDialogFragment.Builder): () -> Unit {
    override fun invoke() {
        fragment.apply {
            this.boostResultLauncher.launch(
                Intent(
                    builder.context,
                    IabActivity::class.java
                ).putExtra("payment_for", 4),
                null
            )
        }
    }
}

/**
 * Same launch, but the result comes back through paymentResultLauncher.
 */
class LaunchIabPaymentAction(private val fragment: ChatFragment, private val builder: GeneralDialogFragment.Builder): () -> Unit {
    override fun invoke() {
        fragment.apply {
            this.paymentResultLauncher.launch(
                Intent(
                    builder.context,
                    IabActivity::class.java
                ).putExtra("payment_for", 4),
                null
            )
        }
    }
}
