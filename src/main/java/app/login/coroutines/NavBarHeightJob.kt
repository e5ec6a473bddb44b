/*
 * Sets the terms text's bottom padding to the navigation bar height and keeps its other paddings.
 */
package app.login.coroutines

import de.tallator.bibflirt.ui.login.LoginFragment

internal suspend fun LoginFragment.setNavBarHeight(newNavBarHeight: Int) {
    binding.termsTv.let {
        it.setPaddingRelative(it.paddingStart, it.paddingTop, it.paddingEnd, newNavBarHeight)
    }
}
