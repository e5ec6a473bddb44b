package de.tallator.bibflirt.di

import app.base.common.network.ApiService

import de.tallator.bibflirt.network.MyRetrofit

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition that builds the ApiService through MyRetrofit.
 */
internal object InitKoinApiServiceDefinition : (Scope, DefinitionParameters) -> ApiService {

    override operator fun invoke(
        scope: Scope,
        it: DefinitionParameters
    ): ApiService {
        // Registered as a single, so this runs at most once per Koin instance.
        return MyRetrofit.createApiService()
    }
}
