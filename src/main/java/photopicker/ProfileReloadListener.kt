/*
 * Of the four overrides, only b acts: it calls onPictureAdded on the profile fragment, while a, c
 * and d are empty.
 */
package photopicker

import b3.e_2
import b3.h_2
import b3.o_2
import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class ProfileReloadListener(val fragment: ProfileFragment) : h_2.b_2 {
    override fun b(request: h_2, result: o_2) {
        fragment.onPictureAdded()
    }

    override fun d(request: h_2, result: e_2) {}
    override fun a(request: h_2) {}
    override fun c(request: h_2) {}
}
