/*
 * Builds the app's root screen and its shared state. mainViewContent creates the snackbar host,
 * scaffold state and permissions controller, resolves the settings and sync services from Koin,
 * and keeps the metric-units setting in a state. That state is threaded through scaffoldContent
 * and preComposeContent, which wraps the tree in PreComposeApp, publishes the flag through
 * isUseMetricValue and hands off to preComposeAppContent. The private helpers tie location
 * tracking to a disposable effect, read the location permission state and close the permission
 * dialog.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import moe.tlaster.precompose.PreComposeApp
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.lifecycle.LifecycleOwner
import org.koin.compose.getKoin

// Tells the composition whether metric units are in use.
val isUseMetricValue: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Only remembered objects keep their identity across recompositions; everything else here is
 * rebuilt each time this runs.
 */
@Composable
private fun mainViewContent(
    analytics: AnalyticsInterface,
    windowSizeClass: WindowSizeClass,
) {
    val snackbarHostState = remember {
        SnackbarHostState()
    }
    val coroutineScope = rememberCoroutineScope()
    // The delegate is not remembered, so a new one is built on each recomposition, but it always
    // wraps the same remembered host state and coroutine scope.
    val snackbarDelegate = SnackbarDelegate(snackbarHostState, coroutineScope)
    val scaffoldState = rememberScaffoldState()
    val controllerFactory = rememberPermissionsControllerFactory()
    // Keyed on the factory, so a new controller is created only when a different factory instance
    // arrives.
    val controller = remember(controllerFactory) {
        controllerFactory.createPermissionsController()
    }
    // Each lookup goes to the Koin container on every recomposition. These calls fail at runtime
    // if no matching definition is registered.
    val settingsManager = getKoin().get<SettingsManagerInterface>()
    val syncState = getKoin().get<SyncState>()
    val syncManager = getKoin().get<SyncInterface>()
    // Stays false until the settings flow emits its first value, so the first frames render as
    // non-metric.
    val isUseMetric = remember { mutableStateOf(false) }
    // A Unit key starts the collection once when this enters the composition and cancels it when
    // it leaves. Each emitted setting overwrites the state and recomposes its readers.
    LaunchedEffect(Unit) {
        settingsManager.getUseMetric().collect {
            isUseMetric.value = it
        }
    }
    val showAuthenticationDialog = remember {
        mutableStateOf(false)
    }

    // Padding by the safeDrawing insets keeps the content and the snackbar clear of system bars
    // and cutouts.
    Scaffold(
        modifier = Modifier.padding(WindowInsets.safeDrawing.asPaddingValues()),
        snackbarHost = { snackbarHostContent(snackbarDelegate, snackbarHostState) }
    ) {
        // The trailing lambda's parameter is the scaffold's inner padding.
        scaffoldContent(isUseMetric, snackbarDelegate, coroutineScope, syncManager, syncState, scaffoldState, controller, analytics, windowSizeClass, showAuthenticationDialog, settingsManager, it)
    }
}

@Composable
private fun scaffoldContent(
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
    // Running the rest of the tree inside PreComposeApp gives koinViewModel in preComposeContent
    // the PreCompose environment it needs.
    PreComposeApp() {
        preComposeContent(isUseMetric, snackbarDelegate, coroutineScope, syncManager, syncState, scaffoldState, controller, analytics, windowSizeClass, showAuthenticationDialog, settingsManager)
    }
}

@Composable
private fun preComposeContent(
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
    settingsManager: SettingsManagerInterface
) {
    val viewModel = koinViewModel(vmClass = MainViewModel::class)
    // The State object itself is passed down, so the callee reads the latest keyboard flag
    // whenever it recomposes.
    val onScreenKeyboardEnabled = viewModel.onScreenKeyboardEnabled.collectAsState()

    // Because the local is static, a change to the metric flag recomposes the whole provided
    // subtree. Readers outside this provider get the default false.
    CompositionLocalProvider(
        isUseMetricValue provides isUseMetric.value,
    ) {
        preComposeAppContent(onScreenKeyboardEnabled, snackbarDelegate, coroutineScope, syncManager, syncState, scaffoldState, controller, analytics, windowSizeClass, showAuthenticationDialog, settingsManager)
    }
}

// Turns location tracking on and observes the lifecycle until the effect leaves the composition.
private fun DisposableEffectScope.enableLocationTrackingEffect(
    locationViewModel: LocationViewModel,
    lifecycleOwner: LifecycleOwner
): DisposableEffectResult {
    locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
    lifecycleOwner.lifecycle.addObserver(locationViewModel)
    // Disposal undoes the setup in reverse order. The observer is removed before tracking is
    // switched off.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(locationViewModel)
        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(false))
    }
}

private fun currentLocationPermissionState(
    locationPermissionStateDelegate: State<LocationPermissionState>
): LocationPermissionState {
    // If this runs during composition, the read subscribes the calling scope to later permission
    // changes.
    return locationPermissionStateDelegate.value
}

private fun onPermissionMoreInfoDismissed(
    showPermissionMoreInfoDialog: MutableState<Boolean>,
    permission: String
) {
    // Clearing the flag hides the dialog for every composable that reads this state.
    showPermissionMoreInfoDialog.value = false
}
