/*
 * Holds a list of ModelHyperItemBase items, older and newer strings and a clear_cache flag, all
 * optional.
 */
package de.tallator.bibflirt.models.hyperlocal

class ModelHyperStream(
        var data: List<ModelHyperItemBase>? = null,
        var older: String? = null,
        var newer: String? = null,
        var clear_cache: Boolean = false
)
