package app.login.coroutines

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.registration.RegistrationDataFragment
import de.tallator.bibflirt.ui.login.LoginOtherFragment

/**
 * The keyboard's done action on a password field: action 0 submits LoginOtherFragment's login (as
 * its login button does), action 1 submits RegistrationDataFragment's form.
 */
class EditorActionListener(private val fragment: Any, private val action: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        when (action) {
            0 -> (fragment as LoginOtherFragment).binding.loginBtn.performClick()
            1 -> (fragment as RegistrationDataFragment).submitForm()
            else -> return false
        }
        return true
    }
}
