/*
 * Wraps the given c as a () -> ModelConfig function; each call resolves a ModelConfig through that
 * c's getKoin(), with nothing cached between calls.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.models.ModelConfig
import x.d.a.c
import x.d.a.j.a

internal class ConfigInjector constructor(
		private val thisInject: c,
		qualifier: a? = null,
		parameters: (() -> Any?)? = null
) : () -> ModelConfig {
	// the injection always runs without qualifier and parameters
	private val qualifier: a? = null
	private val parameters: (() -> Any?)? = null

	override operator fun invoke(): ModelConfig = thisInject.getKoin().a.c().a(ModelConfig::class, qualifier, parameters)
}
