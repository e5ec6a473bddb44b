package app.login.coroutines

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import de.tallator.bibflirt.ui.login.LoginOtherFragment

/**
 * The keyboard's done action on LoginOtherFragment's password field: action 0 submits the login,
 * as the login button does.
 */
class EditorActionListener(private val fragment: LoginOtherFragment, private val action: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (action == 0 && actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.binding.loginBtn.performClick()
            return true
        }
        return false
    }
}
