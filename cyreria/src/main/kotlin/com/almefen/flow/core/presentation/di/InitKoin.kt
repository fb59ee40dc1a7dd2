/*
 * Starts the global Koin context, loading the shared modules before the platform ones.
 */
package com.almefen.flow.core.presentation.di

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.ksp.generated.module

fun initKoin(
    platformModules: List<Module> = emptyList(),
    config: (KoinApplication.() -> Unit)? = null
) {
    startKoin {
        // Runs the caller's configuration before any module is loaded.
        config?.invoke(this)
        modules(listOf(appModule, AppModule().module) + platformModules)
    }
}
