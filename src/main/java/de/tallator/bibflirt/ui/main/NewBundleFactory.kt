/*
 * Supplies a fresh, empty Android Bundle on every call.
 */
package de.tallator.bibflirt.ui.main

import android.os.Bundle

object NewBundleFactory : () -> Bundle {

    override fun invoke(): Bundle = Bundle()
}
