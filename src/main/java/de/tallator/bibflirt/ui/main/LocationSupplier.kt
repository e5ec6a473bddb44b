/*
 * Returns the last location from Locations on each call, used as a lazy initializer.
 */
package de.tallator.bibflirt.ui.main

import android.location.Location
import api.Locations

object LocationSupplier : () -> Location? {
    override fun invoke(): Location? = Locations.getLastLocation()
}
