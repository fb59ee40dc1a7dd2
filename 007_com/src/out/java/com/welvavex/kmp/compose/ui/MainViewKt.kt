/*
 * Wires up shared pieces of the main Compose view: a composition local for the snackbar delegate,
 * a snackbar host, a location-permission prompt, navigation helpers and the attachments scene.
 * Permission state flows from the view model's state flow into an effect that shows or dismisses a
 * snackbar. The snackbar's more-info action opens a dialog that can send the user to app settings.
 * The navigation helpers wrap the Navigator with different back-stack options, and route changes
 * pass through an auto-sync check that can cancel a running sync.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.DefaultSnackbar
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.AttachmentsScreen
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

public val whitelistedScreens: List<String> = listOf()

/**
 * There is no default value, so reading this local without a provider above it in the composition
 * throws IllegalStateException.
 */
public val LocalSnackbarProvider: ProvidableCompositionLocal<SnackbarDelegate> =
    compositionLocalOf {
    error("No SnackbarDelegate provided!")
}

@Composable
private fun mainViewSnackbarHost(
    snackbarDelegate: SnackbarDelegate,
    snackbarHostState: SnackbarHostState,
) {
    DefaultSnackbar(
        onDismiss = remember(snackbarDelegate) {{ snackbarDelegate.hideSnackbar() }},
        snackbarDelegate = snackbarDelegate,
        snackbarHostState = snackbarHostState,
    )
}

@Composable
private fun showPromptOnPermissionDenial(
    locationViewModel: LocationViewModel,
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    scaffoldState: ScaffoldState,
    controller: PermissionsController,
) {
    val locationPermissionStateDelegate = locationViewModel.locationPermissionState.collectAsState()
    // Local flag that controls whether the more-info dialog is shown; it survives recomposition
    // but is reset when this composable leaves the composition.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }

    // Restarts each time the permission state changes, so a snackbar appears on every change to a
    // non-granted state, and the current snackbar is dismissed once permission is granted.
    LaunchedEffect(locationPermissionStateDelegate.value) {
        if (locationPermissionStateDelegate.value != LocationPermissionState.Granted) {
            snackbarDelegate.showSnackbar(
                message = text(SharedRes.strings.snackbar_location_disabled_message),
            )
        } else {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    if (showPermissionMoreInfoDialog.value) {
        GenericDialog(
            text = "",
            dialogProperties = GenericDialogProperties(
                title = text(SharedRes.strings.dialog_location_disabled_title),
                message = text(SharedRes.strings.dialog_location_disabled_message),
                positiveButtonLabel = text(SharedRes.strings.dialog_location_disabled_positive),
                negativeButtonLabel = text(SharedRes.strings.dialog_location_disabled_negative),
            ),
            onDismiss = remember { { showPermissionMoreInfoDialog.value = false } },
            positiveCallback = remember(controller) {
                {
                    // App settings are opened before the dialog flag is cleared, so the dialog
                    // closes whatever the user then does in settings.
                    controller.openAppSettings()
                    showPermissionMoreInfoDialog.value = false
                }
            },
        )
    }

    PermissionDisabledSnackbar(
        snackbarHostState = scaffoldState.snackbarHostState,
        onMoreInfo = remember(coroutineScope, locationPermissionStateDelegate, locationViewModel) {
            {
                // Checks the permission again when the user taps, so the dialog is skipped if
                // permission was granted after the snackbar appeared.
                coroutineScope.launch {
                    if (locationPermissionStateDelegate.value != LocationPermissionState.Granted) {
                        showPermissionMoreInfoDialog.value = true
                    }
                }
            }
        },
    )
}

// Stops a running auto sync when the new route is not one of the whitelisted screens.
private fun onScreenRouteChanged(
    coroutineScope: CoroutineScope,
    syncState: SyncState,
    syncManager: SyncInterface,
    route: String,
) {
    // Passes the sync status as it is read at call time, not a value that stays current.
    cancelAutoSyncIfNotWhitelisted(coroutineScope, syncState.syncStatus.value, route, syncManager)
}

// An empty route means "go back".
private fun navigateOrGoBack(navigator: Navigator, route: String) {
    // For example, a route of "" calls goBack, while "/home" navigates to that route.
    if (route.isEmpty()) {
        navigator.goBack()
    } else {
        navigator.navigate(route)
    }
}

private fun navigateSingleTop(navigator: Navigator, route: String) {
    // Single-top navigation does not stack a second copy of a route that is already on top of the
    // back stack.
    navigator.navigate(route, NavOptions(launchSingleTop = true))
}

// Pops the back stack up to its first entry before navigating.
private fun navigateClearingBackStack(navigator: Navigator, route: String) {
    navigator.navigate(
        route,
        NavOptions(
            launchSingleTop = true,
            popUpTo = PopUpTo.First(),
        ),
    )
}

@Composable
private fun attachmentsScene(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    // Keyed on the back-stack entry, so the screen-view event is sent once for each entry rather
    // than on every recomposition.
    LaunchedEffect(backStackEntry) {
        analytics.screenView(
            ScreenName.Attachments,
            emptyMap(),
        )
    }
    AttachmentsScreen.Content(onDismiss = defaultOnBack)
}

private fun onNavigateWithAutoSyncCheck(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    // The auto-sync check runs for every route before any navigation, and whichever when branch
    // matches then passes the route on to defaultOnNavigate unchanged.
    checkAutoSyncOnNavigate(route)
    when (route) {
        "/module_detail/{isSingleApp}" -> {
            defaultOnNavigate(route)
        }
        else ->  {
            defaultOnNavigate(route)
        }
    }
}
