/*
 * Decides once, on first access, whether distances use imperial or metric units, based on the
 * country code.
 */
package de.tallator.bibflirt.utils

import de.tallator.bibflirt.manager.Locations

object UnitLocale {

    val measurement by lazy {
        val isImperial = when (Locations.countryCode) {
            "lr", "mm", "us" -> true
            else -> false
        }
        if (isImperial) {
            Measurement.Imperial
        } else {
            Measurement.Metric
        }
    }
}
