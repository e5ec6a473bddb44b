/*
 * Asks the backend whether an email address is still free and routes the answer. A free email
 * hands control to the host registration activity, and a taken one puts an error on the email
 * field. Any exception is logged and shown as a connectivity toast.
 */
package registration

import app.util.AppContext
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import timber.log.Timber
import toast.Toaster

class EmailAvailabilityCheck(private val email: String, private val fragment: RegistrationDataFragment) {

    suspend fun run() {
        try {
            val response = MyRetrofit.api.checkEmailAvailable(email)
            // The cast assumes the fragment is hosted by RegistrationActivity.
            if (response.available) {
                (fragment.activity as RegistrationActivity).onEmailAvailable()
            } else {
                fragment.binding.emailEt.error = fragment.context!!
                    .resources.getString(R.string.misc_emailerror_notavailable)
            }
        } catch (e: Exception) {
            Timber.d(e)
            Toaster.make(
                AppContext.get()
                    .resources.getText(R.string.misc_error_connectivity_misc), 0
            ).show()
        }
    }

}
