package de.tallator.bibflirt.ui.profile.other

import app.core.AppHelper

/**
 * Each call looks up AppHelper.getInstance() again instead of caching the result.
 */
object InstanceSupplier : () -> AppHelper {
    override fun invoke(): AppHelper {
        return AppHelper.getInstance()
    }
}
