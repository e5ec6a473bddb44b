package de.tallator.bibflirt.di

import android.app.Application

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.module

import x.d.a.g.a

/**
 * Koin start block: sets the logger and Android context, then loads the module.
 */
internal class InitKoinBlock(
    val application: Application
) : (KoinApplication) -> Unit {

    override operator fun invoke(koinApplication: KoinApplication) {
        val defaultLogger = a()
        koinApplication.logger(defaultLogger)
        // The Android context must be set here, since definitions such as SendLocationsTask's
        // context fetch it from Koin.
        koinApplication.androidContext(application)
        val koinModule = module { InitKoinDefinitions(this) }
        val modules = listOf(koinModule)
        koinApplication.modules(modules)
    }
}
