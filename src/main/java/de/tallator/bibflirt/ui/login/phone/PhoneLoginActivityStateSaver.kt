/*
 * Saves the activity's two @State values into a Bundle and restores them from it, through the
 * public accessors, because the fields are private. save and restore must use the same keys: the
 * resend token is stored as a parcelable and the verification id as a string.
 */
package de.tallator.bibflirt.ui.login.phone

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import com.google.firebase.auth.PhoneAuthProvider
import java.util.HashMap

class `PhoneLoginActivity$$StateSaver`<T : PhoneLoginActivity> : Injector.Object<T>() {

  override fun save(target: T, state: Bundle) {
    HELPER.putParcelable(state, "ForceResendingToken", target.getForceResendingToken())
    HELPER.putString(state, "VerificationId", target.getVerificationId())
  }

  override fun restore(target: T, state: Bundle) {
    target.setForceResendingToken(HELPER.getParcelable<PhoneAuthProvider.ForceResendingToken>(state, "ForceResendingToken"))
    target.setVerificationId(HELPER.getString(state, "VerificationId"))
  }

  companion object {
    private val BUNDLERS = HashMap<String, Bundler<*>>()

    private val HELPER = InjectionHelper("de.tallator.bibflirt.ui.login.phone.PhoneLoginActivity\$\$StateSaver", BUNDLERS)
  }
}
