/*
 * Starts the desktop app: registers the platform data and feature modules with Koin, then opens
 * one titled window showing App.
 */
package com.almefen.flow

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.presentation.di.initKoin
import com.almefen.flow.ui.features.di.featuresModule
import org.koin.ksp.generated.module

fun main() {
    val koinModules = listOf(
        PlatformDataModule().module,
        featuresModule
    )

    // Runs before application starts, so the modules are registered before App first composes.
    initKoin(koinModules)

    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "CyreRia",
        ) {
            App()
        }
    }
}
