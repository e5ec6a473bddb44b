/*
 * Chooses imperial units for three country codes and metric otherwise, computed once on first
 * access.
 */
package app.util

import api.Locations

object UnitSystemHolder {
    val unitSystem by lazy(LazyThreadSafetyMode.NONE) {
        when (Locations.getCountryCode()) {
            "lr", "mm", "us" -> UnitSystem.Imperial
            else -> UnitSystem.Metric
        }
    }
}
