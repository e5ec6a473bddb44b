/*
 * Builds the payment screen intent from the dialog builder's context and adds a payment_for extra
 * chosen by the fragment's isMotd flag. It then starts that screen for a result from the direct
 * message fragment.
 */
package app.directmessage

import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.dm.DirectMessageFragment
import de.tallator.bibflirt.ui.payments.IabActivity

internal class PaymentLaunchAction(
    val dialogCallback: GeneralDialogFragment.Builder,
    val fragment: DirectMessageFragment
) : () -> Unit {
    override fun invoke() {
        val intent = IabActivity.PaymentLauncher.createIntent(dialogCallback.context)
        intent.putExtra(
            "payment_for",
            if (fragment.isMotd) 8 else 7
        )
        // The result arrives in the fragment's onActivityResult under request code 13495, so that
        // handler has to check this same number.
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, 13495)
    }
}
