/*
 * Shows the settings screen: a wrapper with the title "Settings" hosts a view whose state comes
 * from a view model resolved through Koin, and whose navigation actions come from the caller's
 * callbacks. The view model's flows are collected as Compose state, so the view recomposes when
 * they emit. Setting edits go straight back to the view model's onSettingChange. While the content
 * is in composition, the view model observes the current lifecycle owner, and it stops when the
 * content leaves.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.settings.SettingsView
import com.welvavex.kmp.compose.ui.content.settings.SettingsViewModel
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner

object SettingsScreen {
    const val route = "/settings"
    const val title = "Settings"

    @Composable
    fun Content(
        windowSizeClass: WindowSizeClass,
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
        onLogout: () -> Unit = {},
        onDemo: () -> Unit = {},
        onSwitch: () -> Unit = {},
        onNavigate: (String) -> Unit = {},
    ) {
        ScreenWrapper(
            title = title,
            modifier = modifier,
            scrollable = false,
            onBack = onBack,
            content = {
                val settingsViewModel = koinViewModel(SettingsViewModel::class)
                SettingsView(
                    windowSizeClass = windowSizeClass,
                    showPhotoLibraryPermissionDenied = settingsViewModel.showPhotoLibraryPermissionDenied.collectAsState(),
                    permissionsController = settingsViewModel.permissionsController,
                    uiState = settingsViewModel.uiState.collectAsState(),
                    locationStatus = settingsViewModel.locationStatus.collectAsState(),
                    onSettingChange = settingsViewModel::onSettingChange,
                    locationPermissionState = settingsViewModel.locationPermissionState.collectAsState(),
                    onBack = onBack,
                    onLogout = onLogout,
                    onDemo = onDemo,
                    onSwitch = onSwitch,
                    onNavigate = onNavigate,
                )

                // The view model observes the lifecycle of the current owner while on screen
                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(lifecycleOwner) {
                    // The effect is keyed on the owner, so if the owner changes, onDispose first
                    // removes the observer from the old lifecycle and then this line adds it to
                    // the new one; the view model is never left attached to a lifecycle that is no
                    // longer current.
                    lifecycleOwner.lifecycle.addObserver(settingsViewModel)
                    onDispose {
                        lifecycleOwner.lifecycle.removeObserver(settingsViewModel)
                    }
                }
            }
        )
    }
}
