/*
 * Of the four callbacks only b acts: it posts startKenBurnsAnimation to backgroundIv's queue, so
 * the animation runs on a later UI pass.
 */
package app.login

import b3.e_2
import b3.h_2
import b3.o_2
import de.tallator.bibflirt.ui.login.LoginFragment

class LoginFragmentLoadListener(private val fragment: LoginFragment) : h_2.b_2 {

    override fun c(request: h_2) {}

    override fun d(request: h_2, result: e_2) {}

    override fun a(request: h_2) {}

    override fun b(request: h_2, result: o_2) {
        fragment.binding.backgroundIv.post(fragment::startKenBurnsAnimation )
    }
}
