/*
 * Starts the desktop app by registering four generated Koin modules, then running the Compose
 * application with App as its content.
 */
package com.almefen.flow

import androidx.compose.ui.window.application
import com.almefen.flow.core.data.di.PlatformDataModule
import com.almefen.flow.core.presentation.di.AppModule
import com.almefen.flow.core.presentation.di.PlatformPresentationModule
import com.almefen.flow.ui.features.di.PlatformUiFeaturesModule
import org.koin.core.context.startKoin
import org.koin.ksp.generated.module

fun main() {
    // Koin is started first, so these modules are registered before any composable runs.
    startKoin {
        modules(
            AppModule().module,
            PlatformPresentationModule().module,
            PlatformDataModule().module,
            PlatformUiFeaturesModule().module,
        )
    }
    // Compose's application call blocks this thread while the app runs.
    application {
        App()
    }
}
