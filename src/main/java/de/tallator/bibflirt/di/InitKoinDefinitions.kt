package de.tallator.bibflirt.di

import app.base.common.network.ApiService

import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile

import org.koin.core.module.Module

/**
 * Registers the three app-wide singletons on a Koin module.
 */
internal object InitKoinDefinitions : (Module) -> Unit {

    override operator fun invoke(it: Module) {
        it.single<ApiService>(definition = InitKoinApiServiceDefinition)
        it.single<ModelProfile>(definition = InitKoinProfileDefinition)
        // UpdateConfigKoinBlock replaces this entry when a new config arrives.
        it.single<ModelConfig>(definition = InitKoinConfigDefinition)
    }
}
