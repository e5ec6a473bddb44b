/*
 * Runs the final registration submission as a suspending extension on RegistrationActivity. It
 * returns early without a dialog when the device is offline, when the end-registration fragment is
 * not active, or when that fragment's validation fails. Otherwise it shows a progress dialog that
 * cannot be cancelled. On the IO dispatcher it builds the payload, refreshes the access token and
 * sends the payload to registerUrl with that token. It then passes the stored email, the password
 * and the dialog to RegistrationActivity.startRegistration. Any exception is logged and shown as a
 * toast, and the dialog is dismissed in every case.
 */
package app.registration

import android.view.LayoutInflater
import android.view.View
import androidx.collection.arrayMapOf
import app.core.showToast
import app.api.RegisterService
import api.Subscription
import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.ToastFactory
import app.core.dismissSafely
import app.core.isActiveFragment
import logging.AppLog
import de.tallator.bibflirt.R
import app.binding.ProgressDialogBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun RegistrationActivity.startRegistrationProcess() {
    if (!PriceFormatter.instance.isNetworkConnected()) {
        showToast(R.string.misc_error_connectivity_none)
        return
    }

    // Check if endRegistrationFragment is active
    if (!this@startRegistrationProcess.endRegistrationFragment!!.isActiveFragment) {
        return
    }

    // Validate
    if (!endRegistrationFragment!!.validate()) {
        return
    }

    // Build loading dialog
    val inflater = getSystemService("layout_inflater") as LayoutInflater
    val dialogBinding = ProgressDialogBinding.inflate(inflater)
    val progressMessage: CharSequence = resources.getText(R.string.activity_login_loading)
    dialogBinding.messageText.visibility = View.VISIBLE
    dialogBinding.messageText.text = progressMessage
    val progressDialogBuilder = MaterialAlertDialogBuilder(this@startRegistrationProcess, R.style.MaterialAlertDialog)

    val mainView = dialogBinding.root
    progressDialogBuilder.setView(mainView)
    // The user cannot dismiss the dialog while the request runs; only the finally block closes it.
    progressDialogBuilder.setCancelable(false)
    val progressDialog = progressDialogBuilder.create()
    progressDialog.show()

    try {

        // try api call
        withContext(Dispatchers.IO) {
            val api = RegisterService(AppContextHolder.getApplication())
            val payload: JSONObject = RegistrationActivity.buildRegistrationPayload(this@startRegistrationProcess)
            val tokenPayload = api.refreshAccessToken()
            val params = arrayMapOf("access_token" to tokenPayload.access_token)
            api.executeWithAuth(payload.toString(), RegisterService.registerUrl, params, false, false)
        }

        // Continue with the stored e-mail and the entered password
        val prefs = Subscription.getAppPrefs()
        // Defaults to an empty string when no email is stored, so the later email!! does not throw
        // for a missing key.
        val email = prefs.getString("email", "")
        // A password already stored on the activity is reused; the credentials fragment's field is
        // read only when none is set.
        if (this@startRegistrationProcess.password == null) {
            this@startRegistrationProcess.password =
                this@startRegistrationProcess.credentialsFragment!!.binding.passwordEt.text.toString()
        }
        RegistrationActivity.startRegistration(progressDialog, this@startRegistrationProcess, email!!, password!!)

        // if an error occurs
    } catch (e: Exception) {
        // This also catches failures from startRegistration and from the non-null assertions
        // above.
        AppLog.error(null, e)
        val app = AppContextHolder.getApplication()
        val respText = app.resources.getText(R.string.misc_error_connectivity_misc)
        val toast = ToastFactory.makeToast(0, respText)
        toast.show()
    } finally {
        // Runs after success or failure, including after startRegistration has returned.
        progressDialog.dismissSafely()
    }
}
