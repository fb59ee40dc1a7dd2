/*
 * Holds helper pieces for the main view. Composables show a location-permission snackbar with a
 * follow-up dialog, a default snackbar tied to a SnackbarDelegate, and an attachments screen that
 * logs a screen view. Plain functions wrap Navigator for plain, single-top and pop-to-first moves,
 * or go back when the route is empty. navigateWithAutoSync runs an auto-sync check before each
 * navigation; that check passes the current sync status and the route to
 * cancelAutoSyncIfNotWhitelisted.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

/**
 * Reading this local with no provider above it throws IllegalStateException with this message, so
 * callers must be composed under a SnackbarDelegate provider.
 */
internal val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> { error("No SnackbarDelegate provided!") }

/**
 * Entries are route templates with the {isSingleApp} placeholder left unfilled, the same literal
 * form compared in navigateWithAutoSync.
 */
internal val whitelistedScreens = listOf("/module_detail/{isSingleApp}", "/module_detail/{isSingleApp}")

@Composable
private fun showPromptOnPermissionDenial(locationViewModel: LocationViewModel, snackbarDelegate: SnackbarDelegate, coroutineScope: CoroutineScope, scaffoldState: ScaffoldState, controller: PermissionsController) {
    // Check if location permission is already granted and if not show snackbar to get permission
    val locationPermissionState = locationViewModel.locationPermissionState.collectAsState()
    // Remembered so the dialog's open flag survives recomposition; it starts false and only the
    // Denied action sets it to true.
    var showPermissionMoreInfoDialog = remember { mutableStateOf(false) }

    // Show the snackbar if location is disabled and dismiss it if enabled
    if(locationPermissionState.value != LocationPermissionState.Granted)
    {
        // Any state other than Granted shows the snackbar, including Unknown, Denied and
        // DeniedAlways.
        snackbarDelegate.showSnackbar(
            message = text(SharedRes.strings.snackbar_location_disabled_message),
        )
    } else {
        // Nothing is dismissed when the host has no current snackbar, because the safe call skips
        // the null case.
        coroutineScope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    if(showPermissionMoreInfoDialog.value) {
        // Dismissing and confirming both clear the flag; confirming first opens app settings
        // through the permissions controller.
        GenericDialog(
            tag = "",
            properties = GenericDialogProperties(
                title = text(SharedRes.strings.dialog_location_disabled_title),
                message = text(SharedRes.strings.dialog_location_disabled_message),
                positiveButtonText = text(SharedRes.strings.dialog_location_disabled_positive),
                negativeButtonText = text(SharedRes.strings.dialog_location_disabled_negative),
            ),
            onDismiss = {
                showPermissionMoreInfoDialog.value = false
            },
            onPositive = {
                controller.openAppSettings()
                showPermissionMoreInfoDialog.value = false
            }
        )
    }

    PermissionDisabledSnackbar(
        snackbarHostState = scaffoldState.snackbarHostState,
        onPermissionActionClicked = {
            coroutineScope.launch {
                // The state is read when the action is clicked, so the branch follows the latest
                // collected value.
                val permissionState = locationPermissionState.value

                when (permissionState) {
                    // Unknown means the permission has not been asked yet, so a request is made
                    // instead of opening settings.
                    LocationPermissionState.Unknown -> {
                        // Handle location permission not asked
                        locationViewModel.requestLocationPermission()
                    }
                    LocationPermissionState.Denied -> {
                        // Show Dialog for more info on top of snackbar
                        showPermissionMoreInfoDialog.value = true
                    }
                    // Settings open through the view model here, while the dialog uses the
                    // controller.
                    LocationPermissionState.DeniedAlways -> {
                        locationViewModel.openAppSettings()
                    }
                    else -> {
                        // Do nothing for now
                    }
                }
            }
        }
    )
}

@Composable
private fun mainViewSnackbar(snackbarDelegate: SnackbarDelegate, snackbarHostState: SnackbarHostState) {
    // Dismissing calls hideSnackbar on the same delegate that supplies the snackbar.
    DefaultSnackbar(
        snackbarDelegate,
        snackbarHostState = snackbarHostState,
        onDismiss = { snackbarDelegate.hideSnackbar() },
    )
}

private fun autoSyncCheck(coroutineScope: CoroutineScope, syncState: SyncState, syncManager: SyncInterface, route : String) {
    // The sync status value is read once, at call time, and passed on with the route.
    cancelAutoSyncIfNotWhitelisted(
        coroutineScope,
        syncState.syncStatus.value,
        route,
        syncManager
    )
}

private fun goBackOrNavigate(navigator: Navigator, it: String) {
    // An empty route goes back one entry; any non-empty route is pushed as given.
    if (it.isEmpty())
        navigator.goBack()
    else
        navigator.navigate(it)
}

private fun navigateSingleTop(navigator: Navigator, it: String) {
    // With launchSingleTop, no second copy is pushed when the route is already on top.
    navigator.navigate(it, NavOptions(launchSingleTop = true))
}

private fun navigateAndPopToFirst(navigator: Navigator, it: String) {
    // Pops the back stack up to its first entry while navigating, also in single-top mode.
    navigator.navigate(it, NavOptions(launchSingleTop = true, popUpTo = PopUpTo.First()))
}

@Composable
private fun attachmentsScreen(analytics: AnalyticsInterface, defaultOnBack: () -> Unit, backStackEntry: BackStackEntry) {
    // Keyed on backStackEntry, so the view is logged once per entry, not on each recomposition.
    LaunchedEffect(backStackEntry) { analytics.screenView(screenName = ScreenName.Attachments, args = mapOf()) }
    AttachmentsScreen.Content(
        onBack = defaultOnBack,
    )
}

private fun navigateWithAutoSync(
    checkAutoSyncOnNavigate: (route: String) -> Unit,
    defaultOnNavigate: (route: String) -> Unit,
    route: String,
) {
    // The auto-sync check runs before any navigation, on every call.
    checkAutoSyncOnNavigate(route)

    // Both branches make the same call, so the module-detail route navigates like any other.
    if (route == "/module_detail/{isSingleApp}") {
        defaultOnNavigate(route)
    } else {
        defaultOnNavigate(route)
    }
}
