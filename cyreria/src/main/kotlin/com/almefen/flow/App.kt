/*
 * Gets the lifecycle manager, theme coordinator and bubble renderer from Koin. It ties the
 * manager's initialize and cleanup to the time this content stays in composition, and turns the
 * manager's effects into window and snackbar actions. The theme flow decides the dark flag passed
 * to AppTheme, which wraps both the root screen and the bubble.
 */
package com.almefen.flow

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.window.FrameWindowScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.presentation.coordinator.AppLifecycleManager
import com.almefen.flow.core.presentation.features.root.coordinator.ThemeCoordinator
import com.almefen.flow.ui.features.error.friendlyMessage
import com.almefen.flow.ui.features.overlay.ComposeBubbleRenderer
import com.almefen.flow.ui.features.root.RootScreen
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.koinInject

/**
 * The content of the main window: starts the app's coordinators for as long as it is shown, follows
 * the chosen theme, draws the root navigation, and hosts the floating bubble window.
 */
@Composable
fun FrameWindowScope.App() {
    val lifecycleManager = koinInject<AppLifecycleManager>()
    val themeCoordinator = koinInject<ThemeCoordinator>()
    val bubbleRenderer = koinInject<ComposeBubbleRenderer>()
    // Kept across recompositions; the same instance is handed to RootScreen and receives
    // showSnackbar below.
    val snackbarHostState = remember { SnackbarHostState() }
    val theme by themeCoordinator.theme.collectAsStateWithLifecycle()

    // Keyed on the manager: initialize runs once for it, and cleanup runs when the content leaves
    // composition or the key changes.
    DisposableEffect(lifecycleManager) {
        lifecycleManager.initialize()
        onDispose { lifecycleManager.cleanup() }
    }
    // showSnackbar suspends until the snackbar is dismissed, so later effects wait in collect
    // until then.
    LaunchedEffect(lifecycleManager) {
        lifecycleManager.effects.collect { effect ->
            when (effect) {
                AppLifecycleManager.Effect.BringToFront -> window.toFront()
                is AppLifecycleManager.Effect.ErrorReceived -> snackbarHostState.showSnackbar(effect.error.friendlyMessage())
                is AppLifecycleManager.Effect.BubbleVisibilityChanged -> Unit
            }
        }
    }

    val dark = when (theme) {
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
        // Null, before the coordinator has given a theme, follows the system setting.
        ThemeMode.SYSTEM, null -> isSystemInDarkTheme()
    }
    AppTheme(darkTheme = dark) {
        RootScreen(snackbarHostState = snackbarHostState)
        bubbleRenderer.Render()
    }
}
