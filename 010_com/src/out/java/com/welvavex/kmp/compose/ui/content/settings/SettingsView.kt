package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState

// Top-level settings screen that picks which settings page to show from the
// current settings screen state.
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun SettingsView(
    uiState: State<SettingsUiState>,
    locationState: State<LocationStatus>,
    locationPermissionState: State<out LocationPermissionState>,
    uriHandler: UriHandler = LocalUriHandler.current,
    onSettingsEvent: (SettingsEvent) -> Unit = {},
    onBack: () -> Unit = {},
    onLogout: () -> Unit = {},
    onDemo: () -> Unit = {},
    onSwitch: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    // Recalculated when the window size changes. Pages get only the width class.
    val deviceType = calculateWindowSizeClass()
    // Reading uiState.value here recomposes this function whenever the settings state changes,
    // which swaps the whole page once currentScreen changes. Each page still gets the State itself
    // and reads its own fields.
    val currentScreen = uiState.value.currentScreen

    // Remembered here, outside the when, so that one scroll state lives as long as SettingsView
    // does. Only the main page uses it, and it keeps its scroll position after the user returns
    // from a sub-page.
    val scrollState = rememberScrollState()

    when (currentScreen) {
        SettingsViewScreen.MainSettingsScreen -> {
            // Only the main page receives onBack, onLogout and onSwitch. The other pages get
            // onSettingsEvent in their place.
            MainSettingsView(
                uiState,
                onSettingsEvent,
                uriHandler,
                onBack,
                onLogout,
                onSwitch,
                deviceType.widthSizeClass,
                scrollState
            )
        }

        SettingsViewScreen.GpsSettingsScreen -> {
            GpsSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.SecuredWebmapSettingsScreen -> {
            SecuredWebmapSettingsView(
                uiState,
                deviceType.widthSizeClass,
                onSettingsEvent,
                onNavigate
            )
        }

        SettingsViewScreen.DeviceSettingsScreen -> {
            DeviceSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.SyncSettingsScreen -> {
            SyncSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.OfflineCacheScreen -> {
            OfflineCacheSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.BackupDataSettingsScreen -> {
            BackupDataSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.NetworkSettingsScreen -> {
            NetworkSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.PasswordSettingsScreen -> {
            PasswordSettingsView(uiState, deviceType.widthSizeClass, onSettingsEvent)
        }

        SettingsViewScreen.MediaAttachmentsSettingsScreen -> {
            MediaAttachmentsSettingsView(
                uiState,
                deviceType.widthSizeClass,
                onSettingsEvent
            )
        }

        SettingsViewScreen.AboutSettingsScreen -> {
            AboutSettingsView(
                uiState,
                deviceType.widthSizeClass,
                uriHandler,
                onSettingsEvent
            )
        }

        // This is the only page that receives the location and permission states.
        SettingsViewScreen.LocationStatusScreen -> {
            LocationStatusView(
                uiState,
                locationState,
                locationPermissionState,
                deviceType.widthSizeClass,
                onSettingsEvent
            )
        }

        SettingsViewScreen.DeveloperOptionsScreen -> {
            DeveloperOptionsView(uiState, deviceType.widthSizeClass, onSettingsEvent, onDemo)
        }
    }
}
