/*
 * Picks one settings sub-screen to compose from the current screen in the UI state, out of
 * thirteen choices. Every sub-screen gets the same UI state, the window width class and the
 * settings event callback. The other callbacks, the URI handler, the location states and the
 * scroll state go only to the sub-screens that take them.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState

// Shows the settings screen that matches the current screen in the UI state.
@Composable
fun SettingsView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<LocationPermissionState>,
    uriHandler: UriHandler = LocalUriHandler.current,
    onSettingsEvent: (SettingsEvent) -> Unit = {},
    onBack: () -> Unit = {},
    onLogout: () -> Unit = {},
    onDemo: () -> Unit = {},
    onSwitch: () -> Unit = {},
    onNavigate: (String) -> Unit = {}
) {
    // The width class is worked out once here so that every sub-screen gets the same value.
    val windowSizeClass = calculateWindowSizeClass()
    val windowSizeClassWidth = windowSizeClass.widthSizeClass
    // The scroll state is remembered here, not inside the main screen, so it stays while a
    // sub-screen is shown. After going from the main screen to a sub-screen and back, the main
    // list keeps its scroll position.
    val scrollState = rememberScrollState()

    // Reading uiState.value here means a change to currentScreen recomposes this function and
    // swaps the sub-screen.
    when (uiState.value.currentScreen) {
        SettingsViewScreen.MainSettingsScreen -> {
            // Only the main screen gets onBack, onLogout, onSwitch and the scroll state.
            MainSettingsView(
                uiState, onSettingsEvent, uriHandler,
                onBack, onLogout, onSwitch, windowSizeClassWidth, scrollState
            )
        }

        SettingsViewScreen.GpsSettingsScreen -> {
            GpsSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.SecuredWebmapSettingsScreen -> {
            // Only this screen gets onNavigate, which takes a String.
            SecuredWebmapSettingsView(uiState, windowSizeClassWidth, onSettingsEvent, onNavigate)
        }

        SettingsViewScreen.DeviceSettingsScreen -> {
            DeviceSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.SyncSettingsScreen -> {
            SyncSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.OfflineCacheScreen -> {
            OfflineCacheSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.BackupDataSettingsScreen -> {
            BackupDataSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.NetworkSettingsScreen -> {
            NetworkSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.PasswordSettingsScreen -> {
            PasswordSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.MediaAttachmentsSettingsScreen -> {
            MediaAttachmentsSettingsView(uiState, windowSizeClassWidth, onSettingsEvent)
        }

        SettingsViewScreen.AboutSettingsScreen -> {
            // Besides the main screen, only this screen gets the URI handler.
            AboutSettingsView(uiState, windowSizeClassWidth, uriHandler, onSettingsEvent)
        }

        SettingsViewScreen.LocationStatusScreen -> {
            // Only this screen gets the location status and permission states.
            LocationStatusView(
                uiState,
                locationState,
                locationPermissionState,
                windowSizeClassWidth,
                onSettingsEvent
            )
        }

        SettingsViewScreen.DeveloperOptionsScreen -> {
            // Only this screen gets onDemo.
            DeveloperOptionsView(uiState, windowSizeClassWidth, onSettingsEvent, onDemo)
        }
    }
}
