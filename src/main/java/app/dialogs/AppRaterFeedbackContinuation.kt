/*
 * Sets the fragment's openStoreOnPause flag, opens app rating when an activity is attached, then
 * posts the fragment's rating and extra_source argument as feedback.
 */
package app.dialogs

import app.core.openAppRating
import de.tallator.bibflirt.models.ModelPostFeedback
import de.tallator.bibflirt.network.MyRetrofit

class AppRaterFeedbackContinuation(val fragment: AppRaterDialogFragment) {
    suspend fun sendFeedback() {
        fragment.openStoreOnPause = true
        fragment.activity?.openAppRating()

        val postFeedback = ModelPostFeedback(
            rating = fragment.rating,
            source = fragment.arguments?.getString("extra_source"),
        )
        MyRetrofit.getApi().postFeedback(postFeedback)
    }

}
