/*
 * Shows the settings screen and wires its log-out and switch-app actions to the caller's
 * callbacks. Log-out clears and closes mapViewModel before control passes to onLogout.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry

/**
 * Handles showing the settings screen
 */
internal class ModuleViewSettingsRoute(
    private val mapViewModel: MapViewModel,
    private val onLogout: () -> Unit,
    private val onNavigate: (String) -> Unit
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        SettingsScreen.Content(
            onShowAboutDialog = remember { {} } ,
            onLogOut = remember(mapViewModel, onLogout) {
                {
                    info("SettingsScreen: onLogout called from ModuleView")
                    // The map view model is cleared and then closed, and onLogout runs only after
                    // both steps.
                    mapViewModel.clear()
                    mapViewModel.close()
                    onLogout()
                }
            },
            onSwitchApp = remember(onNavigate) {
                {
                    // Switching apps goes to the "/app-chooser" route through the caller's
                    // onNavigate.
                    onNavigate("/app-chooser")
                }
            }, onNavigate = onNavigate )
    }
}
