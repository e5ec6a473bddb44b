/*
 * Reads the screen width from AppContext2 again on each call.
 */
package de.tallator.bibflirt.ui.profile.other

import app.util.AppContext2

internal object ValueProvider : () -> Int {
    override fun invoke() = AppContext2.screenWidth
}
