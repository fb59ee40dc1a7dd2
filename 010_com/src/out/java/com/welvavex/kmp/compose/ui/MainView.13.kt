/*
 * Sets up the app's root UI: LocalSnackbarContent exposes the snackbar delegate through a
 * composition local and wraps PreComposeContent, which runs AppContent inside PreComposeApp.
 * AppContent creates the navigator, starts NavHost at "/login" and launches one-time effects for
 * navigator setup, sync on start and the authentication-reset wait. A single MutableState<Boolean>
 * passed down every layer drives the authentication dialog. AuthenticationDialogHost shows the
 * dialog while that state is true, and onAuthenticationDialogResult clears it or sends the user to
 * login.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.rememberNavigator
import org.koin.compose.getKoin

/**
 * The default factory throws, so reading LocalSnackbarProvider.current outside the
 * CompositionLocalProvider in LocalSnackbarContent fails at once instead of returning a fallback
 * delegate.
 */
private val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> {
    error("No SnackbarDelegate provided!")
}

/**
 * Only DialogAction.POSITIVE navigates; any other performedAction just hides the dialog by writing
 * false to the shared state.
 */
private fun onAuthenticationDialogResult(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>,
    dialogState: DialogState
) {
    if (dialogState.performedAction == DialogAction.POSITIVE) {
        // launchSingleTop keeps a second "/login" entry from stacking on an existing one, and
        // PopUpTo.First() trims the back stack back to its first entry, so leaving login does not
        // return to screens that needed the failed token.
        navigator.navigate(
            "/login", NavOptions(
                launchSingleTop = true, popUpTo = PopUpTo.First()
            )
        )

        // In this branch the flag is not set to false directly; resetAuthenticationDialog is given
        // the state and runs in a coroutine on the passed scope, so it finishes after the navigate
        // call.
        coroutineScope.launch {
            resetAuthenticationDialog(showAuthenticationDialog)
        }
    } else {
        showAuthenticationDialog.value = false
    }
}

// Shown when the token refresh failed; the positive action leads back to the login route.
@Composable
private fun AuthenticationDialog(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>
) {
    // The state is rebuilt on every recomposition; only a positive button text is set, which is
    // the only action onAuthenticationDialogResult treats specially.
    val state = DialogState(
        type = DialogType.TEXT_INFO_CONTENT,
        title = text(SharedRes.strings.failed_to_refresh_token_title),
        message = text(SharedRes.strings.failed_to_refresh_token_message),
        positiveButtonText = text(SharedRes.strings.logout),
    )
    // The MutableState is captured by reference, so a write from this callback reaches the same
    // object that AuthenticationDialogHost reads and hides the dialog.
    val onResult = remember(navigator, coroutineScope) {
        { dialogState: DialogState ->
            onAuthenticationDialogResult(
                navigator = navigator,
                coroutineScope = coroutineScope,
                showAuthenticationDialog = showAuthenticationDialog,
                dialogState = dialogState
            )
        }
    }

    DialogComposable(state = state, onResult = onResult)
}

@Composable
private fun AuthenticationDialogHost(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    showAuthenticationDialog: MutableState<Boolean>
) {
    // Reading .value here subscribes the host to the flag, so flipping it to false removes the
    // Dialog on the next recomposition.
    if (showAuthenticationDialog.value) {
        // Back press and outside taps are disabled, so the user must pick an action; any other
        // dismiss request still sets the flag to false.
        Dialog(
            onDismissRequest = { showAuthenticationDialog.value = false },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            AuthenticationDialog(
                navigator = navigator,
                coroutineScope = coroutineScope,
                showAuthenticationDialog = showAuthenticationDialog
            )
        }
    }
}

@Composable
private fun AppContent(
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    snackbarDelegate: SnackbarDelegate,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
    val navigator = rememberNavigator()
    val locationViewModel = koinViewModel<LocationViewModel>()

    // Keyed on Unit, this runs once when AppContent enters composition and is cancelled when it
    // leaves, not on each recomposition.
    LaunchedEffect(Unit) {
        navigator.initNavigator()
    }

    // A separate effect, so syncOnStart runs in its own coroutine and does not wait for
    // initNavigator to finish.
    LaunchedEffect(Unit) {
        navigator.syncOnStart(coroutineScope, syncManager)
    }

    // Keyed on syncState, the lambda is rebuilt when the state changes, which also changes a key
    // of navGraph below and rebuilds the graph builder with the new callback.
    val checkAutoSyncOnNavigate = remember(coroutineScope, syncState, syncManager) {
        { route: String ->
            autoSyncOnNavigate(
                coroutineScope = coroutineScope,
                syncState = syncState,
                syncManager = syncManager,
                route = route
            )
        }
    }

    // Runs on every recomposition of AppContent with the Koin-provided LocationViewModel and the
    // permissions controller.
    showPromptOnPermissionDenial(
        locationViewModel,
        snackbarDelegate,
        coroutineScope,
        scaffoldState,
        controller
    )

    val navGraph = remember(navigator, analytics, checkAutoSyncOnNavigate, snackbarDelegate) {
        { builder: RouteBuilder ->
            navigator.setupNavigationGraph(
                builder = builder,
                analytics = analytics,
                checkAutoSyncOnNavigate = checkAutoSyncOnNavigate,
                snackbarDelegate = snackbarDelegate
            )
        }
    }

    // The start route is the same "/login" that the dialog's positive action navigates back to.
    NavHost(
        navigator = navigator,
        initialRoute = "/login",
        builder = navGraph
    )

    // Gets the same navigator as NavHost, so the dialog's navigation acts on the live back stack.
    AuthenticationDialogHost(
        navigator = navigator,
        coroutineScope = coroutineScope,
        showAuthenticationDialog = showAuthenticationDialog
    )

    // Not wrapped in remember, so the Koin lookup repeats on each recomposition.
    val tmmClient = getKoin().get<TMMClient>()
    enableLocationTracking(locationViewModel, tmmClient, settingsManager)

    // The third once-only effect; it waits on the same flag that AuthenticationDialogHost reads.
    LaunchedEffect(Unit) {
        showAuthenticationDialog.awaitAuthenticationReset()
    }
}

@Composable
private fun PreComposeContent(
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    snackbarDelegate: SnackbarDelegate,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
    // NavHost, rememberNavigator and koinViewModel in AppContent run under this precompose root.
    PreComposeApp {
        AppContent(
            coroutineScope = coroutineScope,
            syncManager = syncManager,
            syncState = syncState,
            snackbarDelegate = snackbarDelegate,
            scaffoldState = scaffoldState,
            controller = controller,
            analytics = analytics,
            showAuthenticationDialog = showAuthenticationDialog,
            settingsManager = settingsManager
        )
    }
}

@Composable
private fun LocalSnackbarContent(
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface
) {
    // The delegate reaches the subtree in two ways: as LocalSnackbarProvider and as an explicit
    // argument passed down to AppContent.
    CompositionLocalProvider(
        LocalSnackbarProvider provides snackbarDelegate,
        content = {
            PreComposeContent(
                coroutineScope = coroutineScope,
                syncManager = syncManager,
                syncState = syncState,
                snackbarDelegate = snackbarDelegate,
                scaffoldState = scaffoldState,
                controller = controller,
                analytics = analytics,
                showAuthenticationDialog = showAuthenticationDialog,
                settingsManager = settingsManager
            )
        }
    )
}
