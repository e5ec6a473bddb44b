package de.tallator.bibflirt.di

import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.utils.Config

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the app config.
 */
internal object InitKoinConfigDefinition : (Scope, DefinitionParameters) -> ModelConfig {

    override operator fun invoke(
        scope: Scope,
        it: DefinitionParameters
    ): ModelConfig {
        // stored config if present, otherwise the bundled asset
        val configJsonString: String? =
            Prefs.getSharedPrefs().getString("config_file", null)
                ?: Config.getContext().assets.open("config.json").use { stream ->
                    stream.reader().use { it.readText() }
                }

        // The JSON string is handed to Config.applyConfig, which produces the returned config.
        return Config.applyConfig(configJsonString)
    }
}
