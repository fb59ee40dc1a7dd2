/*
 * Builds the main area of the app around one shared navigation controller and one dialog host. On
 * first composition it starts loading in four view models, and it turns effects from the main view
 * model into navigation or a quota dialog. The controller reaches nested screens through a
 * composition local. The screen then picks a mobile or desktop layout, and both layouts receive
 * the same controller and dialog host. MainNavHost maps each main destination to a screen or a
 * placeholder, and shows Help and PermissionRecovery as dialogs.
 */
package com.almefen.flow.ui.features.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import com.almefen.flow.core.presentation.features.main.MainEffect
import com.almefen.flow.core.presentation.features.main.MainEvent
import com.almefen.flow.core.presentation.features.main.MainViewModel
import com.almefen.flow.core.presentation.features.setting.SettingsEvent
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingEvent
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingEvent
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.root.navigateToDeeplink
import com.almefen.flow.ui.features.setting.SettingsScreen
import com.almefen.flow.ui.foundation.components.dialog.DialogHostState
import com.almefen.flow.ui.foundation.platform.isMobileDevice
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/**
 * Reading this outside the provider set up in MainScreen throws, because the default factory
 * raises an error instead of supplying a controller.
 */
val LocalMainNavController =
    compositionLocalOf<NavHostController> { error("No LocalMainNavController provided") }

/**
 * Each view model defaults to a Koin-provided instance, so callers pass one only to substitute
 * their own.
 */
@Composable
fun MainScreen(
    mainViewModel: MainViewModel = koinViewModel(),
    plansAndBillingViewModel: PlansAndBillingViewModel = koinViewModel(),
    settingsViewModel: SettingsViewModel = koinViewModel(),
    aiProcessingViewModel: AiProcessingViewModel = koinViewModel(),
) {
    // One remembered controller is shared by the effect collector, the composition local and both
    // layouts, so a navigation call from any of them moves the same back stack.
    val mainNavController = rememberNavController()
    // Only the desktop layout receives these two states, and collection is tied to the lifecycle,
    // so updates stop while the screen is not at least started.
    val plansAndBillingState by plansAndBillingViewModel.state.collectAsStateWithLifecycle()
    val aiProcessingState by aiProcessingViewModel.state.collectAsStateWithLifecycle()
    // Remembered so the dialog raised by the effect collector lands on the same host instance that
    // the layouts receive across recompositions.
    val dialogHostState = remember { DialogHostState() }

    // Initialize view models
    LaunchedEffect(Unit) {
        // Keyed on Unit, so these load events are sent once when MainScreen enters composition,
        // not on every recomposition.
        mainViewModel.onEvent(MainEvent.Initialize)
        plansAndBillingViewModel.onEvent(PlansAndBillingEvent.Initialize)
        settingsViewModel.onEvent(SettingsEvent.LoadSettings)
        aiProcessingViewModel.onEvent(AiProcessingEvent.LoadSettings)
    }

    // Handle effects
    LaunchedEffect(Unit) {
        // collect suspends for as long as this effect lives, which is why it runs in its own
        // LaunchedEffect rather than after the load events above.
        mainViewModel.effect.collect { effect ->
            when (effect) {
                is MainEffect.NavigateToDeeplink -> navigateToDeeplink(
                    mainNavController,
                    effect.destination
                )

                MainEffect.MonthlyQuotaExceeded -> {
                    // Confirming navigates to the Subscription route of MainNavHost, so that route
                    // must stay registered in the graph.
                    dialogHostState.showDialog(
                        title = "Monthly Limit Reached",
                        text = "You've used all your free transcriptions this month. Subscribe to continue using the app with unlimited transcriptions.",
                        confirmButtonText = "View Plans",
                        dismissButtonText = "Maybe Later",
                        onConfirmClick = {
                            mainNavController.navigate(Destination.Main.Subscription)
                        }
                    )
                }
            }
        }
    }

    // Descendants can navigate through LocalMainNavController without the controller being
    // threaded through every parameter list.
    CompositionLocalProvider(
        LocalMainNavController provides mainNavController,
    ) {
        // The mobile branch gets no billing or AI state, while the desktop branch gets both
        // collected states.
        if (isMobileDevice()) {
            MobileMainContent(
                mainNavController = mainNavController,
                settingsViewModel = settingsViewModel,
                aiProcessingViewModel = aiProcessingViewModel,
                dialogHostState = dialogHostState
            )
        } else {
            DesktopMainContent(
                mainNavController = mainNavController,
                plansAndBillingState = plansAndBillingState,
                aiProcessingState = aiProcessingState,
                aiProcessingViewModel = aiProcessingViewModel,
                settingsViewModel = settingsViewModel,
                dialogHostState = dialogHostState
            )
        }
    }
}

@Composable
fun MainNavHost(
    navController: NavHostController,
    settingsViewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
    modifier: Modifier = Modifier,
) {
    // Home is the start destination, so the graph first opens on HomeScreen.
    NavHost(
        navController = navController,
        startDestination = Destination.Main.Home,
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background),
    ) {
        composable<Destination.Main.Home> {
                HomeScreen()

        }
        composable<Destination.Main.Dictionary> {
           DictionaryScreen()
        }
        composable<Destination.Main.Notes> {
           MeetingNotesScreen()
        }
        composable<Destination.Main.CreateNote> {
           CreateNoteScreen()
        }
        composable<Destination.Main.Note> {
           NoteScreen()
        }
        // Settings and PlansAndBilling both receive the view model instances created in
        // MainScreen, so their state is shared with the load events sent there.
        composable<Destination.Main.Settings> { SettingsScreen(
                    viewModel = settingsViewModel,
                    aiProcessingViewModel = aiProcessingViewModel
                ) }
        // Differs from the Settings route only by passing a scrollTo label to the same
        // SettingsScreen.
        composable<Destination.Main.PlansAndBilling> { SettingsScreen(
                    scrollTo = "Plans and Billing",
                    viewModel = settingsViewModel,
                    aiProcessingViewModel = aiProcessingViewModel
                ) }
        // Referral and Help have no screen of their own yet and show an EmptyView placeholder with
        // their title.
        composable<Destination.Main.Referral> {
           EmptyView("Referral screen")
        }
        // As a dialog destination, Help is drawn over the current screen instead of replacing it
        // in the main content.
        dialog<Destination.Main.Help>(
            dialogProperties = DialogProperties(),
        ) {
           EmptyView("Help screen")
        }
        composable<Destination.Main.Subscription> {
          SubscriptionScreen()
        }
        composable<Destination.Main.Style> {
          StyleComingSoonScreen()
        }
        composable<Destination.Main.MeetingNote> {
            MeetingNoteScreen()
        }
        // With usePlatformDefaultWidth set to false, the recovery content sizes itself instead of
        // being held to the platform's default dialog width.
        dialog<Destination.Main.PermissionRecovery>(
            dialogProperties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            PermissionRecoveryScreen()
        }
    }
}

@Composable
fun EmptyView(title: String) {
    // Fills the available space with the theme background and centers the title text, so
    // placeholder routes look like full screens.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = AppTheme.colorScheme.background
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Text(text = title)
        }
    }
}
