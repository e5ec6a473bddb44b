/*
 * Runs the final registration step for RegistrationActivity. It first requires network
 * connectivity, an active end fragment and valid input, and then shows a progress dialog the user
 * cannot dismiss. On the IO dispatcher it posts the registration JSON with the stored access
 * token. It then starts a RegistrationRequest whose callback gets the dialog, the email and the
 * password. The password comes from the activity's saved value, or from the data fragment's field
 * when nothing is saved yet. Any exception along the way closes the dialog and shows a
 * connectivity toast.
 */
package registration

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import api.RegisterClient
import api.RegistrationRequest
import app.util.AppContext
import app.util.AppContext2
import app.core.dismissSafely
import app.util.isFragmentActive
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelAccessToken
import de.tallator.bibflirt.ui.registration.RegistrationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pusher.AppConfig
import timber.log.Timber
import toast.Toaster

class RegistrationStarter(private val activity: RegistrationActivity) {

    /**
     * Assigned in invoke before it is shown, then handed to RegistrationCallback; reading it
     * before invoke has run throws.
     */
    private lateinit var dialog: Dialog

    suspend operator fun invoke() {
        if (!AppContext2.isNetworkConnected()) {
            Toaster.make(AppContext.get().resources.getText(R.string.misc_error_connectivity_none), 0).show()
            return
        }
        // Returns silently when the end fragment isn't active or its input is invalid; endFragment
        // must be non-null or the !! throws.
        if (!isFragmentActive(activity.endFragment!!)) return
        if (!activity.endFragment!!.isInputValid()) return
        val message = activity.resources.getString(R.string.activity_login_loading)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialog_progress_constlay = inflater.inflate(R.layout.dialog_progress, null as ViewGroup?, false)
        // A missing child view fails at once with its resource name instead of causing a null
        // error later.
        val progressBar: ProgressBar = ViewBindings.findChildViewById(dialog_progress_constlay, R.id.progress)
            ?: throw NullPointerException(
                "Missing required view with ID: ".concat(dialog_progress_constlay.resources.getResourceName(R.id.progress))
            )
        val progressTv: TextView = ViewBindings.findChildViewById(dialog_progress_constlay, R.id.text)
            ?: throw NullPointerException(
                "Missing required view with ID: ".concat(dialog_progress_constlay.resources.getResourceName(R.id.text))
            )
        val constraintLayout: ConstraintLayout = dialog_progress_constlay as ConstraintLayout
        progressTv.visibility = View.VISIBLE
        progressTv.text = message
        val materialAlertDialogBuilder = MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog)
        // setCancelable(false) keeps taps outside the dialog and the back button from closing it;
        // the catch below dismisses it on failure.
        dialog = materialAlertDialogBuilder.setView(constraintLayout).setCancelable(false).create()
        dialog.show()
        try {
            // The token post must finish before the registration request starts, and an error
            // thrown there skips straight to the catch.
            withContext(Dispatchers.IO) { AccessTokenSender(activity).invoke() }
            val storedEmail: String? = AppConfig.preferences().getString("email", "")
            // Take the password from the data step if none is stored yet
            if (activity.savedPassword() == null) {
                val dataFragment: RegistrationDataFragment = activity.dataFragment!!
                val text = dataFragment.binding.passwordEt.text.toString()
                activity.savePassword(text)
            }
            val email = storedEmail!!
            val password = activity.savedPassword()!!
            val request = RegistrationRequest(activity.applicationContext, RegistrationCallback(dialog, activity, email, password))
            // Kept on the activity so the running request stays reachable from it.
            activity.registrationRequest = request
            request.register(email, password)
        } catch (e: Exception) {
            Timber.d(e)
            dialog.dismissSafely()
            Toaster.make(AppContext.get().resources.getText(R.string.misc_error_connectivity_misc), 0).show()
        }
    }


    /**
     * Builds the registration JSON from the activity and posts it to registerUrl through
     * postWithRetry, with the stored token sent as the access_token parameter.
     */
    private class AccessTokenSender(private val activity: RegistrationActivity) {

        suspend operator fun invoke() {
            val client = RegisterClient(AppContext.get())
            val request: JSONObject = activity.buildRegistrationJson()
            val token: ModelAccessToken = client.loadStoredToken()
            val accessToken = token.access_token
            client.postWithRetry(request.toString(), RegisterClient.registerUrl, arrayMapOf("access_token" to accessToken), false, false)
        }

    }

}
