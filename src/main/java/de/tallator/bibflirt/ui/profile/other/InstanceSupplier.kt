package de.tallator.bibflirt.ui.profile.other

import app.core.PriceFormatter

/**
 * Each call looks up PriceFormatter.instance again instead of caching the result.
 */
object InstanceSupplier : () -> PriceFormatter {
    override fun invoke(): PriceFormatter {
        return PriceFormatter.instance
    }
}
