/*
 * Receives Firebase phone-verification callbacks for PhoneLoginActivity. When a code is sent, the
 * verification id is stored on the activity and a ProgressEvent carrying the code-step action id
 * is posted on the default EventBus. An automatically completed verification goes straight to the
 * activity's signInWithCredential. Any failure shows a long toast and then calls exitActivity.
 */
package de.tallator.bibflirt.ui.login.phone

import android.widget.Toast
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import de.tallator.bibflirt.R
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import toast.ToastMaker

class PhoneVerificationCallbacks(private val activity: PhoneLoginActivity) :
        PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
    override fun onCodeSent(verificationId: String, forceResendingToken: PhoneAuthProvider.ForceResendingToken) {
        super.onCodeSent(verificationId, forceResendingToken)
        Logger2.d("onCodeSent %s %s", verificationId, forceResendingToken)
        // This is set before the event is posted, so whatever handles the move to the code step
        // can already read the id from the activity.
        activity.verificationId = verificationId
        EventBus.getDefault().post(ProgressFragment.ProgressEvent(R.id.actionProgressToCode))
    }

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        // Verification finished without the user entering the code.
        Logger2.d("onVerificationCompleted %s %s %s",
                credential.g,
                "phone", "phone")

        activity.signInWithCredential(credential)
    }

    override fun onVerificationFailed(e: FirebaseException) {
        Logger2.e(e, null)
        // Invalid credentials and an exhausted SMS quota get fixed messages. Any other exception
        // shows its own localized message.
        if (e is FirebaseAuthInvalidCredentialsException) {
            ToastMaker.make(
                    "Please check your phone number", Toast.LENGTH_LONG).show()
        } else if (e is FirebaseTooManyRequestsException) {
            ToastMaker.make(
                    "SMS quota has been reached :(", Toast.LENGTH_LONG).show()
        } else {
            // localizedMessage can be null, so the fixed text keeps the toast from being empty.
            val errorMessage: String = e.localizedMessage ?: "Unknown error 1001 :("
            ToastMaker.make(errorMessage,
                    Toast.LENGTH_LONG)
                    .show()
        }
        // This runs after every branch, so each kind of failure leads to exitActivity.
        activity.exitActivity()
    }
}
