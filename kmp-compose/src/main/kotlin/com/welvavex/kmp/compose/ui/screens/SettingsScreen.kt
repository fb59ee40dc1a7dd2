/*
 * Hosts the settings page as a navigable screen: it obtains a SettingsViewModel through Koin,
 * collects its UI, location status and permission flows as Compose state, and hands them with the
 * navigation callbacks to SettingsView inside ScreenWrapper. Events from the view return to the
 * view model through one remembered onSettingsEvent reference. The wrapper's back action depends
 * on which settings page uiState currently shows. The view model is registered as a lifecycle
 * observer only while this content is composed.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.content.settings.SettingsView
import com.welvavex.kmp.compose.ui.content.settings.SettingsViewModel
import com.welvavex.kmp.compose.ui.content.settings.SettingsViewScreen
import com.welvavex.kmp.compose.ui.content.settings.settingsSubViewBack
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.lifecycle.LocalLifecycleOwner

/**
 * Settings screen.
 */
object SettingsScreen {
    /**
     * Route string for navigating to this screen; title is also passed to ScreenWrapper as its
     * heading.
     */
    const val route = "/settings"
    const val title = "Settings"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        onBack: () -> Unit = {},
        onLogout: () -> Unit = {},
        onDemo: () -> Unit = {},
        onSwitch: () -> Unit = {},
        onNavigate: (String) -> Unit = {},
    ) {
        val settingsViewModel = koinViewModel(SettingsViewModel::class)
        val uiState = settingsViewModel.uiState.collectAsState()
        // Keyed on the view model, so each recomposition passes the same function reference, and a
        // new one is made only when the view model instance changes.
        val onEvent = remember(settingsViewModel) { settingsViewModel::onSettingsEvent }
        // On a settings page the screen's back arrow goes up to the page's parent, as the page's own back does.
        val onScreenBack = { if (uiState.value.currentScreen == SettingsViewScreen.MainSettingsScreen) onBack() else settingsSubViewBack(onEvent, uiState) }
        ScreenWrapper(modifier, title, onBack = onScreenBack) {
            val locationStatus = settingsViewModel.locationStatus.collectAsState()
            SettingsView(
                uiState,
                locationStatus,
                settingsViewModel.locationPermissionState.collectAsState(),
                onSettingsEvent = onEvent,
                onBack = onBack,
                onLogout = onLogout,
                onDemo = onDemo,
                onSwitch = onSwitch,
                onNavigate = onNavigate,
            )
            val lifecycleOwner = LocalLifecycleOwner.current
            // The view model observes the lifecycle only while this screen is composed
            DisposableEffect(lifecycleOwner) {
                lifecycleOwner.lifecycle.addObserver(settingsViewModel)
                // Removing the observer on dispose, or when lifecycleOwner changes and the effect
                // restarts, keeps the view model from receiving events from an owner it no longer
                // belongs to.
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(settingsViewModel)
                }
            }
        }
    }
}
