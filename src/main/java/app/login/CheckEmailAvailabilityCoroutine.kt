/*
 * Runs the email check for the login screen as one suspend call. It shows a progress dialog stored
 * on the activity, then asks the server whether the entered email is available. If it is not, it
 * requests a password for that email. Both successful branches show the same toast, and any
 * exception shows a connectivity toast instead.
 */
package app.login

import android.widget.Toast
import app.toast.ToastHelper
import app.util.AppContext
import app.util.ProgressDialogFactory
import app.core.dismissSafely
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostRequestPassword
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.LoginOtherActivity

 class CheckEmailAvailabilityCoroutine(private val activity: LoginOtherActivity){

    suspend fun run() {
        try {
            activity.progressDialog = ProgressDialogFactory.createProgressDialog(activity, activity.resources.getText(R.string.activity_login_progress))
            // A null email makes !! throw, and the catch below handles it.
            var available = MyRetrofit.api().checkEmailAvailable(activity.getEmail()!!)
            if (available.available) {
                ToastHelper.makeToast(AppContext.get().resources.getText(R.string.activity_login_passwordrequest_successful), Toast.LENGTH_LONG).show()
            } else {
                var newpw = MyRetrofit.api().requestPassword(ModelPostRequestPassword(activity.getEmail()!!))
                // When success is false, no toast is shown and the dialog is simply dismissed.
                if (newpw.success) {
                    ToastHelper.makeToast(AppContext.get().resources.getText(R.string.activity_login_passwordrequest_successful), Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            ToastHelper.makeToast(activity.resources.getText(R.string.misc_error_connectivity_misc).toString() + ", Code:4", Toast.LENGTH_LONG).show()
        }
        finally {
            activity.progressDialog.dismissSafely()
        }
    }
}
