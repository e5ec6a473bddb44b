package de.tallator.bibflirt.di

import de.tallator.bibflirt.models.ModelConfig

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns the config held by the block that registered it.
 */
internal class UpdateConfigKoinDefinition(private val block: UpdateConfigKoinBlock) :
    (Scope, DefinitionParameters) -> ModelConfig {

    override operator fun invoke(
        scope: Scope,
        it: DefinitionParameters
    ): ModelConfig {
        return block.config
    }
}
