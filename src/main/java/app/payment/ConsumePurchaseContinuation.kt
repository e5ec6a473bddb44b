package app.payment

import de.tallator.bibflirt.ui.payments.IabActivity

class ConsumePurchaseContinuation(private val activity: IabActivity) {

    // Re-enters consumeAndHandle once it resumes after a suspension
    suspend fun invokeSuspend(result: Any?): Any? {
        // The resume result is ignored; consumeAndHandle always receives null here.
        return activity.consumeAndHandle(null)
    }
}
