/*
 * Builds the app's root composable, which gets the navigator, sync service and settings from Koin,
 * provides several composition locals and lays out a Scaffold. The footer tab and the navigation
 * content share one haze state, so the footer blurs the screens drawn behind it. While the user is
 * logged in, every route change is checked against whitelistedScreens, and a sync that is in
 * progress is cancelled outside those routes. Two private composables cover location tracking and
 * a snackbar plus dialog flow for a denied location permission. Both take their view model, scope
 * and scaffold state as parameters.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.GlobalState
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.compose.matchesRouteIgnoringQuery
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationEvent
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.location.compose.BindLocationTrackerEffect
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.info
import com.welvavex.location.tmmv2.TMMClient
import com.welvavex.location.tmmv2.TMMComposable
import com.welvavex.location.tmmv2.TMMConfig
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner

import org.koin.compose.KoinContext
import org.koin.compose.koinInject

/**
 * Defaults to true where nothing provides it; being a static local, providing a new value
 * recomposes the whole subtree under the provider.
 */
var OnScreenKeyboardEnabled =
    staticCompositionLocalOf {
        true
    }

/**
 * Defaults to zero insets when no provider overrides it.
 */
val ModalBottomSheetWindowInsetsHack = staticCompositionLocalOf<WindowInsets> { WindowInsets(0.dp) }

/**
 * Defaults to false; MainView provides the user's metric setting from the settings flow.
 */
val isUseMetricValue =
    staticCompositionLocalOf {
        false
    }

/**
 * Reading this without a provider throws, so it must be read only below MainView's
 * CompositionLocalProvider.
 */
val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> { error("No SnackbarDelegate provided!") }

// Routes on which a running sync is allowed to continue
val whitelistedScreens =
    listOf(
        "/advance-locate-map-view",
        "/domain-item-map-view",
        "/capture-map-view",
        "/stand-alone-map-view",
        "/gis-feature-map-view",
        "/gis-feature-advance-locate-map-view",
        "/map-view/{domainItemId}?",
        "/activity-view",
        "/documents-properties-view",
        "/documents-view",
        "/module-split-view/{domainItemId}?",
        "/project-details",
        "/app-chooser",
        "/gis-feature-screen",
        "/module_detail/{isSingleApp}",
        "/settings",
        "/login"
    )

@Composable
fun MainView() {
    // Every koinInject call below depends on this Koin context being in scope.
    KoinContext {
        val navigator: Navigator = koinInject()
        val moduleSyncService: ModuleSyncService = koinInject()
        val syncInterface: SyncInterface = koinInject()

        // Holds NOTSTARTED until the service's flow first emits.
        val syncStatus by moduleSyncService.observeSyncStatus().collectAsState(SyncStatus.NOTSTARTED)
        // GlobalState.loggedIn is read during composition, so the sync watcher exists only if it
        // is true at that moment.
        if (GlobalState.loggedIn) {
            // Keyed on syncStatus, so each status change cancels the old collector and starts a
            // new one that captures the latest status.
            LaunchedEffect(syncStatus) {
                info("SYNC: MainView - syncStatus : $syncStatus")
                // Suspends for the effect's lifetime; passing this effect's scope means pending
                // checks are cancelled when the status changes.
                navigator.currentScreen.collect { currentScreen ->
                    cancelAutoSyncIfNotWhitelisted(this, syncStatus, currentScreen?.currentScreenRoute, syncInterface)
                }
            }
        }

        val scaffoldState = rememberScaffoldState()
        val insets = MaterialTheme.hazeStyle(MaterialTheme.colors.isLight, false, padding = PaddingValues(0.dp))
        val hazeState1 = com.welvavex.kmp.compose.ui.theme.rememberHazeState()
        // rememberUpdatedState keeps the provided delegate current if the injected instance
        // changes between compositions.
        val provider by rememberUpdatedState(koinInject<SnackbarDelegate>())
        // Gets the settings-dialog callback from Koin by its function type (a Boolean plus a
        // Boolean callback).
        val showSettingsDialog = koinInject<(Boolean, (Boolean) -> Unit) -> Unit>()
        val settingsManager: SettingsManagerInterface = koinInject()

        // The metric value starts as false and updates when getUseMetric emits.
        CompositionLocalProvider(
            LocalSnackbarProvider provides provider,
            SnackbarDelegateKey1 provides showSettingsDialog,
            com.welvavex.presenter.settings.SettingsDelegateKey provides koinInject(),
            isUseMetricValue provides settingsManager.getUseMetric().collectAsState(false).value
        ) {
            Scaffold(
                scaffoldState = scaffoldState,
                modifier =
                    Modifier.background(
                        color =
                            colorResource(
                                MainRes.colors.appBackground.value
                            )
                    ),
                bottomBar = {
                    val currentRoute = navigator.currentScreen.collectAsState(null).value
                    val showFooterTab =
                        remember(currentRoute) {
                            // A null route or a route without showFooterTab hides the footer, for
                            // example while the first screen is still loading.
                            currentRoute?.showFooterTab == true
                        }

                    AnimatedVisibility(showFooterTab) {
                        // Collected again inside the footer, so FooterTab gets the live status
                        // even when the top-level effect is not running.
                        val syncStatus by moduleSyncService.observeSyncStatus().collectAsState(
                            initial = SyncStatus.NOTSTARTED
                        )
                        // Shows 0 pending uploads until the count flow emits.
                        val pendingUploadCount by moduleSyncService.observePendingUploadItemsCount()
                            .collectAsState(0)

                        // The footer is a haze child of hazeState1, so it blurs the content marked
                        // as the haze source in the Box below.
                        FooterTab(
                            modifier = Modifier.hazeChild(hazeState1, { insets }),
                            navigator = navigator,
                            syncStatus = syncStatus,
                            pendingUploadCount = pendingUploadCount,
                            currentRoute = currentRoute
                        )
                    }
                }
            ) {
                // This Box is the blur source, and its children are what the footer and request
                // toasts blur.
                Box(
                    modifier =
                        Modifier
                            // Setup our source (views who will be blurred)
                            .haze(
                                source = hazeState1
                            )
                ) {
                    // The background drawable follows the theme: dark colours give
                    // background_dark, light colours give background_light.
                    Navigation(
                        navigator = navigator,
                        audioManager = koinInject(),
                        backgroundImage = if (!MaterialTheme.colors.isLight) MainRes.drawables.background_dark.value else MainRes.drawables.background_light.value,
                        requestToastModifier = Modifier.hazeChild(hazeState1, { insets })
                    )
                    // Drawn after Navigation inside the same Box, so the key handler is composed
                    // with the navigation content.
                    LocalKeyCaptureProvider.current.KeyCaptureHandler()
                }

                // VersionChecker.updateNeeded is read during composition, and while it is true the
                // update dialog stays on screen.
                if (VersionChecker.updateNeeded) {
                    UpdateAppDialog(onConfirm = {
                        VersionChecker.downloadAppUpdate()
                    })
                }
            }
        }

        // The locale stays "en" until the language setting emits, then SetLocale is applied with
        // the stored value.
        val lang by settingsManager.getLanguage().collectAsState("en")
        SetLocale(lang)
    }
}

/**
 * Decides per route emission whether a running sync must stop.
 */
private fun cancelAutoSyncIfNotWhitelisted(
    coroutineScope: CoroutineScope,
    syncStatus: SyncStatus,
    currentScreenRoute: String?,
    syncManager: SyncInterface
) {
    // Gives up if the user logged out after the effect started.
    if (!GlobalState.loggedIn) {
        return
    }

    // A null route cannot be checked against the whitelist, so a running sync continues.
    if (currentScreenRoute == null) {
        return
    }

    // Runs on Dispatchers.Default in the given scope. For example, route "/settings" matches an
    // entry and the sync continues, while a route matching no entry with status INPROGRESS leads
    // to cancelSync.
    coroutineScope.launch(Dispatchers.Default) {
        // cancel sync only when the user is outside the whitelisted screens and sync status is INPROGRESS
        if (whitelistedScreens.none { it.matchesRouteIgnoringQuery(currentScreenRoute) }
            && syncStatus == SyncStatus.INPROGRESS
        ) {
            info("SYNC: MainView - currentScreen $currentScreenRoute is not whitelisted so, cancelAutoSync is triggered")
            syncManager.cancelSync()
        }
    }
}

/**
 * Binds the location tracker and enables tracking while this composable is on screen, and starts
 * TMM when the setting allows it.
 */
@Composable
private fun enableLocationTracking(
    locationViewModel: LocationViewModel,
    tmmClient: TMMClient,
    settingsManager: SettingsManagerInterface
) {
    BindLocationTrackerEffect(locationViewModel.bindable)

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. Tracking is enabled and the view model observes the lifecycle.
    // On dispose or owner change, tracking is disabled and the observer removed, so one observer
    // stays registered per owner.
    DisposableEffect(lifecycleOwner) {
        locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(true))
        lifecycleOwner.lifecycle.addObserver(locationViewModel)
        onDispose {
            locationViewModel.raiseEvent(LocationEvent.EnableLocationTrackingEvent(false))
            lifecycleOwner.lifecycle.removeObserver(locationViewModel)
        }
    }

    // Starts false, so TMM is not composed until the setting emits true.
    val useTMMState = remember { mutableStateOf(false) }
    // Collects for as long as this composable stays composed, and each emission updates
    // useTMMState.
    LaunchedEffect(Unit) {
        settingsManager.getUseWelvavexMobileManager()
            .collect { useTMMState.value = it }
    }

    // TMMComposable leaves the composition whenever the setting turns false.
    if (useTMMState.value) {
        TMMComposable(
            "YOUR_TMM_APP_ID",
            remember(tmmClient) {
                { result: DataResult<TMMConfig> ->
                    info("TMM: Initialization Result: ${result.data}")
                    // Whatever config the initialization result carries is stored on the client.
                    tmmClient.config = result.data
                }
            }
        )
    }
}

/**
 * Shows a snackbar when location permission is not granted, and from its action either re-requests
 * tracking or explains how to re-enable the permission.
 */
@Composable
private fun showPromptOnPermissionDenial(
    locationViewModel: LocationViewModel,
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    scaffoldState: ScaffoldState,
    controller: PermissionsController
) {
    // The view model's permission state, read here and again in the snackbar action.
    val locationPermissionState =
        locationViewModel.locationPermissionState.collectAsState()

    // Set only by the snackbar action for DeniedAlways, and cleared by either dialog button.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    // Resolved during composition because text() is used outside the effect.
    val permissionDisabledMessage = SharedRes.strings.snackbar_location_disabled_message.text()
    val permissionGranted = locationPermissionState.value == LocationPermissionState.Granted
    // This runs when the granted state changes, so showSnackbar is called once each time
    // permission stops being Granted.
    LaunchedEffect(permissionGranted) {
        if (!permissionGranted) {
            snackbarDelegate.showSnackbar(
                permissionDisabledMessage
            )
        } else {
            // When permission returns to Granted, any snackbar still showing is dismissed through
            // the scaffold's host state.
            coroutineScope.launch {
                scaffoldState.snackbarHostState
                    .currentSnackbarData
                    ?.dismiss()
            }
        }
    }

    // This dialog explains that the permission has to be changed in the app's settings.
    if (showPermissionMoreInfoDialog.value) {
        GenericDialog(
            versionName = "",
            genericDialogProperties =
                GenericDialogProperties(
                    dialogTitle =
                        SharedRes.strings.dialog_location_disabled_title
                            .text(),
                    dialogMessage =
                        SharedRes.strings.dialog_location_disabled_message
                            .text(),
                    confirmButtonText =
                        SharedRes.strings.dialog_location_disabled_negative
                            .text(),
                    dismissButtonText =
                        SharedRes.strings.dialog_location_disabled_positive
                            .text()
                ),
            onDismiss = remember { { showPermissionMoreInfoDialog.value = false } },
            onConfirm =
                remember(controller) {
                    {
                        // Opens the system settings for the app, then closes the dialog.
                        controller.openAppSettings()
                        showPermissionMoreInfoDialog.value = false
                    }
                }
        )
    }

    // The snackbar's action follows the permission state at the moment of the tap.
    PermissionDisabledSnackbar(
        scaffoldSnackbarHostState = scaffoldState.snackbarHostState,
        onSnackbarAction =
            remember(coroutineScope, locationViewModel) {
                {
                    coroutineScope.launch {
                        // DeniedAlways shows the settings dialog, because asking again would not
                        // bring up a prompt. Any other non-granted state raises the enable event
                        // again.
                        when (locationPermissionState.value) {
                            LocationPermissionState.DeniedAlways -> {
                                showPermissionMoreInfoDialog.value = true
                            }

                            else -> {
                                locationViewModel.raiseEvent(
                                    LocationEvent.EnableLocationTrackingEvent(
                                        enabled = true
                                    )
                                )
                            }
                        }
                    }
                }
            }
    )
}
