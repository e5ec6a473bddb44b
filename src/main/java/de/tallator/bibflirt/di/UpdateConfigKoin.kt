package de.tallator.bibflirt.di

import de.tallator.bibflirt.models.ModelConfig
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** Replaces the ModelConfig Koin hands out by [config] (nothing to do while Koin isn't started). */
fun updateConfigKoin(config: ModelConfig) {
    if (KoinContextHandler.getOrNull() == null) return
    loadKoinModules(module {
        single(override = true) { config }
    })
}
