/*
 * Builds the desktop main navigation graph, which starts at Home and is driven by the caller's
 * controller. The main content destinations are registered first, with the two shared view models.
 * Help, Subscription, PermissionRecovery and WarmSession are shown as dialogs over the current
 * screen.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.dialog

import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.permission.PermissionRecoveryScreen
import com.almefen.flow.ui.features.warm.WarmSessionScreen
import com.almefen.flow.ui.foundation.theme.AppTheme

@Composable
fun DesktopMainNavHost(
    navController: NavHostController,
    settingsViewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
    modifier: Modifier = Modifier,
) {
    // The host fills the space it is given and paints the theme background behind every
    // destination.
    NavHost(
        navController = navController,
        startDestination = Destination.Main.Home,
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background),
    ) {
        // Only these content destinations receive the view models; none of the dialogs below gets
        // them.
        mainContentDestinations(settingsViewModel, aiProcessingViewModel)

        dialog<Destination.Main.Help> {
            HelpScreen()
        }
        // Setting usePlatformDefaultWidth to false lets the screen size itself, while Help keeps
        // the platform's default dialog width.
        dialog<Destination.Main.Subscription>(
            dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            SignInScreen(
                useDesktopLayout = true,
            )
        }
        dialog<Destination.Main.PermissionRecovery>(
            dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            PermissionRecoveryScreen()
        }

        dialog<Destination.Main.WarmSession>(
            dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // Popping the back stack closes this dialog and shows the destination beneath it
            // again.
            WarmSessionScreen(
                onNavigateBack = { navController.popBackStack() },
            )
        }
    }
}
