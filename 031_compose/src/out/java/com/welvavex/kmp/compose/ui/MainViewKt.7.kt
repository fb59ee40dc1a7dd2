/*
 * Builds the main screen by choosing the start route from saved authentication, starting data sync
 * on launch or when Settings navigates, and running an inactivity timer that opens a session
 * timeout dialog. Pointer events anywhere in the navigation host write a shared last-interaction
 * timestamp, and that timestamp keys the timer effect so each new value restarts it. The timeout
 * length is collected from the main view model. Two modal dialogs sit above the host, each driven
 * by a MutableState flag. Dismissing the timeout dialog updates authentication before navigating
 * to login and drops /home from the back stack.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator
import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

/**
 * Content of the main view: navigation host, session timeout handling and dialogs
 * @param analytics analytics that would be used
 */
@Composable
private fun MainViewContent(
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    snackbarDelegate: SnackbarDelegate,
    scaffoldState: ScaffoldState,
    permissionsController: PermissionsController,
    mainViewModel: MainViewModel,
    analytics: AnalyticsInterface,
    windowSizeClass: WindowSizeClass,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface,
) {
    val navigator = rememberNavigator()
    val locationViewModel = koinViewModel(LocationViewModel::class)

    // Runs once when the view first composes; with launchSingleTop, navigating to /login while the
    // initial /login route is on top reuses that entry instead of stacking a second one.
    LaunchedEffect(Unit) {
        if (Settings().getAuthenticationFromSettings()) {
            navigator.navigate("/home")
        } else {
            navigator.navigate("/login", NavOptions(launchSingleTop = true))
        }
    }

    LaunchedEffect(Unit) {
        if (syncState.autoSync.value == com.welvavex.data.sync.common.AutoSyncBehavior.ON_LAUNCH) {
            syncManager.syncData(immediate = false)
        }
    }
    // Passed to Settings as onNavigate; the route argument is ignored, and autoSync is read when
    // the callback runs, so a change made in Settings applies to later navigations.
    val checkAutoSyncOnNavigate: (String) -> Unit = { route ->
        coroutineScope.launch {
            if (syncState.autoSync.value ==
                com.welvavex.data.sync.common.AutoSyncBehavior.AFTER_NAVIGATION) {
                syncManager.syncData(immediate = false)
            }
        }
    }

    ShowPromptOnPermissionDenial(locationViewModel, snackbarDelegate, coroutineScope, scaffoldState, permissionsController)

    // Timeout management
    val timeoutSeconds = remember { mutableStateOf(0L) }
    // Seeded with the current time so the countdown starts when the view first composes rather
    // than at zero.
    val lastInteractionTime = remember { mutableStateOf(kotlin.time.Clock.System.now().epochSeconds) }
    val showTimeoutDialog = remember { mutableStateOf(false) }

    // Load saved preference
    LaunchedEffect(Unit) {
        // Each emitted value replaces timeoutSeconds, but the timer effect reads it only when it
        // starts, so a new value applies after the next interaction restarts the timer.
        mainViewModel.getTimeoutValue().collectLatest { savedValue ->
            timeoutSeconds.value = savedValue
        }
    }

    val interactionModifier = Modifier.pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees events before child screens handle them, and the event is
                // not consumed, so taps on any scene count as activity and still reach the screen.
                awaitPointerEvent(PointerEventPass.Initial)
                // Stored at one-second resolution, so several events within the same second write
                // an equal value and do not restart the timer.
                lastInteractionTime.value = kotlin.time.Clock.System.now().epochSeconds
            }
        }
    }

    // Timer logic - restarts whenever the last interaction time changes
    LaunchedEffect(lastInteractionTime.value) {
        val timeout = timeoutSeconds.value
        // Zero or a negative value means the timeout is off; the effect ends without polling.
        if (timeout <= 0) {
            // Clear any existing dialog when timeout is set to Off
            showTimeoutDialog.value = false
            return@LaunchedEffect
        }
        
        while (true) {
            val nowSeconds = kotlin.time.Clock.System.now().epochSeconds
            // Example: timeout 300, last interaction at 1000; at 1298 elapsed is 298 and remaining
            // is 2, wait 1000 ms; at 1299 remaining is 1, wait max(500, 1000) = 1000 ms; at 1300
            // elapsed reaches 300 and the dialog is shown.
            val elapsedSeconds = nowSeconds - lastInteractionTime.value

            if (elapsedSeconds >= timeout) {
                showTimeoutDialog.value = true
                // After this, no polling happens until a later interaction changes the effect key.
                break  // Exit the loop after showing dialog
            }

            // Calculate remaining time until timeout
            val remainingSeconds = timeout - elapsedSeconds
            
            // Elapsed is below timeout here, so remaining is at least 1; this branch sees exactly
            // 1, and both branches wait 1000 ms.
            if (remainingSeconds <= 1) {
                // If at most a second remains, wait until just after timeout occurs
                delay(maxOf(500L, remainingSeconds * 1000))
            } else {
                // Standard polling interval, 1 second max
                delay(1000L.coerceAtMost(remainingSeconds * 1000))
            }
        }
    }

    // Starts on /login; the launch effect above moves to /home when saved authentication is set.
    NavHost(
        navigator,
        initialRoute = "/login",
        modifier = interactionModifier,
    ) {

        scene(
            route = "/login",
        ) {
            com.welvavex.kmp.ui.common.View(LoginViewModel::class, navigator, handleTmmSdk = false) {
                com.welvavex.kmp.compose.ui.screens.LoginScreen(it, analytics, null)
            }
        }
        scene(
            route = "/initSdk",
        ) {
            // Same view model and login screen as /login; only handleTmmSdk differs.
            com.welvavex.kmp.ui.common.View(LoginViewModel::class, navigator, handleTmmSdk = true) {
                com.welvavex.kmp.compose.ui.screens.LoginScreen(it, analytics, null)
            }
        }
        scene(
            route = "/home",
        ) {
            com.welvavex.kmp.ui.common.View(
                MainViewModel::class,
                navigator,
                handleTmmSdk = false,
            ) {
                // The permission injector resolves its object from Koin, passing the given
                // permission delegate as the parameter.
                HomeScreen(
                    it,
                    navigator,
                    analytics,
                    snackbarDelegate,
                    {},
                    locationPermissionInjectorProvider = { permissionDelegate ->
                        koinInject { parametersOf(permissionDelegate) }
                    },
                )
            }
        }

        scene(
            route = "/settings",
        ) {
            // This scene is the only user of checkAutoSyncOnNavigate, so AFTER_NAVIGATION sync
            // happens only through Settings.
            Settings(
                navigator = navigator,
                onNavigate = checkAutoSyncOnNavigate,
                windowSizeClass = windowSizeClass,
                viewModel = koinInject()
            )
        }
    }
    if (showAuthenticationDialog.value) {
        // With both DialogProperties flags false, back press and clicks outside do not dismiss the
        // dialog; only AuthDialog's callbacks close it.
        Dialog(
            onDismissRequest = { showAuthenticationDialog.value = false },
            DialogProperties(false, false),
        ) {
            AuthDialog(
                navigate = { navigator.navigate("/home") },
                dismiss = { coroutineScope.launch { showAuthenticationDialog.value = false } },
                navController = navigator,
            )
        }
    }

    // Session timeout dialog
    if (showTimeoutDialog.value) {
        Dialog(
            onDismissRequest = { showTimeoutDialog.value = false },
            properties = DialogProperties(false, false)
        ) {
            // Resolved from Koin while the dialog is composed; the same instance is passed to the
            // dialog and used by its dismiss handler.
            val baseViewModel = getKoin().get<BaseViewModel>()
            // Authentication is updated before navigation so that login sees the new state;
            // popUpTo with inclusive removes /home so back cannot return to it.
            SessionTimeoutDialog(
                onDismiss = {
                    // Dismiss the dialog and return to login
                    showTimeoutDialog.value = false
                    coroutineScope.launch {
                        // Properly update authentication state first
                        baseViewModel.updateAuthenticationFromSettings()
                        
                        // Then navigate to login screen after authentication cleared
                        navigator.navigate(
                            "/login",
                            NavOptions(popUpTo = PopUpTo("/home", inclusive = true)),
                        )
                    }
                },
                viewModel = baseViewModel
            )
        }
    }
    // The client comes from Koin's root scope and is handed to location tracking together with the
    // location view model and settings.
    val tmmClient: TMMClient = getKoin().scopeRegistry.rootScope.get()
    EnableLocationTracking(
        locationViewModel,
        tmmClient,
        settingsManager
    )
    // Clears the authentication dialog flag once after the first composition, so the dialog shows
    // only when the flag is set again later.
    LaunchedEffect(Unit) {
        showAuthenticationDialog.value = false
    }
}
