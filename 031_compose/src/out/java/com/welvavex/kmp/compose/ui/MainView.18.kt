/*
 * Builds the main view's scaffold content: inside a PreComposeApp it resolves MainViewModel
 * through Koin, collects its on-screen keyboard flag, and publishes the metric setting, that flag
 * and the snackbar delegate as composition locals before passing everything on to
 * mainViewAppContent. The snackbar host composable renders DefaultSnackbar against the same
 * delegate. The locals are declared at the end; reading LocalSnackbarProvider outside the provider
 * block here throws.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.DefaultSnackbar
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.koin.koinViewModel

// Scaffold content: wraps the app in the pre-compose app and its composition locals.
@Composable
private fun mainViewScaffoldContent(
    isUseMetric: MutableState<Boolean>,
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
    syncState: SyncState,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
    analytics: AnalyticsInterface,
    windowSizeClass: WindowSizeClass,
    showAuthenticationDialog: MutableState<Boolean>,
    settingsManager: SettingsManagerInterface,
    paddingValues: PaddingValues
) {
    PreComposeApp {
        // The same instance is passed down as mainViewModel, so the keyboard flag and the app
        // content read one view model.
        val viewModel = koinViewModel(vmClass = MainViewModel::class)
        // collectAsState turns the flow into State, so a change to the flag recomposes this block
        // and updates the provided value.
        val onScreenKeyboardEnabled =
            viewModel.onScreenKeyboardEnabled.collectAsState()

        // Only the current Boolean is provided, not the MutableState, so readers see a snapshot
        // that refreshes when isUseMetric changes and recomposes this scope.
        CompositionLocalProvider(isUseMetricValue provides isUseMetric.value) {
            CompositionLocalProvider(
                OnScreenKeyboardEnabled provides onScreenKeyboardEnabled.value,
            ) {
                CompositionLocalProvider(LocalSnackbarProvider provides snackbarDelegate) {
                    // Receives every dependency explicitly as well as through the locals above.
                    mainViewAppContent(
                        coroutineScope = coroutineScope,
                        syncManager = syncManager,
                        syncState = syncState,
                        snackbarDelegate = snackbarDelegate,
                        scaffoldState = scaffoldState,
                        controller = controller,
                        mainViewModel = viewModel,
                        analytics = analytics,
                        windowSizeClass = windowSizeClass,
                        showAuthenticationDialog = showAuthenticationDialog,
                        settingsManager = settingsManager
                    )
                }
            }
        }
    }
}

// Snackbar host: dismissing the snackbar hides it through the delegate.
@Composable
private fun mainViewSnackbarHost(
    snackbarDelegate: SnackbarDelegate,
    snackbarHostState: SnackbarHostState
) {
    DefaultSnackbar(snackbarDelegate, snackbarHostState) {
        // The trailing lambda hides the snackbar through the delegate rather than the host state.
        snackbarDelegate.hideSnackbar()
    }
}

/**
 * Readers outside a provider get true; as a static local, a new value recomposes the whole
 * provided subtree.
 */
internal var OnScreenKeyboardEnabled =
    staticCompositionLocalOf<Boolean> { true }
/**
 * Defaults to false when no provider is present.
 */
internal val isUseMetricValue =
    staticCompositionLocalOf<Boolean> { false }

/**
 * A dynamic local, so only composables that read it recompose when the delegate changes.
 */
internal val LocalSnackbarProvider =
    compositionLocalOf<SnackbarDelegate> { throw IllegalStateException("No SnackbarDelegate provided!") }
