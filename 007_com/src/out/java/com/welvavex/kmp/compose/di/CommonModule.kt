/*
 * Builds the Koin module for the shared UI layer: one Unit signal flow, an eagerly created top app
 * bar state holder, three view models and three commands. The view models are factories, so every
 * injection gets a fresh instance, while the flow and commands are singletons shared by all
 * consumers. Each get() must match a binding in the loaded modules, or Koin fails when that object
 * is first built. The flow's extra buffer of one lets a single emit pass without suspending while
 * collectors are slow.
 */
package com.welvavex.kmp.compose.di

import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommand
import com.welvavex.kmp.compose.ui.commands.DownloadMapDataCommandInterface
import com.welvavex.kmp.compose.ui.commands.LoginCommand
import com.welvavex.kmp.compose.ui.commands.LoginCommandInterface
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommand
import com.welvavex.kmp.compose.ui.commands.SyncCompleteCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserViewModel
import com.welvavex.kmp.compose.ui.content.login.LoginViewModel
import com.welvavex.kmp.compose.ui.content.settings.SettingsViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.module.Module
import org.koin.dsl.module

// Koin module definitions for the common dependencies.
fun commonModule(): Module = module {

    // OneM Mobile Module
    // --------------------------------------

    // Generic Flows
    single { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }

    // Shared Presenters
    single(createdAtStart = true) {
        // Because createdAtStart is set, this Boolean lookup runs when Koin starts, so a missing
        // Boolean binding fails startup instead of first use.
        TopAppBarStateHolder(get<Boolean>())
    }

    // Login View Model
    factory {
        // Each new view model still receives the same singleton login and sync-complete commands
        // declared below.
        LoginViewModel(
            oneMobileLoginManager = get(),
            settingsManager = get(),
            cancelSyncCommand = get(),
            acceptAgreementsCommand = get(),
            validateMFACommand = get(),
            openEBuilderWebsiteCommand = get(),
            fetchWorkflowTypesToStartCommand = get(),
            appChooserRepositoryInterface = get(),
            globalDataRepositoryInterface = get(),
            credentialsServiceInterface = get(),
            connectivityUtil = get(),
            loginCommand = get(),
            syncCompleteCommand = get(),
            analyticsInterface = get(),
            offlineMapDownloadCommand = get(),
            snackbarUtil = get()
        )
    }

    // Settings View Model
    factory {
        // Created anew per request, so state does not survive across screens that each inject it.
        SettingsViewModel(
            settingsManager = get(),
            globalDataRepository = get(),
            appChooserRepository = get(),
            credentialsService = get(),
            unityLocationManagerInterface = get(),
            syncInterface = get(),
            welvavexConnectRepository = get(),
            connectivityUtil = get(),
            permissionsController = get()
        )
    }

    // App Chooser View Model
    factory {
        AppChooserViewModel(
            appChooserRepository = get(),
            credentialsService = get(),
            oneMobileLoginManager = get()
        )
    }

    // Command Modules
    single<LoginCommandInterface> {
        // Bound only under LoginCommandInterface, so asking Koin for the concrete LoginCommand
        // type finds nothing.
        LoginCommand(
            globalDataRepo = get(),
            ebLoginManager = get(),
            cwLoginManager = get(),
            unityLoginManager = get(),
            syncInterface = get(),
            oneMobileLoginManager = get(),
            authCredentialsManagerInterface = get(),
            credentialsService = get()
        )
    }

    single<SyncCompleteCommandInterface> {
        // Definitions resolve lazily, so depending on the map download binding declared below
        // works regardless of order.
        SyncCompleteCommand(
            globalDataRepo = get(),
            downloadMapDataCommandInterface = get(),
            connectDataRepositoryInterface = get()
        )
    }

    single<DownloadMapDataCommandInterface> {
        DownloadMapDataCommand(
            credentialsServiceInterface = get(),
            eBuilderMapRepositoryInterface = get(),
            syncInterface = get()
        )
    }
}
