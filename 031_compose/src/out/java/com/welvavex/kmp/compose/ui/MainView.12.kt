package com.welvavex.kmp.compose.ui

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.welvavex.kmp.compose.ui.screens.HomeScreen
import com.welvavex.kmp.compose.ui.screens.LoginScreen
import com.welvavex.kmp.compose.ui.screens.ModusBadgesScreen
import com.welvavex.kmp.compose.ui.screens.ModusButtonsScreen
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.compose.ui.screens.SignatureCaptureScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewAssetsScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewCodedValueScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewDateScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewDoubleScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewGeometryScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import org.koin.compose.koinInject

/**
 * Hosts the app's navigation graph, starting at "/home". A null featureFlags makes sync count as
 * disabled, both for the startup sync and for the navigation check.
 */
@Composable
fun MainView(
    navigator: Navigator,
    isLoggedIn: Boolean = true,
    windowSizeClass: WindowSizeClass,
    featureFlags: FeatureFlags? = null,
) {
    // Shared by the scenes that report screen views
    val analytics: AnalyticsInterface = koinInject()

    // Default navigation handlers
    val defaultOnBack: () -> Unit = { navigator.goBack() }
    val defaultOnNavigate: (String) -> Unit = { route -> navigator.navigate(route) }
    // Pops the back stack back to its first entry before pushing the route, so Back cannot return
    // to the screens left behind (used for logout).
    val defaultOnNavigatePopUpTo: (String) -> Unit = { route ->
        navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
    }
    // Does not push a second copy when the route is already on top.
    val defaultOnNavigateLaunchSingleTop: (String) -> Unit = { route ->
        navigator.navigate(route, NavOptions(launchSingleTop = true))
    }

    // Initialize SyncUseCase for forced full sync on startup
    val syncUseCase: SyncUseCase = koinInject()
    // Remembered, so the startup sync runs at most once while MainView stays in composition.
    var hasTriggeredInitialSync by remember { mutableStateOf(false) }

    // Trigger full manual sync when app first loads and user is logged in
    // Resets lastSuccessfulSyncTimestamp first to force a complete sync
    if (!hasTriggeredInitialSync) {
        // Every branch sets the flag, so the block leaves composition after its first run. A later
        // change to isLoggedIn does not start it again.
        LaunchedEffect(isLoggedIn) {
            if (isLoggedIn) {
                hasTriggeredInitialSync = true

                // Check if sync functionality is enabled before triggering
                val isSyncEnabled = featureFlags?.isEnabled(::enableSync) ?: false
                if (isSyncEnabled) {
                    AppLogger.d(debugMessage = "🔄 MainView: Triggering full sync after app start...", module = "MainView")
                    // Reset comes before the trigger so the triggered sync sees no previous
                    // success and does a full sync.
                    syncUseCase.resetLastSuccessfulSyncTimestamp()
                    syncUseCase.triggerSyncOnNavigate(isMenuClick = false)
                } else {
                    AppLogger.d(debugMessage = "🔄 MainView: Sync is disabled, skipping auto-sync", module = "MainView")
                    hasTriggeredInitialSync = true // Prevent future attempts
                }
            } else {
                hasTriggeredInitialSync = true // Don't trigger if not logged in, but mark as done
            }
        }
    }

    // Checks the auto-sync settings before a navigation; returns false when the navigation must not happen
    val checkAutoSyncOnNavigate: (String) -> Boolean = { route ->
        val isSyncEnabled = featureFlags?.isEnabled(::enableSync) ?: false

        // Check if sync is disabled - block navigation to any non-login/non-settings routes
        if (!isSyncEnabled && route != "/login" && route != "/settings") {
            // Show error dialog for sync disabled
            syncUseCase.showSyncDisabledErrorDialog()
            // Returning false stops the caller from navigating. "/login" and "/settings" stay
            // reachable so the user can still log out or change settings.
            false
        } else {
            // inWholeMinutes truncates, so an interval of 30 seconds also counts as zero and syncs
            // on every allowed navigation.
            if (syncUseCase.getAutoSyncInterval().inWholeMinutes == 0L) {
                // Auto-sync disabled, trigger manual sync on every navigation
                syncUseCase.triggerSyncOnNavigate(isMenuClick = false)
            }
            true
        }
    }

    // Initialize untracking exception filter once at app startup
    ServiceLocator.initializeUntrackingExceptions()

    NavHost(
        navigator = navigator,
        initialRoute = "/home"
    ) {

        scene(route = "/login") { backStackEntry ->
            // Track screen view for Login
            LaunchedEffect(Unit) { analytics.screenView(ScreenName.Login, emptyMap()) }

            // "/home" skips checkAutoSyncOnNavigate and goes single-top. Other routes navigate
            // only if the check passes.
            LoginScreen.Content(onNavigate = { route ->
                if (route == "/home") {
                    // Entering home after login keeps a single home entry
                    defaultOnNavigateLaunchSingleTop(route)
                } else if (checkAutoSyncOnNavigate(route)) {
                    defaultOnNavigate(route)
                }
            })
        }
        // The start route, also reached from login and settings
        scene(route = "/home") { backStackEntry ->
            LaunchedEffect(Unit) { analytics.screenView(ScreenName.Home, emptyMap()) }
            HomeScreen.Content(
                onNavigate = { route ->
                    if (checkAutoSyncOnNavigate(route)) {
                        defaultOnNavigate(route)
                    }
                },
                onBack = defaultOnBack
            )
        }
        // New module navigation routes
        scene(route = "/modus-buttons") { backStackEntry ->
            ModusButtonsScreen.Content(onBack = defaultOnBack)
        }
        scene(route = "/modus-badges") { backStackEntry ->
            ModusBadgesScreen.Content(onBack = defaultOnBack)
        }
        scene(route = "/settings") { backStackEntry ->
            // Track screen view for Settings
            LaunchedEffect(Unit) { analytics.screenView(ScreenName.Settings, emptyMap()) }

            // Logout and home navigation bypass the sync check. Only onNavigate routes go through
            // it.
            SettingsScreen.Content(
                windowSizeClass = windowSizeClass,
                onBack = defaultOnBack,
                onLogout = {
                    defaultOnNavigatePopUpTo("/login")
                },
                onNavigateToHome = {
                    defaultOnNavigate("/home")
                },
                onNavigate = { route ->
                    if (checkAutoSyncOnNavigate(route)) {
                        defaultOnNavigate(route)
                    }
                }
            )
        }
        scene(route = "/signature-capture") { backStackEntry ->
            SignatureCaptureScreen.Content(onBack = defaultOnBack)
        }

        // Type View screens
        scene(route = "/type_view-assets") { backStackEntry ->
            TypeViewAssetsScreen.Content(onBack = defaultOnBack)
        }
        scene(route = "/type_view-coded_value") { backStackEntry ->
            TypeViewCodedValueScreen.Content(onBack = defaultOnBack)
        }
        scene(route = "/type_view-date") { backStackEntry ->
            TypeViewDateScreen.Content(onBack = defaultOnBack)
        }
        scene(route = "/type_view-double") { backStackEntry ->
            TypeViewDoubleScreen.Content(onBack = defaultOnBack)
        }
        scene(route = "/type_view-geometry") { backStackEntry ->
            TypeViewGeometryScreen.Content(onBack = defaultOnBack)
        }
    }
}
