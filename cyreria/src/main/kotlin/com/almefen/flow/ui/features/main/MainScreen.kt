/*
 * Builds the root main screen. It creates one navigation controller, exposes it to descendants
 * through LocalMainNavController, and picks a mobile or desktop layout with isMobileDevice. One
 * launched effect starts a startup block built from the three view models, then collects the main
 * view model's effects and passes them to a collector bound to that controller.
 * MobileFullscreenOverlay watches the same kind of controller's back stack and shows a full-screen
 * page whenever the current entry maps to an overlay destination.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.almefen.flow.core.presentation.features.main.MainViewModel
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.navigation.toFullscreenOverlayDestination
import com.almefen.flow.ui.features.permission.PermissionRecoveryScreen
import com.almefen.flow.ui.features.subscription.SubscriptionScreen
import com.almefen.flow.ui.features.warm.WarmSessionScreen
import com.almefen.flow.ui.foundation.components.LoadingView
import com.almefen.flow.ui.foundation.components.dialog.DialogHostState
import com.almefen.flow.ui.foundation.platform.isMobileDevice
import com.almefen.flow.ui.foundation.theme.AppTheme
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The default factory throws, so any composable reading this local must sit inside the
 * CompositionLocalProvider in MainScreen, or it fails at runtime.
 */
val LocalMainNavController = compositionLocalOf<NavHostController> {
    throw IllegalStateException("No LocalMainNavController provided")
}

@Composable
fun MainScreen(
    mainViewModel: MainViewModel = koinViewModel(),
    settingsViewModel: SettingsViewModel = koinViewModel(),
    aiProcessingViewModel: AiProcessingViewModel = koinViewModel()
) {

    val mainNavController = rememberNavController()

    val mainState by mainViewModel.state.collectAsStateWithLifecycle()

    val aiProcessingState by aiProcessingViewModel.state.collectAsStateWithLifecycle()

    // remember keeps a single DialogHostState across recompositions, so the mobile and desktop
    // layouts get the same instance.
    val dialogHostState = remember {
        DialogHostState()
    }

    // Keyed on Unit, this effect starts once when MainScreen enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        // The startup block runs in its own child coroutine, so it proceeds alongside the effect
        // collection below instead of holding it up.
        launch(block = mainScreenLaunchBlock(
            mainViewModel = mainViewModel,
            settingsViewModel = settingsViewModel,
            aiProcessingViewModel = aiProcessingViewModel
        ))
        mainViewModel.effect.collect(mainEffectCollector(mainNavController))
    }

    CompositionLocalProvider(LocalMainNavController provides mainNavController) {
        if (isMobileDevice()) {
            MobileMainContent(
                mainNavController = mainNavController,
                settingsViewModel = settingsViewModel,
                aiProcessingViewModel = aiProcessingViewModel,
                dialogHostState = dialogHostState
            )
        } else {
            // Only the desktop layout receives the plan name and the collected AI processing
            // state; the mobile layout gets the view models alone.
            DesktopMainContent(
                mainNavController = mainNavController,
                currentPlanName = mainState.currentPlanName,
                aiProcessingState = aiProcessingState,
                aiProcessingViewModel = aiProcessingViewModel,
                settingsViewModel = settingsViewModel,
                dialogHostState = dialogHostState
            )
        }
    }

    // Loading Progress
    if (mainState.isSyncing) {
        LoadingView()
    }
    // Composed on every pass, whatever the device type or sync state.
    com.almefen.flow.ui.features.update.ReleaseNotesDialog()
}

@Composable
fun MobileFullscreenOverlay(navController: NavHostController) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // A null result means the current entry is not a full-screen overlay, which hides the overlay.
    // The slide offsets of it / 4 are a quarter of the content height; at 800 px, the content
    // enters from 200 px below and exits toward 200 px below.
    val overlayDestination = navBackStackEntry.toFullscreenOverlayDestination()

    // 遮罩内部使用精显逻辑
    AnimatedVisibility(
        visible = overlayDestination != null,
        enter = fadeIn() + slideInVertically(initialOffsetY = { it / 4 }),
        exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 4 })
    ) {
        when (overlayDestination) {
            is Destination.Main.Subscription -> {
                SubscriptionScreen(
                    paymentSessionId = overlayDestination.paymentSessionId,
                    providerId = overlayDestination.providerId,
                    view = overlayDestination.viewType(),
                    entryReason = overlayDestination.entryReasonType(),
                )
            }

            is Destination.Main.PermissionRecovery -> {
                PermissionRecoveryScreen()
            }

            is Destination.Main.WarmSession -> {
                // Popping the back stack moves the current entry off this destination, so
                // overlayDestination no longer matches and the overlay animates out.
                WarmSessionScreen(onNavigateBack = {
                    navController.popBackStack()
                })
            }

            is Destination.Main.Help -> {
                // TODO 暂时未支持
                EmptyView("Help")
            }

            else -> {}
        }
    }
}

@Composable
fun EmptyView(title: String) {
    // Fills the whole available area with the theme background and centers the title text. Here it
    // fills the Help overlay.
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        color = AppTheme.colorScheme.background
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = title
            )
        }
    }
}
