/*
 * Runs the login email check as a suspend extension on the activity. It shows a non-cancelable
 * progress dialog, then asks the API whether the email is available. If it is not, it posts a
 * password request. A toast reports success or a connectivity error, and the dialog is dismissed
 * on every exit.
 */
package app.login.coroutines

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.ProgressDialogBinding
import app.core.AppContextHolder
import app.core.ToastFactory
import app.core.dismissSafely
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostRequestPassword
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.login.LoginOtherActivity

internal suspend fun LoginOtherActivity.checkEmailAvailability() {
    try {
        val layoutInflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val progressDialogBinding = ProgressDialogBinding.inflate(layoutInflater)
        progressDialogBinding.messageText.run {
            text = resources.getText(R.string.activity_login_progress)
            visibility = View.VISIBLE
        }

        loadingDialog = MaterialAlertDialogBuilder(
            this,
            R.style.MaterialAlertDialog
        )
            .setView(progressDialogBinding.rootView)
            .setCancelable(false)
            .show()

        // getEmail() must be non-null here; a null throws inside the try and ends in the Code:4
        // error toast.
        val emailAvailability = MyRetrofit.api.checkEmailAvailable(getEmail()!!)
        // An available email shows the same success toast without any further request.
        if (emailAvailability.available) {
            ToastFactory.makeToast(1, AppContextHolder.application.resources.getText(R.string.activity_login_passwordrequest_successful)).show()
        } else {
            val result = MyRetrofit.api.postRegister(ModelPostRequestPassword(getEmail()!!))
            if (result.success) {
                ToastFactory.makeToast(1, AppContextHolder.application.resources.getText(R.string.activity_login_passwordrequest_successful)).show()
            }
        }
    } catch (e: Exception) {
        ToastFactory.makeToast(1, resources.getText(R.string.misc_error_connectivity_misc).toString() + ", Code:4").show()
    } finally {
        // This runs after success and failure alike, since setCancelable(false) gives the user no
        // way to close the dialog.
        loadingDialog.dismissSafely()
    }
}
