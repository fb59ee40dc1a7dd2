/*
 * Builds the app's root screen and wires location tracking and permission prompts to a location
 * view model. MainView gets analytics, settings and sync objects from Koin and measures the window
 * size class. Inside a MaterialTheme it sets up a snackbar host, a permissions controller and a
 * metric-units flag mirrored from settings. It then hands all of these to Content inside a
 * Scaffold. EnableLocationTracking ties the view model to the current lifecycle, and
 * ShowPromptOnPermissionDenial opens a rationale dialog after a denial.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.permissions.compose.PermissionsControllerFactory
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.presenter.settings.SettingsConstants
import com.welvavex.presenter.settings.SettingsManagerInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import moe.tlaster.precompose.lifecycle.LifecycleOwner
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner
import org.koin.compose.getKoin

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun MainView() {
    val analytics: AnalyticsInterface = getKoin().get()
    val windowSizeClass: WindowSizeClass = calculateWindowSizeClass()

    MaterialTheme {
        // Snackbar related
        val snackbarHostState = remember { SnackbarHostState() }
        val coroutineScope = rememberCoroutineScope()
        // The delegate is not remembered, so it is rebuilt on each recomposition, but always
        // around the same remembered host state and coroutine scope.
        val snackbarDelegate = SnackbarDelegate(snackbarHostState, coroutineScope)
        // This is a Material 2 ScaffoldState. It is passed into Content, not to the Material 3
        // Scaffold below.
        val scaffoldState = rememberScaffoldState()

        val factory: PermissionsControllerFactory = rememberPermissionsControllerFactory()
        // Keyed on the factory, so a new controller is created only when the factory instance
        // changes.
        val controller: PermissionsController = remember(factory) { factory.createPermissionsController() }

        val settingsManager: SettingsManagerInterface = getKoin().get()
        val syncState: SyncState = getKoin().get()
        val syncManager: SyncInterface = getKoin().get()

        val isUseMetric = remember { mutableStateOf(false) }
        // The Unit key makes this effect start once for as long as MainView stays composed.
        // launchIn(this) ties the settings collection to the effect's scope, which is cancelled
        // when MainView leaves composition. Until the first emission, isUseMetric keeps its
        // initial false.
        LaunchedEffect(Unit) {
            settingsManager.getBooleanFlow(SettingsConstants.IsUseMetricDataBoolean,
                default = false).onEach {
                isUseMetric.value = it
            }.launchIn(this)
        }

        // The MutableState itself is passed to Content, so code there can both read and change the
        // dialog flag.
        var showAuthenticationDialog = remember { mutableStateOf(false) }

        // Safe-drawing insets pad the whole Scaffold. Content also receives the Scaffold's own
        // paddingValues for its inner layout.
        Scaffold(
            Modifier.padding(WindowInsets.safeDrawing.asPaddingValues()),
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState) { snackbarData: SnackbarData ->
                    Snackbar(snackbarData = snackbarData, containerColor = Color.Black, contentColor = Color.White, dismissActionContentColor = Color.Cyan)
                }
            },
            content = { paddingValues ->
                Content(
                    isUseMetric,
                    snackbarDelegate,coroutineScope,syncManager, syncState, scaffoldState,
                    controller,
                    analytics, windowSizeClass, showAuthenticationDialog, settingsManager,
                    paddingValues
                )
            }
        )
    }
}

@Suppress("FunctionName")
@Composable
private fun EnableLocationTracking(
    locationViewModel: LocationViewModel,
    tmmClient: TMMClient,
    settingsManager: SettingsManagerInterface
) {
    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the lifecycle owner. If the owner changes, onDispose runs for the old one first,
    // removing the observer and disabling tracking, before setup runs for the new owner.
    DisposableEffect(lifecycleOwner) {
        // Tracking is switched on before the view model starts observing the lifecycle. On dispose
        // the steps run in reverse: the observer is removed, then tracking is switched off.
        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
        lifecycleOwner.lifecycle.addObserver(locationViewModel)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(locationViewModel)
            locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(false))
        }
    }
}

@Composable
private fun ShowPromptOnPermissionDenial(
    locationViewModel: LocationViewModel,
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    scaffoldState: ScaffoldState,
    controller: PermissionsController
) {
    val locationPermissionState by locationViewModel.locationPermissionState.collectAsState()
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    // The checks run only while no dialog is shown, so an open dialog is not re-evaluated on each
    // recomposition.
    if (locationPermissionState == LocationPermissionState.Denied && !showPermissionMoreInfoDialog.value) {
        // The permanently-denied check comes first, and the rationale check runs only if it
        // returns false. Each check is called once to test and again to assign, so the flag
        // becomes true only when the second call also returns true.
        if(shouldShowControllerPermissionDeniedPermanentlyDialog(Permission.LOCATION)){
            showPermissionMoreInfoDialog.value = shouldShowControllerPermissionDeniedPermanentlyDialog(Permission.LOCATION)
        } else if(shouldShowControllerPermissionRequestRationaleDialog(Permission.LOCATION)){
            showPermissionMoreInfoDialog.value = shouldShowControllerPermissionRequestRationaleDialog(Permission.LOCATION)
        }
    }
    // Dismissing clears the flag. If the permission state is still Denied and a check still
    // returns true, the next recomposition sets the flag again and reopens the dialog.
    if (showPermissionMoreInfoDialog.value) {
        LocationPermissionRationaleDialog(
            modifier = Modifier,
            onDialogDismissed = {
                showPermissionMoreInfoDialog.value = false
            })
    }
}
