/*
 * A click handler that ignores the view and does nothing.
 */
package de.tallator.bibflirt.ui.payments

import android.view.View

internal object EmptyClickListener : (View) -> Unit {
    override fun invoke(view: View) = Unit
}
