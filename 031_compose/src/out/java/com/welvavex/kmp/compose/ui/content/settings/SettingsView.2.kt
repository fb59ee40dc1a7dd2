/*
 * Picks which settings sub-view to draw from the current screen held in the settings UI state, and
 * renders only that one. Every branch gets the same state holder, the window's width class and the
 * shared event callback, so sub-views report user actions upward rather than changing state
 * themselves. Extra dependencies such as navigation callbacks, the URI handler, permission objects
 * and location state are handed only to the few screens that use them. Changing the screen in the
 * state makes this composable recompose and swap to the matching branch.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.permissions.PermissionsController

// Shows the settings view that matches the current screen in the UI state.
@Composable
fun SettingsView(
    windowSizeClass: WindowSizeClass,
    showPhotoLibraryPermissionDenied: State<Boolean>,
    permissionsController: PermissionsController,
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    uriHandler: UriHandler = LocalUriHandler.current,
    onSettingsEvent: (SettingsEvent) -> Unit = {},
    onBack: () -> Unit = {},
    onLogout: () -> Unit = {},
    onDemo: () -> Unit = {},
    onSwitch: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
){
    // Remembered before the branch, so the scroll state stays alive while other screens are shown
    // and the main list keeps its position when the user comes back to it.
    val scrollState = rememberScrollState()
    // Only the width class is passed down, so sub-views can adapt their layout by width but never
    // see the height class.
    val windowSize = windowSizeClass.widthSizeClass
    // Reading the value during composition ties this composable to the state, so an update to
    // currentScreen triggers recomposition and a switch of branch.
    val currentScreen = uiState.value.currentScreen
    when(currentScreen){
        // The back, logout and switch callbacks and the remembered scroll state reach only this
        // screen.
        SettingsViewScreen.MainSettingsScreen ->
            MainSettingsView(
                uiState = uiState,
                onSettingsEvent = onSettingsEvent,
                uriHandler = uriHandler,
                onBack = onBack,
                onLogout = onLogout,
                onSwitch = onSwitch,
                windowSize = windowSize,
                scrollState = scrollState
            )

        SettingsViewScreen.GpsSettingsScreen ->
            GpsSettingsView(
                uiState = uiState,
                windowSize = windowSize,
                onSettingsEvent = onSettingsEvent
            )

        // Arguments are positional here, so their order must match the sub-view's parameters;
        // onNavigate is used by this branch alone.
        SettingsViewScreen.SecuredWebmapSettingsScreen ->
            SecuredWebmapSettingsView(uiState, windowSize, onSettingsEvent, onNavigate)

        SettingsViewScreen.DeviceSettingsScreen ->
            DeviceSettingsView(uiState, windowSize, onSettingsEvent)


        SettingsViewScreen.SyncSettingsScreen ->
            SyncSettingsView(uiState, windowSize, onSettingsEvent)

        SettingsViewScreen.OfflineCacheScreen ->
            OfflineCacheSettingsView(uiState, windowSize, onSettingsEvent)

        SettingsViewScreen.BackupDataSettingsScreen ->
            BackupDataSettingsView(uiState, windowSize, onSettingsEvent)


        SettingsViewScreen.NetworkSettingsScreen ->
            NetworkSettingsView(uiState, windowSize, onSettingsEvent)


        SettingsViewScreen.PasswordSettingsScreen ->
            PasswordSettingsView(uiState, windowSize, onSettingsEvent)


        // The photo-library denial flag and the permissions controller reach only this screen.
        SettingsViewScreen.MediaAttachmentsSettingsScreen ->
            MediaAttachmentsSettingsView(
                uiState = uiState,
                windowSize = windowSize,
                showPhotoLibraryPermissionDenied = showPhotoLibraryPermissionDenied,
                permissionsController = permissionsController,
                onSettingsEvent = onSettingsEvent
            )

        // The URI handler goes only to this screen and the main screen; it defaults to the one
        // from the composition local.
        SettingsViewScreen.AboutSettingsScreen ->
            AboutSettingsView(
                uiState = uiState,
                windowSize = windowSize,
                uriHandler = uriHandler,
                onSettingsEvent = onSettingsEvent
            )


        // Location status and location permission state are consumed only by this branch.
        SettingsViewScreen.LocationStatusScreen ->
            LocationStatusView(
                uiState = uiState,
                locationStatus = locationState,
                windowSize = windowSize,
                locationPermissionState = locationPermissionState,
                onSettingsEvent = onSettingsEvent
            )

        // onDemo is passed only to the developer options screen.
        SettingsViewScreen.DeveloperOptionsScreen ->
            DeveloperOptionsView(uiState, windowSize, onSettingsEvent, onDemo)
        SettingsViewScreen.ForceUserNamePasswordScreen ->
            ForceUserNamePasswordScreen(uiState, windowSize, onSettingsEvent)

        SettingsViewScreen.DisplayAndLayoutScreen ->
            DisplayAndLayoutScreen(uiState, windowSize, onSettingsEvent)
    }
}
