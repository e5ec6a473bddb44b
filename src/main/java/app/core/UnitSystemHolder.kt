/*
 * Picks imperial units for three country codes and metric otherwise, computed once and then
 * reused.
 */
package app.core

import api.Locations

object UnitSystemHolder {
    private val unitSystem = lazy {
        when (Locations.getCountryCode()) {
            "lr", "mm", "us" -> DistanceUnit.Imperial
            else -> DistanceUnit.Metric
        }
    }

    fun getUnitSystem(): DistanceUnit {
        return unitSystem.value
    }
}
