/*
 * One page of flirt items with older/newer paging markers and a cache-clear flag.
 */
package de.tallator.bibflirt.models.hyperlocal

class ModelMyFlirts(
  var data: List<ModelMyFlirtsItem>? = null,
  var older: String? = null,
  var newer: String? = null,
  var isClearCache: Boolean = false
)
