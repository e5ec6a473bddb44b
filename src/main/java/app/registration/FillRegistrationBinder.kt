/*
 * Wraps the generated bind call as a function object, usable wherever a View-to-binding factory is
 * expected.
 */
package app.registration

import android.view.View
import de.tallator.bibflirt.databinding.FragmentFillregistrationBinding

/**
 * Binds FillRegistrationFragment view
 */
object FillRegistrationBinder : (View) -> FragmentFillregistrationBinding {
    override fun invoke(view: View): FragmentFillregistrationBinding = FragmentFillregistrationBinding.bind(view)
}
