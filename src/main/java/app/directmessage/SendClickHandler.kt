/*
 * Handles taps on the send button in three ways. Blank text shows a non-cancelable warning dialog.
 * If the config reports the free week offer limit as reached, it opens the payment screen for a
 * result. Otherwise it blocks the button and launches CheckSubscriptionAndSendCoroutine, which
 * makes it clickable again when done.
 */
package app.directmessage

import android.view.View
import app.async.ExceptionHandlers
import app.core.getViewLifecycleScope
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.dm.DirectMessageFragment
import de.tallator.bibflirt.ui.payments.IabActivity
import kotlinx.coroutines.launch

internal class SendClickHandler(
    private val fragment: DirectMessageFragment
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val binding = fragment.binding
        val text = binding.editText.getText().toString()
        val isBlank = text.isBlank()
        // This is the same blank rule as SendButtonTextWatcher, so whitespace-only text shows the
        // warning instead of sending.
        if (isBlank) {
            val dialogActivity = fragment.activity!!
            val builder = GeneralDialogFragment.Builder(dialogActivity)
            builder.titleRes = R.string.activity_direct_msg_too_short_title
            builder.textRes = R.string.activity_direct_msg_too_short_msg
            builder.iconRes = R.drawable.ic_warning_32dp
            builder.iconBackgroundRes = R.color.warning_red
            builder.cancelable = false
            val dialogFragment = builder.build()
            val builderContext = builder.context
            val fm = builderContext.getSupportFragmentManager()
            val builderContext2 = builder.context
            // The builder's context is the activity captured above; it supplies both the fragment
            // manager and the context for the show call.
            app.dialog.DialogShower.showUnlessFinishing(builderContext2, dialogFragment, fm)
        } else {
            val config = fragment.config
            val isReached = config.freeWeekOfferLimitReached()
            if (isReached) {
                val intent = IabActivity.PaymentLauncher.createIntent(view.getContext())
                intent.putExtra("show_offer", false)
                intent.putExtra("payment_for", 9)
                intent.putExtra("pager_position", 0)
                val profileResponse = fragment.profile
                val user = profileResponse.firstname
                intent.putExtra("user_name", user)
                // The result comes back through the fragment's onActivityResult under request code
                // 23866.
                fragment.startActivityForResult(intent, 23866)
            } else {
                // Blocks further taps until the send attempt has finished
                view.setClickable(false)
                val scope = fragment.getViewLifecycleScope()
                val handler = ExceptionHandlers.ignoringHandler
                // Failures that escape the coroutine go to ExceptionHandlers.ignoringHandler
                // instead of the scope's default handling.
                scope.launch(handler) {
                    CheckSubscriptionAndSendCoroutine(fragment).run()
                }
            }
        }
    }
}
