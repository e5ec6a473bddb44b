package de.tallator.bibflirt.di

import de.tallator.bibflirt.models.ModelConfig

import org.koin.core.module.Module

/**
 * Swaps the ModelConfig single for the given config.
 */
internal class UpdateConfigKoinBlock(
    val config: ModelConfig
) : (Module) -> Unit {

    override operator fun invoke(it: Module) {
        // override = true allows replacing the existing ModelConfig definition.
        it.single<ModelConfig>(override = true, definition = UpdateConfigKoinDefinition(this))
    }
}
