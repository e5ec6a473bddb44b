/*
 * Wraps the given c as a () -> ModelProfile function; every call resolves a ModelProfile through
 * that c's getKoin(), with nothing cached between calls.
 */
package de.tallator.bibflirt.ui.main

import de.tallator.bibflirt.models.ModelProfile
import x.d.a.c
import x.d.a.j.a

internal class ProfileInjector constructor(
    private val thisInject: c,
    qualifier: a? = null,
    parameters: (() -> Any?)? = null
) : () -> ModelProfile {
    // the injection always runs without qualifier and parameters
    private val qualifier: a? = null
    private val parameters: (() -> Any?)? = null

    override operator fun invoke(): ModelProfile = thisInject.getKoin().a.c().a(ModelProfile::class, qualifier, parameters)
}
