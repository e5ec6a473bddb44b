package de.tallator.bibflirt.di

import de.tallator.bibflirt.models.ModelProfile

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition that supplies the cached user profile.
 */
internal object InitKoinProfileDefinition : (Scope, DefinitionParameters) -> ModelProfile {

    override operator fun invoke(
        scope: Scope,
        it: DefinitionParameters
    ): ModelProfile {
        // As a single, the profile taken here stays the one Koin returns afterwards.
        return de.tallator.bibflirt.utils.Profile.getProfileCache()
    }
}
