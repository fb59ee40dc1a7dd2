package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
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
import com.welvavex.kmp.compose.ui.screens.TypeViewIntegerScreen
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.PopUpTo

// Holds the navigator and the navigation actions used by MainView.
class MainViewState(
    private val context: Any,
    startRoute: String = NavigationRoutes.LOGIN
) {
    /**
     * Created once per MainViewState; every navigation action in this class goes through this
     * instance.
     */
    val navigator = Navigator(context, initialRoute = startRoute)
    
    fun navigateTo(route: String) {
        navigator.navigate(route)
    }
    
    fun navigateToLaunchSingleTop(route: String) {
        navigator.navigate(route, NavOptions(launchSingleTop = true))
    }
    
    fun navigateToPopUpTo(route: String) {
        navigator.navigate(route, NavOptions(launchSingleTop = true, popUpTo = PopUpTo.First()))
    }
    
    fun goBack() {
        navigator.goBack()
    }
}

@Composable
fun rememberMainViewState(startRoute: String = NavigationRoutes.LOGIN): MainViewState {
    // Keyed on startRoute, so changing the start route discards the old navigator and its back
    // stack.
    return remember(startRoute) {
        // A new anonymous object is passed as context every time the state is rebuilt.
        MainViewState(context = object {}, startRoute = startRoute)
    }
}

/**
 * MainView - Sets up Material Theme and PreCompose navigation host composable.
 * Separates navigation/theme setup from the root composable logic.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun MainView(
    databaseFactory: DatabaseProviderFactory? = null,
    forceResetCurrentTenant: Boolean = false,
    startRoute: String = NavigationRoutes.LOGIN
) {
    // Create state outside remember block so it's accessible for side effects
    val mainViewState = rememberMainViewState(startRoute = startRoute)
    // The navigator is a key of the LaunchedEffects below, so a new startRoute, which builds a new
    // MainViewState and navigator, restarts them.
    val navigator = mainViewState.navigator

    // Shared analytics instance
    val analytics = remember { AnalyticsProvider.analytics }

    // Reuse the shared auth manager instance (single source of truth for session)
    val authManager = remember { AuthProvider.authManager }
    // Shared with TenantManager and used directly for the tenant reset on startup.
    val kvService = remember { KVServiceProvider.kvService }

    // Initialize database provider instance
    val databaseProvider = remember {
        val provider = DatabaseProviderInstance.getInstance(
            dbFactory = databaseFactory,
            authManager = authManager
        )
        // The log names the backend from the factory alone: a null factory is reported as
        // in-memory.
        Logger.d("MainView") { "DatabaseProviderInstance: Initialized with ${if (databaseFactory != null) "SQLDelight" else "In-Memory"} database and auth manager" }

        provider
    }

    // Initialize TenantManager with app-lifetime scope that survives pull-to-refresh
    // This scope persists across the entire app session for tenant operations
    val appLifetimeScope = remember { CoroutineScope(Dispatchers.IO + SupervisorJob()) }
    // Built once per composition on appLifetimeScope; with SupervisorJob, one failed child job
    // does not cancel the others in that scope.
    val tenantManager = remember {
        TenantManager(
            authManager = authManager,
            kvService = kvService,
            databaseProvider = databaseProvider,
            scope = appLifetimeScope
        )
    }

    // Observe active tenant globally
    LaunchedEffect(Unit) {
        tenantManager.getActiveTenantKey().collect { tenantId ->
            // Active tenant changed
        }
    }

    // On app start, check if user is already logged in and reset tenant state if needed
    LaunchedEffect(authManager, navigator, forceResetCurrentTenant) {
        // Every AuthResult variant other than Authenticated sends the user to login.
        when (val result = authManager.checkAuthentication()) {
            is com.welvavex.kmp.core.result.AuthResult.Authenticated -> {
                // User is authenticated and auth data loaded
                // Check if we need to force reset current tenant state for self-heal
                if (forceResetCurrentTenant) {
                    // A failed reset is only logged; startup still goes on to the tenant lookup
                    // below.
                    try {
                        Logger.d("MainView") { "Forcing reset of current tenant state for self-heal..." }
                        // Clear current tenant via TenantStorage
                        kvService.remove(PreferenceKeys.ACTIVE_TENANT_KEY)
                        (databaseProvider as? com.welvavex.kmp.core.storage.TenantStorage)?.clearCurrentTenant()
                        Logger.d("MainView") { "Successfully forced reset of tenant state" }
                    } catch (e: Exception) {
                        Logger.e("MainView", e) { "Failed to force reset tenant state: ${e.message}" }
                    }
                }

                // first() takes a single snapshot of the active tenant key, read after the
                // optional reset above.
                val activeTenantId = tenantManager.getActiveTenantKey().first()
                if (activeTenantId != null) {
                    // This branch only logs; it does not navigate.
                    Logger.i("MainView") { "User has selected tenant: $activeTenantId - will route to home after tenant data loads" }
                } else {
                    Logger.w("MainView") { "No active tenant found for authenticated user" }
                }
            }
            is com.welvavex.kmp.core.result.AuthResult.Error,
            com.welvavex.kmp.core.result.AuthResult.Unauthenticated,
            com.welvavex.kmp.core.result.AuthResult.Unknown -> {
                // The result is logged so the failure cause is kept while the back stack is
                // replaced with login.
                Logger.w("MainView") { "Auth check involves user not logged in → navigate to login (replace back stack). Result: $result" }
                // Navigate to login screen (replace back stack)
                mainViewState.navigateToPopUpTo(NavigationRoutes.LOGIN)
            }
        }
    }

    // Exit state; once set, auth state monitoring is stopped
    var shouldExitApp by remember { mutableStateOf(false) }

    // Start auth state monitoring for automatic 401 redirect during runtime (only once)
    // Skip this if we're already exiting the app (after logout)
    var authStateMonitoringStarted by remember { mutableStateOf(false) }
    val currentRouteKey = navigator.currentEntry.collectAsState().value?.route?.route
    // Keyed on authStateMonitoringStarted, shouldExitApp and the current route, so this effect
    // reruns when any of them changes: setting the started flag restarts it harmlessly, and setting
    // shouldExitApp reruns it to stop monitoring. Opening on login defers monitoring until the
    // route changes.
    LaunchedEffect(authManager, navigator, authStateMonitoringStarted, shouldExitApp, currentRouteKey) {
        // Don't start monitoring if we're exiting the app (e.g., after logout)
        // Also ensure we are NOT on the login screen to avoid loops after logout
        val currentRoute = navigator.currentEntry.value?.route?.route

        if (!authStateMonitoringStarted && !shouldExitApp && currentRoute != NavigationRoutes.LOGIN) {
            // The flag is set before monitoring starts, so the restart this write causes fails the
            // guard and monitoring is never started twice.
            authStateMonitoringStarted = true
            authManager.startAuthStateMonitoring { reason ->
                // Always log 401 as error level
                Logger.e("MainView") { "🔐 SESSION EXPIRED: Redirecting to login screen. Reason: $reason" }
                // Navigate to login screen (replace back stack)
                mainViewState.navigateToPopUpTo(NavigationRoutes.LOGIN)
            }
        } else if (shouldExitApp) {
            // Stop monitoring if we're exiting (e.g., after logout)
            authManager.stopAuthStateMonitoring()
        }
    }

    // Collect the auth state BEFORE MaterialTheme and route setup
    val authState = authManager.authState.collectAsState()

    // Set up MaterialTheme container and Scaffold first, then the navigation host
    MaterialTheme {
        // One host for the whole app, shared below through LocalSnackbarHostState.
        val snackbarHostState = remember { SnackbarHostState() }

        // Exit app handler
        val exitApp: () -> Unit = {
            shouldExitApp = true
        }

        // These lambdas are rebuilt on each recomposition of this block, so remember calls keyed
        // on them rebuild their callbacks too.
        val defaultOnNavigate: (String) -> Unit = { route -> mainViewState.navigateTo(route) }
        val defaultOnNavigateLaunchSingleTop: (String) -> Unit = { route -> mainViewState.navigateToLaunchSingleTop(route) }
        val defaultOnNavigatePopUpTo: (String) -> Unit = { route -> mainViewState.navigateToPopUpTo(route) }
        val defaultOnBack: () -> Unit = { mainViewState.goBack() }
        // Called before navigating so auto sync can be checked for the target route
        val checkAutoSyncOnNavigate: (String) -> Unit = { route ->
            Logger.d("MainView") { "Auto sync check on navigation to: $route" }
        }

        // Applies to the CompositionLocalProvider call that replaces LocalUriHandler.
        @Suppress("DEPRECATION")
        CompositionLocalProvider(
            androidx.compose.ui.platform.LocalUriHandler provides object : androidx.compose.ui.platform.UriHandler {
                // Links opened through LocalUriHandler go to the in-app navigator instead of an
                // external handler, so the uri must be a route known to the NavHost.
                override fun openUri(uri: String) {
                    mainViewState.navigateTo(uri)
                }
            }
        ) {
            // surfaceColorInt is remembered without a key, so a later theme change does not reset
            // it; only onSurfaceColor updates it.
            val targetBackground = MaterialTheme.colorScheme.background
            // Use mutableStateOf to ensure the value is captured correctly by the Scaffold content lambda
            val surfaceColorInt = remember { mutableStateOf(targetBackground.toArgb()) }

            // Tint status bar color
            // Top bar uses background color, so use the same
            val systemUiController = rememberSystemUiController()
            // Reruns when either the theme background or the surface color reported by Scaffold
            // changes, but always tints with the stored surface color.
            LaunchedEffect(targetBackground, surfaceColorInt.value) {
                systemUiController.setStatusBarColor(color = Color(surfaceColorInt.value), darkIcons = true)
            }

            // Window size calculation (outside remember to avoid @Composable context issues)
            val windowSizeClass = calculateWindowSizeClass()

            // Create Scaffold with onSurfaceColor callback
            Scaffold(
                modifier = Modifier.background(MaterialTheme.colorScheme.background),
                snackbarHost = {
                    SnackbarHost(hostState = snackbarHostState)
                },
                containerColor = Color.Transparent,
                onSurfaceColor = { newValue ->
                    if (newValue.toArgb() != surfaceColorInt.value) {
                        // Kept as an ARGB Int and written only when it differs, so an unchanged
                        // color does not restart the status bar effect.
                        surfaceColorInt.value = newValue.toArgb()
                    }
                }
            ) { innerPadding ->
                // Provide SnackbarHostState and Navigator globally so components can inject them
                CompositionLocalProvider(
                    LocalSnackbarHostState provides snackbarHostState,
                    LocalNavigator provides navigator
                ) {
                    // Render NavHost inside Scaffold content
                    NavHost(
                        modifier = Modifier.fillMaxSize(),
                        navigator = navigator,
                        initialRoute = startRoute,
                        lazy = false
                    ) {
                        // screenView runs in a LaunchedEffect, so it is sent once each time the
                        // scene enters composition, not on every recomposition.
                        scene(route = NavigationRoutes.LOGIN) { backStackEntry: BackStackEntry ->
                            LaunchedEffect(Unit) {
                                analytics.screenView(ScreenName.Login, emptyMap())
                            }
                            LoginScreen.Content(
                                onNavigateToHome = remember(checkAutoSyncOnNavigate, defaultOnNavigateLaunchSingleTop, defaultOnNavigate) {
                                    { route: String ->
                                        checkAutoSyncOnNavigate(route)
                                        // Only "/home" uses the single-top action; every other
                                        // route uses plain navigation. The literal must match the
                                        // home route exactly.
                                        if (route == "/home") {
                                            defaultOnNavigateLaunchSingleTop(route)
                                        } else {
                                            defaultOnNavigate(route)
                                        }
                                    }
                                }
                            )
                        }
                        // Login and settings both navigate to "/home", so the host declares it.
                        scene(route = "/home") { backStackEntry: BackStackEntry ->
                            LaunchedEffect(Unit) {
                                analytics.screenView(ScreenName.Home, emptyMap())
                            }
                            HomeScreen.Content(
                                onNavigate = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
                                    { route: String ->
                                        checkAutoSyncOnNavigate(route)
                                        defaultOnNavigate(route)
                                    }
                                },
                                onBack = defaultOnBack
                            )
                        }
                        scene(route = NavigationRoutes.SETTINGS) { backStackEntry: BackStackEntry ->
                            LaunchedEffect(Unit) {
                                analytics.screenView(ScreenName.Settings, emptyMap())
                            }
                            SettingsScreen.Content(
                                windowSizeClass = windowSizeClass,
                                onNavigateBack = defaultOnBack,
                                onNavigateToLogin = remember(defaultOnNavigatePopUpTo) { { defaultOnNavigatePopUpTo("/login") } },
                                onNavigateToHome = remember(defaultOnNavigate) { { defaultOnNavigate("/home") } },
                                onTenantSelectedAuto = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
                                    { route: String ->
                                        checkAutoSyncOnNavigate(route)
                                        // The auto sync check always runs before navigating to the
                                        // selected route.
                                        defaultOnNavigate(route)
                                    }
                                }
                            )
                        }
                        // Development screens
                        scene(route = "dev/modus-buttons") { backStackEntry: BackStackEntry ->
                            ModusButtonsScreen.Content(
                                onNavigateBack = defaultOnBack
                            )
                        }
                        // Dev routes are plain literals and are reachable through navigateTo or
                        // LocalUriHandler like any other route.
                        scene(route = "dev/modus-badges") { backStackEntry: BackStackEntry ->
                            ModusBadgesScreen.Content(
                                onNavigateBack = defaultOnBack
                            )
                        }
                        // Uses the shared back action, so leaving this screen pops it from the
                        // stack.
                        scene(route = NavigationRoutes.SIGNATURE_CAPTURE) { backStackEntry: BackStackEntry ->
                            SignatureCaptureScreen.Content(
                                onNavigateBack = defaultOnBack
                            )
                        }
                        // Dev: Type View system test screens
                        scene(route = "dev/typeview/assets") { backStackEntry: BackStackEntry ->
                            TypeViewAssetsScreen.Content(onNavigateBack = defaultOnBack)
                        }
                        // Each type view test screen only receives the back action.
                        scene(route = "dev/typeview/codedvalue") { backStackEntry: BackStackEntry ->
                            TypeViewCodedValueScreen.Content(onNavigateBack = defaultOnBack)
                        }
                        scene(route = "dev/typeview/date") { backStackEntry: BackStackEntry ->
                            TypeViewDateScreen.Content(onNavigateBack = defaultOnBack)
                        }
                        scene(route = "dev/typeview/double") { backStackEntry: BackStackEntry ->
                            TypeViewDoubleScreen.Content(onNavigateBack = defaultOnBack)
                        }
                        scene(route = "dev/typeview/integer") { backStackEntry: BackStackEntry ->
                            TypeViewIntegerScreen.Content(onNavigateBack = defaultOnBack)
                        }
                        scene(route = "dev/typeview/geometry") { backStackEntry: BackStackEntry ->
                            TypeViewGeometryScreen.Content(onNavigateBack = defaultOnBack)
                        }
                    }
                }
            }
        }
    }
}
