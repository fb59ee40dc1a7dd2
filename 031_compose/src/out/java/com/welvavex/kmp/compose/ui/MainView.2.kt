/*
 * Shows a location-permission prompt and routes navigation requests for the main view. The
 * composable collects the permission state from the view model and shows a snackbar while the
 * permission is not granted. The snackbar's action and a settings dialog share one remembered
 * flag. The route helpers first run the auto-sync check on the target route, then pass the route
 * to either the default navigate callback or the single-top one. The bottom-sheet handlers do
 * nothing.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncState
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.compose.ui.screens.LocationViewModel
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The default factory throws, so reading this local where no SnackbarDelegate is provided fails at
 * runtime instead of yielding a delegate.
 */
val LocalSnackbarProvider = compositionLocalOf<SnackbarDelegate> {
    error("No SnackbarDelegate provided!")
}

val whitelistedScreens: List<String> =
    listOf(Screens.MODULE_DETAIL, Screens.MODULE_SYNC, Screens.APP_WELCOME_SCREEN)

@Composable
private fun ShowPromptOnPermissionDenial(
    locationViewModel: LocationViewModel,
    snackbarDelegate: SnackbarDelegate,
    coroutineScope: CoroutineScope,
    scaffoldState: ScaffoldState,
    controller: PermissionsController
) {
    // collectAsState recomposes whenever the view model's permission state changes. The delegated
    // value keys the effect below and is passed to the snackbar action.
    val locationPermissionState by locationViewModel.locationPermissionState.collectAsState()
    // remember keeps the flag across recompositions. The state object itself, not its value, is
    // handed to showPermissionDeniedSnackbar, so that call can change it.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }

    // Because the effect is keyed on the permission state, it reruns once per state change rather
    // than on every recomposition.
    LaunchedEffect(locationPermissionState) {
        // Every state other than Granted counts as disabled and shows the message.
        if (locationPermissionState != LocationPermissionState.Granted) {
            snackbarDelegate.showSnackbar(text(SharedRes.strings.snackbar_location_disabled_message))
        } else { // hide it
            // The ?. does nothing when no snackbar is shown. Whatever snackbar is current is
            // dismissed, not only the permission one.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    // The dialog is composed only while the flag is true, so either button closes it by clearing
    // the flag.
    if (showPermissionMoreInfoDialog.value) {
        GenericDialog(
            inputText = "",
            properties = GenericDialogProperties(
                title = text(SharedRes.strings.dialog_location_disabled_title),
                message = text(SharedRes.strings.dialog_location_disabled_message),
                positiveAction = text(SharedRes.strings.dialog_location_disabled_positive),
                negativeAction = text(SharedRes.strings.dialog_location_disabled_negative)
            ),
            onNegativeClick = {
                showPermissionMoreInfoDialog.value = false
            },
            onPositiveClick = {
                controller.openAppSettings()
                showPermissionMoreInfoDialog.value = false
            }
        )
    }

    // The action runs in the passed coroutine scope because the click callback itself is not a
    // coroutine. It captures the permission state value from the latest recomposition.
    PermissionDisabledSnackbar(
        snackbarHostState = scaffoldState.snackbarHostState,
        onSnackbarActionClick = {
            coroutineScope.launch {
                showPermissionDeniedSnackbar(
                    showPermissionMoreInfoDialog,
                    locationViewModel,
                    locationPermissionState
                )
            }
        }
    )
}
/**
 * Reads the sync status value once, at call time, and forwards it with the route. It does not
 * subscribe to later changes.
 */
private fun cancelAutoSyncOnNavigate(
    coroutineScope: CoroutineScope,
    syncState: SyncState,
    syncManager: SyncInterface,
    route: String
) {
    cancelAutoSyncIfNotWhitelisted(
        coroutineScope = coroutineScope,
        syncStatus = syncState.syncStatus.value,
        currentScreenRoute = route,
        syncManager = syncManager
    )
}

private fun navigateToModuleDetail(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String
) {
    checkAutoSyncOnNavigate(route)
    // Both branches call defaultOnNavigate with the same route.
    when (route) {
        "/module_detail/{isSingleApp}" -> defaultOnNavigate(route)
        else -> defaultOnNavigate(route)
    }
}

private fun navigateToLogin(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    it: String) {
    checkAutoSyncOnNavigate(it)
    // Only "/login" goes single-top. For example, "/login" calls
    // defaultOnNavigateLaunchSingleTop("/login"), while "/home" calls defaultOnNavigate("/home").
    when (it) {
        "/login" -> {
            defaultOnNavigateLaunchSingleTop(it)
        }
        else -> defaultOnNavigate(it)
    }
}

private fun checkAndNavigate11(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    it: String) {
    // The sync check runs before navigation, so it sees the target route rather than the current
    // one.
    checkAutoSyncOnNavigate(it)
    defaultOnNavigate(it)
}

private fun checkAndNavigate12(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    it: String) {
    checkAutoSyncOnNavigate(it)
    defaultOnNavigate(it)
}

// Bottom sheet content changes need no handling.
private fun bottomSheetChanged13(it: BottomSheetContent) {
}

private fun bottomSheetChanged14(it: BottomSheetContent) {
}

private fun bottomSheetChanged15(it: BottomSheetContent) {
}

private fun bottomSheetChanged17(it: BottomSheetContent) {
}

private fun bottomSheetChanged18(it: BottomSheetContent) {
}

private fun bottomSheetChanged19(it: BottomSheetContent) {
}

private fun bottomSheetChanged20(it: BottomSheetContent) {
}

private fun checkAndNavigate21(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    it: String) {
    checkAutoSyncOnNavigate(it)
    defaultOnNavigate(it)
}

private fun bottomSheetChanged22(content: BottomSheetContent) {
}

/**
 * "/home" is navigated single-top. "/module_detail/{isSingleApp}" and every other route use the
 * default callback.
 */
private fun navigateHomeOrModuleDetail(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit, it: String) {
    checkAutoSyncOnNavigate(it)
    when (it) {
        "/home" -> defaultOnNavigateLaunchSingleTop(it)
        "/module_detail/{isSingleApp}" -> defaultOnNavigate(it)
        else -> defaultOnNavigate(
            it
        )
    }
}

private fun checkAndNavigate26(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    it: String) {
    // As in the other helpers, the check precedes the default navigation.
    checkAutoSyncOnNavigate(it)
    defaultOnNavigate(it)
}
