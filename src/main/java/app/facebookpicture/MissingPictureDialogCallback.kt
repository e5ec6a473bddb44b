/*
 * Implements i3.g_2.b_2: b() removes MISSING_PICTURE from the fragment's missingFields, which must
 * be non-null; the other callbacks do nothing.
 */
package app.facebookpicture

import de.tallator.bibflirt.ui.profile.my.ProfileFragment

class MissingPictureDialogCallback(private val fragment: ProfileFragment) :
    i3.g_2.b_2 {
    override fun b() {
        fragment.missingFields!!
            .remove(MissingProfileField.MISSING_PICTURE)
    }

    override fun a() {
    }

    override fun onCancel() {
    }

    override fun onStart() {
    }
}
