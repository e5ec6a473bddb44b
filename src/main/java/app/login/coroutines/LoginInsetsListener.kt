/*
 * Applies system-bar insets on the login screen: the view gets left and right margins equal to the
 * bar insets, and the bottom inset goes to the activity's login fragment through setNavBarHeight,
 * inside a block launched with launchWhenStarted on that fragment's view scope. When there is no
 * login fragment, only the margins change. Returning CONSUMED keeps the insets from reaching child
 * views.
 */
package app.login.coroutines

import android.view.View
import android.view.ViewGroup

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import app.core.getViewLifecycleScope

import de.tallator.bibflirt.ui.login.LoginActivity

class LoginInsetsListener(private val activity: LoginActivity) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets =
            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val mlp =
            v.layoutParams as ViewGroup.MarginLayoutParams
        mlp.leftMargin = insets.left
        mlp.rightMargin = insets.right
        v.layoutParams = mlp
        activity.loginFragment
            ?.also { fragment ->
                val bottomInset = insets.bottom
                fragment.getViewLifecycleScope()
                    .launchWhenStarted {
                        fragment.setNavBarHeight(bottomInset)
                    }
            }
        return WindowInsetsCompat.CONSUMED
    }
}
