/*
 * Renders one settings sub-screen: a scaffold with an optional top-bar title, a lazy list of
 * sub-items and a snackbar host, plus a location-permission dialog. Two snackbar sources share one
 * host state. One is a permission warning tied to the location status screen; the other is a
 * message carried in the UI state. User actions leave only through onSettingsEvent or the
 * permissions controller, and the composable itself keeps only dialog-visibility flags. The window
 * width class sets both the side padding and where the title is drawn.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarResult
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Both State parameters are read during composition, so changes to them recompose the screen. A
 * null locationPermissionState counts as not granted, so the location status screen still shows
 * the warning.
 */
@Composable
fun SettingsSubView(
    uiState: State<SettingsUiState>,
    locationPermissionState: State<LocationPermissionState>? = null,
    title: String,
    items: List<SettingsSubItem>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    windowSize: WindowWidthSizeClass
) {
    // Compact and any other unlisted class get no side padding. The same value pads both the top
    // bar and the list; for example, Medium gives 30.dp on each side.
    val horizontalPadding = when (windowSize) {
        WindowWidthSizeClass.Medium -> 30.dp
        WindowWidthSizeClass.Expanded -> 50.dp
        else -> 0.dp
    }
    // At Compact width the title goes into the top app bar. Wider widths render it as the first
    // list row instead.
    val showTitleInTopAppBar = windowSize == WindowWidthSizeClass.Compact
    val scaffoldState = rememberScaffoldState()
    val factory = rememberPermissionsControllerFactory()
    // The controller is recreated only when the factory instance changes. It is used only to open
    // the app settings from the dialog.
    val controller = remember(factory) { factory.createPermissionsController() }
    // Set by the snackbar's more-info action and cleared by either dialog button.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    val confirmClearCacheDialog = remember { mutableStateOf(false) }

    // Without location permission the location status screen shows an indefinite snackbar;
    // otherwise any snackbar still on screen is dismissed.
    if (locationPermissionState?.value != LocationPermissionState.Granted &&
        uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen
    ) {
        // The effect runs again only when the permission state or the screen changes.
        LaunchedEffect(locationPermissionState?.value, uiState.value.currentScreen) {
            // Any snackbar already on screen is dismissed first, so the warning is not queued
            // behind it. showSnackbar suspends until its snackbar is dismissed, its action is
            // tapped, or this effect is cancelled by a key change.
            scaffoldState.snackbarHostState.apply {
                currentSnackbarData?.dismiss()
                val result = showSnackbar(
                    message = text(SharedRes.strings.snackbar_location_disabled_message),
                    actionLabel = if (locationPermissionState?.value == LocationPermissionState.Denied) {
                        // Denied offers a retry. Any other non-granted state, including null,
                        // offers more info instead.
                        text(SharedRes.strings.snackbar_location_disabled_action_retry)
                    } else {
                        text(SharedRes.strings.snackbar_location_disabled_action_more_info)
                    },
                    duration = SnackbarDuration.Indefinite
                )
                // Retry asks for the permission again; more info opens the dialog below.
                if (result == SnackbarResult.ActionPerformed) {
                    // The state is read again after the snackbar returns, so the branch follows
                    // the current value rather than the one that chose the label.
                    if (locationPermissionState?.value == LocationPermissionState.Denied) {
                        onSettingsEvent(SettingsEvent.EnableLocationTrackingEvent(true))
                    } else {
                        showPermissionMoreInfoDialog.value = true
                    }
                }
            }
        }
    } else {
        // Keyed on Unit, this runs once each time this branch enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    // Blank messages are skipped. Because the effect is keyed on the text, the same message does
    // not show again until the key changes.
    if (uiState.value.snackbarMessage.isNotBlank()) {
        LaunchedEffect(uiState.value.snackbarMessage) {
            val result = scaffoldState.snackbarHostState.showSnackbar(uiState.value.snackbarMessage)
            // Only a dismissal, not an action tap, sends a no-argument ShowSnackbar event back
            // through the callback.
            if (result == SnackbarResult.Dismissed) {
                onSettingsEvent.invoke(SettingsEvent.ShowSnackbar())
            }
        }
    }

    // The test tag lets UI tests locate the sub-screen.
    Scaffold(
        modifier = Modifier
            .kmpTestTag("settingsSubScreen")
            .background(ModusTheme.colors.surface),
        scaffoldState = scaffoldState,
        topBar = {
            if (showTitleInTopAppBar) {
                TopAppBar(
                    title = { Text(text = title) },
                    modifier = Modifier.padding(horizontal = horizontalPadding)
                )
            }
        },
        snackbarHost = {
            SnackbarHost(hostState = it)
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = horizontalPadding)
        ) {
            if (!showTitleInTopAppBar) {
                item { Text(text = title) }
            }
            // Each row receives the whole uiState and the same callback, so rows read and change
            // settings through the same paths this screen uses.
            items(items) { item ->
                SettingsSubItemView(
                    item = item,
                    uiState = uiState,
                    onSettingsEvent = onSettingsEvent
                )
            }
        }
        // Both buttons close the dialog; the positive one opens the app settings first.
        if (showPermissionMoreInfoDialog.value) {
            // The dialog is drawn inside the scaffold content, above the list.
            GenericDialog(
                value = "",
                dialogProperties = GenericDialogProperties(
                    title = text(SharedRes.strings.dialog_location_disabled_title),
                    message = text(SharedRes.strings.dialog_location_disabled_message),
                    positiveButtonText = text(SharedRes.strings.dialog_location_disabled_positive),
                    negativeButtonText = text(SharedRes.strings.dialog_location_disabled_negative)
                ),
                onConfirmButton = {
                    controller.openAppSettings()
                    showPermissionMoreInfoDialog.value = false
                },
                onDismissButton = { showPermissionMoreInfoDialog.value = false }
            )
        }
    }
}
