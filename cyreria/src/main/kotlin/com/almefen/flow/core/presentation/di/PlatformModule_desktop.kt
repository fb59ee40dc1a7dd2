/*
 * Registers the desktop implementations behind the shared platform interfaces in one Koin module,
 * so common code can ask for an interface type and receive the desktop class. Koin fills each
 * class's constructor parameters from other definitions when it first resolves that class. Most
 * entries are singletons that all callers share. The trigger key provider and the Google auth
 * provider are factories, so each resolution creates a new instance.
 */
package com.almefen.flow.core.presentation.di

import com.almefen.flow.core.domain.auth.providers.AuthProvider
import com.almefen.flow.core.domain.deeplinks.DeeplinkLauncher
import com.almefen.flow.core.domain.settings.TriggerKeyProvider
import com.almefen.flow.core.presentation.coordinator.BubbleOverlayCoordinator
import com.almefen.flow.core.presentation.coordinator.DesktopUncaughtExceptionHandler
import com.almefen.flow.core.presentation.coordinator.UncaughtExceptionHandler
import com.almefen.flow.core.presentation.features.update.UpdateViewModel
import com.almefen.flow.core.presentation.platform.auth.GoogleAuthProvider
import com.almefen.flow.core.presentation.platform.capabilities.DesktopPlatformCapabilities
import com.almefen.flow.core.presentation.platform.capabilities.PlatformCapabilities
import com.almefen.flow.core.presentation.platform.deeplink.DesktopDeeplinkLauncher
import com.almefen.flow.core.presentation.platform.input.ActiveInputHandler
import com.almefen.flow.core.presentation.platform.input.DesktopActiveInputHandler
import com.almefen.flow.core.presentation.platform.keyboard.DesktopKeyEventSourceFactory
import com.almefen.flow.core.presentation.platform.keyboard.DesktopKeyNameResolver
import com.almefen.flow.core.presentation.platform.keyboard.DesktopTriggerKeyProvider
import com.almefen.flow.core.presentation.platform.keyboard.KeyEventSourceFactory
import com.almefen.flow.core.presentation.platform.keyboard.KeyNameResolver
import com.almefen.flow.core.presentation.platform.overlay.DesktopBubbleOverlayCoordinator
import com.almefen.flow.core.presentation.platform.permission.DesktopPermissionChecker
import com.almefen.flow.core.presentation.platform.permission.DesktopPermissionRequester
import com.almefen.flow.core.presentation.platform.permission.PermissionChecker
import com.almefen.flow.core.presentation.platform.permission.PermissionRequester
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Because this is a getter, each read of platformModule builds a new Module object carrying its
 * own copy of these definitions.
 */
val platformModule: Module
    get() = module {
        // Trigger key provider
        factoryOf(::DesktopTriggerKeyProvider) { bind<TriggerKeyProvider>() }

        // Key event source factory
        singleOf(::DesktopKeyEventSourceFactory) { bind<KeyEventSourceFactory>() }

        // Auth providers
        factoryOf(::GoogleAuthProvider) {
            // The qualifier belongs to the definition, so Koin also indexes the bound AuthProvider
            // type under it. A lookup of AuthProvider must pass named<GoogleAuthProvider>() to
            // reach this factory.
            named<GoogleAuthProvider>()
            bind<AuthProvider>()
        }

        // Bubble overlay
        singleOf(::DesktopBubbleOverlayCoordinator) { bind<BubbleOverlayCoordinator>() }

        // Microphone permission checker
        singleOf(::DesktopPermissionChecker) {
            // The same rule applies here: PermissionChecker resolves to this entry only when the
            // caller passes the named<DesktopPermissionChecker>() qualifier. The checker is
            // created once and then shared.
            named<DesktopPermissionChecker>()
            bind<PermissionChecker>()
        }

        // Permission requester
        singleOf(::DesktopPermissionRequester) {
            // The requester follows the same pattern. A PermissionRequester lookup needs
            // named<DesktopPermissionRequester>() and returns the single shared instance.
            named<DesktopPermissionRequester>()
            bind<PermissionRequester>()
        }

        // Platform capabilities
        singleOf(::DesktopPlatformCapabilities) { bind<PlatformCapabilities>() }

        // Key name resolver
        singleOf(::DesktopKeyNameResolver) { bind<KeyNameResolver>() }

        // Deeplink launcher
        singleOf(::DesktopDeeplinkLauncher) { bind<DeeplinkLauncher>() }

        // Uncaught exception handler
        singleOf(::DesktopUncaughtExceptionHandler) { bind<UncaughtExceptionHandler>() }

        // Active input handler
        singleOf(::DesktopActiveInputHandler) { bind<ActiveInputHandler>() }

        // Update view model, registered in the platform module
        viewModelOf(::UpdateViewModel)
    }
