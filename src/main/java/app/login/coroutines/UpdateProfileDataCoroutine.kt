/*
 * Posts a profile to the API behind a non-cancelable loading dialog. When the response body has
 * success set, the returned profile is saved locally. The fragment then either continues the
 * registration flow via startNextActivity or finishes its activity and opens MainActivity. A body
 * with success false shows a connectivity toast.
 */
package app.login.coroutines

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import app.binding.ProgressDialogBinding
import app.core.AppContextHolder
import app.core.ToastFactory
import app.core.UserProfileStore
import app.core.dismissSafely
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelPostProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.main.MainActivity

/**
 * Subroutine fuer Sendung neues UserProfil
 *
 */

suspend fun updateProfileData(fragment: MissingDataFragment, profile: ModelPostProfile) {
    val context = fragment.context!!
    val dialog = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog)
        .setView(
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .let { ProgressDialogBinding.inflate(it) }
                .also {
                    it.messageText.apply {
                        visibility = View.VISIBLE
                        text = context.resources.getText(R.string.misc_loading)
                    }
                }
                .root
        )
        .setCancelable(false)
        .show()
    try {
        // Retrofit's body() is null for a non-2xx response, and then nothing is shown. Exceptions
        // from the request propagate to the calling coroutine.
        val obj = MyRetrofit.getApi().postProfile(profile).body()
        if (obj != null) {
            if (obj.success) {
                UserProfileStore.saveProfile(obj)
                if (fragment.fromRegistration) {
                    fragment.startNextActivity(fragment)
                } else {
                    fragment.activity!!.finish()
                    fragment.startActivity(Intent(fragment.activity, MainActivity::class.java))
                }
                fragment.view?.post { fragment.view }
            } else {
                ToastFactory.makeToast(
                    Toast.LENGTH_SHORT,
                    AppContextHolder.application.resources.getText(
                        R.string.misc_error_connectivity_misc
                    )
                ).show()
            }
        }
    } finally {
        // The dialog is closed on every exit, including thrown exceptions; without this, the
        // non-cancelable dialog would stay over the screen.
        dismissSafely(dialog)
    }
}
